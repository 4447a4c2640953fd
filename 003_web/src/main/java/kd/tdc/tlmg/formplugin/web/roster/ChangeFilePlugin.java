/*
 * A dialog that changes the affiliated admin org and employee group on an employee's talent files.
 * On bind it loads each file of the given employee that has data status "1" and is the current
 * version into entryentity rows. The update operation is validated before it runs; afterwards each
 * row whose org or group differs from its file is written through the service. On close, a
 * confirmation callback can bypass TalentManageService.closeChange, and pageRelease releases the
 * changefile mutex held on the record id.
 */
package kd.tdc.tlmg.formplugin.web.roster;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;
import kd.tdc.tlmg.formplugin.web.formservice.TalentManageService;

public class ChangeFilePlugin extends AbstractFormPlugin {

    private static final String OP_UPDATE = "update";
    private static final TalentFileApplicationService talentFileApplicationService = ServiceFactory.getService(TalentFileApplicationService.class);
    /**
     * Set only after the user answers Yes to the continue_close prompt, so the second close call
     * passes beforeClosed without prompting again.
     */
    private boolean closeConfirmStatus = false;

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long employeeId = formShowParameter.getCustomParam("employee");
        this.getView().getModel().setValue("employee", employeeId);
        this.setEntryVal(employeeId);
        // Filling the employee and the entry rows programmatically would otherwise leave the model
        // marked as changed before the user edits anything.
        getModel().setDataChanged(false);
    }

    private void setEntryVal(Long employeeId) {
        // Only files matching the employee, data status "1" and the current version are loaded; an
        // empty result leaves the entry empty.
        DynamicObject[] talentFileDOs = talentFileApplicationService.onlyQueryFieldsByFilter("id,org, affiliateadminorg,empgroup,datastatus,bsed", new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("datastatus", "=", "1"), new QFilter("iscurrentversion", "=", "1")});
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are cleared first, so binding again does not duplicate rows.
        model.deleteEntryData("entryentity");
        model.beginInit();
        TableValueSetter setter = new TableValueSetter(new String[0]);
        setter.addField("talentfile", new Object[0]);
        setter.addField("affiliateadminorg", new Object[0]);
        setter.addField("empgroup", new Object[0]);
        // Each row starts with the file's own org and group, so untouched rows compare equal to
        // their file in afterDoOperation.
        Arrays.stream(talentFileDOs).forEach(talentFileDO -> setter.addRow(new Object[]{talentFileDO.getLong("id"), talentFileDO.getLong("affiliateadminorg"), talentFileDO.getLong("empgroup")}));
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        // The rows were created in init mode, so the entry is refreshed explicitly to reach the
        // client.
        this.getView().updateView("entryentity");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case OP_UPDATE:
                // The update is cancelled whenever validateEntry returns true.
                args.setCancel(TalentManageService.validateEntry(this));
                break;
        }
    }

    @Override
    public void pageRelease(EventObject args) {
        super.pageRelease(args);
        Long pkId = this.getView().getFormShowParameter().getCustomParam("id");
        if (HRStringUtils.isNotEmpty(pkId.toString())) {
            // Releases the lock taken under form tlmg_talentmanagelist, operation changefile, for
            // this record id, so the file can be changed again once the dialog is gone.
            MutexHelper.release("tlmg_talentmanagelist", "changefile", pkId.toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the update changes files; any other operation of the dialog stops here.
        if (!OP_UPDATE.equals(operateKey)) {
            return;
        }
        // On failure all error and validation messages are joined with commas and shown on the
        // parent, and the dialog stays open for correction.
        if (!args.getOperationResult().isSuccess()) {
            List<IOperateInfo> list = args.getOperationResult().getAllErrorOrValidateInfo();
            this.getView().getParentView().showErrorNotification(list.stream().map(IOperateInfo::getMessage).collect(Collectors.joining(",")));
            return;
        }

        String opName = TalentManageService.getOpName();
        DynamicObjectCollection entryRows = this.getModel().getEntryEntity("entryentity");
        int unchangedCount = 0;
        for (DynamicObject entryRow : entryRows) {
            // A row counts as unchanged only when both its org and its group equal the values
            // stored on its talent file; such rows are not written.
            if (HRObjectUtils.equals(entryRow.getLong("affiliateadminorg.id"), entryRow.getLong("talentfile.affiliateadminorg.id")) && HRObjectUtils.equals(entryRow.getLong("empgroup.id"), entryRow.getLong("talentfile.empgroup.id"))){
                unchangedCount++;
                continue;
            }
            // Each changed row is updated by its own service call, one file at a time.
            talentFileApplicationService.update(entryRow.getLong("talentfile.id"), entryRow.getLong("affiliateadminorg.id"), entryRow.getLong("empgroup.id"));
        }
        // For example, 3 rows and 3 unchanged close the dialog with only a log entry: no success
        // notice and no parent refresh.
        if (unchangedCount == entryRows.size()) {
            this.getView().close();
            LogServiceHelper.addLog(this.getView(), opName, ResManager.loadKDString("变更成功。", "ChangeFilePlugin_2", "tdc-tlmg-formplugin", new Object[0]));
            return;
        }
        this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("变更成功。", "ChangeFilePlugin_2", "tdc-tlmg-formplugin", new Object[0]));
        LogServiceHelper.addLog(this.getView(), opName, ResManager.loadKDString("变更成功。", "ChangeFilePlugin_2", "tdc-tlmg-formplugin", new Object[0]));
        getView().getPageCache().put("closeStatus","1");
        // As in ActionResultPlugin, the parent's refresh is invoked from here and then pushed to
        // the client by sendFormAction.
        this.getView().getParentView().invokeOperation("refresh");
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        if ("continue_close".equals(callBackId)) {
            // Switching to VIEW status before closing, together with the flag, lets this close go
            // through without the change prompt.
            if (evt.getResult() == MessageBoxResult.Yes) {
                this.closeConfirmStatus = true;
                FormShowParameter showParameter = this.getView().getFormShowParameter();
                showParameter.setStatus(OperationStatus.VIEW);
                this.getView().close();
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        if (this.closeConfirmStatus) {
            return;
        }
        TalentManageService.closeChange(this, beforeClosedEvent);
    }
}
