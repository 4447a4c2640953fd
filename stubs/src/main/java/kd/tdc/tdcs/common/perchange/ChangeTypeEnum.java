// Stand-in for the sibling talent module (tdcs): the person-change categories it handles (only the members this project calls).
// The numbers are the stand-in's own category ids; the data of a run uses the same ones.
package kd.tdc.tdcs.common.perchange;

public enum ChangeTypeEnum {
    PART_TIME_JOB(1010L),
    PART_TIME_TERMINATION(1020L),
    TURNOVER(1030L),
    INTRA_COMPANY_TRANSFER(1040L),
    CROSS_COMPANY_TRANSFER(1050L);

    private final long number;

    ChangeTypeEnum(long number) {
        this.number = number;
    }

    public long getNumber() {
        return number;
    }

    /** The category with this id; null when it is not one of these. */
    public static ChangeTypeEnum getEnumByNumber(long number) {
        for (ChangeTypeEnum type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return null;
    }
}
