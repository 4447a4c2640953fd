/*
 * Coordinates portrait configurations with rule-engine policies by pairing a domain service, which
 * derives policy names and numbers from a business scene and builds request maps, with an external
 * service that calls the rule engine and scheme or view storage. Saving a rule first looks the
 * policy up by number and then either creates the policy with its rule, or modifies it and adds or
 * updates one rule. Batch enable, disable and delete all take the same path: the app id comes from
 * the first entity's form, the matching policy rules are queried by the policy and rule numbers of
 * the entities, and the built parameter list goes to batchModifyPolicy. The other public methods
 * delegate directly.
 */
package kd.tdc.tlmg.bussiness.application.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.domain.DomainFactory;
import kd.tdc.tlmg.bussiness.domain.portraitconfig.service.PortraitConfigDomainService;

public class PortraitConfigApplicationService {

    /**
     * Both services are fetched once from their factories when the class loads and are shared by
     * all instances.
     */
    private static final PortraitConfigDomainService configDomainService = DomainFactory.getService(PortraitConfigDomainService.class);
    private static final ExternalApplicationService externalService = ServiceFactory.getService(ExternalApplicationService.class);

    public String buildPolicyName(String bizSceneNumber, String bizSceneName){
        return configDomainService.getPolicyName(bizSceneNumber,bizSceneName);
    }

    public String buildPolicyNumber(String bizSceneNumber){
        return configDomainService.getPolicyNumber(bizSceneNumber);
    }

    public DynamicObjectCollection queryEnablePortraitConfig(List<String> bizSceneNumbers){
        return configDomainService.queryEnablePortraitConfig(bizSceneNumbers);
    }

    /**
     * Reads the number of the config's "bizscene" reference, loads the enabled configs for that
     * one scene, and hands them to the overload below, which passes both to the domain service's
     * repeat check.
     */
    public List<DynamicObject> validateRepeatRuleConditionConfig(DynamicObject currentConfig){
        DynamicObject bizScene = currentConfig.getDynamicObject("bizscene");
        String bizSceneNumber = HRDyObjectPropUtil.getString(bizScene, "number");
        DynamicObjectCollection configCollection = queryEnablePortraitConfig(Collections.singletonList(bizSceneNumber));
        return validateRepeatRuleConditionConfig(currentConfig, configCollection);
    }

    public List<DynamicObject> validateRepeatRuleConditionConfig(DynamicObject currentConfig, DynamicObjectCollection configCollection){
        return configDomainService.validateRuleConditionRepeat(currentConfig, configCollection);
    }

    /**
     * saveRuleParams must hold a String under "policyNumber"; the update path also reads
     * "ruleNumber". A missing or empty policy leads to creation; otherwise the stored policy id
     * drives an update.
     */
    public Map<String,Object> savePortraitConfigRuleToRuleEngine(Map<String,Object> saveRuleParams){
        String policyNumber = (String) saveRuleParams.get("policyNumber");
        DynamicObject portraitPolicy = queryPortraitPolicy(policyNumber);
        if(HRObjectUtils.isEmpty(portraitPolicy)){
            return addNewPolicy(saveRuleParams);
        }
        long policyId = portraitPolicy.getLong("id");
        return modifyPolicy(policyId,saveRuleParams);
    }

    private Map<String,Object> addNewPolicy(Map<String,Object> saveRuleParams){
        Map<String, Object> policyParams = configDomainService.buildAddNewPolicyParams(saveRuleParams);
        List<Map<String, Object>> ruleParamList = configDomainService.buildAddNewRuleParams(saveRuleParams);
        // The rule list is placed under "entryrulelist" in the map from the domain service, so
        // that map must be mutable.
        policyParams.put("entryrulelist", ruleParamList);
        return externalService.addPolicy(policyParams);
    }

    private Map<String,Object> modifyPolicy(long policyId,Map<String,Object> saveRuleParams){
        Map<String, Object> policyParams = configDomainService.buildModifyPolicyParams(policyId,saveRuleParams);
        String policyNumber = (String)saveRuleParams.get("policyNumber");
        String ruleNumber = (String)saveRuleParams.get("ruleNumber");
        // Looks for this rule number under this policy. If it is absent, a new rule is added to
        // the existing policy; if it is present, its id is read with the dotted name
        // "entryrulelist.id" from the returned row and the rule is updated in place.
        DynamicObject policyRule = queryPortraitPolicyRule(policyNumber,ruleNumber);
        List<Map<String, Object>> ruleParamList;
        if(HRObjectUtils.isEmpty(policyRule)){
            ruleParamList = configDomainService.buildAddNewRuleParams(saveRuleParams);
        }else{
            long ruleId = policyRule.getLong("entryrulelist.id");
            ruleParamList = configDomainService.buildModifyRuleParams(ruleId, saveRuleParams);
        }
        policyParams.put("entryrulelist", ruleParamList);
        return externalService.modifyPolicy(policyParams);
    }

