// Stand-in for the HR import tool: event after an import finished (plain data holder).
package kd.hr.impt.common.plugin;

public class AfterImportCompleteArgs {

    private final String extParams;

    public AfterImportCompleteArgs(String extParams) {
        this.extParams = extParams;
    }

    public String getExtParams() {
        return extParams;
    }
}
