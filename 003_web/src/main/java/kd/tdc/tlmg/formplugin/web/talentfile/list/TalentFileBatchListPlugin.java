/*
 * Gates the batch-create and change-file operations of a list before they run, then opens the
 * follow-up modal form after they finish. Before batchnew runs, the tenant-level license check in
 * certValidate may cancel the operation. Before changefile runs, the operation is cancelled unless
 * exactly one row is selected, its record is in manage status "1", and the per-person license
 * check passes. After batchnew or batchexpire, the batch guide form opens with a type code and a
 * batch id. After a successful changefile, the row's mutex is taken and the change form opens.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.list;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService;
import kd.tdc.tlmg.formplugin.web.formservice.TalentManageService;

public class TalentFileBatchListPlugin extends HRDataBaseList {

    /**
     * One shared instance serves both hooks, which use it to load the record behind the selected
     * row's primary key.
     */
    private static final TalentManageApplicationService talentManageApplicationService
            = ServiceFactory.getService(TalentManageApplicationService.class);

    /**
     * After this operation, the batch guide opens with type "0" and a "批量创建" caption.
     */
    private static final String OP_BATCH_NEW = "batchnew";

    /**
     * Before this operation, its selection, status and license are checked; after it, the change
     * form opens.
     */
    private static final String OP_CHANGE_FILE = "changefile";

    //批量失效
    private static final String OP_BATCH_EXPIRE = "batchexpire";

    /**
     * Logs only the per-person license failures on changefile.
     */
    private static final Log LOG = LogFactory.getLog(TalentFileBatchListPlugin.class);


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // Only batchnew and changefile are checked here, so batchexpire goes straight through.
        switch (operateKey) {
            case OP_BATCH_NEW:
                certValidate(args);
                break;
            case OP_CHANGE_FILE:
                // 档案执行变更需要判断主档是否有效
                ListSelectedRowCollection listSelectedData = getSelectedRows();
                // Both zero and several selected rows are rejected, with the count shown in the
                // tip; the after-hook reads index 0 of the selection.
                if (listSelectedData.size() != 1) {
                    getView().showTipNotification(ResManager.loadKDString("请选择一行数据，您当前选择了[{0}]行。",
                            "TalentManageListPlugin_0","tdc-tlmg-formplugin", listSelectedData.size()));
                    args.setCancel(true);
                    break;
                }
                DynamicObject dy = talentManageApplicationService.queryPkId(listSelectedData.get(0).getPrimaryKeyValue());
                // When no record is found for the key, both the status check and the license check
                // are skipped, and the operation is not cancelled here.
                if (dy != null) {
                    if (!dy.getString("managestatus").equals("1")) {
                        getView().showErrorNotification(ResManager.loadKDString("只可对人才管理状态为生效中的员工执行变更档案操作。",
                                "TalentManageListPlugin_1","tdc-tlmg-formplugin"));
                        args.setCancel(true);
                        break;
                    }
                    // The returned map carries "STATE", "MSG" and the id lists "NEXISTID" and
                    // "EXCEPTID", which getMsgByState turns into a result.
                    Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("250E313JJAPH",
                            "tlmg_talentfile", Collections.singletonList(dy.getLong("person.id")));
                    String state = (String) certRstMap.get("STATE");
                    HRMServiceResult result = this.getMsgByState(state, certRstMap);
                    // getMsgByState builds its failures with HRMServiceResult.fail, and a failing
                    // result here cancels the operation; any other code lets it run.
                    if ("fail".equals(result.getReturnCode())) {
                        String errorMsg = result.getMessage();
                        LOG.error("TalentManageListPlugin#verifyCertByPersonId FAIL, {}", errorMsg);
                        this.getView().showErrorNotification(errorMsg);
                        args.setCancel(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查租户是否有权限新增人才管理
     */
    private boolean certValidate(BeforeDoOperationEventArgs args) {
        // Becomes true whenever the operation is cancelled. A "WARNING" or "EXCEED" infoType only
        // shows a tip, and the operation still runs.
        boolean result = false;
        try {
            Map<String, Object> verifyCert = TDCSCertCommonHelper.verifyCert("250E313JJAPH",
                    "tlmg_talentfile");
            if (StringUtils.equals("WARNING", (String) verifyCert.get("infoType"))
                    || StringUtils.equals("EXCEED", (String) verifyCert.get("infoType"))) {
                this.getView().showTipNotification((String) verifyCert.get("certDetailMessage"));
            } else if (StringUtils.equals("FORBIDDEN", (String) verifyCert.get("infoType"))) {
                this.getView().showErrorNotification((String) verifyCert.get("certDetailMessage"));
                args.setCancel(true);
                result = true;
            }
        } catch (Exception exp) {
            args.setCancel(true);
            result = true;
            this.getView().showErrorNotification(exp.getMessage());
        }
        return result;
    }

    /**
     * 根据校验结果状态，判断是否提示信息
     */
    private HRMServiceResult getMsgByState(String state, Map<String, Object> certResultMap) {
        // For "FAIL", the message is "MSG", or an empty string when "MSG" is absent.
        if ("FAIL".equals(state)) {
            return HRMServiceResult.fail(certResultMap.get("MSG") == null ?
                    "" : certResultMap.get("MSG").toString());
        }

        // "FORBID" fails only when at least one person id is listed. For example, NEXISTID=[101]
        // with no EXCEPTID gives the list [101], so the result is a failure; if both lists are
        // absent or empty, the result is success, as it is for any other state.
        if ("FORBID".equals(state)) {
            // 租户无权  无效  非法  均限制
            List<Long> failPersonIdList = Lists.newArrayList();
            if (null != certResultMap.get("NEXISTID")) {
                // The value is written to JSON and read back so that whatever collection type the
                // map holds becomes an ArrayList that can be added to the combined list.
                List<Long> nExistPersonIdList = SerializationUtils.fromJsonString(
                        SerializationUtils.toJsonString(certResultMap.get("NEXISTID")),
                        ArrayList.class);
                failPersonIdList.addAll(nExistPersonIdList);
            }
            if (null != certResultMap.get("EXCEPTID")) {
                List<Long> exceptPersonIdList = SerializationUtils.fromJsonString(
                        SerializationUtils.toJsonString(certResultMap.get("EXCEPTID")),
                        ArrayList.class);
                failPersonIdList.addAll(exceptPersonIdList);
            }
            if (failPersonIdList.size() > 0) {
                return HRMServiceResult.fail(certResultMap.get("MSG") == null ?
                        "" : certResultMap.get("MSG").toString());
            }
        }
        return HRMServiceResult.success();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        switch (args.getOperateKey()) {
            case OP_BATCH_NEW:
                showBatchOpView("0");
                break;
            case OP_BATCH_EXPIRE:
                showBatchOpView("1");
                break;
            case OP_CHANGE_FILE:
                // On failure, the messages of every error or validation entry are joined with
                // commas and written to the operation log, and no form opens.
                if (!args.getOperationResult().isSuccess()) {
                    LogServiceHelper.addLog(this.getView(), TalentManageService.getOpName(), args.getOperationResult().getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.joining(",")));
                    return;
                }
                // This requests the changefile mutex on the selected row's key under
                // tlmg_talentmanagelist before the change form opens; a mutex held elsewhere opens
                // no form.
                StringBuilder errInfo = new StringBuilder();
                if (!MutexHelper.require("tlmg_talentmanagelist", this.getSelectedRows().get(0).getPrimaryKeyValue(),
                        OP_CHANGE_FILE, errInfo)) {
                    this.getView().showErrorNotification(errInfo.toString());
                    return;
                }
                ListSelectedRowCollection listSelectedData = getSelectedRows();
                // The record is queried again here to supply the employee id to the change form.
                DynamicObject dy = talentManageApplicationService.queryPkId(listSelectedData.get(0).getPrimaryKeyValue());
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // 设置需要打开的表单标识tlmg_changefile
                formShowParameter.setFormId("tlmg_changefile");
                // The change form receives the employee id from the queried record (none when it is
                // not found) and the list row's key as "id".
                formShowParameter.setCustomParam("employee", dy == null ? null : dy.getLong("employee.id"));
                formShowParameter.setCustomParam("id", listSelectedData.get(0).getPrimaryKeyValue());
                this.getView().showForm(formShowParameter);
                break;
            default:
                break;
        }
    }

    /**
     * opType "0" means batch create and "1" means batch expire; only these two values get a
     * caption.
     */
    private void showBatchOpView(String opType) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置需要打开的表单标识
        formShowParameter.setFormId("tlmg_batchopguide");
        // The current request's trace id serves as the batch id passed to the guide form.
        String batchId = RequestContext.get().getTraceId();
        formShowParameter.setCustomParam("type", opType);
        formShowParameter.setCustomParam("batchId", batchId);
        formShowParameter.setShowTitle(true);
        if (opType.equals("0")) {
            String caption = ResManager.loadKDString("批量创建", "TalentManageListPlugin_2",
                    "tdc-tlmg-formplugin");
            formShowParameter.setCaption(caption);
        } else if (opType.equals("1")) {
            String caption = ResManager.loadKDString("批量失效", "TalentManageListPlugin_3",
                    "tdc-tlmg-formplugin");
            formShowParameter.setCaption(caption);
        }
        this.getView().showForm(formShowParameter);
    }


}
