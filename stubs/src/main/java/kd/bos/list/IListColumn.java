// Stand-in for the host platform: a column of a list (only the members this project calls).
package kd.bos.list;

public interface IListColumn {

    void setFixed(boolean fixed);

    void setVisible(int visible);
}
