// Stand-in for the host platform's HR rule engine: the outcome of validating rule conditions (only the members this project calls, with setters to fill it).
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

public class RuleValidateInfo {
    private boolean success;
    private List<String> msgList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
