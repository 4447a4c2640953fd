// Stand-in for the host platform: event before the columns of a list are made (plain data holder of the columns by field key).
package kd.bos.form.events;

import java.util.EventObject;
import java.util.Map;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {

    private final Map<String, IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, Map<String, IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    public IListColumn getListColumn(String fieldKey) {
        return listColumns.get(fieldKey);
    }
}
