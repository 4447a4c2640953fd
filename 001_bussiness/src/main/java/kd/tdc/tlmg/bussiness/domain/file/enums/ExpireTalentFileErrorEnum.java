/*
 * Lists the two reasons a talent file cannot be expired: no file in effect, or talent business
 * still under way. Each constant pairs a stable code with a MultiLangEnumBridge message loaded in
 * the current language.
 */
package kd.tdc.tlmg.bussiness.domain.file.enums;

import kd.bos.dataentity.utils.StringUtils;
import kd.tdc.tdcs.common.util.MultiLangEnumBridge;

/**
 * <p><b>ClassName: </b>ExpireTalentFileErrorEnum<p>
 * description 失效人才档案错误枚举
 */
public enum ExpireTalentFileErrorEnum {

    NO_EFFECT("no_effect", new MultiLangEnumBridge("该员工无生效中的人才档案，不可操作失效。",
            "ExpireTalentFileErrorEnum_0", "tdc-tlmg-business")),

    UNDER_WAY("under_way", new MultiLangEnumBridge("该员工当前有在途的人才管理业务，请先完成或终止相关业务后再重试。",
            "ExpireTalentFileErrorEnum_1", "tdc-tlmg-business"));

    private final String number;
    private final MultiLangEnumBridge bridge;

    ExpireTalentFileErrorEnum(String number, MultiLangEnumBridge bridge) {
        this.number = number;
        this.bridge = bridge;
    }

    public String getNumber() {
        return this.number;
    }

    public String getDesc() {
        return bridge.getLoadKDString();
    }

    /**
     * Scans values() for the code and returns its localized message; a code that matches no
     * constant gives an empty string, not null.
     */
    public static String getDescByNumber(String number) {
        for (ExpireTalentFileErrorEnum value : ExpireTalentFileErrorEnum.values()) {
            if (StringUtils.equals(value.getNumber(), number)) {
                return value.getDesc();
            }
        }
        return "";
    }

}
