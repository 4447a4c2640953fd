// Stand-in for the host platform: rule-engine result editor control (only the members this project calls).
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class RuleResult extends Control {

    public RuleResult(String key) {
        super(key);
    }

    public void setScene(String scene) {
        throw new UnsupportedOperationException("RuleResult.setScene");
    }

    public void setValueAndUpdateControl(String value) {
        throw new UnsupportedOperationException("RuleResult.setValueAndUpdateControl");
    }

    public String getValue() {
        throw new UnsupportedOperationException("RuleResult.getValue");
    }

    public void setValue(String value) {
        throw new UnsupportedOperationException("RuleResult.setValue");
    }

    public void clear() {
        throw new UnsupportedOperationException("RuleResult.clear");
    }
}
