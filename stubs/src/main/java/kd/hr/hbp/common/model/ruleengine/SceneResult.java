// Stand-in for the host platform's HR base layer: a rule-engine reply for one scene (only the members this project calls).
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;

public class SceneResult {
    private String responseCode;
    private List<PolicyResult> policyResults = new ArrayList<>();

    /** "200" when the engine ran. */
    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }
}
