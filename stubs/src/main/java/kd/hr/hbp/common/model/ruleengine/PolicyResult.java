// Stand-in for the host platform's HR base layer: one policy of a rule-engine reply (only the members this project calls).
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;

public class PolicyResult {
    private List<RuleResult> ruleResults = new ArrayList<>();

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }
}
