// Stand-in for the host platform: label control (only the members this project calls).
package kd.bos.form.control;

import kd.bos.entity.Tips;
import kd.bos.form.control.events.TipsListener;

public class Label extends Control {

    private String text;

    public Label(String key) {
        super(key);
    }

    public void setText(String text) {
        this.text = text;
        show();
    }

    public void addTips(Tips tips) {
        throw new UnsupportedOperationException("Label.addTips");
    }

    public void addTipsListener(TipsListener listener) {
        throw new UnsupportedOperationException("Label.addTipsListener");
    }

    @Override
    public String toString() {
        return text;
    }
}
