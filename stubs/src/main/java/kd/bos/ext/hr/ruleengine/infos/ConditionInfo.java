// Stand-in for the host platform's HR rule engine: one condition of a rule, a JSON bean (only the members this project calls, with the setters JSON filling needs).
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionInfo {
    private String name;
    private String param;
    private String paramType;
    private String operators;
    private String value;

    /** The condition's name, as used in the rule's logic expression. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /** A ParamTypeEnum code. */
    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    /** A RuleOperatorEnum code. */
    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    /** The compared values, comma-separated. */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
