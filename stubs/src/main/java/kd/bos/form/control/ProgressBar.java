// Stand-in for the host platform: progress bar control (only the members this project calls).
package kd.bos.form.control;

import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    public ProgressBar(String key) {
        super(key);
    }

    public void addProgressListener(ProgresssListener listener) {
        throw new UnsupportedOperationException("ProgressBar.addProgressListener");
    }

    public void start() {
        throw new UnsupportedOperationException("ProgressBar.start");
    }

    public void stop() {
        throw new UnsupportedOperationException("ProgressBar.stop");
    }
}
