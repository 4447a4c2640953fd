/*
 * In endOperationTransaction, hands the affected portrait-configuration records to
 * PortraitConfigApplicationService, chosen by the operation key. For save and submit, each record
 * in turn becomes a parameter map built from its business scene and its rule fields, and that map
 * goes to savePortraitConfigRuleToRuleEngine. Enable, disable and delete pass the whole array in a
 * single call. Any other key does nothing. The service is looked up once through ServiceFactory
 * and held in a static field.
 */
package kd.tdc.tlmg.opplugin.web.portrait;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;
import kd.tdc.tlmg.common.constants.portraitconfig.PortraitConfigConstants;

/**
 * 描述: 画像配置操作插件，保存、提交时将配置的规则写入场景的肖像计算策略，启用、禁用、删除时同步策略中的规则
 */
public class PortraitConfigOp extends AbstractOperationServicePlugIn {

    /**
     * Static, so the lookup runs once when the class loads and every plugin instance uses the same
     * service object.
     */
    private static final PortraitConfigApplicationService configApplicationService
            = ServiceFactory.getService(PortraitConfigApplicationService.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        switch (args.getOperationKey()) {
            case "save":
            case "submit":
                // One rule-engine save per record, so n records give n calls, in array order.
                for (DynamicObject dataEntity : dataEntities) {
                    configApplicationService.savePortraitConfigRuleToRuleEngine(buildSaveRuleParams(dataEntity));
                }
                break;
            case "enable":
                configApplicationService.enablePortraitConfigRule(dataEntities);
                break;
            case "disable":
                configApplicationService.disablePortraitConfigRule(dataEntities);
                break;
            case "delete":
                configApplicationService.deletePortraitConfigRule(dataEntities);
                break;
            default:
                break;
        }
    }

    private Map<String, Object> buildSaveRuleParams(DynamicObject dataEntity) {
        // The policy number and name come only from the scene's number and name, while the rule
        // number comes from the record itself.
        DynamicObject bizScene = dataEntity.getDynamicObject(PortraitConfigConstants.FIELD_BIZSCENE);
        String bizSceneNumber = HRDyObjectPropUtil.getString(bizScene, PortraitConfigConstants.FIELD_NUMBER);
        String bizSceneName = HRDyObjectPropUtil.getString(bizScene, PortraitConfigConstants.FIELD_NAME);
        // Eight entries are put below, matching the expected size.
        Map<String, Object> saveRuleParams = Maps.newHashMapWithExpectedSize(8);
        saveRuleParams.put(PortraitConfigConstants.PARAM_POLICY_NUMBER, configApplicationService.buildPolicyNumber(bizSceneNumber));
        saveRuleParams.put(PortraitConfigConstants.PARAM_POLICY_NAME, configApplicationService.buildPolicyName(bizSceneNumber, bizSceneName));
        // The app id is found from the form's entity name, not from the scene.
        saveRuleParams.put(PortraitConfigConstants.PARAM_BIZ_APPID, BizAppServiceHelp.getAppIdByFormNum(dataEntity.getDataEntityType().getName()));
        saveRuleParams.put(PortraitConfigConstants.PARAM_RULE_NUMBER, dataEntity.getString(PortraitConfigConstants.FIELD_RULENUMBER));
        // Only the current locale's value of the multilingual name is sent.
        saveRuleParams.put(PortraitConfigConstants.PARAM_RULE_NAME, dataEntity.getLocaleString(PortraitConfigConstants.FIELD_NAME).getLocaleValue());
        saveRuleParams.put(PortraitConfigConstants.PARAM_RULE_CONDITION_VALUE, dataEntity.getString(PortraitConfigConstants.FIELD_RULECONDITIONS_TAG));
        saveRuleParams.put(PortraitConfigConstants.PARAM_RULE_RESULT_VALUE, dataEntity.getString(PortraitConfigConstants.FIELD_RULERESULTS_TAG));
        // True only when the enable field is exactly the text "1"; null or any other value gives
        // false.
        saveRuleParams.put(PortraitConfigConstants.PARAM_RULE_IS_ENABLE, "1".equals(dataEntity.getString(PortraitConfigConstants.FIELD_ENABLE)));
        return saveRuleParams;
    }
}
