/*
 * Lets the user change a talent file's affiliated admin org and employee group in a dialog opened
 * over the file's page. beforeBindData loads the file named by the "talentFileId" parameter and
 * prefills the two fields. afterDoOperation first reports errors from a failed "update" operation.
 * It then checks the caller's right by running "donothing_changebusirelper" on the parent view.
 * Next it reloads the file and stops if the file no longer qualifies. If the values are unchanged
 * it only closes. Otherwise it calls the service update, refreshes the parent, and closes. Each
 * path after the failed-update check writes an operation log entry under the name "修改".
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;

public class TalentFileUpdatePlugin extends AbstractFormPlugin {
    /**
     * Looked up once per class and shared by every instance.
     */
    private static final TalentFileApplicationService talentFileApplicationService = ServiceFactory.getService(TalentFileApplicationService.class);
    private static final Log logger = LogFactory.getLog(TalentFileDetailPlugin.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long talentFileId = formShowParameter.getCustomParam("talentFileId");
        // Only the two properties shown in the dialog are loaded.
        DynamicObject talentFileDO = talentFileApplicationService.queryOriginalOneById("affiliateadminorg,empgroup", talentFileId);
        long adminOrgId = talentFileDO.getLong("affiliateadminorg");
        long empGroupId = talentFileDO.getLong("empgroup");
        this.getView().getModel().setValue("adminorg", adminOrgId);
        this.getView().getModel().setValue("empgroup", empGroupId);
        // Editable dialog; clearing the changed flag stops the prefilled values from counting as
        // user changes.
        this.getView().setStatus(OperationStatus.EDIT);
        getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button updateBtn = this.getView().getControl("btnok");
        // Registers a click listener on the "btnok" button.
        updateBtn.addClickListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only a failed "update" stops here; a successful update, or any other operation,
        // continues to the steps below.
        if ("update".equals(operateKey) && !args.getOperationResult().isSuccess()) {
            //展示失败结果
            List<IOperateInfo> list = args.getOperationResult().getAllErrorOrValidateInfo();
            // Shows every error and validation message on the parent page, joined with commas,
            // because this dialog is still open.
            this.getView().getParentView().showErrorNotification(list.stream().map(IOperateInfo::getMessage).collect(Collectors.joining(",")));
            return;
        }
        String opName = ResManager.loadKDString("修改", "TalentFileUpdatePlugin_0", "tdc-tlmg-formplugin");
        // Permission check: if the parent operation fails, the dialog closes without saving, and
        // the log records the failure messages joined with no separator.
        OperationResult operationResult = this.getView().getParentView().invokeOperation("donothing_changebusirelper");
        if (!operationResult.isSuccess()) {
            logger.error("无操作权限");
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
            LogServiceHelper.addLog(getView(), opName, operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.joining()));
            return;
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The cast unboxes the parameter, so a missing "talentFileId" throws.
        long talentFileId = (long) formShowParameter.getCustomParam("talentFileId");
        DynamicObject[] talentFiles = talentFileApplicationService.queryFilter(talentFileId);
        // Continues only when exactly one file is found and its datastatus is not empty; otherwise
        // the user is told the file is no longer valid.
        if (talentFiles.length != 1 || ObjectUtils.isEmpty(talentFiles[0].getString("datastatus"))) {
            String message = ResManager.loadKDString("档案已失效，请退出重试", "TalentFileUpdatePlugin_2", "tdc-tlmg-formplugin");
            this.getView().getParentView().showErrorNotification(message);
            this.getView().sendFormAction(this.getView().getParentView());
            logger.error("档案已失效，请退出重试");
            this.getView().close();
            LogServiceHelper.addLog(getView(), opName, ResManager.loadKDString("修改失败。档案已失效，请退出重试", "TalentFileUpdatePlugin_3", "tdc-tlmg-formplugin"));
            return;
        }
        // If both chosen ids equal the stored ones, nothing is written, and the dialog just closes
        // and logs success.
        if (HRObjectUtils.equals(getModel().getDataEntity().getLong("adminorg.id"), talentFiles[0].getLong("affiliateadminorg_id")) && HRObjectUtils.equals(getModel().getDataEntity().getLong("empgroup.id"), talentFiles[0].getLong("empgroup_id"))) {
            this.getView().close();
            LogServiceHelper.addLog(getView(), opName, ResManager.loadKDString("修改成功", "TalentFileUpdatePlugin_4", "tdc-tlmg-formplugin"));
            return;
        }
        //调service
        talentFileApplicationService.update(talentFileId, getModel().getDataEntity().getLong("adminorg.id"), getModel().getDataEntity().getLong("empgroup.id"));
        this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("修改成功。", "TalentFileUpdatePlugin_5", "tdc-tlmg-formplugin"));
        // Refreshes the parent so it shows the new admin org and group, then pushes the update to
        // the client before this dialog closes.
        this.getView().getParentView().updateView();
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
        LogServiceHelper.addLog(getView(), opName, ResManager.loadKDString("修改成功", "TalentFileUpdatePlugin_4", "tdc-tlmg-formplugin"));
    }
}
