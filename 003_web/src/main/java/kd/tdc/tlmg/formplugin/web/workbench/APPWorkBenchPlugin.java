/*
 * Drives a talent-file workbench grid. After binding, a client callback checks the user's view
 * permission on tlmg_talentfile. If it is granted, the callback loads the admin orgs the user may
 * manage and caches them in the page cache. It then builds employee, person and managing-position
 * id sets and hands each set to WorkBenchBlockingCachePool under the current user id. The page
 * cache entries isViewPermItem, hasAllOrgPerm, orgIds and perOrgIds are the state shared across
 * handlers. Clicks, F7 selection, property changes, refreshes and closed dialogs first call
 * checkPermissionChanged, which compares fresh permissions with those cached values and on any
 * difference asks the user to reopen the page.
 */
package kd.tdc.tlmg.formplugin.web.workbench;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;

/**
 * Serves as its own F7 listener for affiliateadminorg and overrides the grid container's click,
 * refresh and close handlers so that each first re-checks permissions.
 */
public class APPWorkBenchPlugin extends GridContainerPlugin implements ItemClickListener, BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(APPWorkBenchPlugin.class);
    /**
     * Returns talent-file rows as a map keyed by employee id; buildEmpIds treats the keys as
     * employee ids.
     */
    private static final TalentFileApplicationService talentFileApplicationService =
        ServiceFactory.getService(TalentFileApplicationService.class);
    private static final HRApplicationService HR_SERVICE = ServiceFactory.getService(HRApplicationService.class);
    /**
     * Queued in beforeBindData; clientCallBack answers it with the first permission check and data
     * load.
     */
    private static final String ADD_CLIENT_CALL_BACK = "addClientCallBack";
    /**
     * Queued by freshGridContainer; clientCallBack answers it by rebuilding the id sets for the
     * orgs selected in affiliateadminorg.
     */
    private static final String ADD_CLIENT_CALL_BACK_REFRESH = "add_client_call_back_refresh";
    /**
     * Item keys whose click sets the page cache flag after_client_call_back to "1". Only
     * adjustlayout is listed.
     */
    private static final List<String> ItemClickList =
            Collections.singletonList("adjustlayout");

    @Override
    public void registerListener(final EventObject evt) {
        super.registerListener(evt);
        final BasedataEdit basedataEdit = getView().getControl("affiliateadminorg");
        // Lets beforeF7Select restrict the org picker to the org set cached at load.
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void showAllCardForm(Map<String, String> allCardConfigMap, boolean ifDesignMode) {
        super.showAllCardForm(allCardConfigMap, ifDesignMode);
    }

    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        // Defers the permission check and the org and employee queries to clientCallBack, which
        // runs when the client answers this callback.
        getView().addClientCallBack(ADD_CLIENT_CALL_BACK);
        // Batch sizes are pushed to the pool on every bind, before clientCallBack builds any id
        // set.
        setSystemParam();
    }

    /*
     * 权限控制
     *     1-1 用户是否有当前项权限
     *     1-2 用户是否有管理范围
     */
    public void clientCallBack(final ClientCallBackEvent e) {
        String name = e.getName();
        if (ADD_CLIENT_CALL_BACK.equals(name)) {
            // 用户是否有当前项权限
            boolean isViewPermItem = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "250E313JJAPH",
                    "tlmg_talentfile", "47150e89000000ac");


            LOG.info("IS_VIEW_PERM_ITEM:{}", Boolean.toString(isViewPermItem));
            IPageCache pageCache = getPageCache();
            // Stored as the string "true" or "false" so checkPermissionChanged can compare it with
            // a fresh check. Without permission the floating menu panel is hidden and no org or
            // employee data is loaded.
            pageCache.put("isViewPermItem", Boolean.toString(isViewPermItem));
            if (isViewPermItem) {
                this.preData();
            } else {
                this.getView().setVisible(false,
                        new String[]{"floatmenupanelap"});
            }


        }
        if (ADD_CLIENT_CALL_BACK_REFRESH.equals(name)) {
            MulBasedataDynamicObjectCollection adminOrgDys = (MulBasedataDynamicObjectCollection) getModel().getValue("affiliateadminorg");
            // Each selected row of the multi-select field carries its org id in fbasedataid_id.
            Set<Long> orgIds = adminOrgDys.stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toSet());
            IPageCache pageCache = getView().getPageCache();
            if (CollectionUtils.isEmpty(orgIds)) {
                // With no org selected, the full authorized set cached at load as perOrgIds is
                // used instead, so clearing the filter restores the whole scope.
                orgIds = SerializationUtils.fromJsonString(pageCache.get("perOrgIds"), Set.class);

            }
            // Only orgIds follows the current selection; perOrgIds stays as the baseline used by
            // the F7 picker and checkPermissionChanged.
            pageCache.put("orgIds", SerializationUtils.toJsonString(orgIds));
            // A mutable list is needed because buildEmpIds appends the current-version filter to
            // it.
            this.buildEmpIds(Lists.newArrayList(new QFilter("affiliateadminorg", "in",orgIds)));
        }
        if ("showAllCardForm".equals(name)) {
            // Re-renders all cards in design mode.
            showAllCardForm(getAllCardConfigMap(), true);
        }

    }

    private void setSystemParam() {
        // Both parameters are read from the tlmg app and cast to Integer; a missing value stays
        // null and is passed to the pool as is.
        Integer personInfoBatchCount = (Integer) ExternalService.getSystemParam("tlmg", "personinfobatchcount");
        Integer empIdBatchCount = (Integer) ExternalService.getSystemParam("tlmg", "empidbatchcount");
        LOG.info("getSystemParam,personInfoBatchCount:{},empIdBatchCount:{}", personInfoBatchCount, empIdBatchCount);
        WorkBenchBlockingCachePool.setEmpIdBatchCount(empIdBatchCount);
        WorkBenchBlockingCachePool.setPersonInfoBatchCount(personInfoBatchCount);
    }

    private void preData() {
        // 获取人员可管理的所有组织
        long startTime = System.currentTimeMillis();
        // Logs the authorization lookup and the org and employee build separately, with their
        // elapsed milliseconds.
        AuthorizedOrgResult authorizedOrgResult = HR_SERVICE.getAuthorizedAdminOrgSet();
        LOG.warn("getAuthorizedAdminOrgSet###cost_time:{}", (System.currentTimeMillis() - startTime));
        long buildOrgIdStartTime = System.currentTimeMillis();
        this.buildOrgIds(authorizedOrgResult);
        LOG.warn("buildOrgIds###cost_time:{}",System.currentTimeMillis()-buildOrgIdStartTime);
    }

    private void buildOrgIds(AuthorizedOrgResult authorizedOrgResult) {
        //判断是否用户有所有的管理范围
        boolean hasAllOrgPerm = authorizedOrgResult.isHasAllOrgPerm();
        List<QFilter> qFilters = Lists.newArrayList();
        Set<Long> orgIds;
        long startTime = System.currentTimeMillis();
        // Without full org permission, the authorized orgs are narrowed to current-version ones
        // and become both the affiliateadminorg filter and the cached set. With full permission,
        // every org id is cached but no org filter is added, so buildEmpIds is limited only by the
        // current-version filter.
        if (!hasAllOrgPerm) {
            // 根据用户所拥有的权限组织集合，获取组织
            List<Long> hasPermOrg = authorizedOrgResult.getHasPermOrgs();
            hasPermOrg = HR_SERVICE.queryIsCurrVersionData(hasPermOrg);
            qFilters.add(new QFilter("affiliateadminorg", "in", hasPermOrg));
            orgIds = Sets.newHashSet(hasPermOrg);
            LOG.warn("queryIsCurrVersionData###cost_time:{},orgIds:{}",System.currentTimeMillis()-startTime,orgIds.size());
        } else {
            // 获取所有的组织数据
            orgIds = HR_SERVICE.getAllOrgIds();
            LOG.warn("getAllOrgIds###cost_time:{},orgIds:{}",System.currentTimeMillis()-startTime,orgIds.size());
        }
        // orgIds and perOrgIds start equal. A later refresh overwrites only orgIds.
        Map<String, String> cacheMap = Maps.newHashMap();
        cacheMap.put("hasAllOrgPerm", Boolean.toString(hasAllOrgPerm));
        cacheMap.put("orgIds", SerializationUtils.toJsonString(orgIds));
        cacheMap.put("perOrgIds", SerializationUtils.toJsonString(orgIds));
        IPageCache pageCache = getPageCache();
        pageCache.put(cacheMap);
        //获取某些人的所有人员信息
        long startBuildEmpIds = System.currentTimeMillis();
        this.buildEmpIds(qFilters);
        LOG.warn("buildEmpIds cost_time:{}",(System.currentTimeMillis()-startBuildEmpIds));
    }

    /**
     * Builds layered id sets from talent-file rows. The layers are all rows, rows with datastatus
     * "1", and rows whose position is a managing position. Example: rows 1 (status 1, pos 10), 2
     * (status 0, pos 10) and 3 (status 1, pos 20), with only 10 managing. This gives allEmpIds
     * {1,2,3}, finalEmpIds {1,3}, finalPosIds {10,20}, manageAllEmpIdSet {1,2} and manageEmpIdSet
     * {1}.
     */
    private void buildEmpIds( List<QFilter> qFilters) {
        QFilter isCurrVersionQ = new QFilter("iscurrentversion", "=","1");
        // Added to the caller's list itself, so that list also gains the current-version
        // condition.
        Collections.addAll(qFilters,isCurrVersionQ);

        Map<Long, Map<String, Object >> allTalentFileInfoMap = talentFileApplicationService.listAllInfoFromTalentFile(qFilters);
        long startTime=System.currentTimeMillis();
        Set<Long>finalEmpIds = new HashSet<>(16);
        Set<Long>finalPerIds = new HashSet<>(16);
        Set<Long>finalPosIds = new HashSet<>(16);
        // A key-set view, so it holds every returned employee whatever its datastatus.
        Set<Long> allEmpIds = allTalentFileInfoMap.keySet();
        allTalentFileInfoMap.forEach((key,value)->{
            if("1".equals(value.get("datastatus"))){
                finalEmpIds.add(key);
                // person and position must be present and numeric, since each is parsed with
                // Long.parseLong from its string form.
                finalPerIds.add(Long.parseLong(value.get("person").toString()));
                finalPosIds.add(Long.parseLong(value.get("position").toString()));
            }
        });
        long startTimeQueryManagePos = System.currentTimeMillis();
        // Managing positions are looked up only among positions of rows with datastatus "1".
        DynamicObjectCollection posDys=HR_SERVICE.queryManagePositionByIds(finalPosIds);
        LOG.warn("queryManagePositionByIds###cost_time:{},set.size:{}",System.currentTimeMillis() - startTimeQueryManagePos,posDys.size());
        Set<Long> managePosIds=posDys.stream().map(value->value.getLong("id")).collect(Collectors.toSet());
        Set<Long>manageAllEmpIdSet = new HashSet<>(16);
        Set<Long>manageEmpIdSet = new HashSet<>(16);
        Set<Long>managePerIdSet = new HashSet<>(16);
        // A second pass over all rows. An employee with another datastatus whose position is
        // managing still lands in manageAllEmpIdSet, but not in manageEmpIdSet.
        allTalentFileInfoMap.forEach((key,value)->{
            if(managePosIds.contains(Long.parseLong(value.get("position").toString()))){
                manageAllEmpIdSet.add(key);
                if("1".equals(value.get("datastatus"))){
                    manageEmpIdSet.add(key);
                    managePerIdSet.add(Long.parseLong(value.get("person").toString()));
                }
            }
        });
        long costTime = System.currentTimeMillis()-startTime;
        LOG.warn("getEmpId costtime :{},allEmpIds.size:{}, finalEmpIds.size:{}, finalPerIds.size:{}, finalPosIds.size:{}," +
                        "finalPosIds.size:{},  manageAllEmpIdSet.size:{}, manageEmpIdSet.size:{}, managePerIdSet.size:{},",
                costTime,allEmpIds.size(),finalEmpIds.size(),finalPerIds.size(),finalPosIds.size(),managePosIds.size(),
                manageAllEmpIdSet.size(),manageEmpIdSet.size(),managePerIdSet.size());
        // Each set is stored under the current user id, replacing the one from the previous build.
        WorkBenchBlockingCachePool.setAllEmpIds(RequestContext.get().getCurrUserId(), allEmpIds);
        WorkBenchBlockingCachePool.setEmpIds(RequestContext.get().getCurrUserId(), finalEmpIds);
        WorkBenchBlockingCachePool.setPerIds(RequestContext.get().getCurrUserId(), finalPerIds);
        WorkBenchBlockingCachePool.setAllManageEmpIds(RequestContext.get().getCurrUserId(), manageAllEmpIdSet);
        WorkBenchBlockingCachePool.setManageEmpIds(RequestContext.get().getCurrUserId(), manageEmpIdSet);
        WorkBenchBlockingCachePool.setManagePerIds(RequestContext.get().getCurrUserId(), managePerIdSet);
    }

    @Override
    public void itemClick(final ItemClickEvent evt) {
        // Runs before any action; if permissions changed, the confirm is shown and the click is
        // dropped.
        if (this.checkPermissionChanged()) {
            this.showPermissionChangedView();
            return;
        }
        Map<String, Object> paramMap = evt.getParamsMap();
        String key = evt.getItemKey();
        if ("addCard".equals(key)) {
            if (null != paramMap.get("layout")) {
                // Remembers the layout sent with the click before opening the card dialog.
                getPageCache().put("layout", paramMap.get("layout").toString());
            }
            showNewCardTypeForm(null);
        } else if ("editEnd".equals(key)) {
            editEnd(SchemeType.UserScheme, (String)paramMap.get("layout"), null);
        } else if ("refresh".equals(key)) {
            // Goes through freshGridContainer so the refresh callback also rebuilds the id sets.
            this.freshGridContainer();
        } else {
            super.itemClick(evt);
        }
        // Evaluated after whichever branch ran, including the superclass handler.
        if(ItemClickList.contains(key)){
            getView().getPageCache().put("after_client_call_back", "1");
        }
    }

    /**
     * Opens the card configuration form as a modal with appNumber tlmg. A null or empty
     * cardTypeIndex, as passed for addCard, leaves out event_rtn_addcard. Its close goes through
     * closedCallBack with id CallBack_showAddCardForm.
     */
    public void showNewCardTypeForm(final String cardTypeIndex) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tdcs_card_custom_config");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, "CallBack_showAddCardForm"));
        if (StringUtils.isNotEmpty(cardTypeIndex)) {
            fsp.setCustomParam("event_rtn_addcard", cardTypeIndex);
        }
        fsp.setCustomParam("appNumber","tlmg");
        getView().showForm(fsp);
    }

    public void beforeF7Select(final BeforeF7SelectEvent event) {
        String fieldName = event.getProperty().getName();
        if (this.checkPermissionChanged()) {
            this.showPermissionChangedView();
            // Cancelling stops the picker from opening once the confirm is shown.
            event.setCancel(true);
            return;
        }
        if("affiliateadminorg".equals(fieldName)){
            IPageCache pageCache = getPageCache();
            String hasAllOrgPerm = pageCache.get("hasAllOrgPerm");
            String isViewPermItem = pageCache.get("isViewPermItem");
            ListShowParameter fsp = (ListShowParameter)event.getFormShowParameter();
            fsp.setFormId("haos_orghrf7");
            // With view permission, the picker gets the perOrgIds JSON as OrgIdSet. Without it,
            // preData never ran and hasAllOrgPerm is not cached, so parseBoolean yields false and
            // no OrgIdSet is set.
            if ("true".equals(isViewPermItem)) {
                fsp.setCustomParam("OrgIdSet", pageCache.get("perOrgIds"));
            } else {
                if (Boolean.parseBoolean(hasAllOrgPerm)) {
                    fsp.setCustomParam("OrgIdSet", SerializationUtils.toJsonString(Sets.newHashSet()));
                }
            }
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        // The superclass handler runs before the permission check, so its effects happen even when
        // the check fails.
        super.propertyChanged(args);
        if (this.checkPermissionChanged()) {
            this.showPermissionChangedView();
            return;
        }
        if(HRStringUtils.equals(args.getProperty().getName(), "affiliateadminorg")) {
            // A change of the org filter refreshes the grid and rebuilds the id sets for the new
            // selection.
            this.freshGridContainer();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only refresh_grid_donothing is cancelled on a permission change; other operations pass
        // through.
        if ("refresh_grid_donothing".equals(operateKey) && this.checkPermissionChanged()) {
            args.setCancel(true);
        }
    }

    /**
     * Returns true when a fresh check of view permission or org scope differs from what was
     * cached. It returns false when nothing is cached yet. Org lists are compared only when the
     * user lacks full org permission: sizes first, then membership both ways. Example: cached
     * {1,2} against fresh [1,3] has equal sizes, but 2 was dropped, so true.
     */
    private boolean checkPermissionChanged() {
        IPageCache pageCache = this.getPageCache();
        // 用户是否有当前项权限
        boolean isViewPermItem = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "250E313JJAPH",
                "tlmg_talentfile", "47150e89000000ac");
        // No cached flag means the initial callback has not run, so there is nothing to compare.
        if (pageCache.get("isViewPermItem") == null) {
            return false;
        }
        if (!pageCache.get("isViewPermItem").equals(Boolean.toString(isViewPermItem))) {
            return true;
        }
        AuthorizedOrgResult authorizedOrgResult = HR_SERVICE.getAuthorizedAdminOrgSet();
        boolean hasAllOrgPerm = authorizedOrgResult.isHasAllOrgPerm();
        String hasAllOrgPermStr = pageCache.get("hasAllOrgPerm");
        // hasAllOrgPerm is cached only by preData, which runs only with view permission.
        if (Objects.isNull(hasAllOrgPermStr)){
            return false;
        }
        // A flip of the full-permission flag skips this block and returns true.
        if (hasAllOrgPermStr.equals(Boolean.toString(hasAllOrgPerm))) {
            List<Long> hasPermOrg = authorizedOrgResult.getHasPermOrgs();
            hasPermOrg =  HR_SERVICE.queryIsCurrVersionData(hasPermOrg);
            if (!hasAllOrgPerm) {
                // Deserialized elements are not assumed to be Long; each is converted through its
                // string form before comparison.
                Set<Long> orgIds = ((Set<?>) SerializationUtils.fromJsonString(pageCache.get("perOrgIds"), Set.class))
                        .stream().map(item -> Long.parseLong(String.valueOf(item))).collect(Collectors.toSet());
                if (hasPermOrg.size() != orgIds.size()) {
                    return true;
                }
                // Effectively-final copy for use inside the lambdas.
                List<Long> finalHasPermOrg = hasPermOrg;
                boolean hasDroppedOrg = orgIds.stream().anyMatch(item -> !finalHasPermOrg.contains(item));
                boolean hasAddedOrg = hasPermOrg.stream().anyMatch(item -> !orgIds.contains(item));
                return hasDroppedOrg || hasAddedOrg;
            }
            return false;
        }
        return true;
    }

    private void showPermissionChangedView() {
        // A localized, OK-only message; its confirm callback id is refresh_grid.
        getView().showConfirm(
                ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "APPWorkBenchPlugin_0", "tdc-tlmg-formplugin"),
                MessageBoxOptions.OK,
                ConfirmTypes.Default,
                new ConfirmCallBackListener("refresh_grid"));
    }

    /**
     * Queues the refresh callback, then calls the superclass refresh directly, skipping this
     * class's override and its permission check. Both callers, itemClick and propertyChanged, have
     * already checked.
     */
    private void freshGridContainer() {
        this.getView().addClientCallBack(ADD_CLIENT_CALL_BACK_REFRESH);
        super.clickFreshGridContainer();
    }

    @Override
    public void clickFreshGridContainer() {
        // Unlike freshGridContainer, this path queues no refresh callback, so the id sets are not
        // rebuilt here.
        if (this.checkPermissionChanged()) {
            this.showPermissionChangedView();
        } else {
            super.clickFreshGridContainer();
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent e) {
        // Also covers the card configuration modal opened by showNewCardTypeForm.
        if (this.checkPermissionChanged()) {
            this.showPermissionChangedView();
        } else {
            super.closedCallBack(e);
        }
    }
}
