/*
 * Backs an edit page for one talent-management record. When a saved record is bound, it fills
 * header labels for person, position and job level from HR services, then loads the employee's
 * current talent files into the "entryentity" grid and sorts them. The "changefile" operation
 * first re-reads the record's manage status. If the status is still "1", it takes a mutex lock and
 * switches the page to edit. "savechange" validates, writes each changed row's org and group to
 * its talent file, logs, releases the lock and returns the page to view. Lock state lives in the
 * page cache under "changefilelock" and the pkid key, which both releaseChangeFile and pageRelease
 * read.
 */
package kd.tdc.tlmg.formplugin.web.roster;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService;
import kd.tdc.tlmg.formplugin.web.formservice.TalentManageService;

public class TalentManageEdit extends AbstractFormPlugin {

    /**
     * Service handles are static, so they are fetched once when the class loads and shared by
     * every page instance.
     */
    private static final TalentFileApplicationService talentFileApplicationService
            = ServiceFactory.getService(TalentFileApplicationService.class);
    private static final HRApplicationService hrApplicationService
            = ServiceFactory.getService(HRApplicationService.class);
    private static final TalentManageApplicationService talentManageApplicationService
            = ServiceFactory.getService(TalentManageApplicationService.class);
    /**
     * Set only by confirmCallBack after a Yes answer, so that the close it triggers skips the
     * close-change check in beforeClosed.
     */
    private boolean closeConfirmStatus = false;
    /**
     * Page-cache key holding the locked record's primary key as a string, needed later to release
     * the mutex.
     */
    private final static String PKID = "pkid";

