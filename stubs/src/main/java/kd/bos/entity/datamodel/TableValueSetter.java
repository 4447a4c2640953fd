// Stand-in for the host platform: rows of values by field, for creating entry rows in one go (plain data holder).
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    /** Adds a field; the values, if any, are its values in rows 0, 1, ... */
    public void addField(String field, Object... values) {
        int column = fields.size();
        fields.add(field);
        for (int row = 0; row < values.length; row++) {
            while (rows.size() <= row) {
                rows.add(new Object[0]);
            }
            Object[] cells = rows.get(row);
            if (cells.length <= column) {
                cells = Arrays.copyOf(cells, column + 1);
                rows.set(row, cells);
            }
            cells[column] = values[row];
        }
    }

    /** Adds a row; the values are in the order of the fields. */
    public void addRow(Object... values) {
        rows.add(values.clone());
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public int getCount() {
        return rows.size();
    }
}
