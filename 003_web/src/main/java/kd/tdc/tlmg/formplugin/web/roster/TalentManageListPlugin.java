/*
 * Runs the talent roster list: it pins four columns, gates the list's actions behind certificate
 * checks, and opens the follow-up forms. A row's hyperlink opens that record read-only in a new
 * tab. For records with managestatus "1", the person's certificate must pass first. Before an
 * operation runs, batchnew needs a product-level certificate check. Changefile needs exactly one
 * selected row whose status is "1" and whose per-person certificate check passes. After an
 * operation runs, batchnew and batchexpire open the batch guide dialog. A successful changefile
 * takes a mutex on the row and then opens the change dialog modally.
 */
package kd.tdc.tlmg.formplugin.web.roster;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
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

/**
 * @Description 人才名册列表插件
 **/
public class TalentManageListPlugin extends HRDataBaseList {

    /**
     * One static service instance, fetched when the class loads, serves every lookup of a roster
     * record by primary key in this plugin.
     */
    private static final TalentManageApplicationService talentManageApplicationService = ServiceFactory.getService(TalentManageApplicationService.class);

    private static final String OP_BATCH_NEW = "batchnew";
    private static final String OP_CHANGE_FILE = "changefile";

    private static final String OP_BATCH_EXPIRE = "batchexpire";

    /**
     * Column keys pinned by beforeCreateListColumns; each key is expected to name a column of this
     * list, since the returned column is used directly.
     */
    private static final List<String> FIXED_FIELD_LIST = Lists.newArrayList("person.headsculpture", "person.name", "person.number", "managestatus");

    private static final Log LOG = LogFactory.getLog(TalentManageListPlugin.class);

