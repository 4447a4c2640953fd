// Stand-in for the host platform: listener for the ticks of a progress bar (the host's name, with three s).
package kd.bos.form.control.events;

public interface ProgresssListener {

    void onProgress(ProgressEvent evt);
}
