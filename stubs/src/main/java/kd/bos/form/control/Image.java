// Stand-in for the host platform: image control (only the members this project calls).
package kd.bos.form.control;

public class Image extends Control {

    public Image(String key) {
        super(key);
    }

    public void setUrl(String url) {
        throw new UnsupportedOperationException("Image.setUrl");
    }
}
