/*
 * Collects designer metadata constants in one interface: control keys for labels, images, entries,
 * anchors and panels, keys for buttons and operations, and styling values. Every field is
 * implicitly public, static and final, so callers read them through the interface name without an
 * instance. Styling values come in two shapes: font sizes are bare ints, while lengths such as
 * margins, padding and radius are strings carrying a px suffix. BORDER_STYLE packs width, line
 * style and color into one underscore-joined string instead of separating them with spaces.
 */
package kd.tdc.tlmg.common.constants;

/**
 * @description 设计器元数据常量
 */

public interface TlmgMetaCommonConstants {

    /** 中文名 */
    String NAME_AP = "nameap";

    /** 单位标识 */
    String COMM_ORG_LABEL = "commorglabel";

    /** 领导标识 */
    String LEADER_LABEL = "leaderlabel";

    /** 评语标识 */
    String JUDGE_LABEL = "judgelabel";

    /**  FONT_SIZE_14 */
    int FONT_SIZE_14 = 14;

    /**  FONT_SIZE_12 */
    int FONT_SIZE_12 = 12;

    /** COMM_ORG_LABEL_BG */
    String COMM_ORG_LABEL_BG = "#99d92b";

    /** FONT_COLOR */
    String FONT_COLOR = "#666666";

    /** BORDER_1PX */
    String BORDER_1PX = "1px";

    /** COMM_ORG_LABEL_RADIUS */
    String COMM_ORG_LABEL_RADIUS = "10px";

    /** COMM_ORG_LABEL_MARGIN_LEFT */
    String COMM_ORG_LABEL_MARGIN_LEFT = "10px";

    /** COMM_ORG_LABEL_MARGIN_TOP */
    String COMM_ORG_LABEL_MARGIN_TOP = "5px";

    /** LABEL_MARGIN_TOP_5PX */
    String LABEL_MARGIN_TOP_5PX = "5px";

    /** LABEL_MARGIN_TOP_8PX */
    String LABEL_MARGIN_TOP_8PX = "8px";

    /** PADDING_2PX */
    String PADDING_2PX = "2px";

    /** PADDING_8PX */
    String PADDING_8PX = "8px";

    /**  BORDER_STYLE */
    String BORDER_STYLE = "1px_solid_#b2b2b2";

    /** LABEL_MARGIN_TOP_6PX */
    String LABEL_MARGIN_TOP_6PX = "6px";

    /** COMM_ORG_USER */
    String COMM_ORG_USER = "commorguser";

    /** 任命记录 */
    String APPOINT_RECODE = "appointrecode";

    /** 资质证书 */
    String QUALIFICATION_RECODE = "qualification";

    /** 证书字段 */
    String QUALIFICATION_RECODE_ENTRY = "qualificationentry";

    /** CER_EFF_DATE */
    String CER_EFF_DATE = "cereffdate";

    /** ENABLE_DATE */
    String ENABLE_DATE = "enabledate";

    /** DISENABLE_DATE */
    String DISENABLE_DATE = "disenabledate";

    /** ROLE */
    String ROLE = "role";

    /** ROLE_ENTRY */
    String ROLE_ENTRY = "roleentry";

    /** COMM_ROLE */
    String COMM_ROLE = "commrole";

    /** COMM */
    String COMM = "comm";

    /** 常用关联 */
    String COMM_ORG_USER_RECORD = "commorguserrecord";

    /** APPOINT_RECODE_ENTRY */
    String APPOINT_RECODE_ENTRY = "appointrecodeentry";

    /** HEADIMG */
    String HEADIMG = "headimg";

    /** LABEL_POS */
    String LABEL_POS = "labelpos";

    /** LABEL_SEX */
    String LABEL_SEX = "labelsex";


    /** LABEL_AGE */
    String LABEL_AGE = "labelage";

    /** LABEL_ORG */
    String LABEL_ORG = "labelorg";

    /** IMAGE_ORG */
    String IMAGE_ORG = "orgimage";

    /** IMAGE_POS */
    String IMAGE_POS = "posimage";

    /** IMAGE_COMPANY */
    String IMAGE_COMPANY = "companyimage";

    /** IMAGE_SEX */
    String IMAGE_SEX = "seximage";

    /** IMAGE_AGE */
    String IMAGE_AGE = "ageimage";

    /** LABEL_COMPANY */
    String LABEL_COMPANY = "labelcompany";

    /** ANCHOR */
    String ANCHOR = "anchor";

    /** 人才业务关系 */
    String TALENT_BUS_AP = "talentbusap";

    /** 基础信息 */
    String BASE_INFO_AP = "baseinfoap";

    /** 人员资质 */
    String QUALIFICATION_AP = "qualificationap";

    /** 提名 */
    String NOMINATE_AP = "nominateap";

    /** COMM_ORG_PA */
    String COMM_ORG_PA = "commorgpa";

    /** 确定按钮 */
    String BTN_OK = "btnok";

    /** DONOTHING_CHANGE_BUSIRELPER */
    String DONOTHING_CHANGE_BUSIRELPER = "donothing_changebusirelper";

    /**
     * Root-relative icon path for the male label image. It and FEMALE_PNG sit in the same
     * /icons/pc/label directory and differ only in file name, so moving that folder means changing
     * both strings.
     */
    String MALE_PNG = "/icons/pc/label/male.png";

    /**
     * Female counterpart of MALE_PNG, written out in full the same way, since the two paths share
     * no prefix constant.
     */
    String FEMALE_PNG = "/icons/pc/label/female.png";

    /**
     * A length with a px unit, written like PADDING_8PX and the margin strings rather than as a
     * bare int like FONT_SIZE_14, so it already has the string form the other pixel lengths use.
     */
    String SIZE_16PX = "16px";

}
