// Stand-in for the HR import tool: event after the start page of an import loaded; a plug-in may name the form (plain data holder).
package kd.hr.impt.common.plugin;

public class AfterLoadStartPageEventArgs {

    private String formId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
