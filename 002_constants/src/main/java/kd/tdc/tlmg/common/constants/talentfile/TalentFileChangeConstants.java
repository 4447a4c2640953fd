/*
 * Property names for talent-file changes, plus the literal string "2".
 */
package kd.tdc.tlmg.common.constants.talentfile;

public interface TalentFileChangeConstants {
    String IS_PRIMARY = "isprimary";
    String STR_TWO = "2";
    String AFFILIATE_ADMIN_ORG = "affiliateadminorg";
}
