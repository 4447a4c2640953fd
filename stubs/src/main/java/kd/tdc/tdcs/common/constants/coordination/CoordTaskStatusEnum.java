// Stand-in for the sibling talent module (tdcs): the outcome of a coordination task (only the members this project calls).
package kd.tdc.tdcs.common.constants.coordination;

public enum CoordTaskStatusEnum {
    SUCCESS,
    FALSE
}
