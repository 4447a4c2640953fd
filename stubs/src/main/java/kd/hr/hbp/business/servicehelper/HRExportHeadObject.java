// Stand-in for the host platform's HR base layer: one column of an export sheet (only the members this project calls).
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {
    private final String columnId;
    private final String columnAlias;

    /** columnId: the key of the value in each row; columnAlias: the header text. */
    public HRExportHeadObject(String columnId, String columnAlias) {
        this.columnId = columnId;
        this.columnAlias = columnAlias;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getColumnAlias() {
        return columnAlias;
    }
}
