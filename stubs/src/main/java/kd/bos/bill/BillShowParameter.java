// Stand-in for the host platform: parameters for showing a bill or base-data form of one row (plain data holder).
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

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
