/*
 * Looks up HR records by employee through one HRBaseServiceHelper per entity. The helpers are held
 * in static fields, bound to entity names and shared by every instance. Each method builds QFilter
 * conditions and returns the matching rows as a DynamicObject array. The single-employee methods
 * read record fields such as dates and results. The methods that take an employee set return only
 * the employee reference that matched a status filter, so a caller can tell which of the given
 * employees have such rows.
 */
package kd.tdc.tlmg.bussiness.application.external;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TDCSApplicationService {

    private static final Log LOG = LogFactory.getLog(TDCSApplicationService.class);

    private static final HRBaseServiceHelper TDCS_COMM_ORG_USER_HELPER = new HRBaseServiceHelper("tdcs_commorguser");
    private static final HRBaseServiceHelper TDCS_APPOINT_RECORD_HELPER = new HRBaseServiceHelper("tdcs_appointrecord");
    private static final HRBaseServiceHelper TDCS_QUALIFICATION_RECORD_HELPER = new HRBaseServiceHelper("tdcs_cerprocessrecord");
    private static final HRBaseServiceHelper DISMISS_BILL_HELPER = new HRBaseServiceHelper("cadm_dismissbill");
    private static final HRBaseServiceHelper TENURE_SERVICE_HELPER = new HRBaseServiceHelper("cadm_tenure");
    private static final HRBaseServiceHelper EXPED_HELPER = new HRBaseServiceHelper("cadm_expedbill");
    private static final HRBaseServiceHelper CERAPPLY_HELPER = new HRBaseServiceHelper("caqm_cerapplybill");
    private static final HRBaseServiceHelper APPEALDEAL_HELPER = new HRBaseServiceHelper("caqm_appealdealbill");
    private static final HRBaseServiceHelper EMPAPPLY_HELPER = new HRBaseServiceHelper("tjga_empapply");
    private static final HRBaseServiceHelper REVIEWOBJECT_HELPER = new HRBaseServiceHelper("oatr_reviewobject");
    
    
    /**
     * Returns only the current-version rows of this employee's organisation-user records, since
     * the "iscurrentversion" = "1" condition is combined with the person match.
     */
    public DynamicObject[] queryCommOrgUserDynamicObject(Long employeeId) {
        QFilter employeeFilter = new QFilter("person", "=", employeeId);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=","1");
        return TDCS_COMM_ORG_USER_HELPER.query("id,joindate,roleentry,commrole,comm,userstatus", new QFilter[]{employeeFilter,isCurrentVersionFilter});
    }
    
    /**
     * No sort order is passed, so the order of the appointment records is whatever the query
     * returns.
     */
    public DynamicObject[] queryAppointRecordDynamicObject(Long employeeId) {
        QFilter qFilter = new QFilter("employee","=",employeeId);
        return TDCS_APPOINT_RECORD_HELPER.query("id,appointdate", new QFilter[]{qFilter});
    }

    /**
     * 根据员工，查询对应员工的资质记录，按启用日期升序
     */
    public DynamicObject[] queryByEmpIdOrderByMs(String selectFields, long employeeId) {
        // The caller chooses the selected fields through selectFields, and the primitive long id
        // is matched against "employee" with the records sorted oldest enable date first.
        return TDCS_QUALIFICATION_RECORD_HELPER.query(selectFields, new QFilter[]{new QFilter("employee", "=", employeeId)}, "enabledate asc");
    }
    
    
    /**
     * 根据员工，查询对应员工的资质记录，按提交时间降序
     */
    public DynamicObject[] queryQualificationDynamicObject(Long employeeId) {
        // Unlike queryByEmpIdOrderByMs, the field list is fixed and the most recently submitted
        // record comes first.
        QFilter qFilter = new QFilter("employee","=",employeeId);
        return TDCS_QUALIFICATION_RECORD_HELPER.query("id,enabledate,disenabledate,appealresult,cerresult", new QFilter[]{qFilter},"submittime desc");
    }

    /**
     * 根据员工，查询任免状态为"1"的免职单
     */
    public DynamicObject[] getDismissBillInAppointByEmployee(Set<Long> employeeIds) {
        QFilter statusFilter = new QFilter("appointstatus", "=", "1");
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        // The two filters are combined, so a row must match both the status and one of the given
        // employees.
        return DISMISS_BILL_HELPER.query("employee", new QFilter[]{statusFilter, employeeFilter});
    }

    /**
     * 根据员工，查询任职状态不为"40"的任职数据
     */
    public DynamicObject[] queryNonLeaveDataByEmployee(Set<Long> employeeIds) {
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        // Uses "!=" rather than a list, so tenure rows of every status except "40" are kept.
        QFilter statusFilter = new QFilter("tenurestatus", "!=", "40");
        QFilter[] filters = {employeeFilter, statusFilter};
        return TENURE_SERVICE_HELPER.query("employee", filters);
    }

    /**
     * 根据员工，查询状态为"20"或"30"的单据数据
     */
    public DynamicObject[] queryExpedDataByEmployee(Set<Long> employeeIds) {
        // This bill has no direct employee field; the match and the returned column both go
        // through the tenure reference, so callers read "tenure.employee" from each row.
        QFilter employeeFilter = new QFilter("tenure.employee", "in", employeeIds);
        QFilter statusFilter = new QFilter("expedstatus", "in", Arrays.asList("20", "30"));
        QFilter[] filters = {employeeFilter, statusFilter};
        return EXPED_HELPER.query("tenure.employee", filters);
    }
    
    /**
     * 根据员工，查询资质状态为"20"的资质申请数据
     */
    public DynamicObject[] getCerApplyByEmployee(Set<Long> employeeIds) {
        QFilter statusFilter = new QFilter("cerstatus", "=", "20");
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        return CERAPPLY_HELPER.query("employee", new QFilter[]{statusFilter, employeeFilter});
    }
    
    /**
     * 根据员工，查询处理状态为"10"或"20"的申诉处理数据
     */
    public DynamicObject[] getAppealDealByEmployee(Set<Long> employeeIds) {
        // The status list is matched with "in", so a row with either "10" or "20" passes.
        QFilter statusFilter = new QFilter("dealstatus", "in", Arrays.asList("10", "20"));
        // Employees are reached through the linked qualification application, and that same dotted
        // path is the only field returned.
        QFilter employeeFilter = new QFilter("cerapply.employee", "in", employeeIds);
        return APPEALDEAL_HELPER.query("cerapply.employee", new QFilter[]{statusFilter, employeeFilter});
    }
    
    /**
     * 根据员工，查询评估状态为"10"或"20"的数据
     */
    public DynamicObject[] getEmpApplyByEmployee(Set<Long> employeeIds) {
        QFilter statusFilter = new QFilter("assessstatus", "in", Arrays.asList("10", "20"));
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        return EMPAPPLY_HELPER.query("employee", new QFilter[]{statusFilter, employeeFilter});
    }
    
    /**
     * 根据员工，查询评议状态为B、C、D的评议对象数据
     */
    public DynamicObject[] getReviewObjectByEmployee(Set<Long> employeeIds) {
        QFilter statusFilter = new QFilter("reviewstatus", "in", Arrays.asList("B","C","D"));
        // The employee is reached through the talent file reference, and only that path is
        // selected.
        QFilter employeeFilter = new QFilter("talentfile.employee", "in", employeeIds);
        return REVIEWOBJECT_HELPER.query("talentfile.employee", new QFilter[]{statusFilter, employeeFilter});
    }
}
