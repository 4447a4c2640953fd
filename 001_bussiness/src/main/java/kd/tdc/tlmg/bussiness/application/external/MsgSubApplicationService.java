/*
 * Reacts to personnel-change messages by keeping an employee's talent files and talent reviews in
 * step with their new position. changeInPerService first enriches the message map from the change
 * record (employee and department-employment ids) and stops on unknown change categories. It then
 * resolves the employee id, loads the employment and job-level rows, and dispatches on the change
 * category to a handler for part-time start, part-time end, turnover or transfer. The handlers
 * rely on instance fields filled earlier in the same call: newEmployeeId is set before
 * buildEmpEnDy runs, and buildExpDyAndBuId sets expDy and buId before the file service is called.
 */
package kd.tdc.tlmg.bussiness.application.external;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.common.perchange.ChangeTypeEnum;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService;
import kd.tdc.tlmg.common.constants.talentmanage.ManageCommonConstants;

public class MsgSubApplicationService {

    private static final Log LOG = LogFactory.getLog(MsgSubApplicationService.class);

    private final HRApplicationService hrService = ServiceFactory.getService(HRApplicationService.class);

    private final TalentFileApplicationService fileService = ServiceFactory.getService(TalentFileApplicationService.class);

    private final TalentManageApplicationService talentManageApplicationService = ServiceFactory.getService(TalentManageApplicationService.class);

    private final ExternalApplicationService externalApplicationService = ServiceFactory.getService(ExternalApplicationService.class);

    private final ExternalService externalService = kd.tdc.tdcs.bussiness.ServiceFactory.getService(ExternalService.class);

    private static final HRApplicationService hrApplicationService = ServiceFactory.getService(HRApplicationService.class);

    /**
     * Working state for one message: the current position-experience row, employment-relationship
     * row and job-level row, the resolved employee id and the business-unit id. Each message
     * overwrites them, so a value only holds for the call that set it.
     */
    private DynamicObject expDy;

    private DynamicObject empEnDy;

    private DynamicObject empJobDy;

    private long newEmployeeId;

    private long buId;

