// Stand-in for the host platform: image control (only the members this project calls); it shows its url.
package kd.bos.form.control;

public class Image extends Control {
    private String url;

    public Image(String key) {
        super(key);
    }

    public void setUrl(String url) {
        this.url = url;
        show();
    }

    @Override
    public String toString() {
        return url;
    }
}
