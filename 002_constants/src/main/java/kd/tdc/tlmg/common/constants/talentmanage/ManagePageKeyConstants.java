/*
 * Page keys: three carry this application's tlmg_ prefix and one, haos_orghrf7, does not.
 */
package kd.tdc.tlmg.common.constants.talentmanage;

public interface ManagePageKeyConstants {
    String TALENT_FILE = "tlmg_talentfile";
    String TALENT_FILE_ATT = "tlmg_talentfileatt";
    String TLMG_MSGCENTER_LOG = "tlmg_msgcenterlog";
    String ADMIN_ORG_HR_F7 = "haos_orghrf7";

}
