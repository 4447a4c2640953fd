// Stand-in for the host platform: rule-engine result editor control (only the members this project calls).
// It holds the results as RuleResultInfo JSON and shows its scene and value.
package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.form.control.Control;

public class RuleResult extends Control {

    private String scene;
    private String value;

    public RuleResult(String key) {
        super(key);
    }

    public void setScene(String scene) {
        this.scene = scene;
        show();
    }

    public void setValueAndUpdateControl(String value) {
        setValue(value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        show();
    }

    public void clear() {
        setValue(null);
    }

    @Override
    public String toString() {
        return "scene " + scene + ": " + (value == null ? "(empty)" : value);
    }
}