    /**
     * 处理人事事务变动消息，使用的消息参数：
     * chgcategoryId -> 变动类别ID
     * recordId -> 变动记录ID
     * newDepEmpId -> 调入部门/任职部门内码
     * oldDepEmpId -> 调出部门/任职部门内码
     * newEmployeeId -> 新人员内码
     * oldEmployeeId -> 原人员内码
     *
     * @param messageBody
     */
    public ApiResult changeInPerService(Map<String, Object> messageBody) {
        // The change record is resolved before the category check because it adds newEmployeeId,
        // oldEmployeeId, newDepEmpId and oldDepEmpId to messageBody. A non-null result means that
        // lookup failed and is returned as it is.
        ApiResult returnData = buildMessageBody(messageBody);
        if (Objects.nonNull(returnData)) {
            return returnData;
        }

        Object chgCategoryIdOb = messageBody.get("chgcategoryId");
        LOG.info(MessageFormat.format("message-body-parameter-chgCategoryId:{0}", chgCategoryIdOb));
        if (Objects.isNull(chgCategoryIdOb)) {
            return ApiResult.fail(ResManager.loadKDString("变动类型ID为空", "MsgSubApplicationService_4", "tdc-tlmg-business", new Object[0]));
        }

        // The id is parsed from its string form, so a non-numeric value throws
        // NumberFormatException. Categories the enum does not know end here with a success result,
        // not a failure.
        long chgCategoryId = Long.parseLong(String.valueOf(chgCategoryIdOb));
        if (Objects.isNull(ChangeTypeEnum.getEnumByNumber(chgCategoryId))) {
            return ApiResult.success(ResManager.loadKDString("不是待处理的变动类型", "MsgSubApplicationService_0", "tdc-tlmg-mservice", new Object[0]));
        }

        // parseMessageBody must run before buildEmpEnDy, which filters on the newEmployeeId it
        // sets.
        parseMessageBody(messageBody);
        buildEmpEnDy();
        // Goes on when the employee has an enabled talent file, or for either transfer type even
        // without one. For example, a part-time-job message for an employee with no enabled file
        // returns success here, while an intra-company transfer still reaches handleTransfer,
        // which updates the review position before its own file check.
        if (!(fileService.isExistEnableFile(newEmployeeId) ||
                (ChangeTypeEnum.getEnumByNumber(chgCategoryId) == ChangeTypeEnum.INTRA_COMPANY_TRANSFER
                        || ChangeTypeEnum.getEnumByNumber(chgCategoryId) == ChangeTypeEnum.CROSS_COMPANY_TRANSFER))) {
            return ApiResult.success(ResManager.loadKDString("不处理不存在有效档案的人员",
                    "MsgSubApplicationService_7", "tdc-tlmg-mservice", new Object[0]));
        }

        // Current, active job-level row for the resolved employee; the handlers pass it unchanged
        // to the file service as empJobDy.
        empJobDy = hrService.empJobLevelQueryOne("id,joblevel,job,jobgrade", new QFilter[]{
                new QFilter("employee", "=", newEmployeeId),
                new QFilter("iscurrentversion", "=", "1"),
                new QFilter("businessstatus", "=", "1")});

        // Both transfer categories share one handler. A category that is in the enum but not in
        // this map falls to defaultAction and gets the same success message as an unknown
        // category.
        Map<Long, Function<Map<String, Object>, ApiResult>> actionMap = Maps.newHashMap();
        actionMap.put(ChangeTypeEnum.PART_TIME_JOB.getNumber(), this::handlePartTime);
        actionMap.put(ChangeTypeEnum.PART_TIME_TERMINATION.getNumber(), this::handlePartTimeTer);
        actionMap.put(ChangeTypeEnum.TURNOVER.getNumber(), this::handleEmployeeTurnOver);
        actionMap.put(ChangeTypeEnum.INTRA_COMPANY_TRANSFER.getNumber(), this::handleTransfer);
        actionMap.put(ChangeTypeEnum.CROSS_COMPANY_TRANSFER.getNumber(), this::handleTransfer);

        Function<Map<String, Object>, ApiResult> defaultAction = body -> ApiResult.success(ResManager.loadKDString("不是待处理的变动类型", "MsgSubApplicationService_0", "tdc-tlmg-mservice", new Object[0]));
        return actionMap.getOrDefault(chgCategoryId, defaultAction).apply(messageBody);
    }

    private ApiResult buildMessageBody(Map<String, Object> messageBody) {
        // recordId is cast to Long, so it must arrive as a Long. The reply must carry success=true
        // and a data map whose own data entry is a list of maps keyed by entity name.
        Map<String, Object> returnData = externalService.getPerIdByChgCategoryId((Long) messageBody.get("recordId"));
        if (CollectionUtils.isEmpty(returnData) || !((Boolean) returnData.get("success"))) {
            LOG.error("Changed-transaction-records-cannot-be-queried-by-recordId,errorMsg:{}", returnData == null ? null : returnData.get("errorMsg"));
            return ApiResult.fail(ResManager.loadKDString("查询人事事务变动记录信息失败", "MsgSubApplicationService_3", "tdc-tlmg-business", new Object[0]));
        }
        Map<String, Object> data = (Map<String, Object>) returnData.get("data");
        LOG.info("tlmg-getPerIdByChgCategoryId:{}", data);
        List<Map<String, Map<String, Object>>> perIdList = (List<Map<String, Map<String, Object>>>) data.get("data");
        // A later list element overwrites the values put by an earlier one.
        perIdList.forEach(perIdMap -> {
            Map<String, Object> empMap = perIdMap.get("hrpi_employee");
            Map<String, Object> depMap = perIdMap.get("hrpi_depemp");
            if (!CollectionUtils.isEmpty(empMap)) {
                Object value = empMap.get("boid");
                // A boid of 0 is skipped. The same id is written under both the new and old
                // employee keys.
                if (!Objects.isNull(value) && 0L != (long) value) {
                    messageBody.put("newEmployeeId", value);
                    messageBody.put("oldEmployeeId", value);
                }
            }

            if (!CollectionUtils.isEmpty(depMap)) {
                String depChgMode = (String) depMap.get("chgmode");
                // chgmode 0 gives newDepEmpId (the incoming department employment) and 2 gives
                // oldDepEmpId; any other mode adds nothing.
                switch (depChgMode) {
                    case "0":
                        messageBody.put("newDepEmpId", depMap.get("boid"));
                        break;
                    case "2":
                        messageBody.put("oldDepEmpId", depMap.get("boid"));
                        break;
                }
            }
        });
        LOG.info("tlmg-messageBody:{}", messageBody);
        // null tells changeInPerService the lookup succeeded; the values travel back in
        // messageBody.
        return null;
    }

