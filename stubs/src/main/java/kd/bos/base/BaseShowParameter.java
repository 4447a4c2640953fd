// Stand-in for the host platform: parameters for showing a base-data form of one row, a kind of bill show parameter.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
