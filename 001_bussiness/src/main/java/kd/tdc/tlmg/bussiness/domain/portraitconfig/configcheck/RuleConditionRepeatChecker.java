/*
 * Finds which existing portrait rule conditions overlap a new one. Each rule's expression is split
 * into alternative sub-expressions, each sub-expression's condition names are grouped by the
 * parameter they test, and every alternative of the new rule is paired with every alternative of
 * an existing rule. Parameter groups shared by a pair go to the comparator for that parameter's
 * type, and one fully overlapping pair is enough to report the existing rule.
 */
package kd.tdc.tlmg.bussiness.domain.portraitconfig.configcheck;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.common.util.LogicExpressionParserUtils;

/**
 * description: 校验两个画像规则条件的表达式是否重复
 *
 */
public class RuleConditionRepeatChecker {

    private static final Log LOG = LogFactory.getLog(RuleConditionRepeatChecker.class);

    /**
     * 校验新的条件表达式与已存在的条件表达式是否重复
     *
     * @param newConditionInfo 新的规则条件表达式
     * @param existConditionInfoList 已有的条件表达式列表
     * @return existConditionInfoList 中与 newConditionInfo 规则条件重复的规则条件列表
     */
    public List<RuleConditionInfo> checkConditionIsRepeat(RuleConditionInfo newConditionInfo, List<RuleConditionInfo> existConditionInfoList) {
        // Keeps the order of existConditionInfoList and may be empty; rules that fail validation
        // or whose expression cannot be parsed are left out instead of raising an error.
        List<RuleConditionInfo> conflictConditionInfoList = Lists.newArrayListWithCapacity(existConditionInfoList.size());
        for (RuleConditionInfo existConditionInfo : existConditionInfoList) {
            if (checkIsRepeat(newConditionInfo, existConditionInfo)) {
                conflictConditionInfoList.add(existConditionInfo);
            }
        }
        return conflictConditionInfoList;
    }

    private boolean checkIsRepeat(RuleConditionInfo newConditionInfo, RuleConditionInfo existConditionInfo) {
        boolean result = false;
        // A null or empty rule, or a blank expression on either side, counts as not repeated.
        if (!validateConditionInfo(newConditionInfo, existConditionInfo)) {
            return result;
        }
        List<List<String>> firstSubExpressionList = getSubExpressionList(newConditionInfo);
        List<List<String>> secondSubExpressionList = getSubExpressionList(existConditionInfo);
        // An empty list means the parser threw and the error was logged, so an unparsable
        // expression is treated as no repeat.
        if (CollectionUtils.isEmpty(firstSubExpressionList) || CollectionUtils.isEmpty(secondSubExpressionList)) {
            return result;
        }
        return this.conditionExpressionComparator(newConditionInfo, existConditionInfo, firstSubExpressionList, secondSubExpressionList);
    }

    private List<List<String>> getSubExpressionList(RuleConditionInfo ruleConditionInfo) {
        List<List<String>> subExpressionList = Lists.newArrayList();
        String conditionExpressStr = ruleConditionInfo.getConditionExpressStr();
        // With a single condition the expression string itself becomes the only condition name,
        // e.g. "c1" becomes [[c1]] without calling the parser, so that string must match the
        // condition's name in getConditionList.
        if (ruleConditionInfo.getConditionExpressList().size() == 1) {
            subExpressionList.add(Collections.singletonList(conditionExpressStr));
            return subExpressionList;
        }
        try {
            // The code below reads each inner list as names that must hold together and the outer
            // list as alternatives, e.g. [[c1,c2],[c3]] means c1 and c2 together, or c3 alone.
            subExpressionList = LogicExpressionParserUtils.parse(conditionExpressStr);
        } catch (Exception exp) {
            // Logged and swallowed; the list stays empty, so the caller reports this pair as not
            // repeated.
            LOG.error("RuleConditionRepeatChecker.checkIsRepeat: parse error, the condition express is {}, the error msg is {}", conditionExpressStr, exp.getMessage());
        }
        return subExpressionList;
    }

    private boolean validateConditionInfo(RuleConditionInfo newConditionInfo, RuleConditionInfo existConditionInfo) {
        if (HRObjectUtils.isEmpty(newConditionInfo) || HRObjectUtils.isEmpty(existConditionInfo)) {
            return false;
        }
        // 条件表达式可能为空，先做判空
        return (!HRStringUtils.isEmpty(newConditionInfo.getConditionExpressStr())) && (!HRStringUtils.isEmpty(existConditionInfo.getConditionExpressStr()));
    }

