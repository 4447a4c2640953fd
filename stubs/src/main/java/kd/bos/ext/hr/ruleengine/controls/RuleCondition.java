// Stand-in for the host platform: rule-engine condition editor control (only the members this project calls).
// It holds the condition the user entered as RuleConditionInfo JSON and shows its scene, lock and value.
package kd.bos.ext.hr.ruleengine.controls;

import java.util.Arrays;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.control.Control;

public class RuleCondition extends Control {

    private String scene;
    private String value;
    private boolean locked;

    public RuleCondition(String key) {
        super(key);
    }

    public void setScene(String scene) {
        this.scene = scene;
        show();
    }

    public void setValueAndUpdateControl(String value) {
        this.value = value;
        show();
    }

    public String getValue() {
        return value;
    }

    /** The stand-in keeps the value as entered, so the value to validate is the same. */
    public String getValue(boolean forValidate) {
        return value;
    }

    public void clear() {
        setValueAndUpdateControl(null);
    }

    /** The bill statuses (their values, comma-separated) in which the editor is read-only: view. */
    public String getLock() {
        return String.valueOf(BillOperationStatus.VIEW.getValue());
    }

    public boolean isLock(int billStatus, String lock) {
        return Arrays.asList(lock.split(",")).contains(String.valueOf(billStatus));
    }

    public void setFormStatus(int formStatus) {
        locked = isLock(formStatus, getLock());
        show();
    }

    /** For the stand-in runtime: the user enters a condition. */
    @Override
    public void enter(String text) {
        setValueAndUpdateControl(text);
    }

    @Override
    public String toString() {
        return "scene " + scene + (locked ? ", locked" : "") + ": " + (value == null ? "(empty)" : value);
    }
}
