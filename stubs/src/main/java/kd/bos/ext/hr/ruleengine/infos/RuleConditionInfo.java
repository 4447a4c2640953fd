// Stand-in for the host platform's HR rule engine: the conditions of a rule, a JSON bean (only the members this project calls, with the setters JSON filling needs).
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

public class RuleConditionInfo {
    private String conditionExpressStr;
    private List<Object> conditionExpressList;
    private List<ConditionInfo> conditionList;

    /** The logic expression over the condition names, e.g. "(c1 and c2) or c3". */
    public String getConditionExpressStr() {
        return conditionExpressStr;
    }

    public void setConditionExpressStr(String conditionExpressStr) {
        this.conditionExpressStr = conditionExpressStr;
    }

    /** The parts of the expression; the project only reads its size. */
    public List<Object> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<Object> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList;
    }
}
