/*
 * Lists the reasons creating a talent file can fail: system and lock errors, a file already in
 * effect, a missing business unit, a departed employee and several license problems. Each constant
 * pairs a stable code with a MultiLangEnumBridge message loaded in the current language, and
 * getDescByNumber maps a code back to that message.
 */
package kd.tdc.tlmg.bussiness.domain.file.enums;

import kd.bos.dataentity.utils.StringUtils;
import kd.tdc.tdcs.common.util.MultiLangEnumBridge;

/**
 * <p><b>ClassName: </b>InsertTalentFileErrorEnum<p>
 * description 生成人才档案错误枚举
 */
public enum InsertTalentFileErrorEnum {

    SYSTEM_ERROR("system_error", new MultiLangEnumBridge("系统异常。",
            "InsertTalentFileErrorEnum_0", "tdc-tlmg-business")),

    /**
     * Lookups must use the code exactly as written here, "dlock_occurpy", which is spelled
     * differently from the constant name.
     */
    DLOCK_OCCUPY("dlock_occurpy", new MultiLangEnumBridge("锁被占用。",
            "InsertTalentFileErrorEnum_1", "tdc-tlmg-business")),

    FILE_EXIST("file_exist", new MultiLangEnumBridge("已有生效中的人才档案，不可重复创建。",
            "InsertTalentFileErrorEnum_2", "tdc-tlmg-business")),

    BU_IS_ZERO("bu_is_zero", new MultiLangEnumBridge("员工任职bu不存在。",
            "InsertTalentFileErrorEnum_3", "tdc-tlmg-business")),

    /**
     * This constant and EMPINFO_IS_NULL share the resource key InsertTalentFileErrorEnum_4 and its
     * text, so both codes produce the same message while callers can still tell them apart by
     * code.
     */
    EMPPOSORGREL_IS_NULL("empposorgrel_is_null", new MultiLangEnumBridge("该员工已离职。",
            "InsertTalentFileErrorEnum_4", "tdc-tlmg-business")),

    EMPINFO_IS_NULL("empinfo_is_null", new MultiLangEnumBridge("该员工已离职。",
            "InsertTalentFileErrorEnum_4", "tdc-tlmg-business")),

    CERT_FORBIDDEN("cert_forbidden", new MultiLangEnumBridge("许可占用数量已超出购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。",
            "InsertTalentFileErrorEnum_5", "tdc-tlmg-business")),

    CERT_NOTEXIST("cert_notexist", new MultiLangEnumBridge("该员工无许可。",
            "InsertTalentFileErrorEnum_6", "tdc-tlmg-business")),

    PID_NOTEXIST("pid_notexist", new MultiLangEnumBridge("该员工无消费许可所必须的pid。",
            "InsertTalentFileErrorEnum_7", "tdc-tlmg-business")),

    CERT_NOTEXCEPT("cert_notexcept", new MultiLangEnumBridge("许可异常。",
            "InsertTalentFileErrorEnum_8", "tdc-tlmg-business"));

    private final String number;
    private final MultiLangEnumBridge bridge;

    InsertTalentFileErrorEnum(String number, MultiLangEnumBridge bridge) {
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
     * Linear scan in declaration order; a code matching no constant yields an empty string rather
     * than null.
     */
    public static String getDescByNumber(String number) {
        for (InsertTalentFileErrorEnum value : InsertTalentFileErrorEnum.values()) {
            if (StringUtils.equals(value.getNumber(), number)) {
                return value.getDesc();
            }
        }
        return "";
    }

}
