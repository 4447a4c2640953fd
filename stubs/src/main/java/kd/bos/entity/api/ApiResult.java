// Stand-in for the host platform: the result of an open-API call.
package kd.bos.entity.api;

import java.io.Serializable;

public class ApiResult implements Serializable {
    private boolean success;
    private Object data;
    private String message;
    private String errorCode;

    public static ApiResult success(Object data) {
        ApiResult result = new ApiResult();
        result.success = true;
        result.data = data;
        return result;
    }

    public static ApiResult fail(String message) {
        ApiResult result = new ApiResult();
        result.message = message;
        return result;
    }

    public static ApiResult fail(String message, String errorCode) {
        ApiResult result = fail(message);
        result.errorCode = errorCode;
        return result;
    }

    public boolean getSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ApiResult{success=" + success + ", data=" + data + ", message=" + message + (errorCode == null ? "" : ", errorCode=" + errorCode) + "}";
    }
}
