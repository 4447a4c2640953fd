// Stand-in for the host platform: listener for clicks on a control (the plug-in base implements it).
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    void beforeClick(BeforeClickEvent evt);

    void click(EventObject evt);
}