    private boolean conditionExpressionComparator(RuleConditionInfo newConditionInfo, RuleConditionInfo existConditionInfo, List<List<String>> firstSubExpressionList, List<List<String>> secondSubExpressionList) {
        Map<String, ConditionInfo>  firstConditionNameMap = this.parseToConditionNameMap(newConditionInfo);
        Map<String, ConditionInfo>  secondConditionNameMap = this.parseToConditionNameMap(existConditionInfo);
        List<Map<String, List<String>>> firstParamSubExpressionList = this.groupByParamSubExpression(firstSubExpressionList,firstConditionNameMap);
        List<Map<String, List<String>>> secondParamSubExpressionList = this.groupByParamSubExpression(secondSubExpressionList,secondConditionNameMap);
        // Cross product of alternatives: new [[c1,c2],[c3]] against existing [[c4]] tries
        // ({c1,c2},{c4}) then ({c3},{c4}), stopping at the first pair whose shared parameters all
        // overlap.
        for (Map<String, List<String>> fSubExpressionParamMap : firstParamSubExpressionList) {
            for (Map<String, List<String>> sSubExpressionParamMap : secondParamSubExpressionList) {
                if (this.compareSubExpressionConflict(fSubExpressionParamMap, firstConditionNameMap,
                        sSubExpressionParamMap, secondConditionNameMap)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean compareSubExpressionConflict(Map<String, List<String>> firstParamSubExpressionMap, Map<String, ConditionInfo> firstConditionNameMap, Map<String, List<String>> secondParamSubExpressionMap, Map<String, ConditionInfo> secondConditionNameMap) {
        // Starts as overlapping and turns false only when a shared parameter is shown disjoint, so
        // two groups with no parameter in common count as a repeat; {dept:[c1], grade:[c2]}
        // against {dept:[c4]} is decided by c1 versus c4 alone.
        boolean isExpressionConflict = true;
        // Only parameters present in the first group are visited; a parameter constrained only by
        // the second group never rules out overlap.
        for (Map.Entry<String, List<String>> fParamMapEntry : firstParamSubExpressionMap.entrySet()) {
            List<String> secondExpressionConditionNameList = secondParamSubExpressionMap.get(fParamMapEntry.getKey());
            if (CollectionUtils.isEmpty(secondExpressionConditionNameList)) {
                //第二个子表达式中，不存在第一个子表达式的参数
                continue;
            }

            List<String> firstExpressionConditionNameList = fParamMapEntry.getValue();
            boolean isConflict = this.compareRuleConditionByParamType(firstExpressionConditionNameList,
                    firstConditionNameMap, secondExpressionConditionNameList, secondConditionNameMap);
            if (!isConflict) {
                isExpressionConflict = false;
                break;
            }
        }
        return isExpressionConflict;
    }

    private boolean compareRuleConditionByParamType(List<String> firstExpressionConditionNameList, Map<String, ConditionInfo> firstConditionNameMap, List<String> secondExpressionConditionNameList, Map<String, ConditionInfo> secondConditionNameMap) {
        // The parameter type comes from the first condition of the first group only, so all
        // conditions on one parameter are taken to share a type; groupingBy never yields an empty
        // group, so get(0) has an element.
        ConditionInfo conditionInfo = firstConditionNameMap.get(firstExpressionConditionNameList.get(0));
        String paramType = conditionInfo.getParamType();
        IRuleConditionCommonComparator ruleConditionComparator = RuleConditionComparatorFactory
                .getRuleConditionComparator(paramType);
        boolean isConflict = false;
        // A type without a comparator returns false, which makes that parameter, and so the whole
        // pair, count as not repeated.
        if (ruleConditionComparator != null) {
            isConflict = ruleConditionComparator.compare(firstExpressionConditionNameList, firstConditionNameMap, secondExpressionConditionNameList, secondConditionNameMap);
        }
        return isConflict;
    }

    private List<Map<String, List<String>>> groupByParamSubExpression(List<List<String>> subExpressionList, Map<String, ConditionInfo> conditionNameMap) {
        // Turns each name list into a map from parameter to the names testing it, e.g. [c1,c2,c5]
        // with c1 and c5 on dept becomes {dept:[c1,c5], grade:[c2]}; every name needs an entry in
        // conditionNameMap for the lookup to succeed.
        return subExpressionList.stream().map(expressionList ->
                expressionList.stream().collect(Collectors.groupingBy(expression ->
                        conditionNameMap.get(expression).getParam())))
                .collect(Collectors.toCollection(() -> new ArrayList<>(10)));
    }

    private Map<String, ConditionInfo>  parseToConditionNameMap(RuleConditionInfo conditionInfo) {
        Map<String, ConditionInfo> conditionMap = new HashMap<>(16);
        List<ConditionInfo> conditionList = conditionInfo.getConditionList();
        // Keyed by condition name; if two conditions share a name, the later one in the list
        // replaces the earlier.
        for (ConditionInfo info : conditionList) {
            conditionMap.put(info.getName(), info);
        }
        return conditionMap;
    }

}
