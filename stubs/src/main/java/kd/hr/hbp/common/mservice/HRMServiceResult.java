// Stand-in for the host platform's HR base layer: the reply of an HR micro-service (only the members this project calls, plus success(Object) for the stand-in services).
package kd.hr.hbp.common.mservice;

import java.io.Serializable;

public class HRMServiceResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String SUCCESS_CODE = "success";
    private static final String FAIL_CODE = "fail";

    private final boolean success;
    private final String returnCode;
    private final String message;
    private final Object returnData;

    private HRMServiceResult(boolean success, String returnCode, String message, Object returnData) {
        this.success = success;
        this.returnCode = returnCode;
        this.message = message;
        this.returnData = returnData;
    }

    public static HRMServiceResult success() {
        return new HRMServiceResult(true, SUCCESS_CODE, null, null);
    }

    public static HRMServiceResult success(Object returnData) {
        return new HRMServiceResult(true, SUCCESS_CODE, null, returnData);
    }

    public static HRMServiceResult fail(String message) {
        return new HRMServiceResult(false, FAIL_CODE, message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    /** "success" or "fail". */
    public String getReturnCode() {
        return returnCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public String toString() {
        return "HRMServiceResult{success=" + success + ", returnCode=" + returnCode + ", message=" + message
                + ", returnData=" + returnData + "}";
    }
}
