// Stand-in for the HR import tool: event before the import calls the save operations (plain data holder).
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;

public class BeforeCallOperationEventArgs {

    private final String extParams;
    private Map<String, OperateOption> operateOptions;
    private Map<String, String> submitOPs;

    public BeforeCallOperationEventArgs(String extParams) {
        this.extParams = extParams;
    }

    public String getExtParams() {
        return extParams;
    }

    public Map<String, OperateOption> getOperateOptions() {
        return operateOptions;
    }

    public void setOperateOptions(Map<String, OperateOption> operateOptions) {
        this.operateOptions = operateOptions;
    }

    public Map<String, String> getSubmitOPs() {
        return submitOPs;
    }

    public void setSubmitOPs(Map<String, String> submitOPs) {
        this.submitOPs = submitOPs;
    }
}
