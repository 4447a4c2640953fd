// Stand-in for the host platform: listener for clicks on an item of a toolbar or tab page.
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent evt);
}