    /**
     * 设置前四列字段锁定
     *
     * @param args
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        for (String fieldKey : FIXED_FIELD_LIST) {
            args.getListColumn(fieldKey).setFixed(true);
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink handling is cancelled, so only this method decides what opens; a
        // failed certificate check then leaves nothing open.
        args.setCancel(true);
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        ListSelectedRow currentRow = clickEvent.getCurrentRow();
        Object primaryKeyValue = currentRow.getPrimaryKeyValue();
        //校验:仅生效时，才要校验证书
        DynamicObject dy = talentManageApplicationService.queryPkId(primaryKeyValue);
        if (dy != null && dy.getString("managestatus").equals("1")) {
            // The check covers the one person linked to the record; the map's "STATE" entry and id
            // lists are interpreted by getMsgByState.
            Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("250E313JJAPH", "tlmg_talentfile",
                    Collections.singletonList(dy.getLong("person.id")));
            String state = (String) certRstMap.get("STATE");

            HRMServiceResult result = getMsgByState(state, certRstMap);
            if ("fail".equals(result.getReturnCode())) {
                String errorMsg = result.getMessage();
                LOG.error("TalentManageListPlugin#verifyCertByPersonId FAIL, {}", errorMsg);
                this.getView().showErrorNotification(errorMsg);
                return;
            }
        }

        // The form tlmg_talentmanagelist opens on the clicked row's primary key in view status, as
        // a new main tab.
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("tlmg_talentmanagelist");
        showParameter.setPkId(primaryKeyValue);
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only batchnew and changefile are checked here; every other key, batchexpire included,
        // passes through unchanged.
        switch (operateKey) {
            case OP_BATCH_NEW:
                // certValidate cancels the operation itself through args when the check forbids it
                // or throws.
                certValidate(args);
                break;
            case OP_CHANGE_FILE:
                ListSelectedRowCollection listSelectedData = this.getSelectedRows();
                // With zero or three rows selected, the tip reports that count and the operation
                // is cancelled.
                if (listSelectedData.size() != 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据，您当前选择了[{0}]行。", "TalentManageListPlugin_0", "tdc-tlmg-formplugin", listSelectedData.size()));
                    args.setCancel(true);
                    break;
                }
                //校验:仅生效时，才要校验证书
                DynamicObject dy = talentManageApplicationService.queryPkId(listSelectedData.get(0).getPrimaryKeyValue());
                // When no record is found for the key, nothing is checked and the operation goes
                // on.
                if (dy != null) {
                    if(!dy.getString("managestatus").equals("1")) {
                        this.getView().showErrorNotification(ResManager.loadKDString("只可对人才管理状态为生效中的员工执行变更档案操作。", "TalentManageListPlugin_1", "tdc-tlmg-formplugin"));
                        args.setCancel(true);
                        break;
                    }
                    // Same per-person check as on hyperlink click; a fail result cancels the
                    // operation, a success lets it continue.
                    Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("250E313JJAPH", "tlmg_talentfile",
                            Collections.singletonList(dy.getLong("person.id")));
                    String state = (String) certRstMap.get("STATE");
                    HRMServiceResult result = getMsgByState(state, certRstMap);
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
     * Product-level certificate check with no person ids. WARNING and EXCEED only show a tip and
     * let the operation run. FORBIDDEN, or any exception from the check, cancels the operation and
     * returns true. Any other infoType, including a missing one, returns false and shows nothing.
     */
    private boolean certValidate(BeforeDoOperationEventArgs args) {
        boolean result = false;
        try {
            Map<String, Object> verifyCert = TDCSCertCommonHelper.verifyCert("250E313JJAPH", "tlmg_talentfile");
            // 校验提醒
            if (StringUtils.equals("WARNING", (String) verifyCert.get("infoType"))) {
                this.getView().showTipNotification((String) verifyCert.get("certDetailMessage"));
            } else if (StringUtils.equals("EXCEED", (String) verifyCert.get("infoType"))) {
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
     * Turns a per-person certificate result into a service result. "FAIL" always fails with the
     * map's "MSG" text, or with empty text when "MSG" is absent. "FORBID" fails only when NEXISTID
     * or EXCEPTID holds at least one id. For example, NEXISTID with one id and no EXCEPTID gives
     * one failing id, so it fails. Every other state, including null, succeeds.
     */
    private HRMServiceResult getMsgByState(String state, Map<String, Object> certResultMap) {

        if ("FAIL".equals(state)) {
            return HRMServiceResult.fail(certResultMap.get("MSG") == null ? "" : certResultMap.get("MSG").toString());
        } else if ("FORBID".equals(state)) {
            /* 非法列表+证书匹配失败列表 **/
            List<Long> failPersonIdList = Lists.newArrayList();
            if (null != certResultMap.get("NEXISTID")) {
                // Round-tripping through JSON turns whatever collection the map holds into an
                // ArrayList; only the combined size is used afterwards.
                List<Long> nExistPersonIdList = (List<Long>) SerializationUtils.fromJsonString(SerializationUtils.toJsonString(certResultMap.get("NEXISTID")), ArrayList.class);
                failPersonIdList.addAll(nExistPersonIdList);
            }
            if (null != certResultMap.get("EXCEPTID")) {
                List<Long> exceptPersonIdList = (List<Long>) SerializationUtils.fromJsonString(SerializationUtils.toJsonString(certResultMap.get("EXCEPTID")), ArrayList.class);
                failPersonIdList.addAll(exceptPersonIdList);
            }
            // 终止流程
            if (failPersonIdList.size() > 0) {
                return HRMServiceResult.fail(certResultMap.get("MSG") == null ? "" : certResultMap.get("MSG").toString());
            }
        }
        return HRMServiceResult.success();
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // This runs after the operation itself. batchnew opens the guide with type "0" and
        // batchexpire opens it with type "1".
        switch (args.getOperateKey()) {
            case OP_BATCH_NEW:
                showBatchOpView("0");
                break;
            case OP_BATCH_EXPIRE:
                showBatchOpView("1");
                break;
            case OP_CHANGE_FILE:
                // A failed changefile is written to the operation log with all error and
                // validation messages joined by commas, and no dialog opens.
                if (!args.getOperationResult().isSuccess()) {
                    LogServiceHelper.addLog(this.getView(), TalentManageService.getOpName(), args.getOperationResult().getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.joining(",")));
                    return;
                }
                // The selected record is locked for changefile before the change dialog opens; a lock
                // held elsewhere opens no dialog.
                StringBuilder errInfo = new StringBuilder();
                // The lock is keyed by form id, row primary key and operation key; on refusal,
                // MutexHelper fills errInfo with the text shown to the user.
                if (!MutexHelper.require("tlmg_talentmanagelist", this.getSelectedRows().get(0).getPrimaryKeyValue(), OP_CHANGE_FILE, errInfo)) {
                    this.getView().showErrorNotification(errInfo.toString());
                    return;
                }
                ListSelectedRowCollection listSelectedData = this.getSelectedRows();
                // The record is looked up again because the lookup done in beforeDoOperation is
                // not kept.
                DynamicObject talentManage = talentManageApplicationService.queryPkId(listSelectedData.get(0).getPrimaryKeyValue());
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setFormId("tlmg_changefile");
                // The dialog receives the employee id (none for a record that is not found) and the
                // roster primary key as the custom params "employee" and "id".
                formShowParameter.setCustomParam("employee", talentManage == null ? null : talentManage.getLong("employee.id"));
                formShowParameter.setCustomParam("id", listSelectedData.get(0).getPrimaryKeyValue());
                this.getView().showForm(formShowParameter);
                break;
            default:
                break;
        }
    }

    /**
     * 打开引导页
     */
    private void showBatchOpView(String opType) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("tlmg_batchopguide");

        // The request's trace id serves as the batch id handed to the guide, tying the batch to
        // the request that opened it.
        String batchId = RequestContext.get().getTraceId();
        formShowParameter.setCustomParam("type", opType);
        formShowParameter.setCustomParam("batchId", batchId);
        formShowParameter.setShowTitle(true);

        // 批量创建标题
        if (opType.equals("0")) {
            String caption = ResManager.loadKDString("批量创建", "TalentManageListPlugin_2", "tdc-tlmg-formplugin");
            formShowParameter.setCaption(caption);
        } else if (opType.equals("1")) {
            // 批量失效标题
            String caption = ResManager.loadKDString("批量失效", "TalentManageListPlugin_3", "tdc-tlmg-formplugin");
            formShowParameter.setCaption(caption);
        }
        this.getView().showForm(formShowParameter);
    }


}
