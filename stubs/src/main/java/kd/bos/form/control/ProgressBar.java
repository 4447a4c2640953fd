// Stand-in for the host platform: progress bar control (only the members this project calls). While it runs, the
// client polls it: each tick (the runner's progress step) fires onProgress and shows the percentage set.
package kd.bos.form.control;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean running;
    private int percent;

    public ProgressBar(String key) {
        super(key);
    }

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        running = true;
        show();
    }

    public void stop() {
        running = false;
        show();
    }

    /** For the stand-in runtime: one poll of the client while the bar runs. */
    public void tick() {
        ProgressEvent event = new ProgressEvent(this);
        listeners.forEach(listener -> listener.onProgress(event));
        percent = event.getProgress();
        show();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public String toString() {
        return (running ? "running " : "stopped ") + percent + "%";
    }
}