    private ApiResult handleTransfer(Map<String, Object> messageBody) {
        LOG.info("MsgSubApplicationService##handleTransfer messageBody:{}", messageBody);
        // Loads expDy and buId from the new department employment. A non-null result means no
        // current row was found or the unit is not a talent-development BU.
        ApiResult apiResult = buildExpDyAndBuId(messageBody.get("newDepEmpId"));
        Long oldEmpId = Long.parseLong(messageBody.get("oldEmployeeId").toString());
        Long newEmpId = Long.parseLong(messageBody.get("newEmployeeId").toString());
        LOG.info("MsgSubApplicationService##handleTransfer oldEmpId:{}; newEmpId:{}", oldEmpId, newEmpId);

        // The review position is updated for the old employee before any file check, so it happens
        // even when the method returns early below.
        talentManageApplicationService.updateTalentManageEmpPos(Collections.singletonList(oldEmpId));

        //不处理不存在有效档案的人员
        if (!fileService.isExistEnableFile(oldEmpId)) {
            return ApiResult.success(ResManager.loadKDString("不存在有效档案，不执行创建档案逻辑",
                    "MsgSubApplicationService_9", "tdc-tlmg-business", new Object[0]));
        }
        // The previous assignment is read through ExternalService using oldDepEmpId. oldBuId stays
        // 0 when no row exists or the unit resolves to no BU.
        DynamicObject oldExpDy = externalService.empPosOrgRelQueryOneByQFilter("id,adminorg,company,position,stdposition,job,apositiontype,isprimary,employee,depemp,cmpemp,person,businessstatus,startdate",
                new QFilter[]{new QFilter("depemp", "=", messageBody.get("oldDepEmpId")), new QFilter("iscurrentversion", "=", "1")});
        long oldBuId = HRObjectUtils.isEmpty(oldExpDy) ? 0L : getBuIdByAdminOrgId(oldExpDy.getLong("adminorg.id"), oldExpDy.getLong("person.id"), 0L);
        LOG.info("buId:{},oldBuId:{},expeDy:{},oldExpDy:{}", buId, oldBuId, expDy, oldExpDy);
        //人才发展组织针对BU层处理，如果变动组织不是人才发展BU则不处理
        if (!Objects.isNull(apiResult)) {
            //针对从人才发展Bu调动到其他Bu终止人才档案
            if (oldBuId != 0 && !HRObjectUtils.isEmpty(oldExpDy)) {
                // The new side is out of scope but the old side was a talent-development BU, so
                // the file is terminated against the old row and the old BU.
                return fileService.updateEmpTermination(oldExpDy, empEnDy, empJobDy, oldBuId);
            }
            return apiResult;
        } else {
            // Both sides are considered here. With no usable old BU, the file is created or
            // updated as for a part-time start; otherwise it is moved from the old position to the
            // new one.
            if (oldBuId == 0 || HRObjectUtils.isEmpty(oldExpDy)) {
                // 1.调入人员不是人才发展BU（旧信息为空或者不是人才发展BU）；2.查询最新岗位经历信息为空---->>>新增|修改档案
                return fileService.updateForPartTimeType(expDy, empEnDy, empJobDy, buId);
            } else {
                //调岗
                ApiResult apiResultTransfer = fileService.updateForTransfer(expDy, empEnDy, empJobDy, buId, oldExpDy, oldBuId);

                // Reviews for the old employee are stopped only after a successful transfer, and
                // only if no enabled file remains.
                if (apiResultTransfer.getSuccess()) {
                    // 原人员内码下，没有人员档案，也无任职档案，则终止人员盘点结果
                    disableTalentManage(oldEmpId);
                }

                LOG.info("updateJobLevelAndGrade newEmpId:{}", newEmpId);
                // Runs whether or not the transfer update succeeded.
                updateJobLevelAndGrade(newEmpId);
                return apiResultTransfer;
            }
        }
    }

