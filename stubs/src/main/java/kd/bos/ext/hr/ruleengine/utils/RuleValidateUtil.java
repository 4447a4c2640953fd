// Stand-in for the host platform's HR rule engine: validating rule conditions (only the members this project calls).
// It needs the rule-engine metadata that a later issue adds; until then it refuses to run.
package kd.bos.ext.hr.ruleengine.utils;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public final class RuleValidateUtil {
    private RuleValidateUtil() {
    }

    public static RuleValidateInfo validCondition(String conditionJson) {
        throw new UnsupportedOperationException("RuleValidateUtil.validCondition");
    }
}
