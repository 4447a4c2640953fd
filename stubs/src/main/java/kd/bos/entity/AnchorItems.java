// Stand-in for the host platform: one item of an anchor control: target key and caption (plain data holder).
package kd.bos.entity;

public class AnchorItems {

    private String target;
    private String caption;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
