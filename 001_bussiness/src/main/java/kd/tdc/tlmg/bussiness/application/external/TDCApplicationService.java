/*
 * Wraps remote calls to other HR applications for an employee's nomination, tenure, interview and
 * review records. Each call goes through HRMServiceHelper.invokeBizService with an application,
 * service and method name. Every method catches the call's exception, logs it and keeps its empty
 * starting value, so a failed call yields an empty list or array instead of an error. The methods
 * share no state.
 */
package kd.tdc.tlmg.bussiness.application.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class TDCApplicationService {

    private static final Log LOG = LogFactory.getLog(TDCApplicationService.class);

    public List<Map<String, Object>> listNominateRecord(Long employeeId, Date startDate, Date endDate) {
        List<Map<String, Object>> recordList = new ArrayList<>();
        // The employee id and date range travel as one map argument.
        Map<String, Object> params = new HashMap<>(3);
        params.put("employeeId", employeeId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        HRMServiceResult result = null;
        try {
            result = (HRMServiceResult) HRMServiceHelper.invokeBizService("tdc", "cadm", "ICADMService",
                    "getNominateRecord", new Object[]{params});
        } catch (Exception e) {
            LOG.error("listNominateRecord error!-->employeeId:{},startDate:{},endDate:{}", employeeId, startDate, endDate, e);
        }
        // A null result (the call threw) or one not flagged as successful leaves the empty list.
        // Otherwise the return data is cast to a list of maps without checking.
        if (result != null && result.isSuccess()) {
            recordList = (List<Map<String, Object>>) result.getReturnData();
        }
        //结果写入日志
        LOG.info("listNominateRecord-->employeeId:{},startDate:{},endDate:{} ,return result:{}", employeeId, startDate, endDate, recordList);
        return recordList;
    }

    public List<Map<String, Object>> listTenureRecord(Long employeeId, Date startDate, Date endDate) {
        List<Map<String, Object>> recordList = new ArrayList<>();
        Map<String, Object> params = new HashMap<>(3);
        params.put("employeeId", employeeId);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        HRMServiceResult result = null;
        try {
            // Same flow as listNominateRecord, against getTenureRecord.
            result = (HRMServiceResult) HRMServiceHelper.invokeBizService("tdc", "cadm", "ICADMService",
                    "getTenureRecord", new Object[]{params});
        } catch (Exception e) {
            LOG.error("listNominateRecord error!-->employeeId:{},startDate:{},endDate:{}", employeeId, startDate, endDate, e);
        }
        if (result != null && result.isSuccess()) {
            recordList = (List<Map<String, Object>>) result.getReturnData();
        }
        //结果写入日志
        LOG.info("listNominateRecord-->employeeId:{},startDate:{},endDate:{} ,return result:{}", employeeId, startDate, endDate, recordList);
        return recordList;
    }

    public List<Map<String, Object>> listInterviewRecord(Long employeeId, Date startDate, Date endDate) {
        List<Map<String, Object>> list = new ArrayList<>();
        // The interview service takes a list of employees and answers with a map keyed by each
        // employee id as a string, whose value holds the records under data.
        List<Long> employeeList = Collections.singletonList(employeeId);
        Map<String, Object> result = new HashMap<>();
        try {
            result = (Map<String, Object>) HRMServiceHelper.invokeBizService("tsc", "tsirm", "IInterviewCtlInfoService",
                    "getInterviewRecord", new Object[]{employeeList, startDate, endDate});

        } catch (Exception e) {
            LOG.error("listInterviewRecord error!-->employeeId:{},startDate:{},endDate:{}", employeeId, startDate, endDate, e);
        }
        //结果写入日志
        LOG.info("listInterviewRecord-->employeeId:{},startDate:{},endDate:{} ,return result:{}", employeeId, startDate, endDate, result);
        // An empty map, including the one kept when the call throws, gives an empty list.
        if (result.isEmpty()) {
            return list;
        }
        Map<String, List<Map<String, Object>>> data = (Map<String, List<Map<String, Object>>>) result.get(employeeId.toString());
        list = data.get("data");
        return list;
    }

    public DynamicObject[] listInventoryRecord(Long employeeId, Date endDate) {
        // Starts as an empty array, so a call that throws yields no records.
        DynamicObject[] result = new DynamicObject[0];
        try {
            result = (DynamicObject[]) HRMServiceHelper.invokeBizService("tdc", "tdcs", "IReviewResultService",
                    "listReviewResult", new Object[]{employeeId, endDate});
        } catch (Exception e) {
            LOG.error("listInventoryRecord error!-->employeeId:{},endDate:{}", employeeId, endDate, e);
        }
        //结果写入日志
        LOG.info("listInventoryRecord-->employeeId:{},endDate:{} ,return result:{}", employeeId, endDate, result);
        return result;
    }

    public List<Map<String, Object>> listInterviewDetail(Long id) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> result = new HashMap<>();
        try {
            result = (Map<String, Object>) HRMServiceHelper.invokeBizService("tsc", "tsirm", "IInterviewCtlInfoService",
                    "getInterviewDetail", new Object[]{id});

        } catch (Exception e) {
            LOG.error("listInterviewRecord error!-->id:{}", id, e);
        }
        //结果写入日志
        LOG.info("listInterviewRecord-->employeeId:{},startDate:{},endDate:{} ,return result:{}", id, result);
        // An empty map, including the one kept when the call throws, gives an empty list.
        if (result.isEmpty()) {
            return list;
        }
        // The detail map is keyed by the id's string form.
        List<Map<String, Object>> relList = (List<Map<String, Object>>) result.get(id.toString());
        // Keeps only entries with a non-blank interviewTotalResult, then orders them by
        // interviewTime parsed as year-month-day hour-minute-second. The reversed comparator puts
        // later times first and entries whose time parses to null ahead of all dated ones; for
        // example, interviews at 09:00 and 14:00 on the same day come out 14:00, then 09:00.
        relList = relList.stream().
                filter(map -> (map.get("interviewTotalResult") != null && !HRStringUtils.isEmpty(map.get("interviewTotalResult").toString())))
                .sorted(Comparator.comparing(p -> DateUtils.stringToDate(p.get("interviewTime").toString(), DatePattern.YYYY_MM_DD_HH_MM_SS), Comparator.nullsLast(Date::compareTo).reversed()))
                .collect(Collectors.toList());

        return relList;
    }


}
