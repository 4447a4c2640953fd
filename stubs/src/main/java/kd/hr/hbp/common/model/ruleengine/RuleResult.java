// Stand-in for the host platform's HR base layer: one matched rule of a rule-engine reply (only the members this project calls).
package kd.hr.hbp.common.model.ruleengine;

import java.util.LinkedHashMap;
import java.util.Map;

public class RuleResult {
    private Map<String, String> matchResults = new LinkedHashMap<>();

    /** The result values of the matched rule, by result parameter (e.g. "config_number"). */
    public Map<String, String> getMatchResults() {
        return matchResults;
    }

    public void setMatchResults(Map<String, String> matchResults) {
        this.matchResults = matchResults;
    }
}