    /**
     * 调岗时根据员工id更新档案，调岗后再更新当前任职职级和当前任职职等
     *
     * @param newEmpId
     */
    private void updateJobLevelAndGrade(Long newEmpId) {
        // Reads the current-version job rows with data status 1 and business status 1.
        DynamicObject[] jobRels = hrApplicationService.empJobLevelQueryByFilter("id,employee.id,joblevel,job,jobgrade",
                new QFilter[]{
                        new QFilter("employee", "=", newEmpId),
                        new QFilter("datastatus", "=", "1"),
                        new QFilter("businessstatus", "=", "1"),
                        new QFilter("iscurrentversion", "=", "1")
                });

        if (jobRels == null || jobRels.length == 0) {
            LOG.info("updateJobLevelAndGrade get job info is null ,newEmpId:{}", newEmpId);
            return;
        }
        // Only the first returned row is written to the file.
        fileService.updateEmpJob(newEmpId, jobRels[0]);
    }

    private ApiResult handlePartTime(Map<String, Object> messageBody) {
        // Part-time start uses the new department employment. The file check uses oldEmployeeId,
        // which buildMessageBody sets equal to newEmployeeId when the change record carries an
        // employee.
        ApiResult apiResult = buildExpDyAndBuId(messageBody.get("newDepEmpId"));
        if (!Objects.isNull(apiResult)) {
            return apiResult;
        } else {
            //如果此人不存在有效档案，不处理
            if (!fileService.isExistEnableFile(Long.parseLong(messageBody.get("oldEmployeeId").toString()))) {
                return ApiResult.success(ResManager.loadKDString("不存在有效档案，不执行创建档案逻辑",
                        "MsgSubApplicationService_9", "tdc-tlmg-business", new Object[0]));
            }
            return fileService.updateForPartTimeType(expDy, empEnDy, empJobDy, buId);
        }
    }

    private ApiResult handlePartTimeTer(Map<String, Object> messageBody) {
        // Part-time end resolves expDy from the department employment that ended, and terminates
        // the file against it.
        ApiResult apiResult = buildExpDyAndBuId(messageBody.get("oldDepEmpId"));
        if (!Objects.isNull(apiResult)) {
            return apiResult;
        }
        ApiResult updateResult = fileService.updateEmpTermination(expDy, empEnDy, empJobDy, buId);
        Long oldEmpId = Long.parseLong(messageBody.get("oldEmployeeId").toString());

        // After a successful termination, reviews stop only if the employee has no enabled file
        // left.
        if (updateResult.getSuccess()) {
            // 原人员内码下，没有人员档案，也无任职档案，则终止人员盘点结果
            disableTalentManage(oldEmpId);
        }
        return updateResult;
    }

