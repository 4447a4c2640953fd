// Stand-in for the host platform: label control (only the members this project calls). It shows its text and
// the content of its tips; its tips listeners hear when the user hovers over it (the runner's tip step).
package kd.bos.form.control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.entity.Tips;
import kd.bos.form.control.events.TipsListener;

public class Label extends Control {

    private String text;
    private String tip;
    private final List<TipsListener> tipsListeners = new CopyOnWriteArrayList<>();

    public Label(String key) {
        super(key);
    }

    public void setText(String text) {
        this.text = text;
        show();
    }

    public void addTips(Tips tips) {
        tip = tips.getContent().getLocaleValue();
        show();
    }

    public void addTipsListener(TipsListener listener) {
        tipsListeners.add(listener);
    }

    /** For the stand-in runtime: who hears that the tips show. */
    public List<TipsListener> getTipsListeners() {
        return tipsListeners;
    }

    @Override
    public String toString() {
        return tip == null ? text : text + " (tip: " + tip + ")";
    }
}
