// Stand-in for the rule engine product (brm/IBRMRuleService): evaluates the enabled rules kept with each
// requested policy of brm_policy_edit (entry entryrulelist: filtercondition as RuleConditionInfo JSON,
// filterresult as RuleResultInfo JSON) against the request's input params.
package standin.brm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.tdc.tdcs.common.util.LogicExpressionParserUtils;
import standin.Fields;
import standin.Store;
import standin.Values;

public class BRMRuleService {
    /** Replies {responseCode: "200", policyResults: [{policyNumber, ruleResults: [{ruleNumber, matchResults}]}]}. */
    public Map<String, Object> callRuleEngine(Map<String, Object> request) {
        Map<String, Object> inputParams = (Map<String, Object>) request.get("inputParams");
        List<Map<String, Object>> policyResults = new ArrayList<>();
        Collection<?> policyIds = (Collection<?>) request.getOrDefault("executePolicyIds", Collections.emptyList());
        for (Object policyId : policyIds) {
            DynamicObject policy = Store.loadOne("brm_policy_edit", policyId);
            if (policy == null) {
                continue;
            }
            List<Map<String, Object>> ruleResults = new ArrayList<>();
            List<DynamicObject> rules = new ArrayList<>(policy.getDynamicObjectCollection("entryrulelist"));
            Store.sort(rules, "ruleorder");
            for (DynamicObject rule : rules) {
                if (rule.getBoolean("ruleenable") && matches(JSON.parseObject(rule.getString("filtercondition"), RuleConditionInfo.class), inputParams)) {
                    Map<String, Object> ruleResult = new HashMap<>();
                    ruleResult.put("ruleNumber", rule.getString("rulenumber"));
                    ruleResult.put("matchResults", results(rule.getString("filterresult")));
                    ruleResults.add(ruleResult);
                }
            }
            Map<String, Object> policyResult = new HashMap<>();
            policyResult.put("policyNumber", policy.getString("number"));
            policyResult.put("ruleResults", ruleResults);
            policyResults.add(policyResult);
        }
        Map<String, Object> response = new HashMap<>();
        response.put("responseCode", "200");
        response.put("policyResults", policyResults);
        return response;
    }

    private static boolean matches(RuleConditionInfo rule, Map<String, Object> inputParams) {
        Map<String, ConditionInfo> byName = new LinkedHashMap<>();
        rule.getConditionList().forEach(condition -> byName.put(condition.getName(), condition));
        List<List<String>> branches = byName.size() == 1 ? List.of(new ArrayList<>(byName.keySet()))
            : LogicExpressionParserUtils.parse(rule.getConditionExpressStr());
        return branches.stream().anyMatch(branch -> branch.stream().allMatch(name -> holds(byName.get(name), inputParams)));
    }

    /** param is "<input param>.<field path>", value the compared values, comma-separated. */
    private static boolean holds(ConditionInfo condition, Map<String, Object> inputParams) {
        String param = condition.getParam();
        int dot = param.indexOf('.');
        Object input = inputParams.get(param.substring(0, dot));
        List<Object> found = input instanceof DynamicObject ? Fields.values((DynamicObject) input, param.substring(dot + 1)) : List.of();
        List<String> wanted = condition.getValue() == null ? List.of() : Arrays.asList(condition.getValue().split(","));
        boolean any = found.stream().anyMatch(v -> wanted.stream().anyMatch(w -> Values.equal(v, w.trim())));
        boolean empty = found.stream().allMatch(v -> v == null || "".equals(v));
        switch (RuleOperatorEnum.getEnum(condition.getOperators())) {
            case EQUAL:
            case IN:
                return any;
            case NOT_EQUAL:
            case NOT_IN:
                return !any;
            case IS_NULL:
                return empty;
            default:
                return !empty;
        }
    }

    private static Map<String, String> results(String resultJson) {
        Map<String, String> results = new LinkedHashMap<>();
        for (ResultInfo result : JSON.parseObject(resultJson, RuleResultInfo.class).getResultList()) {
            results.put(result.getParam(), result.getValue());
        }
        return results;
    }
}
