// Stand-in for the host platform: event before a form closes (plain data holder).
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private final boolean checkDataChange;
    private boolean cancel;

    public BeforeClosedEvent(Object source, boolean checkDataChange) {
        super(source);
        this.checkDataChange = checkDataChange;
    }

    public boolean isCheckDataChange() {
        return checkDataChange;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
