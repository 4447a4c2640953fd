/*
 * Runs a two-step wizard for creating or expiring talent files in bulk. On the first tab the user
 * either sets scope filters or picks employees, and the filter button turns that choice into a set
 * of employee ids. Those ids are split into rows to run (entryentity) and rows to skip with a
 * reason (noexecuteentry), and the wizard moves to the confirmation tab. The create or expire
 * operation then opens a progress form and hands the rows to run to the talent manage service
 * under the batchId custom param. The custom param "type" chooses the mode ("0" batch new, "1"
 * batch expire), which in turn sets the buttons, the license check and the classification rules.
 * The plugin also limits the low/high job level and grade F7 lists so the two bounds stay
 * consistent, and shows one employee's position records in a modal.
 */
package kd.tdc.tlmg.formplugin.web.roster;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.common.perchange.PositionTypeEnum;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService;

import org.springframework.util.StopWatch;

/**
 * @description: 人才档案批量新建/失效页面插件
 */
public class BatchOpGuideCommonPlugin extends HRDataBaseList implements TabSelectListener, BeforeF7SelectListener {

    /**
     * Used only by the expire flow to log the StopWatch timing of each classification stage.
     */
    private static final Log LOG = LogFactory.getLog(BatchOpGuideCommonPlugin.class);

    /**
     * The service instances are looked up once when the class loads and are shared by every
     * instance of this plugin.
     */
    private static final TalentManageApplicationService talentManageApplicationService =
            ServiceFactory.getService(TalentManageApplicationService.class);

    private static final TalentFileApplicationService talentFileApplicationService =
            ServiceFactory.getService(TalentFileApplicationService.class);

    private static final HRApplicationService hrApplicationService =
            ServiceFactory.getService(HRApplicationService.class);

    /**
     * Used only in showEmpPosOrgForm, to map administrative orgs to their HR business units.
     */
    private static final ExternalApplicationService
            EXTERNAL_APPLICATION_SERVICE = ServiceFactory.getService(ExternalApplicationService.class);

    // 过滤汇总字段
    private static final String[] FILTER_FIELDS = {
            "laborreltype", "laborrelstatus", "adminorg", "position", "job", "jobseq", "jobfamily", "jobclass",
            "joblevelscm", "lowjoblevel", "highjoblevel", "jobgradescm", "lowjobgrade", "highjobgrade",};

    /**
     * The tab container's key; its current tab tells which wizard step is showing.
     */
    private static final String TAB_AP = "tabap";

    /**
     * Key of the first step's tab page, where the scope filters or the employee picker are shown.
     */
    private static final String PERSON_FILTER_AP = "personfilter";

    /**
     * Key of the second step's tab page, which holds the rows to run and the rows to skip.
     */
    private static final String CONFIRM_LIST_AP = "confirmlist";

    /**
     * A combo field: "1" filters by scope through FILTER_FIELDS, and "2" uses the employees picked
     * in ADD_EMPLOYEEF7.
     */
    private static final String SELECT_FILTER_TYPE = "filtertype";

    private static final String FLEX_BY_SCOPE = "byscope";

    private static final String FLEX_BY_PERSON = "byperson";

    private static final String BTN_CANCEL = "btncancel";

    private static final String BTN_PRE = "btnpre";

    private static final String BTN_FILTER = "btnfilter";

    private static final String BTN_CREATE = "btncreate";

    private static final String BTN_EXPIRE = "btnexpire";

    private static final String BTN_CLOSE = "btnclose";

    /**
     * A multi-basedata field; each of its rows holds the picked employee under "fbasedataid".
     */
    private static final String ADD_EMPLOYEEF7 = "addemployeef7";
    private static final String CACHE_TLMG_BATCH_NEW_RESULT = "cache_tlmg_batch_new_result";

    private static final HRAppCacheImpl ihrAppCache =
            (HRAppCacheImpl) HRAppCache.get("tlmg");

    private static CompletableFuture<Map<String, Object>> BATCH_NEW_COMPLETABLE_TABLE_FUTURE;

    @Override
    public void registerListener(EventObject e) {
        // The tab and the four step buttons are wired to this plugin, so tab switches and clicks
        // (beforeClick first, then click) come back here.
        Tab tabSteps = this.getControl(TAB_AP);
        // 为tab选页签切换事件注册监听器
        tabSteps.addTabSelectListener(this);
        TabPage personFilterAp = this.getControl(PERSON_FILTER_AP);
        TabPage confirmListAp = this.getControl(CONFIRM_LIST_AP);
        // 为tab选中页增加事件监听器
        personFilterAp.addItemClickListener(this);
        confirmListAp.addItemClickListener(this);
        Button btnPre = this.getControl(BTN_PRE);
        Button btnFilter = this.getControl(BTN_FILTER);
        Button btnCreate = this.getControl(BTN_CREATE);
        Button btnExpire = this.getControl(BTN_EXPIRE);
        btnPre.addClickListener(this);
        btnCreate.addClickListener(this);
        btnExpire.addClickListener(this);
        btnFilter.addClickListener(this);
        // 给高低职级和高低职等添加F7选择前事件
        BasedataEdit lowJobLevel = this.getControl("lowjoblevel");
        lowJobLevel.addBeforeF7SelectListener(this);
        BasedataEdit highJobLevel = this.getControl("highjoblevel");
        highJobLevel.addBeforeF7SelectListener(this);
        BasedataEdit lowJobGrade = this.getControl("lowjobgrade");
        lowJobGrade.addBeforeF7SelectListener(this);
        BasedataEdit highJobGrade = this.getControl("highjobgrade");
        highJobGrade.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Button and panel visibility is set here, before first display, so the page opens
        // matching its current tab and filter type without waiting for a tab switch or a property
        // change.
        super.beforeBindData(e);
        // 打开默认选中第一个页签
        Tab tab = this.getControl(TAB_AP);
        setBtnVisible(tab.getCurrentTab());
        setFilterFlexVisible();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Each tab switch, whether made by the user or by activeTab in click, resets which footer
        // buttons show.
        String tabKey = tabSelectEvent.getTabKey();
        // 选择页签根据当前显示的页签设置按钮的可见性
        setBtnVisible(tabKey);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Clearing the bounds when a scheme changes keeps a bound from one scheme next to the
        // scheme of another, since the bound F7 lists are filtered by scheme.
        String propertyName = args.getProperty().getName();
        switch (propertyName) {
            case SELECT_FILTER_TYPE:
                // 选择筛选方式 需要调整显示的控件视图
                setFilterFlexVisible();
                break;
            case "joblevelscm":
                // 职级体系改变时，高低级职级清空
                setLevelValue();
                break;
            case "jobgradescm":
                // 职等体系改变时，高低级职等清空
                setGradeValue();
                break;
            default:
                break;
        }
    }

