// Stand-in for the host platform: vector (icon) control (only the members this project calls).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;

public class Vector extends Control {

    public Vector(String key) {
        super(key);
    }

    private final List<String> tips = new ArrayList<>();

    /** The tip is shown on the icon; the runner prints each tip's content. */
    public void addTips(Tips tips) {
        this.tips.add(String.valueOf(tips.getContent()));
        show();
    }

    @Override
    public String toString() {
        return "tips " + tips;
    }
}
