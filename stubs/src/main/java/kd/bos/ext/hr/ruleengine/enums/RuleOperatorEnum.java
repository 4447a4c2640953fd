// Stand-in for the host platform's HR rule engine: the operator of a rule condition (only the members this project calls).
// The codes are the stand-in's own; stored rule JSON uses the same ones.
package kd.bos.ext.hr.ruleengine.enums;

public enum RuleOperatorEnum {
    IN("in"),
    NOT_IN("not in"),
    EQUAL("="),
    NOT_EQUAL("!="),
    IS_NULL("is null"),
    IS_NOT_NULL("is not null");

    private final String value;

    RuleOperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The operator with this code; null for an unknown code. */
    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        return null;
    }
}
