// Stand-in for the host platform: button control (its click listeners are those of every control).
package kd.bos.form.control;

public class Button extends Control {

    public Button(String key) {
        super(key);
    }
}
