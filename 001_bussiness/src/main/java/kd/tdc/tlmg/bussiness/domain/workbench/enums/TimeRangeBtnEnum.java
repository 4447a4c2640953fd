/*
 * Pairs five time-range buttons with sequence codes 10 to 50, so a button key from the page can be
 * mapped back to its range constant.
 */
package kd.tdc.tlmg.bussiness.domain.workbench.enums;

import java.util.Arrays;

public enum TimeRangeBtnEnum {
    /**
     * 本月
     */
    THIS_MONTH("10", "thismonth"),

    /**
     * 近3个月
     */
    NEAR_THREE_MONTH("20", "nearthreemonth"),

    /**
     * 本年
     */
    THIS_YEAR("30", "thisyear"),

    /**
     * 全部
     */
    ALL_TIME("40", "alldata"),

    /**
     * 自定义范围
     */
    CUSTOM_TIME("50", "customtime");

    private final String seq;
    private final String btnKey;

    TimeRangeBtnEnum(String seq, String btnKey) {
        this.seq = seq;
        this.btnKey = btnKey;
    }

    public String getSeq() {
        return seq;
    }

    public String getBtnKey() {
        return btnKey;
    }

    /**
     * For example "customtime" gives CUSTOM_TIME; a null or unmatched key yields null, so callers
     * must check before reading seq.
     */
    public static TimeRangeBtnEnum getEnumByBtnKey(String btnKey) {
        return Arrays.stream(TimeRangeBtnEnum.values()).filter(e -> e.btnKey.equals(btnKey)).findFirst().orElse(null);
    }
}
