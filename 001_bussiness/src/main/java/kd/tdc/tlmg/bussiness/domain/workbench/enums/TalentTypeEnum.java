/*
 * Describes the two talent views, each tying together a label control key, a flex panel key, a
 * code and a multilingual caption; getEnumByLabelKey resolves a label key back to its constant,
 * from which the other keys can then be read.
 */
package kd.tdc.tlmg.bussiness.domain.workbench.enums;

import java.util.Arrays;

import kd.tdc.tdcs.common.util.MultiLangEnumBridge;

public enum TalentTypeEnum {
    /**
     * 全部人才
     */
    ALL_TALENT("alltalentpage","alltalentflex","10",new MultiLangEnumBridge("全部人才","TalentTypeEnum_0","tdc-tlmg-business")),

    /**
     * 管理岗人才
     */
    MANAGE_TALENT("managetalentpage","managetalentflex","20",new MultiLangEnumBridge("管理岗人才","TalentTypeEnum_1","tdc-tlmg-business"));

    private final String labelKey;
    private final String flexKey;
    private final String enumKey;
    private final MultiLangEnumBridge bridge;

    TalentTypeEnum(String labelKey,String flexKey,String enumKey, MultiLangEnumBridge bridge) {
        this.labelKey = labelKey;
        this.flexKey = flexKey;
        this.enumKey = enumKey;
        this.bridge = bridge;
    }

    public String getDesc() {
        return bridge.getLoadKDString();
    }

    public String getLabelKey() {
        return labelKey;
    }

    public String getFlexKey() {
        return flexKey;
    }

    public String getEnumKey() {
        return enumKey;
    }

    /**
     * Scans constants in declaration order and returns the first whose labelKey equals the
     * argument, or null when none does, including for a null argument.
     */
    public static TalentTypeEnum getEnumByLabelKey(String labelKey){
        return Arrays.stream(TalentTypeEnum.values())
            .filter(talentTypeEnum -> talentTypeEnum.labelKey.equals(labelKey))
            .findFirst()
            .orElse(null);
    }
}
