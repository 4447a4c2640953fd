/*
 * Static helpers shared by talent-management form plugins, all working on the plugin's view and
 * its data model. validateEntry runs in order a function-permission check, a data-rule check, a
 * check that the management record is still active, and row checks against the employee's current
 * talent files, stopping at the first failure after showing and usually logging a message.
 * closeChange takes a close event, clears change flags on bookkeeping fields, and cancels the
 * close with a confirm prompt if real edits remain. exportFailEmployee turns a batch's failure
 * details into an Excel sheet and triggers its download. Both application services are static and
 * shared by every method.
 */
package kd.tdc.tlmg.formplugin.web.formservice;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService;
import kd.tdc.tlmg.bussiness.domain.file.enums.ExpireTalentFileErrorEnum;
import kd.tdc.tlmg.bussiness.domain.file.enums.InsertTalentFileErrorEnum;
import kd.tdc.tlmg.bussiness.domain.roster.entity.RosterProgressInfo;
import kd.tdc.tlmg.formplugin.web.roster.ActionResultPlugin;
import kd.tdc.tlmg.formplugin.web.roster.impt.ExportDataHelper;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TalentManageService {
    private static final Log LOG = LogFactory.getLog(TalentManageService.class);
    /**
     * Both services are looked up once when the class loads and reused by every call.
     */
    private static final TalentFileApplicationService talentFileApplicationService = ServiceFactory.getService(TalentFileApplicationService.class);
    private static final TalentManageApplicationService talentManageApplicationService = ServiceFactory.getService(TalentManageApplicationService.class);

    /**
     * Localized operation name, used as the operation label for every log entry validateEntry
     * writes.
     */
    public static String getOpName() {
        return ResManager.loadKDString("变更", "TalentManageService_10", "tdc-tlmg-formplugin");
    }
    /**
     * 变更档案时(新增、编辑、删除)校验模型
     */
    public static boolean validateEntry(AbstractFormPlugin plugin) {
        String opName = getOpName();
        //页面权限校验
        boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tlmg", "tlmg_talentmanagelist", "3=N+5O4FCD/G");
        if (!hasPerm) {
            String errorMsg = ResManager.loadKDString("无“人才管理名单”的“变更档案”权限，请联系管理员。",
                    "TalentManageService_9", "tdc-tlmg-formplugin");
            plugin.getView().showErrorNotification(errorMsg);
            LOG.error("变更档案无操作权限");
            LogServiceHelper.addLog(plugin.getView(), opName, errorMsg);
            return true;
        }
        //数据权限校验
        boolean cancelDataRight = plugin.getView().getParentView().getFormShowParameter().isCancelDataRight();
        if (cancelDataRight) {
            String errorMsg = ResManager.loadKDString("很抱歉，您没有[变更档案][人才管理名单]的数据规则权限，请联系管理员。",
                    "TalentManageService_11", "tdc-tlmg-formplugin");
            plugin.getView().showErrorNotification(errorMsg);
            LOG.error("变更档案无数据规则权限");
            LogServiceHelper.addLog(plugin.getView(), opName, errorMsg);
            return true;
        }
        DynamicObjectCollection entryentity = plugin.getView().getModel().getEntryEntity("entryentity");
        FormShowParameter formShowParameter = plugin.getView().getFormShowParameter();
        // An id passed as a custom parameter takes precedence; the model's own values are the
        // fallback for forms opened without it.
        Long employeeId = formShowParameter.getCustomParam("employee");
        if(employeeId == null){
            employeeId = plugin.getView().getModel().getDataEntity().getLong("employee.id");
        }
        Long pkId = formShowParameter.getCustomParam("id");
        if(pkId == null){
            pkId = plugin.getView().getModel().getDataEntity().getLong("id");
        }
        DynamicObject talentManageDy = talentManageApplicationService.queryPkId(pkId);
        // validateEntry returns true when the change must be blocked and false only when every
        // check passes. A record that is gone, or a management status other than "1", means the
        // record changed after this form was opened.
        if(talentManageDy == null || !talentManageDy.getString("managestatus").equals("1")){
            String message = "";
            if(plugin.getView().getModel().getDataEntity().getDataEntityType().getName().equals("tlmg_changefile")){
                message = ResManager.loadKDString("该员工的人才管理状态已发生变更，请重新打开弹窗以获取员工最新人才管理状态。", "TalentManageService_7", "tdc-tlmg-formplugin");
            } else {
                message = ResManager.loadKDString("该员工的人才管理状态已发生变更，请重新打开页面以获取员工最新人才管理状态。", "TalentManageService_8", "tdc-tlmg-formplugin");
            }
            plugin.getView().showErrorNotification(message);
            LogServiceHelper.addLog(plugin.getView(), opName, message);
            return true;
        }
        // Only current versions of this employee's talent files are fetched, with just the fields
        // the checks below read.
        DynamicObject[] currentTalentFiles = talentFileApplicationService.onlyQueryFieldsByFilter("id,org, affiliateadminorg,empgroup,datastatus,bsed",
                new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
        // Collectors.toMap throws IllegalStateException if two returned files share an id;
        // otherwise each current file is reachable by its id.
        Map<Long, DynamicObject> currentFileById = Arrays.stream(currentTalentFiles).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        for (DynamicObject entryRow : entryentity) {
            // Null when the row's file is not among the current versions; the staleness check
            // below treats that as changed data.
            DynamicObject currentFile = currentFileById.get(entryRow.getLong("talentfile.id"));
            //行政组织校验
            String affiliateadminorg = entryRow.getString("affiliateadminorg");
            // Stops at the first row without an organization; unlike the status checks this shows
            // a tip, not an error, and writes no log entry.
            if (HRStringUtils.isEmpty(affiliateadminorg)) {
                plugin.getView().showTipNotification(ResManager.loadKDString("请填写“挂靠行政组织”。", "TalentManageService_0",
                        "tdc-tlmg-formplugin"));
                return true;
            }
            //人员组校验
            String empgroup = entryRow.getString("empgroup");
            if (HRStringUtils.isEmpty(empgroup)) {
                plugin.getView().showTipNotification(ResManager.loadKDString("请填写“人员组”。", "TalentManageService_1",
                        "tdc-tlmg-formplugin"));
                return true;
            }
            //人才档案状态校验
            if (!entryRow.getString("talentfile.datastatus").equals("1")) {
                // A row whose file is not in status "1" passes only if its organization and group
                // ids still equal the file's. Example: org 100 versus 100 and group 7 versus 7
                // skips to the next row; group 8 versus 7 blocks the change.
                if (HRObjectUtils.equals(entryRow.getLong("affiliateadminorg.id"), entryRow.getLong("talentfile.affiliateadminorg.id"))
                        && HRObjectUtils.equals(entryRow.getLong("empgroup.id"), entryRow.getLong("talentfile.empgroup.id"))) {
                    // Skips the current-version check, so such rows are never compared with the
                    // freshly queried files.
                    continue;
                }
                String msg = ResManager.loadKDString("该员工的人才档案状态发生了变更，请重新打开页面以获取员工最新人才档案列表。", "TalentManageService_6", "tdc-tlmg-formplugin");
                plugin.getView().showErrorNotification(msg);
                LogServiceHelper.addLog(plugin.getView(), opName, msg);
                return true;
            }
            // The row was loaded with status "1", but the file is no longer a current version of
            // the employee's or that version now has another status, so the rows on screen are stale.
            if(currentFile == null || !currentFile.getString("datastatus").equals("1")){
                String mesg = "";
                if(plugin.getView().getModel().getDataEntity().getDataEntityType().getName().equals("tlmg_changefile")){
                    mesg = ResManager.loadKDString("该员工的人才档案状态发生了变更，请重新打开弹窗以获取员工最新人才档案列表。",
                            "TalentManageService_2", "tdc-tlmg-formplugin");
                } else {
                    mesg = ResManager.loadKDString("该员工的人才档案状态发生了变更，请重新打开页面以获取员工最新人才档案列表。",
                            "TalentManageService_6", "tdc-tlmg-formplugin");
                }
                plugin.getView().showErrorNotification(mesg);
                LogServiceHelper.addLog(plugin.getView(), opName, mesg);
                return true;
            }
        }
        // Reached only when every row passed; an empty entry list also reaches it, since the loop
        // does not run.
        return false;
    }

    /**
     * 变更档案时移除不影响界面状态字段后提示是否保存
     */
    public static void closeChange(AbstractFormPlugin plugin, BeforeClosedEvent beforeClosedEvent) {
        IDataModel model = plugin.getView().getModel();
        // In view status nothing counts as changed, so the model is marked unchanged outright.
        if(!isView(plugin.getView())){
            List<String> uncheckField = getUnCheckField();
            List<IDataEntityProperty> changeProperty = Lists.newArrayListWithExpectedSize(16);
            DataEntityState dataEntityState = model.getDataEntity().getDataEntityState();
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
            for (IDataEntityProperty iDataEntityProperty : bizChangedProperties) {
                String name = iDataEntityProperty.getName();
                if (uncheckField.contains(name)) {
                    // Clearing the flag by ordinal removes the property from
                    // getBizChangedProperties, so bookkeeping fields never trigger the save
                    // prompt.
                    dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
            // Re-read after clearing so only the header properties still flagged are collected.
            changeProperty.addAll((Collection) dataEntityState.getBizChangedProperties());
            Map<String, EntityType> allEntities = model.getDataEntityType().getAllEntities();
            // getAllEntities also contains the header entity. collectEntryChangedProperties skips it
            // by comparing names.
            for (String entryKey : allEntities.keySet()) {
                collectEntryChangedProperties(model, uncheckField, changeProperty, dataEntityState, entryKey);
            }

            // The model is marked unchanged only when no header or entry property is still flagged
            // and no entry rows were removed; otherwise its own changed flag is left as it is.
            if (!changeProperty.iterator().hasNext()
                    && !dataEntityState.getRemovedItems()) {
                model.setDataChanged(false);
            }
        } else {
            model.setDataChanged(false);
        }
        //取消保存操作
        String closeStatus = plugin.getView().getPageCache().get("closeStatus");
        if(HRStringUtils.isNotEmpty(closeStatus) && closeStatus.equals("1")){
            model.setDataChanged(false);
        }
        // 新增或编辑页面数据发生变化提示用户是否保存
        if (beforeClosedEvent.isCheckDataChange() && checkDataChanged(plugin.getView())) {
            // The answer comes back to the plugin under the callback id "continue_close".
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", plugin);
            Map<Integer, String> btnNameMaps = new HashMap();
            // Button captions are keyed by MessageBoxResult values: Cancel reads as returning to
            // edit, Yes as leaving without saving.
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "TalentManageService_3", "tdc-tlmg-formplugin"));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "TalentManageService_4", "tdc-tlmg-formplugin"));
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            // MessageFormat puts the platform line separator at {0}, splitting the message into
            // two lines.
            String msg = MessageFormat.format(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？{0}若不保存，将丢失这些更改。",
                "TalentManageService_5", "tdc-tlmg-formplugin"),System.lineSeparator());
            plugin.getView().showConfirm(msg, model.getChangeDesc(), options, ConfirmTypes.Save,confirmCallBacks, btnNameMaps);
            // The close is always cancelled here; whether the view closes afterwards depends on
            // how the plugin handles "continue_close".
            beforeClosedEvent.setCancel(true);
        }
    }

    /**
     * The talent management list reports the model's changed flag whatever its status. For bill
     * forms both the operation status and the bill status must differ from VIEW; other forms check
     * the operation status only.
     */
    private static boolean checkDataChanged(IFormView view) {
        if (view.getModel().getDataEntity().getDataEntityType().getName().equals("tlmg_talentmanagelist")){
            return view.getModel().getDataChanged();
        }
        FormShowParameter showParameter = view.getFormShowParameter();
        if (showParameter instanceof BillShowParameter) {
            BillShowParameter billShowParameter = (BillShowParameter)showParameter;
            return billShowParameter.getStatus() != OperationStatus.VIEW && billShowParameter.getBillStatus() != BillOperationStatus.VIEW && view.getModel().getDataChanged();
        } else {
            return showParameter.getStatus() != OperationStatus.VIEW && view.getModel().getDataChanged();
        }
    }

    /**
     * @return 获取不校验字段
     */
    private static List<String> getUnCheckField(){
        // A new list on each call; its entries are matched against both property names and entry
        // keys.
        List<String> uncheckFieldList =new ArrayList();

        uncheckFieldList.add("status");
        uncheckFieldList.add("seq");
        uncheckFieldList.add("enable");
        uncheckFieldList.add("creator_id");
        uncheckFieldList.add("createtime");

        return uncheckFieldList;
    }

    /**
     * 从页面查询 当前view 是否是查看
     */
    public static boolean isView(IFormView formView) {
        // 人才管理名单页面不视为查看状态
        if (formView.getModel().getDataEntity().getDataEntityType().getName().equals("tlmg_talentmanagelist")){
            return false;
        }
        // A null status is not equal to VIEW, so a form without a status counts as editable.
        return OperationStatus.VIEW.equals(formView.getFormShowParameter().getStatus());
    }

    /**
     * Clears flags on bookkeeping properties in the rows of one entry and adds the rows' remaining
     * changed properties to changeProperty, which is shared with closeChange.
     */
    private static void collectEntryChangedProperties(IDataModel model, List<String> uncheckField, List<IDataEntityProperty> changeProperty, DataEntityState dataEntityState, String entryKey) {
        if(model.getDataEntityType().getName().equals(entryKey)){
            return;
        }
        if (uncheckField.contains(entryKey)) {
            // The removed-items flag lives on the header's state, so an entry key in the list
            // clears row removals for the whole model, not just for this entry.
            dataEntityState.setRemovedItems(false);
        }
        DynamicObjectCollection entryDys = model.getDataEntity(true).getDynamicObjectCollection(entryKey);
        // A null or empty entry adds nothing.
        if (Objects.nonNull(entryDys)&&entryDys.size()>0) {
            for (DynamicObject dy : entryDys) {
                Iterable<IDataEntityProperty> changedProperties = dy.getDataEntityState().getBizChangedProperties();
                for (IDataEntityProperty iDataEntityProperty : changedProperties) {
                    String name = iDataEntityProperty.getName();
                    // If the entry key itself is in the list, every changed property in its rows
                    // is cleared, not only the listed fields.
                    if (uncheckField.contains(name) || uncheckField.contains(entryKey)) {
                        dy.getDataEntityState().setBizChanged(iDataEntityProperty.getOrdinal(), false);
                    }
                }
                // Collected per row after clearing, so closeChange sees only changes that matter.
                changeProperty.addAll((Collection) dy.getDataEntityState().getBizChangedProperties());
            }
        }
    }

	/**
	 * The failure rows are built first and the workbook is written only after both head and data
	 * lists are ready.
	 */
	public static void exportFailEmployee(ActionResultPlugin plugin, String batchId, String opType) {
		List<HRExportHeadObject> headDataList = createExcelHeadData();
		List<Map<String, Object>> exportDataList = createExcelExportData(batchId, opType);
		String exportUrl = null;
		try {
			@SuppressWarnings("resource")
			XSSFWorkbook wb = new XSSFWorkbook();
			String fileName = ResManager.loadKDString("失败原因", "TalentManageService_19", "tdc-tlmg-formplugin");
			ExportDataHelper.exportExcel(wb, fileName, 0, exportDataList, headDataList);
			// writeFile returns the URL the client later downloads from.
			exportUrl = ExportDataHelper.writeFile(wb, fileName);
		} catch (IOException e) {
			// On IOException no URL is produced, so no download is triggered; the user is told why.
			LOG.error(e);
			plugin.getView().showErrorNotification(e.getMessage());
		}

		// An empty URL, including the null left by the catch block, sends no download action.
		if (!HRStringUtils.isEmpty(exportUrl)) {
			IClientViewProxy clientViewProxy = (IClientViewProxy) plugin.getView().getService(IClientViewProxy.class);
			// Asks the client to download the written file through the "download" action.
			clientViewProxy.addAction("download", exportUrl);
		}
	}
    /**
     * The column keys number, name and reason match the keys createExcelExportData puts into each
     * row, which is how cells are matched to columns.
     */
    private static List<HRExportHeadObject> createExcelHeadData() {
        List<HRExportHeadObject> headDatalist = new ArrayList<>(10);
        headDatalist.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "TalentManageService_16", "tdc-tlmg-formplugin")));
        headDatalist.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "TalentManageService_15", "tdc-tlmg-formplugin")));
        headDatalist.add(new HRExportHeadObject("reason", ResManager.loadKDString("失败原因", "TalentManageService_20", "tdc-tlmg-formplugin")));
        return headDatalist;
    }

    private static List<Map<String, Object>> createExcelExportData(String batchId, String opType) {
        // The progress info for a batch and operation type holds failDetailMap, keyed by error
        // number and listing the failed people for each.
        RosterProgressInfo progress = talentManageApplicationService.getProgressInfo(batchId, opType);
        Map<String, List<Map<String, Object>>> failDetailMap = progress.getFailDetailMap();
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // A null or empty map yields an empty list, so no data rows are exported.
        if (CollectionUtils.isEmpty(failDetailMap)) {
            return exportData;
        }
        for (Map.Entry<String, List<Map<String, Object>>> listEntry : failDetailMap.entrySet()) {
            List<Map<String, Object>> reasonList = listEntry.getValue();
            for (Map<String, Object> reasonMap : reasonList) {
                // Each failed person becomes one row; rows follow the map's iteration order, then
                // the list order within each error number.
                Map<String, Object> excelRowData = new HashMap<>(16);
                excelRowData.put("name", reasonMap.get("name"));
                excelRowData.put("number", reasonMap.get("number"));
                // opType "0" takes the reason from InsertTalentFileErrorEnum and "1" from
                // ExpireTalentFileErrorEnum. Any other value leaves the reason key unset.
                if (StringUtils.equals(opType, "0")) {
                    excelRowData.put("reason", InsertTalentFileErrorEnum.getDescByNumber(listEntry.getKey()));
                } else if (StringUtils.equals(opType, "1")) {
                    excelRowData.put("reason", ExpireTalentFileErrorEnum.getDescByNumber(listEntry.getKey()));
                }
                exportData.add(excelRowData);
            }
        }
        return exportData;
    }
}
