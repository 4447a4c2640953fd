/*
 * Counts tlmg_talentfile records matching the given filters through a single HR base helper built
 * once for that entity.
 */
package kd.tdc.tlmg.bussiness.servicehelper;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentFileQueryHelper {

    private static final HRBaseServiceHelper HELPER
        = new HRBaseServiceHelper("tlmg_talentfile");

    public static int count(QFilter[] qFilters) {
        return HELPER.count("tlmg_talentfile", qFilters);
    }
}
