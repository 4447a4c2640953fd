// Stand-in for the host platform: a column of the filter panel of a list (plain data holder).
package kd.bos.filter;

public class FilterColumn {

    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