    public Map<String, Object> disablePortraitConfigRule(DynamicObject[] dataEntities) {
        // A null or empty array returns a new empty map without any call to the rule engine;
        // enable and delete follow the same rule.
        if(HRArrayUtils.isEmpty(dataEntities)){
            return Maps.newHashMap();
        }
        // The app id comes from the first entity's form only and is used for the whole batch.
        String appId = getAppIdByFormNumber(dataEntities[0]);
        DynamicObjectCollection portraitPolicyRules = listPortraitPolicyRulesByListEntity(dataEntities);
        List<Map<String, Object>> disableConfigPolicyList = configDomainService.buildDisableConfigPolicyParams(portraitPolicyRules,appId);
        return externalService.batchModifyPolicy(disableConfigPolicyList);
    }

    public Map<String, Object> enablePortraitConfigRule(DynamicObject[] dataEntities) {
        if(HRArrayUtils.isEmpty(dataEntities)){
            return Maps.newHashMap();
        }
        String appId = getAppIdByFormNumber(dataEntities[0]);
        DynamicObjectCollection portraitPolicyRules = listPortraitPolicyRulesByListEntity(dataEntities);
        List<Map<String, Object>> enableConfigPolicyMapList = configDomainService.buildEnableConfigPolicyParams(portraitPolicyRules,appId);
        return externalService.batchModifyPolicy(enableConfigPolicyMapList);
    }

    public Map<String, Object> deletePortraitConfigRule(DynamicObject[] dataEntities) {
        if(HRArrayUtils.isEmpty(dataEntities)){
            return Maps.newHashMap();
        }
        String appId = getAppIdByFormNumber(dataEntities[0]);
        DynamicObjectCollection portraitPolicyRules = listPortraitPolicyRulesByListEntity(dataEntities);
        // Deletion is sent through batchModifyPolicy as well; only the parameters built for
        // deletion differ from those for enable and disable.
        List<Map<String, Object>> deleteConfigPolicyMapList = configDomainService.buildDeleteConfigPolicyParams(portraitPolicyRules,appId);
        return externalService.batchModifyPolicy(deleteConfigPolicyMapList);
    }

    private String getAppIdByFormNumber(DynamicObject dataEntity){
        // The name of the entity's data type is taken as the form number for the app lookup.
        String formNumber = dataEntity.getDataEntityType().getName();
        return BizAppServiceHelp.getAppIdByFormNum(formNumber);
    }

    /**
     * Queries with one policy and one rule number and returns the first row, or null when nothing
     * matches.
     */
    public DynamicObject queryPortraitPolicyRule(String policyNumber, String ruleNumber) {
        DynamicObjectCollection portraitPolicyRules = listPortraitPolicyRules(Collections.singletonList(policyNumber), Collections.singletonList(ruleNumber));
        if(CollectionUtils.isEmpty(portraitPolicyRules)){
            return null;
        }
        return portraitPolicyRules.get(0);
    }

    public DynamicObjectCollection listPortraitPolicyRulesByListEntity(DynamicObject[] dataEntities){
        // Policy numbers are gathered in a set, so entities of the same scene add one policy
        // number: two configs of scene S with rule numbers r1 and r2 give the policies
        // {getPolicyNumber(S)} and the rules [r1, r2].
        Set<String> policyNumberSet
                = Arrays.stream(dataEntities)
                .map(dataEntity -> {
                    String sceneNumber = HRDyObjectPropUtil.getString(dataEntity.getDynamicObject("bizscene"),"number");
                    return configDomainService.getPolicyNumber(sceneNumber);
                })
                .collect(Collectors.toSet());
        // Rule numbers stay in a list in entity order, with no removal of duplicates.
        List<String> ruleNumbers = Arrays.stream(dataEntities)
                .map(dataEntity -> dataEntity.getString("rulenumber"))
                .collect(Collectors.toList());
        List<String> policyNumbers = new ArrayList<>(policyNumberSet);
        return listPortraitPolicyRules(policyNumbers, ruleNumbers);
    }

    public DynamicObjectCollection listPortraitPolicyRules(List<String> policyNumbers, List<String> ruleNumbers){
        return externalService.queryPolicyRule(policyNumbers,ruleNumbers);
    }

    public DynamicObject queryPortraitPolicy(String policyNumber){
        return externalService.queryPortraitPolicy(policyNumber);
    }

    /**
     * Delegates the existence check for the given primary key to the domain service.
     */
    public boolean isExistsConfig(Long pkId){
        return configDomainService.isExistsConfig(pkId);
    }

    /**
     * Passes the scene number and the scheme id string unchanged to the external deleteView call.
     */
    public void deleteOthersExceptScheme(String sceneNumber, String strSchemeId){
        externalService.deleteView(sceneNumber,strSchemeId);
    }

    public void deleteScheme(String schemeNumber){
        externalService.deleteScheme(schemeNumber);
    }

    public void batchDeleteScheme(List<String> schemeNumbers){
        externalService.batchDeleteScheme(schemeNumbers);
    }

    public HRMServiceResult getOpenPortraitSettingShowParameter(Map<String, Object> customParamMap){
        return externalService.getOpenPortraitSettingShowParameter(customParamMap);
    }

}
