// Stand-in for the host platform's HR base layer: the reply of the position staffing service (only the members this project calls).
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;

public class StaffResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "StaffResponse{success=" + success + ", data=" + data + "}";
    }
}
