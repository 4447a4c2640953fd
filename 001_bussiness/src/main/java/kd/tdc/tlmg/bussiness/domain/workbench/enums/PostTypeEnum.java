/*
 * Maps the two post-type buttons to sequence codes, so a clicked button key can be turned back
 * into its constant.
 */
package kd.tdc.tlmg.bussiness.domain.workbench.enums;

import java.util.Arrays;

public enum PostTypeEnum {

    /**
     * 全部岗位
     */
    ALL_POST("10","allposbtn"),

    /**
     * 管理岗位
     */
    MANAGE_POST("20","manageposbtn");

    private final String seq;
    private final String btnKey;

    PostTypeEnum(String seq, String btnKey) {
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
     * Returns null for an unknown or null key, since no constant's key equals it.
     */
    public static PostTypeEnum getEnumByBtnKey(String btnKey){
        return Arrays.stream(PostTypeEnum.values()).filter(e -> e.btnKey.equals(btnKey))
            .findFirst()
            .orElse(null);
    }
}
