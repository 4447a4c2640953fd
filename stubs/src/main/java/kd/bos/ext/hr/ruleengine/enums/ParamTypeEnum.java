// Stand-in for the host platform's HR rule engine: the type of a rule parameter (only the members this project calls).
// The codes are the stand-in's own; stored rule JSON uses the same ones.
package kd.bos.ext.hr.ruleengine.enums;

public enum ParamTypeEnum {
    STRING("string"),
    NUMBER("number"),
    DYNAMICOBJECT("dynamicobject");

    private final String value;

    ParamTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type with this code; null for an unknown code. */
    public static ParamTypeEnum getEnum(String value) {
        for (ParamTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