    private ApiResult handleEmployeeTurnOver(Map<String, Object> messageBody) {
        ApiResult apiResult = new ApiResult();
        // Turnover works on oldEmployeeId and needs no position row or BU, unlike the other
        // handlers.
        Long oldEmployeeId = Long.parseLong(messageBody.get("oldEmployeeId").toString());
        // All three steps share one transaction. Any exception rolls all of them back and returns
        // an empty ApiResult, as created above.
        TXHandle txhandle = TX.required();
        try {
            //终止盘点
            talentManageApplicationService.updateTalentManageList(Lists.newArrayList(oldEmployeeId), "2");
            apiResult = fileService.terminateFile(oldEmployeeId, empEnDy);
            //释放证书
            List<Map<String, Object>> listEmployees = hrApplicationService.listEmployees(Lists.newArrayList(oldEmployeeId));
            // Person ids come from the person key of each employee map. Certificates are released
            // only when at least one id is found.
            List<Long> listPersons = listEmployees.stream().map(o -> (Long) o.get("person")).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(listPersons)) {
                TDCSCertCommonHelper.releaseCertByPersonId("250E313JJAPH", "tlmg_talentfile", listPersons);
            }
        } catch (Exception exc) {
            LOG.error(exc);
            txhandle.markRollback();
            apiResult = new ApiResult();
        } finally {
            txhandle.close();
        }
        return apiResult;
    }


    /**
     * 停用盘点
     *
     * @param employeeId 员工id
     */
    private void disableTalentManage(Long employeeId) {
        //不存在有效档案时停用盘点
        if (!fileService.isExistEnableFile(employeeId)) {
            // The "2" flag is the same one the turnover handler passes to stop reviews.
            talentManageApplicationService.updateTalentManageList(Lists.newArrayList(employeeId), "2");
        }
    }

    private void parseMessageBody(Map<String, Object> messageBody) {
        Object employee = messageBody.get("newEmployeeId");
        if (Objects.isNull(employee)) {
            // Falls back to oldEmployeeId when newEmployeeId is missing or 0; for example, new 0
            // and old 1001 give 1001. If both are missing, parsing "null" throws
            // NumberFormatException.
            newEmployeeId = Long.parseLong(String.valueOf(messageBody.get("oldEmployeeId")));
        } else {
            long employeeId = Long.parseLong(String.valueOf(employee));
            newEmployeeId = employeeId == 0L ? Long.parseLong(String.valueOf(messageBody.get("oldEmployeeId"))) : employeeId;
        }
    }

    /**
     * 获取一条当前有效任职经历信息 & BuId
     *
     * @param depEmpId 任职部门内码
     * @return
     */
    private ApiResult buildExpDyAndBuId(Object depEmpId) {
        expDy = hrService.empPosOrgRelQueryOneByQFilter("id,adminorg,company,position,stdposition,job,apositiontype,isprimary,employee,depemp,cmpemp,person,businessstatus,startdate",
                new QFilter[]{
                        new QFilter("depemp", "=", depEmpId),
                        new QFilter("iscurrentversion", "=", "1")
                });
        LOG.info("buildExpDyAndBuId-expdy:{}", expDy);
        // No current row for this department employment: fail with code 5005.
        if (HRObjectUtils.isEmpty(expDy)) {
            return ApiResult.fail(ResManager.loadKDString("未查到相应的任职经历", "MsgSubApplicationService_5", "tdc-tlmg-mservice", new Object[0]), "5005");
        }
        // The person group id is passed as 0. A BU id of 0, as when no strategy map comes back,
        // ends the handler with a success result.
        buId = getBuIdByAdminOrgId(expDy.getLong("adminorg.id"), expDy.getLong("person.id"), 0L);
        //非人才发展BU不处理
        if (buId == 0L) {
            return ApiResult.success(ResManager.loadKDString("非人才发展BU不处理", "MsgSubApplicationService_6", "tdc-tlmg-mservice", new Object[0]));
        }
        return null;
    }

    /**
     * 判断人员的劳动关系类型是否为正式员工
     */
    private boolean isEmployee() {
        buildEmpEnDy();
        // Reloads empEnDy as a side effect, then compares the labour-relation type with the
        // regular-employee type id; an empty row gives false.
        return !HRObjectUtils.isEmpty(empEnDy) && (ManageCommonConstants.EMPLOYEE_TYPE_ID.longValue() == empEnDy.getLong("laborreltype.id"));
    }

    /**
     * 获取一条员工信息
     */
    private void buildEmpEnDy() {
        // Filters on the newEmployeeId field, so parseMessageBody must have run first.
        empEnDy = hrService.empEntRelQueryOneByFilter("id,employee.id,laborreltype.id,laborrelstatus.id", new QFilter[]{
                new QFilter("employee", "=", newEmployeeId),
                new QFilter("iscurrentversion", "=", "1")
        });
    }

    public long getBuIdByAdminOrgId(long adminOrgId, long personId, long perGroupId) {
        Map<String, Object> map = externalApplicationService.getHRBUFromManageEmpStrategy(adminOrgId, personId, perGroupId);
        // An empty strategy map gives 0, which callers treat as outside any talent-development BU;
        // otherwise the id of the hrbu object.
        return CollectionUtils.isEmpty(map) ? 0L : ((DynamicObject) map.get("hrbu")).getLong("id");
    }
}
