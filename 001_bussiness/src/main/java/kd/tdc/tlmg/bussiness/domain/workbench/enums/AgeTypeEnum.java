/*
 * Defines five fixed age bands for the workbench, each holding a multilingual label bridge from
 * which its display text is read on demand.
 */
package kd.tdc.tlmg.bussiness.domain.workbench.enums;

import kd.tdc.tdcs.common.util.MultiLangEnumBridge;

public enum AgeTypeEnum {
    /**
     * 25岁及以下
     */
    UNDER_25_YEARS_OLD(new MultiLangEnumBridge("25岁及以下", "AgeTypeEnum_0", "tdc-tlmg-business")),

    /**
     * 26-35岁
     */
    YEARS_OLD_26_35(new MultiLangEnumBridge("26-35岁", "AgeTypeEnum_1", "tdc-tlmg-business")),

    /**
     * 36-45岁
     */
    YEARS_OLD_36_45(new MultiLangEnumBridge("36-45岁", "AgeTypeEnum_2", "tdc-tlmg-business")),

    /**
     * 45岁以上
     */
    OVER_45_YEARS_OLD(new MultiLangEnumBridge("45岁以上", "AgeTypeEnum_3", "tdc-tlmg-business")),

    /**
     * 其它
     */
    OTHER(new MultiLangEnumBridge("其它", "AgeTypeEnum_4", "tdc-tlmg-business")),
    ;

    private final MultiLangEnumBridge bridge;

    AgeTypeEnum(MultiLangEnumBridge bridge) {
        this.bridge = bridge;
    }

    public String getDesc() {
        // Delegates to the bridge on every call rather than caching, so the text is whatever the
        // bridge returns at call time.
        return bridge.getLoadKDString();
    }

}