    /**
     * Used both as the operation key and as the operation name of the mutex lock, so acquire and
     * release must pass the same value.
     */
    private final static String OP_CHANGE_FILE = "changefile";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        Object talentManageId = this.getModel().getValue("id");
        // A new, unsaved record has no id, so the header and grid are filled only for existing
        // records.
        if (talentManageId != null) {
            DynamicObject talentManageObj = this.getModel().getDataEntity();
            // The employee id drives both the job-level query and the talent-file load below.
            long employeeId = talentManageObj.getLong("employee.id");

            DynamicObject person = talentManageObj.getDynamicObject("person");
            this.setPersonBaseInfo(person);

            this.setPosInfo();

            this.setEmpJobLevel(employeeId);

            this.setEntryEntity(employeeId);

            // Sorting runs after setEntryEntity because it reorders the rows that call just
            // created.
            sortEntryEntity();

            // The setValue calls above mark the model as changed; clearing the flag keeps these
            // filled values from counting as user edits.
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        // Only the "continue_close" callback answered Yes closes the page; any other answer leaves
        // it open unchanged.
        if ("continue_close".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
            this.closeConfirmStatus = true;
            // switch to view status so the page closes without asking again
            FormShowParameter showParameter = getView().getFormShowParameter();
            showParameter.setStatus(OperationStatus.VIEW);
            getView().close();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        // The second close, triggered from confirmCallBack, returns here so the user is not asked
        // again.
        if (closeConfirmStatus) {
            return;
        }
        TalentManageService.closeChange(this, beforeClosedEvent);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = ((FormOperate) args.getSource());
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case OP_CHANGE_FILE:
                // Re-reads the record through the service by its id rather than using the bound
                // entity. This catches a manage status changed by someone else since the page
                // opened; any status other than "1" cancels the change.
                DynamicObject talentManage = talentManageApplicationService.queryPkId( getModel().getDataEntity().getLong("id"));
                if(!talentManage.getString("managestatus").equals("1")){
                    getView().showErrorNotification(ResManager.loadKDString("该员工的人才管理状态已发生变更，请重新打开页面以获取员工最新人才管理状态。","TalentManageEdit_0",
                            "tdc-tlmg-formplugin"));
                    args.setCancel(true);
            }break;
            case "savechange":
                // Validation cancels the save when it fails; the change lock is released only once
                // the save has succeeded (afterDoOperation).
                args.setCancel(TalentManageService.validateEntry(this));
                break;
            case "viewfile":
                // Checks the current user's permission on the tlmg_talentfile form for the given
                // app and permission item ids; without it the operation is cancelled before a file
                // is opened.
                boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "250E313JJAPH",
                        "tlmg_talentfile", "47150e89000000ac");
                if (!hasPerm) {
                    // The talent-file form's caption fills the {0} placeholder of the error
                    // message.
                    LocaleString formName = FormMetadataCache.getFormConfig("tlmg_talentfile").getCaption();
                    String errorMsg = ResManager.loadKDString("无{0}查看权限，请联系管理员。", "TalentManageEdit_1", "tdc-tlmg-formplugin", formName);
                    getView().showErrorNotification(errorMsg);
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases the lock only when both the lock flag and the pk are cached. The flag is removed
     * first, so a later pageRelease on this page finds nothing to release.
     */
    private void releaseChangeFile() {
        String lock = this.getPageCache().get("changefilelock");
        if (HRStringUtils.isNotEmpty(lock)) {
            String pkId = this.getPageCache().get(PKID);
            if (HRStringUtils.isNotEmpty(pkId)) {
                this.getPageCache().remove("changefilelock");
                MutexHelper.release("tlmg_talentmanagelist", OP_CHANGE_FILE, pkId);
            }
        }
    }

    /**
     * Covers leaving the page without saving: a lock still flagged in the cache is released here.
     * The cache is not cleared because the page is being discarded.
     */
    @Override
    public void pageRelease(EventObject args) {
        super.pageRelease(args);
        String lock = this.getPageCache().get("changefilelock");
        if (HRStringUtils.isNotEmpty(lock)) {
            String pkId = this.getPageCache().get(PKID);
            if (HRStringUtils.isNotEmpty(pkId)) {
                MutexHelper.release("tlmg_talentmanagelist", OP_CHANGE_FILE, pkId);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        switch (args.getOperateKey()) {
            case "viewfile":
                // Reached only when beforeDoOperation did not cancel, i.e. the permission check
                // passed; the file opened is the one on the grid's current row.
                DynamicObject currentEntity = getCurrentEntryData();
                showTalentFile(currentEntity);
                break;

            case OP_CHANGE_FILE:
                // A failed changefile operation leaves the page in its current status with no lock
                // taken.
                if (!args.getOperationResult().isSuccess()) {
                    return;
                }
                // lock the record while it is being changed; released on save or page release. A lock
                // held elsewhere leaves the page in view status.
                StringBuilder errInfo = new StringBuilder();
                if (!MutexHelper.require("tlmg_talentmanagelist", getModel().getDataEntity().getPkValue(), OP_CHANGE_FILE, errInfo)) {
                    getView().showErrorNotification(errInfo.toString());
                    return;
                }
                // The flag and pk are cached only after the lock is actually held, so the release
                // paths never release a lock this page did not take.
                this.getPageCache().put("changefilelock", "1");
                this.getPageCache().put(PKID, getModel().getDataEntity().getPkValue().toString());
                this.getView().setStatus(OperationStatus.EDIT);
                break;
            case "savechange":
                if (!args.getOperationResult().isSuccess()) {
                    // All error and validation messages are joined with commas and shown on the
                    // parent view.
                    List<IOperateInfo> list = args.getOperationResult().getAllErrorOrValidateInfo();
                    getView().getParentView().showErrorNotification(
                            list.stream().map(IOperateInfo::getMessage).collect(Collectors.joining(","))
                    );
                    return;
                }
                // Compares each row's stored talent-file values with the edited grid values.
                // Example: the org is unchanged but the group id goes from 10 to 12, so that row
                // is updated and counted; fully unchanged rows are skipped.
                int changeCount = 0;
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                for (DynamicObject entryRow : entryEntity) {
                    long oldAffOrgId = entryRow.getLong("talentfile.affiliateadminorg.id");
                    long oldEmpGroupId = entryRow.getLong("talentfile.empgroup.id");
                    long newAffOrgId = entryRow.getLong("affiliateadminorg.id");
                    long newEmpGroupId = entryRow.getLong("empgroup.id");
                    if (oldAffOrgId == newAffOrgId && oldEmpGroupId == newEmpGroupId) {
                        continue;
                    }
                    talentFileApplicationService.update(entryRow.getLong("talentfile.id"), newAffOrgId, newEmpGroupId);
                    changeCount++;
                }
                // The success notice appears only when at least one file changed, but the
                // operation log below is written on every successful save.
                if (changeCount != 0) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("变更成功。","TalentManageEdit_2",
                            "tdc-tlmg-formplugin"));
                }
                LogServiceHelper.addLog(this.getView(), TalentManageService.getOpName(), ResManager.loadKDString("变更成功。","TalentManageEdit_2",
                        "tdc-tlmg-formplugin"));
                // The lock is released only after the updates are written, then the page returns
                // to view status.
                releaseChangeFile();
                this.getView().setStatus(OperationStatus.VIEW);
                // Marks closeStatus as "1" in the view's page cache once a save has completed.
                getView().getPageCache().put("closeStatus", "1");
                break;
            default:
                break;
        }
    }

    /**
     * Opens the row's talent file in a new main tab, read-only, by its talentfile id.
     */
    private void showTalentFile(DynamicObject currentEntity) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("tlmg_talentfile");
        showParameter.setPkId(currentEntity.get("talentfile.id"));
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    private DynamicObject getCurrentEntryData() {
        // Returns the row at the grid's current index, so it depends on which row the user has
        // focused.
        int currentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        return entryEntity.get(currentRowIndex);
    }

    private void setPersonBaseInfo(DynamicObject person) {
        // Head image, name and number come straight from the person reference; gender and age come
        // from the HR service map.
        this.getModel().setValue("headimg", person.get("headsculpture"));
        this.getModel().setValue("name", person.get("name"));
        this.getModel().setValue("number", person.get("number"));

        Map<String, Object> personBaseInfoMap = hrApplicationService.getPersonBaseInfo(person.getLong("id"));
        // A missing value hides both the icon and the label of that header item rather than
        // showing an empty label.
        if (!ObjectUtils.isEmpty(personBaseInfoMap.get("gender_id"))) {
            // The cast assumes the map holds gender_id as a Long.
            long genderId = (long) personBaseInfoMap.get("gender_id");
            this.getModel().setValue("labelsex", genderId);
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"seximage", "labelsex"});
        }

        if (!ObjectUtils.isEmpty(personBaseInfoMap.get("age"))) {
            // The age value is inserted into the localized {0} template, e.g. 35 becomes the
            // template text with 35 in place of {0}.
            String strAge = ResManager.loadKDString("{0}岁","TalentManageEdit_3",
                    "tdc-tlmg-formplugin", personBaseInfoMap.get("age"));
            this.getModel().setValue("labelage", strAge);
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"ageimage", "labelage"});
        }
    }

    private void setPosInfo() {
        DynamicObject empPosPrimary = this.getModel().getDataEntity().getDynamicObject("empposorgrel");
        // Without a position relation, all three header pairs (company, org, position) are hidden
        // at once.
        if (empPosPrimary != null) {

            if (empPosPrimary.get("company") == null) {
                getView().setVisible(Boolean.FALSE, new String[]{"companyimage", "labelcompany"});
            } else {
                this.getModel().setValue("labelcompany", empPosPrimary.get("company"));
            }

            if (empPosPrimary.get("adminorg") == null) {
                getView().setVisible(Boolean.FALSE, new String[]{"orgimage", "labelorg"});
            } else {
                this.getModel().setValue("labelorg", empPosPrimary.get("adminorg"));
            }

            LocaleString content = new LocaleString();
            // apositiontype picks which name fills labelpos and which localized word labels the
            // tip. "2" uses the job name, "1" the position name and "0" the standard position
            // name. Any other value leaves labelpos unset and the tip empty.
            switch (empPosPrimary.getString("apositiontype")) {
                case "2":
                    this.getModel().setValue("labelpos", empPosPrimary.get("job.name"));
                    content = new LocaleString(ResManager.loadKDString("职位","TalentManageEdit_4",
                            "tdc-tlmg-formplugin"));
                    break;
                case "1":
                    this.getModel().setValue("labelpos", empPosPrimary.get("position.name"));
                    content = new LocaleString(ResManager.loadKDString("岗位","TalentManageEdit_5",
                            "tdc-tlmg-formplugin"));
                    break;
                case "0":
                    this.getModel().setValue("labelpos", empPosPrimary.get("stdposition.name"));
                    content = new LocaleString(ResManager.loadKDString("标准岗位","TalentManageEdit_6",
                            "tdc-tlmg-formplugin"));
                    break;
                default:
                    break;
            }
            setPosImageTips(content);
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{
                    "companyimage", "labelcompany", "orgimage", "labelorg", "posimage", "labelpos"});
        }
    }


    /**
     * Attaches a plain-text tip without an icon to the posimage control, naming the kind of
     * position shown.
     */
    private void setPosImageTips(LocaleString content) {
        Vector posImage = getControl("posimage");
        Tips tips = new Tips();
        tips.setContent(content);
        tips.setType("text");
        tips.setShowIcon(false);
        posImage.addTips(tips);
    }

    private void setEmpJobLevel(long employeeId) {
        // Looks up one current-version job-level record in business status "1" for the employee;
        // when none is found, the level pair is hidden.
        DynamicObject empJobLevel = hrApplicationService.empJobLevelQueryOne("joblevel,jobgrade",
                new QFilter[]{
                        new QFilter("employee.id", "=", employeeId)
                        , new QFilter("iscurrentversion", "=", Boolean.TRUE)
                        , new QFilter("businessstatus", "=", "1")
                });
        if (empJobLevel == null) {
            getView().setVisible(Boolean.FALSE, new String[]{
                    "levelimage", "labellevel"
            });
            return;
        }
        String jobLevel = empJobLevel.getString("joblevel.name");
        String jobGrade = empJobLevel.getString("jobgrade.name");
        // Level and grade are joined with no separator, e.g. "L3" and "G2" give "L3G2". If only
        // one is non-blank, it is used alone; if both are blank, the pair is hidden.
        if (StringUtils.isNotBlank(jobLevel) && StringUtils.isNotBlank(jobGrade)) {
            this.getModel().setValue("labellevel", String.join("", jobLevel, jobGrade));
        } else if (StringUtils.isNotBlank(jobLevel)) {
            this.getModel().setValue("labellevel", jobLevel);
        } else if (StringUtils.isNotBlank(jobGrade)) {
            this.getModel().setValue("labellevel", jobGrade);
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{
                    "levelimage", "labellevel"
            });
        }
    }

    private void setEntryEntity(long employeeId) {
        // Loads only the current-version talent files of the employee.
        DynamicObject[] talentFiles = talentFileApplicationService.loadDynamicObjectArray(new QFilter[]{
                new QFilter("employee.id", "=", employeeId),
                new QFilter("iscurrentversion", "=", Boolean.TRUE)
        });
        // With no files, the method returns before deleting rows, so the grid keeps whatever rows
        // it already had.
        if (talentFiles == null || talentFiles.length == 0) {
            return;
        }
        this.getModel().deleteEntryData("entryentity");
        // batchCreateNewEntryRow returns the indices of the created rows, which are used here
        // instead of assuming they start at 0.
        int[] rowIndex = getModel().batchCreateNewEntryRow("entryentity", talentFiles.length);
        for (int i = 0; i < talentFiles.length; i++) {
            DynamicObject talentFile = talentFiles[i];
            this.getModel().setValue("talentfile", talentFile, rowIndex[i]);
            // Org and group are copied into separate row fields; savechange compares these edited
            // copies against the values on the talent file itself.
            this.getModel().setValue("affiliateadminorg", talentFile.getDynamicObject("affiliateadminorg"), rowIndex[i]);
            this.getModel().setValue("empgroup", talentFile.getDynamicObject("empgroup"), rowIndex[i]);
        }

        this.getView().updateView("entryentity");
    }

    /**
     * Sorts in place by data status ascending, then by start date newest first. Example: statuses
     * "1" and "2" put "1" first; within equal status, a row starting later comes before an earlier
     * one.
     */
    private void sortEntryEntity() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // ascending by data status, then newest start date first
        entryEntity.sort((o1, o2) -> {
            // The status is parsed as an int, so "10" sorts after "2" rather than in string order.
            int dataStatus1 = Integer.parseInt(o1.getString("talentfile.datastatus"));
            int dataStatus2 = Integer.parseInt(o2.getString("talentfile.datastatus"));
            int flag = dataStatus1 - dataStatus2;
            if (flag != 0) {
                return flag;
            }
            Date bsed1 = o1.getDate("talentfile.bsed");
            Date bsed2 = o2.getDate("talentfile.bsed");
            if (bsed2.after(bsed1)) {
                flag = 1;
            } else if (bsed2.before(bsed1)) {
                flag = -1;
            } else {
                flag = 0;
            }
            return flag;
        });
    }
}
