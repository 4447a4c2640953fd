// Stand-in for the host platform's HR base layer: reading a rule-engine reply map (only the members this project calls).
package kd.hr.hbp.common.model.ruleengine;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RuleEngineResponseUtils {
    private RuleEngineResponseUtils() {
    }

    /**
     * Reads a reply of the shape {responseCode, policyResults: [{ruleResults: [{matchResults: {param: value}}]}]}.
     * List items may be maps or already the result beans; match values are kept as text.
     */
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        SceneResult sceneResult = new SceneResult();
        Object code = response.get("responseCode");
        sceneResult.setResponseCode(code == null ? null : code.toString());
        for (Object policy : items(response.get("policyResults"))) {
            sceneResult.getPolicyResults().add(toPolicyResult(policy));
        }
        return sceneResult;
    }

    private static PolicyResult toPolicyResult(Object policy) {
        if (policy instanceof PolicyResult) {
            return (PolicyResult) policy;
        }
        PolicyResult policyResult = new PolicyResult();
        if (policy instanceof Map) {
            for (Object rule : items(((Map<?, ?>) policy).get("ruleResults"))) {
                policyResult.getRuleResults().add(toRuleResult(rule));
            }
        }
        return policyResult;
    }

    private static RuleResult toRuleResult(Object rule) {
        if (rule instanceof RuleResult) {
            return (RuleResult) rule;
        }
        RuleResult ruleResult = new RuleResult();
        if (rule instanceof Map) {
            Object matches = ((Map<?, ?>) rule).get("matchResults");
            if (matches instanceof Map) {
                Map<String, String> matchResults = new LinkedHashMap<>();
                ((Map<?, ?>) matches).forEach((key, value) ->
                        matchResults.put(String.valueOf(key), value == null ? null : value.toString()));
                ruleResult.setMatchResults(matchResults);
            }
        }
        return ruleResult;
    }

    private static Collection<?> items(Object value) {
        return value instanceof Collection ? (Collection<?>) value : java.util.Collections.emptyList();
    }
}
