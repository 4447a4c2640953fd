// Stand-in for the host platform: rule-engine condition editor control (only the members this project calls).
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class RuleCondition extends Control {

    public RuleCondition(String key) {
        super(key);
    }

    public void setScene(String scene) {
        throw new UnsupportedOperationException("RuleCondition.setScene");
    }

    public void setValueAndUpdateControl(String value) {
        throw new UnsupportedOperationException("RuleCondition.setValueAndUpdateControl");
    }

    public String getValue() {
        throw new UnsupportedOperationException("RuleCondition.getValue");
    }

    public String getValue(boolean forValidate) {
        throw new UnsupportedOperationException("RuleCondition.getValue");
    }

    public void clear() {
        throw new UnsupportedOperationException("RuleCondition.clear");
    }

    public String getLock() {
        throw new UnsupportedOperationException("RuleCondition.getLock");
    }

    public boolean isLock(int billStatus, String lock) {
        throw new UnsupportedOperationException("RuleCondition.isLock");
    }

    public void setFormStatus(int formStatus) {
        throw new UnsupportedOperationException("RuleCondition.setFormStatus");
    }
}
