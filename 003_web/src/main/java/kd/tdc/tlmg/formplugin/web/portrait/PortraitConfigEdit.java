/*
 * Edit form plugin for a portrait configuration bill that links a rule-engine condition control
 * and a result control to a portrait view scheme edited on a separate page. A new bill gets an id
 * and a rule number up front. Before binding, the rule scene is set and both controls are filled
 * from the stored tag fields. Save and submit are intercepted: the data is checked first, and
 * then, for enabled bills, the operation is cancelled and a modal conflict-check page opens. That
 * page's closed callback re-runs the cached operation with a pass flag set. The portrait button
 * opens the scheme page, whose callback writes the returned scheme id into the rule result and the
 * strschemeid field.
 */
package kd.tdc.tlmg.formplugin.web.portrait;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.ext.hr.ruleengine.controls.RuleResult;
import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;
import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;
import kd.tdc.tlmg.common.constants.portraitconfig.ConfigRuleConstants;

/**
 * 描述: 人员画像配置编辑页面
 *
 */
public class PortraitConfigEdit extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(PortraitConfigEdit.class);

    /**
     * One service instance shared by every form instance; it builds the scheme page parameters,
     * checks whether a config exists and deletes schemes.
     */
    private static final PortraitConfigApplicationService configApplicationService
            = ServiceFactory.getService(PortraitConfigApplicationService.class);

    private static final String BTN_PORTRAITCONFIG = "portraitconfig";
    /**
     * Used both as the option variable and as the key in the conflict-check page's return data;
     * the value "1" means the check was passed, so the re-invoked save skips the check.
     */
    private static final String OPTION_IS_CONFIG_VALIDATE_PASS = "isConfigValidatePass";

    private static final String CALLBACK_ACTION_VIEW_CONFIG = "view_config";

    private static final String CONTROL_RULECONDITIONAP = "ruleconditionap";
    private static final String CONTROL_RULERESULTAP = "ruleresultap";

    private static final String RULE_PREFIX_PORTRAIT = "portrait";
    /**
     * Page cache key for the operation key that must be re-invoked after the conflict-check page
     * returns.
     */
    private static final String CACHE_CURRENT_OP = "current_op";

    /**
     * Client callback name; clientCallBack reapplies the rule condition control's form status when
     * it fires.
     */
    private static final String ACTION_UPDATE_RULE_CONTROL = "updateRuleControl";


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addClickListeners(BTN_PORTRAITCONFIG);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);

        // A bill whose id is null or 0 gets an id from DB.genLongId for this form id, so the bill
        // already has its id before the first save; the portrait button sends this id as "number",
        // and beforeClosed uses it.
        String formId = getView().getFormShowParameter().getFormId();
        Long billId = (Long)this.getModel().getValue("id");
        if(HRObjectUtils.isEmpty(billId) || billId==0){
            long newId = DB.genLongId(formId);
            this.getModel().setValue("id", newId);
        }

        // 赋值规则编码
        this.getOrInitRuleNumber();
    }

    @Override
    public void beforeBindData(EventObject evt) {
        // The scene is set on both rule controls before their values are loaded from the tag
        // fields.
        super.beforeBindData(evt);

        // 绑定规则插件的基本数据并进行赋值
        this.bindRuleEngineScene();

        // 赋值规则相关控件
        this.setSaveRuleData();
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Form status is applied after binding so the condition control follows the bill status of
        // the show parameter.
        this.setRuleControlStatus();
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Only save and submit go through validation and the conflict check; other operations pass
        // through unchanged.
        if(HRStringUtils.equals("save", operateKey)
                || HRStringUtils.equals("submit", operateKey)){
            this.savePortraitConfig(args, operate);
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        List<String> opList = Lists.newArrayList();
        opList.add("save");
        opList.add("submit");
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // After a successful save or submit, deleteOthersExceptScheme is called with the bill id
        // as a string and the scheme id now on the form.
        if(opList.contains(operateKey)
                && Objects.nonNull(operationResult)
                && operationResult.isSuccess()){
            Long billId = (Long)this.getModel().getValue("id");
            String strSchemeId = (String)this.getModel().getValue("strschemeid");
            configApplicationService.deleteOthersExceptScheme(String.valueOf(billId), strSchemeId);
        }


        // After a successful save-and-new, both rule controls are cleared so the fresh bill does
        // not show the previous rules.
        if(afterDoOperationEventArgs.getSource() instanceof SaveAndNew
                && Objects.nonNull(operationResult)
                && operationResult.isSuccess()){
            this.getRuleCondition().clear();
            this.getRuleResult().clear();
        }



        // 更新规则控件样式
        this.getView().addClientCallBack(ACTION_UPDATE_RULE_CONTROL, 200);

    }


    @Override
    public void clientCallBack(ClientCallBackEvent event) {
        super.clientCallBack(event);
        if(HRStringUtils.equals(event.getName(), ACTION_UPDATE_RULE_CONTROL)){
            this.setRuleControlStatus();
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(BTN_PORTRAITCONFIG, key)) {
            // 展现画像配置窗口
            this.showPortraitSettingPage();
        }
    }



    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        Long billId = (Long)this.getModel().getValue("id");
        // A null id means there is nothing to clean up.
        if(HRObjectUtils.isEmpty(billId)){
            return;
        }
        boolean existsConfig = configApplicationService.isExistsConfig(billId);
        // If a config is stored for this bill id, closing leaves the scheme alone; otherwise
        // deleteScheme is called with the bill id.
        if(existsConfig){
            return;
        }
        configApplicationService.deleteScheme(String.valueOf(billId));
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        if(HRStringUtils.equals(actionId, CALLBACK_ACTION_VIEW_CONFIG)){
            this.portraitSettingCallBack(closedCallBackEvent);
        }
        // "tlmg_confvalidate" serves both as the form id of the conflict-check page and as its
        // callback action id.
        if(HRStringUtils.equals(actionId, "tlmg_confvalidate")){
            this.configValidateCallBack(closedCallBackEvent);
        }

    }


    /**
     * 冲突校验页面返回回调
     * @param closedCallBackEvent
     */
    private void configValidateCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Map<String, String> returnData =  (Map<String, String>)closedCallBackEvent.getReturnData();
        // A null or empty return map means the check page was closed without a result, so the
        // operation stays cancelled.
        if(CollectionUtils.isEmpty(returnData)){
            return;
        }
        String isConfigValidatePass = returnData.get(OPTION_IS_CONFIG_VALIDATE_PASS);
        // Only "1" re-runs the operation. The key comes from the page cache, so save-and-new
        // re-runs its original key, and the option flag makes isNeedValidateRuleCondition return
        // false on this pass.
        if(HRStringUtils.equals(isConfigValidatePass, "1")){
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(OPTION_IS_CONFIG_VALIDATE_PASS, "1");
            String currentOpKey = this.getPageCache().get(CACHE_CURRENT_OP);
            this.getView().invokeOperation(currentOpKey, operateOption);
        }
    }


    /**
     * 编辑画像配置页面返回回调
     * @param closedCallBackEvent
     */
    private void portraitSettingCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Map<String, Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
        if(CollectionUtils.isEmpty(returnData)){
            return;
        }

        // The scheme id returned under "strSchemeId" goes into the rule result control first and
        // then into the strschemeid field.
        String strSchemeId = (String)returnData.get("strSchemeId");
        this.setRuleResultControl(strSchemeId);
        this.getModel().setValue("strschemeid", strSchemeId);
        // 取消数据改变的回调
        this.getModel().setDataChanged(false);
    }



    /**
     * 点击画像配置按钮, 展现配置页面
     */
    private void showPortraitSettingPage() {
        Map<String, Object> customParamMap = Maps.newHashMap();
        // The page gets the current scheme id, the bill id as "number", the localized name, and
        // the status ADDNEW by default.
        customParamMap.put("strSchemeId", this.getModel().getValue("strschemeid"));
        Long pkId = (Long)this.getModel().getValue("id");
        customParamMap.put("number", String.valueOf(pkId));
        customParamMap.put("name", this.getModel().getDataEntity().getLocaleString("name").getLocaleValue());
        customParamMap.put("status", OperationStatus.ADDNEW);

        // If the condition control reports that it is locked for the current bill status, the
        // scheme page opens in VIEW status instead.
        boolean lock = this.getRuleCondition().isLock(this.getBillStatusValue(), this.getRuleCondition().getLock());
        if(lock){
            customParamMap.put("status", OperationStatus.VIEW);
        }

        HRMServiceResult hrmServiceResult = configApplicationService.getOpenPortraitSettingShowParameter(customParamMap);
        // A null or failed service result quietly opens nothing.
        if (Objects.isNull(hrmServiceResult) || !hrmServiceResult.isSuccess()) {
            return;
        }
        FormShowParameter formShowParameter = (FormShowParameter) hrmServiceResult.getReturnData();
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_ACTION_VIEW_CONFIG));
        this.getView().showForm(formShowParameter);
    }



    private void savePortraitConfig(BeforeDoOperationEventArgs args, FormOperate operate) {
        // 校验数据
        boolean isPass = this.validateSaveData();
        if(!isPass){
            args.setCancel(true);
            return;
        }
        // 校验重复条件
        boolean isNeedValidate = this.isNeedValidateRuleCondition(operate);
        if(isNeedValidate){
            args.setCancel(true);
            return;
        }

        operate.getOption().setVariableValue("isformoperate", "1");
        // Makes sure a rule number exists for loaded bills that lack one before the rule fields
        // are saved.
        this.getOrInitRuleNumber();
        this.setRuleFieldValue();
    }


    private void bindRuleEngineScene(){
        getRuleCondition().setScene(ConfigRuleConstants.SCENE_ID);
        getRuleResult().setScene(ConfigRuleConstants.SCENE_ID);
    }


    private void setSaveRuleData() {
        String ruleConditions = (String)this.getModel().getValue("ruleconditions_tag");
        // An empty tag field leaves its control untouched; otherwise the stored string is set and
        // the control redrawn.
        if(!HRStringUtils.isEmpty(ruleConditions)){
            getRuleCondition().setValueAndUpdateControl(ruleConditions);
        }
        String ruleResults = (String)this.getModel().getValue("ruleresults_tag");
        if(!HRStringUtils.isEmpty(ruleResults)){
            getRuleResult().setValueAndUpdateControl(ruleResults);
        }
    }

    /**
     * 是否有重复条件需要校验
     * @param operate
     */
    private boolean isNeedValidateRuleCondition(FormOperate operate) {

        String enable = (String)this.getModel().getValue("enable");
        // Only enabled bills ("1") need the conflict check; others save directly.
        if(!HRStringUtils.equals(enable, "1")){
            return false;
        }

        OperateOption operateOption = operate.getOption();
        // A null option, or a flag that is not "1", means the check has not been passed yet for
        // this run.
        boolean isNotValidateBeforeSave = Objects.isNull(operateOption)
                || !HRStringUtils.equals(operateOption.getVariableValue(OPTION_IS_CONFIG_VALIDATE_PASS, null), "1");
        if (isNotValidateBeforeSave) {
            this.getPageCache().put(CACHE_CURRENT_OP, operate.getOperateKey());
            // For save-and-new, the cached key is overwritten with the original operation key, so
            // the re-invoked operation is the underlying one.
            if(operate instanceof SaveAndNew){
                this.getPageCache().put(CACHE_CURRENT_OP, ((SaveAndNew)operate).getOriOperateKey());
            }
            // 开启冲突校验提示页面
            this.checkRepeatCondition();
            // True makes savePortraitConfig cancel the current operation; the check page's
            // callback continues it.
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * 设置规则字段的值
     */
    private void setRuleFieldValue() {
        // 赋值规则条件
        this.getModel().setValue("ruleconditions_tag", this.getRuleCondition().getValue());
        this.getModel().setValue("ruleresults_tag", this.getRuleResult().getValue());
    }


    /**
     * 设置规则结果值
     * @param strSchemeId
     */
    private void setRuleResultControl(String strSchemeId) {
        RuleResultInfo ruleResultInfo;
        String ruleResult = this.getRuleResult().getValue();
        // If the control already holds a result, its first entry gets the new value; otherwise a
        // one-entry result is built. Example: an empty control with scheme "S1" gives a single
        // entry with index 0, param config_number, operator EQUAL and value "S1".
        if(!HRStringUtils.isEmpty(ruleResult)){
            ruleResultInfo = modifyRuleResultInfo(strSchemeId, ruleResult);
        }
        else {
            ruleResultInfo = addNewRuleResultInfo(strSchemeId);
        }
        // The result is stored on the control as a JSON string.
        this.getRuleResult().setValue(SerializationUtils.toJsonString(ruleResultInfo));
    }

    /**
     * The argument is the scheme id; it becomes both the value and the display value of the entry.
     */
    private RuleResultInfo addNewRuleResultInfo(String resultValue) {
        List<ResultInfo> resultInfoList = new ArrayList<>(10);
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.setIndex(0);
        String displayParam = ResManager.loadKDString("画像视图ID", "PortraitConfigEdit_1", "tdc-tlmg-formplugin");
        resultInfo.setDisplayParam(displayParam);
        resultInfo.setParam("config_number");
        resultInfo.setParamType(ParamTypeEnum.STRING.getValue());
        resultInfo.setOperators(RuleOperatorEnum.EQUAL.getValue());
        resultInfo.setValueType("2");
        resultInfo.setValue(resultValue);
        resultInfo.setDisplayValue(resultValue);
        resultInfoList.add(resultInfo);
        RuleResultInfo ruleResultInfo = new RuleResultInfo();
        ruleResultInfo.setResultList(resultInfoList);
        return ruleResultInfo;
    }

    private RuleResultInfo modifyRuleResultInfo(String resultValue, String ruleResult) {
        RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(ruleResult, RuleResultInfo.class);
        List<ResultInfo> resultInfoList = ruleResultInfo.getResultList();
        // An empty result list is returned unchanged, so the scheme id is not recorded in that
        // case.
        if(!CollectionUtils.isEmpty(resultInfoList)){
            ResultInfo resultInfo = resultInfoList.get(0);
            resultInfo.setValue(resultValue);
            resultInfo.setDisplayValue(resultValue);
        }
        return ruleResultInfo;
    }

    /**
     * 获取规则编码
     * @return
     */
    private String getOrInitRuleNumber() {
        String ruleNumber = (String)this.getModel().getValue("rulenumber");
        // A number is generated only when the field is empty, so repeated calls keep the first
        // one.
        if (HRStringUtils.isEmpty(ruleNumber)) {
            ruleNumber = this.generateRuleNumber();
            this.getModel().setValue("rulenumber", ruleNumber);
        }
        return ruleNumber;
    }

    /**
     * 动态产生规则编码
     * @return
     */
    private String generateRuleNumber() {
        long timeMillis = System.currentTimeMillis();
        // The "portrait" prefix plus current epoch milliseconds, e.g. 1234 gives "portrait1234".
        return RULE_PREFIX_PORTRAIT + timeMillis;
    }

    /**
     * 保存前的数据校验
     * @return
     */
    private boolean validateSaveData() {

        // 校验没有内容的空条件组
        RuleValidateInfo ruleValidateInfo = RuleValidateUtil.validCondition(this.getRuleCondition().getValue(true));
        // Only the first validation message is shown as a tip.
        if(!ruleValidateInfo.isSuccess()){
            getView().showTipNotification(ruleValidateInfo.getMsgList().get(0));
            return false;
        }

        String schemeId = (String)this.getModel().getValue("strschemeid");
        DynamicObject bizSceneObj = (DynamicObject)this.getModel().getValue("bizscene");
        // A scheme id and a business scene are both required; if either is missing, the save is
        // refused.
        if(HRStringUtils.isEmpty(schemeId) || HRObjectUtils.isEmpty(bizSceneObj)){
            String errorTips = ResManager.loadKDString("请完成视图配置", "PortraitConfigEdit_2", "tdc-tlmg-formplugin");
            this.getView().showTipNotification(errorTips);
            return false;
        }
        return true;
    }


    /**
     * 检查重复条件
     */
    private void checkRepeatCondition() {

        // 设置规则条件值
        this.setRuleConditionFieldValue();

        this.showConfigCheckWindow();

    }


    private void setRuleConditionFieldValue(){
        // 赋值规则条件
        this.getModel().setValue("ruleconditions_tag", this.getRuleCondition().getValue());
        // Clears the changed flag set by the line above.
        this.getModel().setDataChanged(false);
    }


    private void showConfigCheckWindow(){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 冲突校验页面的标识
        showParameter.setFormId("tlmg_confvalidate");
        DynamicObject configDataEntity = this.getModel().getDataEntity();
        // The whole data entity is passed as Base64 under "configobj"; the result comes back
        // through closedCallBack.
        showParameter.setCustomParam("configobj", SerializationUtils.serializeToBase64(configDataEntity));
        showParameter.setCloseCallBack(new CloseCallBack(this, "tlmg_confvalidate"));

        getView().showForm(showParameter);
    }


    private void setRuleControlStatus() {
        int status = getBillStatusValue();
        getRuleCondition().setFormStatus(status);
    }

    private int getBillStatusValue(){
        // Assumes the view was opened with a BaseShowParameter, which carries the bill status.
        BaseShowParameter formShowParameter = (BaseShowParameter)this.getView().getFormShowParameter();
        return formShowParameter.getBillStatus().getValue();
    }

    /**
     * Typed access to the rule controls by their keys; used throughout for reading, setting and
     * clearing rule values.
     */
    private RuleCondition getRuleCondition(){
        return this.getControl(CONTROL_RULECONDITIONAP);
    }

    private RuleResult getRuleResult(){
        return this.getControl(CONTROL_RULERESULTAP);
    }
}
