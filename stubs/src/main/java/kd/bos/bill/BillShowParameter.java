// Stand-in for the host platform: parameters for showing a bill form (plain data holder).
package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

public class BillShowParameter extends BaseShowParameter {
}
