// Stand-in for the host platform: vector (icon) control (only the members this project calls).
package kd.bos.form.control;

import kd.bos.entity.Tips;

public class Vector extends Control {

    public Vector(String key) {
        super(key);
    }

    public void addTips(Tips tips) {
        throw new UnsupportedOperationException("Vector.addTips");
    }
}
