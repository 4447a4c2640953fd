/*
 * Contract for judging whether two groups of conditions on one parameter, each name resolved
 * through its own name-to-condition map, can overlap; true means they can.
 */
package kd.tdc.tlmg.bussiness.domain.portraitconfig.configcheck;

import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;

/**
 * description: 比较两组规则条件是否冲突
 *
 */
public interface IRuleConditionCommonComparator {
    boolean compare(List<String> firstExpressionList, Map<String, ConditionInfo> firstConditionNameMap, List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap);
}
