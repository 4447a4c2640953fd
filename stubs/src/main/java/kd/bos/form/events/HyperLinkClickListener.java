// Stand-in for the host platform: listener for clicks on a hyperlink cell of an entry grid.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
