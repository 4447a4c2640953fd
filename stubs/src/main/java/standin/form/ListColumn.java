// Stand-in for the host platform: a column of a list form, which list plug-ins may fix or hide.
package standin.form;

import kd.bos.list.IListColumn;

public class ListColumn implements IListColumn {
    private boolean fixed;
    private boolean visible = true;

    @Override
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    public void setVisible(int visible) {
        this.visible = visible != 0;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isVisible() {
        return visible;
    }
}
