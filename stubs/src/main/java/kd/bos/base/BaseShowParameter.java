// Stand-in for the host platform: parameters for showing a base-data or bill form of one row (plain data holder).
package kd.bos.base;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {

    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /** The bill status set, or else the one of the status the form is shown in. */
    public BillOperationStatus getBillStatus() {
        return billStatus == null && getStatus() != null ? BillOperationStatus.valueOf(getStatus().name()) : billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
