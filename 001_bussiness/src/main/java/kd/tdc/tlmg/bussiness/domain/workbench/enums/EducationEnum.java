/*
 * Lists education levels, each pairing a numeric id with a multilingual label that getId and
 * getDesc expose, while equalsDiplomaBelow tests an id against the HIGH, SECONDARY, MIDDLE and
 * GRADE ids together.
 */
package kd.tdc.tlmg.bussiness.domain.workbench.enums;

import kd.tdc.tdcs.common.util.MultiLangEnumBridge;

public enum EducationEnum {

    /**
     * 博士
     */
    DOCTOR(1010L,new MultiLangEnumBridge("博士","EducationEnum_0","tdc-tlmg-business")),

    /**
     * 硕士
     */
    MASTER(1020L,new MultiLangEnumBridge("硕士","EducationEnum_1","tdc-tlmg-business")),

    /**
     * 本科
     */
    BACHELOR(1030L,new MultiLangEnumBridge("本科","EducationEnum_2","tdc-tlmg-business")),

    /**
     * 大专
     */
    DIPLOMA(1040L,new MultiLangEnumBridge("大专","EducationEnum_3","tdc-tlmg-business")),

    /**
     * 高中
     */
    HIGH(1050L,new MultiLangEnumBridge("高中","EducationEnum_4","tdc-tlmg-business")),

    /**
     * 中专
     */
    SECONDARY(1060L,new MultiLangEnumBridge("中专","EducationEnum_5","tdc-tlmg-business")),

    /**
     * 初中
     */
    MIDDLE(1070L,new MultiLangEnumBridge("初中","EducationEnum_6","tdc-tlmg-business")),

    /**
     * 小学
     */
    GRADE(1080L,new MultiLangEnumBridge("小学","EducationEnum_7","tdc-tlmg-business")),

    /**
     * 其它
     */
    OTHER(1090L,new MultiLangEnumBridge("其它","EducationEnum_8","tdc-tlmg-business")),

    /**
     * 大专以下（自定义）
     */
    DIPLOMA_BELOW(0L,new MultiLangEnumBridge("大专以下","EducationEnum_9","tdc-tlmg-business")),
    ;
    /**
     * Ids run from 1010 to 1090 in steps of ten across the levels; DIPLOMA_BELOW alone carries 0,
     * which equalsDiplomaBelow never matches.
     */
    private final Long id;
    private final MultiLangEnumBridge bridge;

    EducationEnum(Long id, MultiLangEnumBridge bridge) {
        this.id = id;
        this.bridge = bridge;
    }

    public Long getId() {
        return id;
    }

    public String getDesc(){
        return bridge.getLoadKDString();
    }

    /**
     * The id must be non-null, since equals is called on it; comparison is by value, so 1050L
     * returns true while 1040L (DIPLOMA) and 0L (DIPLOMA_BELOW itself) return false.
     */
    public static boolean equalsDiplomaBelow(Long id){
        return id.equals(HIGH.id) || id.equals(SECONDARY.id) || id.equals(MIDDLE.id) || id.equals(GRADE.id);
    }
}