    /**
     * Clears both grade bounds after the grade scheme changes.
     */
    private void setGradeValue() {
        this.getModel().setValue("lowjobgrade", null);
        this.getModel().setValue("highjobgrade", null);
    }

    /**
     * Clears both level bounds after the level scheme changes.
     */
    private void setLevelValue() {
        this.getModel().setValue("lowjoblevel", null);
        this.getModel().setValue("highjoblevel", null);
    }

    /**
     * Reads the batch key from the opening parameters; it is passed both to the progress form and
     * to the batch service calls.
     */
    private String getBatchId() {
        return this.getView().getFormShowParameter().getCustomParam("batchId");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // The license check below runs only in batch new mode ("0") and only for the filter and
        // create buttons; every other click passes through unchanged.
        String controlKey = ((Control) evt.getSource()).getKey();
        String opType = getOpName();
        switch (controlKey) {
            case BTN_FILTER:
            case BTN_CREATE:
                if (StringUtils.equals(opType, "0")) {
                    Map<String, Object> verifyCert;
                    try {
                        // If this call throws, the catch cancels the click and shows the exception
                        // message, so a failed check blocks the step the same way a refused
                        // license does.
                        verifyCert = TDCSCertCommonHelper.verifyCert("250E313JJAPH", "tlmg_talentfile");
                        // When the license is refused the click is cancelled and the filter,
                        // create and previous buttons are hidden, so the wizard cannot move
                        // forward in this view.
                        if (StringUtils.equals("FORBIDDEN", (String) verifyCert.get("infoType"))) {
                            getView().showErrorNotification((String) verifyCert.get("certDetailMessage"));
                            evt.setCancel(true);
                            getView().setVisible(false, new String[]{BTN_FILTER, BTN_CREATE, BTN_PRE});
                        }
                    } catch (Exception exp) {
                        // Returning here skips the confirm tip, because verifyCert holds no result
                        // to read counts from.
                        evt.setCancel(true);
                        getView().showErrorNotification(exp.getMessage());
                        return;
                    }

                    // Only the filter click updates the confirm tip, with the remaining licenses
                    // equal to totalCount minus usedCount; for example totalCount "100" and
                    // usedCount "37" show 63.
                    if (StringUtils.equals(controlKey, "btnfilter")) {
                        // 许可总数
                        int totalCount = Integer.parseInt((String) verifyCert.get("totalCount"));
                        // 已使用人数
                        int usedCount = Integer.parseInt((String) verifyCert.get("usedCount"));
                        Label confirmTip = this.getControl("confirmtip");
                        confirmTip.setText(ResManager.loadKDString("根据步骤一过滤出来的人员明细如下，截至目前剩余人才管理许可数{0}个：",
                                "BatchOpGuideCommonPlugin_0", "tdc-tlmg-formplugin",
                                (totalCount - usedCount)));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The operation key, not the "type" param, decides which batch service to call; opType
        // only sets up the progress form.
        String operateKey = args.getOperateKey();
        String opType = getOpName();
        switch (operateKey) {
            case "batchnew":
            case "batchexpire":
                // If the operation fails the switch just breaks: no progress form opens and no
                // batch is sent.
                if (args.getOperationResult().isSuccess()) {
                    // 获取到明细的人员列表
                    DynamicObjectCollection validEmps = this.getModel().getEntryEntity("entryentity");
                    // 初始化查看进度详情界面
                    initLoadView(opType, validEmps);
                    // The progress form is opened before this check; for an empty list it was told
                    // startProgress "0", and nothing is sent to the service.
                    if (CollectionUtils.isEmpty(validEmps)) {
                        return;
                    }
                    // 组装待执行人员信息
                    List<Map<String, Object>> validList =
                            Lists.newArrayListWithExpectedSize(10);
                    // Each row becomes a map of employee id, person number and person name, which
                    // is the shape the batch service methods take.
                    validEmps.forEach(item -> {
                        Map<String, Object> itemMap = Maps.newHashMap();
                        itemMap.put("id", item.getLong("employee.id"));
                        itemMap.put("number", item.getString("employee.person.number"));
                        itemMap.put("name", item.getString("employee.person.name"));
                        validList.add(itemMap);
                    });
                    if (operateKey.equals("batchnew")) {
                        talentManageApplicationService.batchNewTalentFile(validList, getBatchId());
                    } else {
                        talentManageApplicationService.batchExpireTalentFile(validList, getBatchId());
                    }
                    return;
                }
                break;
            case "showempposorg":
                // 显示员工任职信息
                DynamicObject currentEntity = getCurrentEntryData();
                // Opens the position records of the employee on the row that holds focus in
                // entryentity.
                showEmpPosOrgForm(currentEntity.getLong("employee.id"));
                break;
            default:
                break;
        }
    }

    private DynamicObject getCurrentEntryData() {
        // Takes the focused row index of entryentity and returns that row from the entry
        // collection.
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        return entryEntity.get(currentRowIndex);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Filter and previous are the only buttons handled here; create and expire work through
        // afterDoOperation instead.
        String controlKey = ((Control) evt.getSource()).getKey();
        Tab tabSteps = this.getControl(TAB_AP);
        String currentTab = tabSteps.getCurrentTab();
        String opType = getOpName();
        switch (controlKey) {
            case BTN_FILTER:
                // Both entries and the tab captions are reset first, so rows and counts from an
                // earlier filter run never mix with the new result.
                clearEntry();
                // 人员筛选页签的下一步
                if (StringUtils.equals(currentTab, PERSON_FILTER_AP)) {
                    // The wizard moves to the confirmation tab before the rows are built, which
                    // also switches the buttons through tabSelected.
                    tabSteps.activeTab(CONFIRM_LIST_AP);
                }
                // 获取选择的范围 1-按范围筛选 2-按人员添加
                String selectScope = (String) this.getModel().getValue(SELECT_FILTER_TYPE);
                // 根据不同的打开方式 设置明细中人员名单和不满足条件人员名单
                if (StringUtils.equals(opType, "0")) {
                    // 批量新建
                    batchNewSetEntry(selectScope);
                } else if (StringUtils.equals(opType, "1")) {
                    // 批量失效
                    batchExpireSetEntry(selectScope);
                }
                break;
            case "btnpre":
                // 上一步
                if (StringUtils.equals(currentTab, CONFIRM_LIST_AP)) {
                    // Going back only switches tabs; the built entries stay until the next filter
                    // click clears them.
                    tabSteps.activeTab(PERSON_FILTER_AP);
                }
                break;
            default:
                break;
        }
    }

    private void modifyName(String key, String name) {
        // Builds a metadata patch of the form text → {zh_CN: name} and applies it to the control,
        // so only the zh_CN caption text is changed.
        Map<String, Object> metadata = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> text = Maps.newHashMapWithExpectedSize(1);
        metadata.put("text", text);
        text.put("zh_CN", name);
        getView().updateControlMetadata(key, metadata);
    }

    private void initLoadView(String opType, DynamicObjectCollection validEmps) {
        // Builds the modal progress form with the mode and batch key; startProgress "0" is added
        // only when there are no rows to process.
        FormShowParameter formShowParameter = new FormShowParameter();
        // 以模态窗口打开
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("tlmg_actionresult");
        formShowParameter.setCustomParam("type", opType);
        formShowParameter.setCustomParam("batchId", this.getBatchId());
        if (CollectionUtils.isEmpty(validEmps)) {
            formShowParameter.setCustomParam("startProgress", "0");
        }
        // The caption follows the mode: "0" gives the batch-create caption and "1" the
        // batch-expire caption, and any other value leaves the default.
        if (opType.equals("0")) {
            String caption =
                    ResManager.loadKDString("批量创建档案",
                            "BatchOpGuideCommonPlugin_1",
                            "tdc-tlmg-formplugin", new Object[0]);
            formShowParameter.setCaption(caption);
        } else if (opType.equals("1")) {
            String caption =
                    ResManager.loadKDString("批量失效档案",
                            "BatchOpGuideCommonPlugin_2",
                            "tdc-tlmg-formplugin", new Object[0]);
            formShowParameter.setCaption(caption);
        }
        // The parent's isneedopenprogress param decides where the progress form opens: a value of
        // "0" opens it over this wizard, and any other value, including a missing one, closes the
        // wizard and opens it from the parent.
        String isneedopenprogress = this.getView().getParentView().getFormShowParameter().getCustomParam("isneedopenprogress");
        if (StringUtils.equals(isneedopenprogress, "0")) {
            this.getView().showForm(formShowParameter);
            return;
        }
        // This view is closed first; the form is then shown through the parent view, and
        // sendFormAction pushes the parent's queued actions to the client, because the current
        // request belongs to this view.
        this.getView().close();
        this.getView().getParentView().showForm(formShowParameter);
        this.getView().sendFormAction(this.getView().getParentView());
    }

    private void batchNewSetEntry(String selectScope) {
        // The scope choice yields a mutable id set; checkAndClassifyEmpIds then removes ids from
        // it, and what remains becomes the rows to run.
        Set<Long> employeeIds = Sets.newHashSet();
        // 不满足条件的员工
        Map<String, Set<Long>> errorEmpMap = Maps.newHashMap();
        // 已过期的人员
        Set<Long> expireIds = Sets.newHashSet();
        if (StringUtils.equals("1", selectScope)) {
            LinkedHashMap<IDataEntityProperty, Object> propertyValueMap = getPropertyValueMap();
            // An empty filter map means no filter field was set, which is read as all current
            // employees whose labor relation period is 1010.
            if (CollectionUtils.isEmpty(propertyValueMap)) {
                employeeIds = getAllEmpIds();
            } else {
                List<Map<String, Object>> employeeInfoList =
                        talentManageApplicationService.getEmployeeByFilter(propertyValueMap);
                if (!CollectionUtils.isEmpty(employeeInfoList)) {
                    // The service returns one map per matching employee, and only its "employee"
                    // value is kept; duplicates collapse in the set.
                    employeeIds = employeeInfoList.stream()
                            .map(infoMap -> (Long) infoMap.get("employee"))
                            .collect(Collectors.toSet());
                }
            }
        } else if (StringUtils.equals("2", selectScope)) {
            DynamicObjectCollection employeeCollection =
                    this.getModel().getDataEntity().getDynamicObjectCollection(ADD_EMPLOYEEF7);
            // Picking no employee falls back to the full list from getAllEmpIds, the same as
            // setting no filter.
            if (CollectionUtils.isEmpty(employeeCollection)) {
                employeeIds = getAllEmpIds();
            } else {
                employeeIds = employeeCollection.stream()
                        .map(value -> (Long) HRDyObjectPropUtil.getId(value.getDynamicObject("fbasedataid")))
                        .collect(Collectors.toSet());
            }
        }
        // 检测并分类员工ID列表
        checkAndClassifyEmpIds(employeeIds, errorEmpMap, expireIds);
        // 设置实体批量新建
        setEntryBatchNew(employeeIds, errorEmpMap, expireIds);
    }

    private void checkAndClassifyEmpIds(Set<Long> employeeIds, Map<String, Set<Long>> errorEmpMap, Set<Long> expireIds) {
        // 检测员工的离职状态
        Set<Long> dimissionIds = checkDimissionIds(employeeIds);
        // The keys "3" and "4" match the reason values setEntryBatchNew writes for the two groups.
        errorEmpMap.put("3", dimissionIds);
        // 检测员工是否存在档案
        Set<Long> existFileIds = checkExistFileIds(employeeIds, expireIds);
        errorEmpMap.put("4", existFileIds);
    }

    /**
     * @description 设置实体批量新建
     */
    private void setEntryBatchNew(Set<Long> employeeIds, Map<String, Set<Long>> errorEmpMap, Set<Long> expireIds) {
        // Example: 10 ids, 2 with a non-1010 period, 3 with a datastatus "1" file and 1 with a "2"
        // file give 5 rows to run (one marked "2", four marked "3"), 5 rows to skip, and captions
        // (5) and (5).
        int toDo = 0;
        int notToDo = 0;
        if (!CollectionUtils.isEmpty(employeeIds)) {
            // 设置待执行人员名单实体
            toDo = employeeIds.size();
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // The old rows are deleted, then all rows are created in one batch between beginInit
            // and endInit, and updateView then redraws the grid.
            model.deleteEntryData("entryentity");
            model.beginInit();
            TableValueSetter setter = new TableValueSetter();
            setter.addField("employee");
            setter.addField("managestatus");
            employeeIds.forEach(empId -> {
                if (expireIds.contains(empId)) {
                    setter.addRow(new Object[]{empId, "2"});
                } else {
                    setter.addRow(new Object[]{empId, "3"});
                }
            });
            model.batchCreateNewEntryRow("entryentity", setter);
            model.endInit();
            this.getView().updateView("entryentity");
        }
        // checkAndClassifyEmpIds always stores both keys, so this branch runs on every filter
        // click, even when both sets are empty.
        if (!CollectionUtils.isEmpty(errorEmpMap)) {
            // 设置不执行名单实体
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryData("noexecuteentry");
            model.beginInit();
            TableValueSetter setter = new TableValueSetter();
            setter.addField("employee1");
            setter.addField("managestatus1");
            setter.addField("reason");
            // Rows for a non-1010 period get managestatus1 "2" and reason "3"; rows for an
            // existing "1" file get managestatus1 "1" and reason "4".
            errorEmpMap.get("3").forEach(empId -> setter.addRow(new Object[]{empId, "2", "3"}));
            errorEmpMap.get("4").forEach(empId -> setter.addRow(new Object[]{empId, "1", "4"}));
            // The count is read before the batch insert and covers both groups together.
            notToDo = setter.getCount();
            model.batchCreateNewEntryRow("noexecuteentry", setter);
            model.endInit();
            this.getView().updateView("noexecuteentry");
        }
        modifyTabName(toDo, notToDo);
    }

    /**
     * @description 检测员工的离职状态
     * @return 离职员工ID集合
     */
    private Set<Long> checkDimissionIds(Set<Long> employeeIds) {
        // The status lookup gets a copy of the ids as a list, so removing ids from employeeIds
        // during the loop does not touch the map being iterated.
        Map<Long, DynamicObject> empStatusMap = hrApplicationService.getEmployeeStatus(Lists.newArrayList(employeeIds));
        Set<Long> dimissionIds = Sets.newHashSet();
        empStatusMap.forEach((empId, value) -> {
            // Employees with no status row or no period are not classified and stay in employeeIds
            // as rows to run.
            if (value == null || value.get("labrelstatusprd") == null) {
                return;
            }
            // 劳动关系状态期间：1010在职
            long labRelPeriod = value.getLong("labrelstatusprd.id");
            // Any period id other than 1010, the value getAllEmpIds uses as its filter, moves the
            // employee from the run set into the returned set.
            if (labRelPeriod != 1010L) {
                employeeIds.remove(empId);
                dimissionIds.add(empId);
            }
        });
        return dimissionIds;
    }

    /**
     * @description 判断员工是否存在档案
     * @return 存在档案的员工ID集合
     */
    private Set<Long> checkExistFileIds(Set<Long> employeeIds, Set<Long> expireIds) {
        // Only current-version files are read; for each file the datastatus decides the employee's
        // group.
        Set<Long> existFileIds = Sets.newHashSet();
        DynamicObject[] talentFiles = getTalentFileByFilter(employeeIds);
        for (DynamicObject talentFile : talentFiles) {
            long empId = talentFile.getLong("employee");
            // A datastatus "1" file removes the employee from the run set, a "2" file only marks
            // it in expireIds, and any other value changes nothing.
            if (StringUtils.equals(talentFile.getString("datastatus"), "1")) {
                employeeIds.remove(empId);
                existFileIds.add(empId);
            } else if (StringUtils.equals(talentFile.getString("datastatus"), "2")) {
                expireIds.add(empId);
            }
        }
        return existFileIds;
    }

    private void batchExpireSetEntry(String selectScope) {
        // One StopWatch times the three stages of the expire flow; each task is stopped before the
        // next starts, because Spring's StopWatch refuses to start while a task is running.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("batchExpireSetEntry one");
        Set<Long> employeeIds = new HashSet<>(16);
        // Gathers the ids the same way as batchNewSetEntry, except that a filter matching nothing
        // here gives an explicitly empty set.
        if (StringUtils.equals("1", selectScope)) {
            LinkedHashMap<IDataEntityProperty, Object> propertyValueMap = getPropertyValueMap();
            if (CollectionUtils.isEmpty(propertyValueMap)) {
                employeeIds = getAllEmpIds();
            } else {
                List<Map<String, Object>> employeeInfoList =
                        talentManageApplicationService.getEmployeeByFilter(propertyValueMap);
                if (CollectionUtils.isEmpty(employeeInfoList)) {
                    employeeIds = Sets.newHashSet();
                } else {
                    employeeIds = employeeInfoList.stream()
                            .map(infoMap -> (Long) infoMap.get("employee"))
                            .collect(Collectors.toSet());
                }
            }
        } else if (StringUtils.equals("2", selectScope)) {
            DynamicObjectCollection employeeCollection =
                    this.getModel().getDataEntity().getDynamicObjectCollection(ADD_EMPLOYEEF7);
            if (CollectionUtils.isEmpty(employeeCollection)) {
                employeeIds = getAllEmpIds();
            } else {
                employeeIds = employeeCollection.stream()
                        .map(value -> (Long) HRDyObjectPropUtil.getId(value.getDynamicObject("fbasedataid")))
                        .collect(Collectors.toSet());
            }
        }
        // The first task is stopped here, before setEntryWithEmployee starts the second one on the
        // same StopWatch.
        stopWatch.stop();
        LOG.info(stopWatch.getLastTaskName() + " 执行了 >>>> " + stopWatch.getLastTaskTimeMillis() + " 毫秒");
        // 设置实体人员信息
        setEntryWithEmployee(employeeIds, stopWatch);
    }

    /**
     * @description 获取所有在职的人员ID
     * @return 员工ID集合
     */
    private Set<Long> getAllEmpIds() {
        // Returns the ids of current-version employees whose labor relation period is 1010; it is
        // the fallback whenever no filter or no employee was chosen.
        DynamicObjectCollection employeeCollection = hrApplicationService.employeeQueryByFilter("id",
                new QFilter[]{
                        new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("laborrelstatus.labrelstatusprd", "=", 1010)});
        return employeeCollection.stream()
                .map(value -> value.getLong("id"))
                .collect(Collectors.toSet());
    }

    /**
     * @description 根据员工ID集合查询档案
     * @return 档案集合
     */
    private DynamicObject[] getTalentFileByFilter(Set<Long> employeeIds) {
        // Returns the current-version talent files of the given employees with only employee,
        // datastatus and laborrelstatus loaded.
        return talentFileApplicationService.onlyQueryFieldsByFilter("employee,datastatus,laborrelstatus",
                new QFilter[]{
                        new QFilter("employee", "in", employeeIds),
                        new QFilter("iscurrentversion", "=", "1")});
    }

    private void clearEntry() {
        // Both entries are emptied and both captions reset to (0), so an empty result leaves the
        // confirm tab blank and showing zero counts.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("entryentity");
        model.deleteEntryData("noexecuteentry");
        modifyTabName(0, 0);
    }

    private void setEntryWithEmployee(Set<Long> employeeIds, StopWatch stopWatch) {
        // With no ids the method returns before starting a StopWatch task; the entries and
        // captions keep the empty state set by clearEntry.
        if (CollectionUtils.isEmpty(employeeIds)) {
            return;
        }
        stopWatch.start("batchExpireSetEntry two");
        // 1.找到 存在档案的
        DynamicObject[] talentFileDOs = getTalentFileByFilter(employeeIds);
        // 存在档案的
        Set<Long> existFileIds =
                Arrays.stream(talentFileDOs).map(o -> o.getLong("employee")).collect(Collectors.toSet());
        // 正式的档案Id
        Set<Long> validIds = Arrays.stream(talentFileDOs)
                .filter(o -> o.getString("datastatus").equals("1"))
                .map(o -> o.getLong("employee"))
                .collect(Collectors.toSet());
        // 档案已失效的员工
        Set<Long> expireIds = new HashSet<>(existFileIds);
        expireIds.removeAll(validIds);
        // 不存在档案的
        Set<Long> noFileIds = new HashSet<>(employeeIds);
        noFileIds.removeAll(existFileIds);
        // 正在执行数据
        Set<Long> inUnderWaySet = talentManageApplicationService.getInUnderWayData(validIds);
        validIds.removeAll(inUnderWaySet);
        stopWatch.stop();
        LOG.info(stopWatch.getLastTaskName() + " 执行了 >>>> " + stopWatch.getLastTaskTimeMillis() + " 毫秒");
        // Example: 8 ids, 6 with files of which 4 are "1", and 2 of those in progress give 2 rows
        // to run and 8 - 2 = 6 rows to skip (2 expired, 2 without a file, 2 in progress).
        modifyTabName(validIds.size(), employeeIds.size() - validIds.size());
        stopWatch.start("batchExpireSetEntry three");
        // 不满足条件：档案已失效、档案不存在、正在处理中
        setValidEntry(validIds);
        setExpireEntry(expireIds, noFileIds, inUnderWaySet);
        stopWatch.stop();
        LOG.info(stopWatch.getLastTaskName() + " 执行了 >>>> " + stopWatch.getLastTaskTimeMillis() + " 毫秒");
        LOG.info(stopWatch.getTaskCount() + " 个任务batchExpireSetEntry总共执行了 >>> " + stopWatch.getTotalTimeMillis());
    }

    private void setExpireEntry(Set<Long> expireIds, Set<Long> noFileIds, Set<Long> inUnderWayIds) {
        // Writes the skip rows in three groups, in order: expired files (managestatus1 "2", reason
        // "1"), no file (managestatus1 "3", reason "1") and in progress (managestatus1 "1", reason
        // "2").
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("noexecuteentry");
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        setter.addField("employee1");
        setter.addField("managestatus1");
        setter.addField("reason");
        expireIds.forEach(empId -> setter.addRow(new Object[]{empId, "2", "1"}));
        noFileIds.forEach(empId -> setter.addRow(new Object[]{empId, "3", "1"}));
        inUnderWayIds.forEach(empId -> setter.addRow(new Object[]{empId, "1", "2"}));
        model.batchCreateNewEntryRow("noexecuteentry", setter);
        model.endInit();
        this.getView().updateView("noexecuteentry");
    }

    private void shownoFormEntry(List<Map<String, Object>> expireFileList) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCustomParam("validIds", SerializationUtils.serializeToBase64(expireFileList));
        formShowParameter.setCustomParam("type", "2");
        formShowParameter.setFormId("tlmg_testentry2");
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey("flexpanelap6");
        openStyle.setShowType(ShowType.InContainer);
        this.getView().showForm(formShowParameter);
    }

    private void setValidEntry(Set<Long> validIds) {
        // Replaces the rows to run with one row per valid id, each with managestatus "1".
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData("entryentity");
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        setter.addField("employee");
        setter.addField("managestatus");
        validIds.forEach(empId -> setter.addRow(new Object[]{empId, "1"}));
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    private void modifyTabName(int validSize, int expireSize) {
        // The first count goes into the to-run tab caption (tabpageap2) and the second into the
        // skip tab caption (tabpageap3).
        String caption =
                ResManager.loadKDString("待执行人员名单（{0}）",
                        "BatchOpGuideCommonPlugin_3", "tdc-tlmg-formplugin", new Object[]{validSize});
        String caption1 =
                ResManager.loadKDString("不满足条件人员名单（{0}）",
                        "BatchOpGuideCommonPlugin_5", "tdc-tlmg-formplugin", new Object[]{expireSize});
        modifyName("tabpageap2", caption);
        modifyName("tabpageap3", caption1);
    }

    /**
     * 根据筛选方式控制控件是否可见
     */
    private void setFilterFlexVisible() {
        // "1" shows the scope panel and "2" shows the person panel, each hiding the other; any
        // other value leaves both panels as they are.
        String selectScope = (String) this.getModel().getValue(SELECT_FILTER_TYPE);
        if (StringUtils.equals("1", selectScope)) {
            this.getView().setVisible(true, new String[]{FLEX_BY_SCOPE});
            this.getView().setVisible(false, new String[]{FLEX_BY_PERSON});
        } else if (StringUtils.equals("2", selectScope)) {
            this.getView().setVisible(true, new String[]{FLEX_BY_PERSON});
            this.getView().setVisible(false, new String[]{FLEX_BY_SCOPE});
        }
    }

    // 设置按钮的可见
    private void setBtnVisible(String tabKey) {
        String type = getOpName(); // 0 创建
        // On the filter tab only cancel and filter show; on the confirm tab cancel and previous
        // show, plus expire when type is "1" or create for any other type; other tab keys change
        // nothing.
        switch (tabKey) {
            case PERSON_FILTER_AP:
                this.getView().setVisible(true, new String[]{BTN_CANCEL, BTN_FILTER});
                this.getView().setVisible(false, new String[]{BTN_PRE, BTN_CLOSE, BTN_CREATE, BTN_EXPIRE});
                break;
            case CONFIRM_LIST_AP:
                this.getView().setVisible(true, new String[]{BTN_CANCEL, BTN_PRE});
                this.getView().setVisible(false, new String[]{BTN_FILTER, BTN_CLOSE});
                if (type.equals("1")) {
                    this.getView().setVisible(false, new String[]{BTN_CREATE});
                    this.getView().setVisible(true, new String[]{BTN_EXPIRE});
                } else {
                    this.getView().setVisible(false, new String[]{BTN_EXPIRE});
                    this.getView().setVisible(true, new String[]{BTN_CREATE});
                }
                break;
            default:
                break;
        }
    }

    private String getOpName() {
        // Reads the "type" opening param; the rest of the plugin compares it with "0" for the
        // batch-new path and "1" for the batch-expire path.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String type = (String) formShowParameter.getCustomParam("type");
        return type;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Both the level and the grade pair follow the same rule: no scheme set means the F7 is
        // cancelled; otherwise the list is limited to that scheme and to the other bound.
        String name = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        List<QFilter> filters = new ArrayList<>();
        String orderBy = "";
        // 高低级职级统一过滤
        if (name.equals("lowjoblevel") || name.equals("highjoblevel")) {
            // 获取职级体系
            Object joblevelscmId = this.getModel().getDataEntity().get("joblevelscm.id");
            // Without a level scheme there is nothing to filter by, so the selector is cancelled
            // and does not open.
            if (HRObjectUtils.isEmpty(joblevelscmId)) {
                // 如果职级体系为空 则不允许点击
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            QFilter joblevelQFilter = new QFilter("joblevelscm", "=", joblevelscmId);
            filters.add(joblevelQFilter);
            DynamicObject lowDy = (DynamicObject) this.getModel().getValue("lowjoblevel");
            DynamicObject highDy = (DynamicObject) this.getModel().getValue("highjoblevel");
            // Picking the low bound while a high bound is set keeps seq <= the high one's seq (for
            // example high seq 5 allows seq 5 and below); picking the high bound works the other
            // way.
            if (null != highDy && "lowjoblevel".equals(name)) {
                QFilter seqfilter = new QFilter("joblevelseq", "<=", highDy.get("joblevelseq"));
                filters.add(seqfilter);
            } else if (null != lowDy && "highjoblevel".equals(name)) {
                QFilter seqfilter = new QFilter("joblevelseq", ">=", lowDy.get("joblevelseq"));
                filters.add(seqfilter);
            }
            // Sorted by sequence descending, so the list starts with the highest sequence.
            orderBy = "joblevelseq desc";
        }
        if (name.equals("lowjobgrade") || name.equals("highjobgrade")) {
            // 职等重复相似逻辑
            Object jobgradescmId = this.getModel().getDataEntity().get("jobgradescm.id");
            // The grade pair follows the same rule as the level pair, using jobgradescm and
            // jobgradeseq.
            if (HRObjectUtils.isEmpty(jobgradescmId)) {
                // 如果职等体系为空 则不允许点击
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            QFilter jobgradeQFilter = new QFilter("jobgradescm", "=", jobgradescmId);
            filters.add(jobgradeQFilter);
            DynamicObject lowDy = (DynamicObject) this.getModel().getValue("lowjobgrade");
            DynamicObject highDy = (DynamicObject) this.getModel().getValue("highjobgrade");
            if (null != highDy && "lowjobgrade".equals(name)) {
                QFilter seqfilter = new QFilter("jobgradeseq", "<=", highDy.get("jobgradeseq"));
                filters.add(seqfilter);
            } else if (null != lowDy && "highjobgrade".equals(name)) {
                QFilter seqfilter = new QFilter("jobgradeseq", ">=", lowDy.get("jobgradeseq"));
                filters.add(seqfilter);
            }
            orderBy = "jobgradeseq desc";
        }
        // The filters and sort order built above are applied to the list being opened; for the
        // four bound fields one branch has always filled them or returned early.
        showParameter.getListFilterParameter().setQFilters(filters);
        showParameter.getListFilterParameter().setOrderBy(orderBy);

    }

    /**
     * 获取人员筛选条件值对象
     */
    private LinkedHashMap<IDataEntityProperty, Object> getPropertyValueMap() {
        // Walks FILTER_FIELDS in order and keeps each field that has a value, skipping empty
        // multi-select collections and blank combo strings; the map keeps that order, and an empty
        // map means no filter was set.
        LinkedHashMap<IDataEntityProperty, Object> propertyValueMap = Maps.newLinkedHashMap();
        for (String field : FILTER_FIELDS) {
            Object value = this.getModel().getValue(field);
            if (value != null) {
                IDataEntityProperty property = this.getModel().getProperty(field);
                if (property instanceof MulBasedataProp) {
                    // 多选基础资料类型，判断集合是否为空
                    DynamicObjectCollection collection = (DynamicObjectCollection) value;
                    if (CollectionUtils.isEmpty(collection)) {
                        continue;
                    }
                } else if (property instanceof ComboProp && StringUtils.isBlank((String) value)) {
                    // 下拉框类型，空字符跳过
                    continue;
                }
                propertyValueMap.put(property, value);
            }
        }
        return propertyValueMap;
    }

    private void showEmpPosOrgForm(long employeeId) {
        // 过滤条件
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        employeeFilter.and("iscurrentversion", "=", "1")
                .and("datastatus", "=", "1")
                .and("businessstatus", "=", "1");
        DynamicObject[] empPosOrgRels = hrApplicationService
                .empPosOrgRelQueryByFilter("company,adminorg,startdate,isprimary,apositiontype,position,job,stdposition",
                        new QFilter[]{
                                employeeFilter},
                        "createtime desc");
        // No position record still opens the display form, with a null result.
        if (null == empPosOrgRels || empPosOrgRels.length == 0) {
            // 如果获取到的任职记录为空，则不显示
            showEntry(null);
            return;
        }
        // 获取行政组织ID
        List<Long> adminOrgIdList = Arrays.stream(empPosOrgRels).map(empPosOrgRel -> empPosOrgRel.getLong("adminorg_id")).collect(Collectors.toList());
        // 查询行政组织对应的HR业务单元，并按行政组织ID分组
        List<Map<String, Long>> hrBuList = EXTERNAL_APPLICATION_SERVICE.getHrBuByBusinessType(adminOrgIdList);
        Map<Long, List<Map<String, Long>>> adminOrgIdMap = Maps.newHashMap();
        if (!CollectionUtils.isEmpty(hrBuList)) {
            adminOrgIdMap = hrBuList.stream().collect(Collectors.groupingBy(hrBu -> hrBu.get("adminOrgId")));
        }
        Map<Long, List<Map<String, Long>>> finalAdminOrgIdMap = adminOrgIdMap;
        List<Map<String, Object>> listEmpPosMap = Lists.newArrayList();
        Arrays.stream(empPosOrgRels).forEach(empPosOrgRel -> {
            // 遍历任职
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(8);
            long adminOrgId = empPosOrgRel.getLong("adminorg_id");
            List<Map<String, Long>> adminOrgMapList = finalAdminOrgIdMap.get(adminOrgId);
            // A position whose org has no HR business unit gets 0 as its unit id; when several
            // match, the first one is used.
            Long hrBuId = 0L;
            if (!CollectionUtils.isEmpty(adminOrgMapList)) {
                hrBuId = adminOrgMapList.get(0).get("hrBuId");
            }
            map.put("id", empPosOrgRel.getLong("id"));
            map.put("adminOrg", adminOrgId);
            map.put("hrBuId", hrBuId);
            Date startDate = empPosOrgRel.getDate("startdate");
            map.put("startDate", startDate);
            boolean isPrimary = empPosOrgRel.getBoolean("isprimary");
            map.put("isPrimary", isPrimary);
            map.put("company", empPosOrgRel.getLong("company_id"));
            // The display name comes from position, job or standard position, following
            // apositiontype; any other type leaves it empty.
            String positionType = empPosOrgRel.getString("apositiontype");
            String positionName = "";
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                positionName = empPosOrgRel.getString("position.name");
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                positionName = empPosOrgRel.getString("job.name");
            } else if (PositionTypeEnum.STANDARD_POSITION.getNumber().equals(positionType)) {
                positionName = empPosOrgRel.getString("stdposition.name");
            }
            map.put("positionName", positionName);
            listEmpPosMap.add(map);
        });
        if (CollectionUtils.isEmpty(listEmpPosMap)) {
            showEntry(null);
            return;
        }
        // 按HR业务单元ID分组
        Map<Object, List<Map<String, Object>>> hrBuIdGroupMap = listEmpPosMap.stream().collect(Collectors.groupingBy(map -> map.get("hrBuId")));
        // 任职记录列表
        List<Map<String, Object>> showEmpPosList = Lists.newArrayList();
        // 存储主任职信息
        List<Map<String, Object>> primaryEmpPosList = Lists.newArrayList();
        // The list is copied to a separate variable for use in the lambda, because showEmpPosList
        // is reassigned further down.
        List<Map<String, Object>> finalShowEmpPosList = showEmpPosList;
        hrBuIdGroupMap.forEach((hrBuId, list) -> {
            // 遍历HR业务单元分组的任职记录
            // 筛选主任职
            List<Map<String, Object>> primaryList = list.stream().filter(map -> (Boolean) map.get("isPrimary")).collect(Collectors.toList());
            // 按开始日期倒序排序
            List<Map<String, Object>> listMap = list.stream().sorted(Comparator.comparing(p -> (Date) p.get("startDate"), Comparator.nullsLast(Comparator.<Date>reverseOrder()))).collect(Collectors.toList());
            finalShowEmpPosList.addAll(listMap);
            primaryEmpPosList.addAll(primaryList);
        });
        // When there is more than one record and at least one is primary, the first primary record
        // goes to the top and the rest are re-sorted by start date across all groups; for example
        // primary A (2020), B (2022) and C (2021) show as A, B, C.
        if (showEmpPosList.size() > 1 && !primaryEmpPosList.isEmpty()) {
            // 移出主任职数据 然后在第一位放入
            showEmpPosList.remove(primaryEmpPosList.get(0));
            showEmpPosList = showEmpPosList.stream().sorted(Comparator.comparing(p -> (Date) p.get("startDate"), Comparator.nullsLast(Comparator.<Date>reverseOrder()))).collect(Collectors.toList());
            showEmpPosList.add(0, primaryEmpPosList.get(0));
        }
        // The list is sent to the display form as a JSON string in the "result" param.
        String result = SerializationUtils.toJsonString(showEmpPosList);
        showEntry(result);
    }

    /**
     * 显示任职信息列表
     *
     * @param result 任职信息JSON
     */
    private void showEntry(String result) {
        // Opens tlmg_showpositioninfo modally with the JSON string, or with null when there are no
        // records to show.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tlmg_showpositioninfo");
        formShowParameter.setCustomParam("result", result);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formShowParameter);
    }

}
