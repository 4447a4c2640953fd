/*
 * Builds and checks parameters for portrait indicator rule configurations and for the portrait
 * calculation policies tied to them. Enabled configurations are read through one shared entity
 * helper, and a configuration's rule conditions, deserialized from JSON, are compared against the
 * other configurations' conditions to find repeats. Policy query rows carry one policy-rule pair
 * each, with the rule fields under "entryrulelist.*". These rows become nested maps: a policy map
 * (id, name, number, root org, app, scene) whose "entryrulelist" holds rule maps tagged with a
 * new, modify or delete status. Helpers derive policy names and numbers from the scene and fall
 * back to a hash code when the text is too long.
 */
package kd.tdc.tlmg.bussiness.domain.portraitconfig.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tlmg.bussiness.domain.portraitconfig.configcheck.RuleConditionRepeatChecker;
import kd.tdc.tlmg.common.constants.portraitconfig.ConfigRuleConstants;

/**
 * @Description 规则配置领域服务
 */
public class PortraitConfigDomainService {

    /**
     * Static helper shared by every instance and bound to the "tlmg_portraitconfig" entity, so the
     * existence check and the enabled-config query both read the same table.
     */
    private static final HRBaseServiceHelper portraitConfigRepository = new HRBaseServiceHelper("tlmg_portraitconfig");

    public boolean isExistsConfig(Long pkId) {
        return portraitConfigRepository.isExists(pkId);
    }

    /**
     * 查询对应场景标识已启用的肖像指标规则配置信息
     *
     * @param bizSceneNumbers 场景编码
     * @return
     */
    public DynamicObjectCollection queryEnablePortraitConfig(List<String> bizSceneNumbers) {
        // 场景标识过滤条件
        QFilter sceneNumFilter = new QFilter("bizscene.number", "in", bizSceneNumbers);
        // 已启用过滤条件
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Only these fields are loaded; validateRuleConditionRepeat later relies on "id" and
        // "ruleconditions_tag" from exactly this selection.
        return portraitConfigRepository.queryOriginalCollection("id,number,name,bizscene.number,ruleconditions_tag",
                new QFilter[]{sceneNumFilter, enableFilter});
    }

    /**
     * 校验规则条件是否配置重复
     *
     * @param currentConfig
     * @param configCollection
     * @return
     */
    public List<DynamicObject> validateRuleConditionRepeat(DynamicObject currentConfig,
                                                           DynamicObjectCollection configCollection) {
        // 过滤掉当前单据及规则条件为空的单据
        Long billId = currentConfig.getLong("id");
        // This mutates the caller's collection, so afterwards it holds only other configs with
        // non-empty conditions, and the final result is filtered from this reduced set. Without
        // dropping the current bill, it would always conflict with its own stored copy.
        configCollection.removeIf(
                configObj -> billId.equals(configObj.getLong("id")) || HRStringUtils.isEmpty(
                        configObj.getString("ruleconditions_tag")));

        // 用于存储单据id及条件对象映射的信息，用于后续处理匹配
        Map<Long, RuleConditionInfo> billIdToConditionMap = Maps.newHashMapWithExpectedSize(configCollection.size());
        // 构造当前单据的规则条件对象
        String ruleConditionValue = currentConfig.getString("ruleconditions_tag");
        // The current config's condition text is not checked for emptiness before deserializing,
        // unlike the rows removed above.
        RuleConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(ruleConditionValue,
                RuleConditionInfo.class);
        // 构造已启用单据的规则条件对象
        List<RuleConditionInfo> existRuleConditionInfoList = configCollection.stream().map(configObj -> {
            Long pkId = configObj.getLong("id");
            String ruleConditionsValue = configObj.getString("ruleconditions_tag");
            RuleConditionInfo conditionInfo = SerializationUtils.fromJsonString(ruleConditionsValue,
                    RuleConditionInfo.class);
            // A side effect inside the stream fills the id-to-condition map that is used
            // afterwards to turn conflicting condition objects back into bill ids.
            billIdToConditionMap.put(pkId, conditionInfo);
            return conditionInfo;
        }).collect(Collectors.toList());
        // 校验重复性
        RuleConditionRepeatChecker conditionRepeatChecker = new RuleConditionRepeatChecker();
        // The checker returns the condition objects that conflict with the current one, and an
        // empty result means no repeat.
        List<RuleConditionInfo> conflictRuleConditionInfoList = conditionRepeatChecker.checkConditionIsRepeat(ruleConditionInfo, existRuleConditionInfoList);
        if (CollectionUtils.isEmpty(conflictRuleConditionInfoList)) {
            return new ArrayList<>(0);
        }
        // 存在校验错误的配置，转换为动态对象报错
        List<Long> conflictBillIds = new ArrayList<>(conflictRuleConditionInfoList.size());
        // Matching uses List.contains, so which bill ids are collected depends on how
        // RuleConditionInfo compares for equality against the objects placed in the map above.
        billIdToConditionMap.forEach((key, value) -> {
            if (conflictRuleConditionInfoList.contains(value)) {
                conflictBillIds.add(key);
            }
        });
        // The result keeps the DynamicObject rows rather than ids, so callers can report the
        // conflicting configs' numbers and names, which were loaded by the query.
        return configCollection.stream().filter(configObj -> conflictBillIds.contains(configObj.getLong("id"))).collect(Collectors.toList());
    }

    /**
     * 构建肖像指标规则配置关联的肖像计算策略禁用参数
     *
     * @param portraitPolicyRules 肖像计算策略规则结果集
     * @param bizAppId            肖像计算策略应用id
     * @return
     */
    public List<Map<String, Object>> buildDisableConfigPolicyParams(DynamicObjectCollection portraitPolicyRules,
                                                                    String bizAppId) {
        // Same grouping as enabling. The only difference is that every rule map carries ruleenable
        // false.
        return this.setEnableStatusPolicyParams(portraitPolicyRules, bizAppId, false);
    }

    /**
     * 构建肖像指标规则配置关联的肖像计算策略启用参数
     *
     * @param portraitPolicyRules 肖像计算策略规则结果集
     * @param bizAppId            肖像计算策略应用id
     * @return
     */
    public List<Map<String, Object>> buildEnableConfigPolicyParams(DynamicObjectCollection portraitPolicyRules,
                                                                   String bizAppId) {
        return this.setEnableStatusPolicyParams(portraitPolicyRules, bizAppId, true);
    }

    /**
     * Input rows are a flattened policy-to-rule join: each row is one rule of one policy, so a
     * policy with three rules arrives as three rows sharing the same "id".
     */
    private List<Map<String, Object>> setEnableStatusPolicyParams(DynamicObjectCollection portraitPolicyRules,
                                                                  String bizAppId, boolean isEnable) {
        List<Map<String, Object>> modifyPolicyParamList = Lists.newArrayList();
        // An empty input returns an empty list, and no root-org lookup is made.
        if (portraitPolicyRules.isEmpty()) {
            return modifyPolicyParamList;
        }
        // 肖像策略与对应肖像计算规则映射map
        Map<Long, Map<String, Object>> policyMap = Maps.newHashMap();
        // 拼参 - 按策略id汇总对应的肖像计算规则参数
        for (DynamicObject portraitPolicyRule : portraitPolicyRules) {
            long policyId = portraitPolicyRule.getLong("id");
            String policyName = portraitPolicyRule.getString("name");
            String policyNumber = portraitPolicyRule.getString("number");
            // Rule fields are read through the "entryrulelist." prefix because each row represents
            // one entry of the policy's rule list.
            long ruleId = portraitPolicyRule.getLong("entryrulelist.id");
            String ruleNumber = portraitPolicyRule.getString("entryrulelist.rulenumber");
            String ruleName = portraitPolicyRule.getString("entryrulelist.rulename");
            String conditionValue = portraitPolicyRule.getString("entryrulelist.filtercondition");
            String resultValue = portraitPolicyRule.getString("entryrulelist.filterresult");
            // 构建策略参数map
            Map<String, Object> saveRuleParams = Maps.newHashMap();
            saveRuleParams.put("policyName", policyName);
            saveRuleParams.put("policyNumber", policyNumber);
            saveRuleParams.put("bizAppId", bizAppId);
            saveRuleParams.put("ruleNumber", ruleNumber);
            saveRuleParams.put("ruleName", ruleName);
            saveRuleParams.put("ruleConditionValue", conditionValue);
            saveRuleParams.put("ruleResultValue", resultValue);
            saveRuleParams.put("isRuleEnable", isEnable);
            // 根据策略id获取已存在策略修改参数
            Map<String, Object> modifyPolicyParams = policyMap.get(policyId);
            // The first row of a policy creates its policy map from that row's name and number.
            // Later rows with the same policy id reuse it and only add rules.
            if (CollectionUtils.isEmpty(modifyPolicyParams)) {
                modifyPolicyParams = this.buildModifyPolicyParams(policyId, saveRuleParams);
                // 初始化
                policyMap.put(policyId, modifyPolicyParams);
            }
            // Each row yields a one-element rule list with status MODIFY, and the rules already
            // collected are appended after it. For rows (P1,r1),(P1,r2), the list ends as [r2,
            // r1], in reverse input order.
            List<Map<String, Object>> ruleParamList = this.buildModifyRuleParams(ruleId, saveRuleParams);
            List<Map<String, Object>> existsRuleParamList = (List<Map<String, Object>>) modifyPolicyParams.get("entryrulelist");
            if (!CollectionUtils.isEmpty(existsRuleParamList)) {
                ruleParamList.addAll(existsRuleParamList);
            }
            // 肖像策略对应的肖像计算规则赋值
            modifyPolicyParams.put("entryrulelist", ruleParamList);
        }
        // One map per distinct policy id, in HashMap iteration order rather than input order.
        modifyPolicyParamList.addAll(policyMap.values());
        return modifyPolicyParamList;
    }

    /**
     * 构建新增肖像计算策略参数
     *
     * @param saveRuleParams 策略参数
     * @return
     */
    public Map<String, Object> buildAddNewPolicyParams(Map<String, Object> saveRuleParams) {
        // 默认使用虚拟公司根组织
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        // 构建策略参数
        Map<String, Object> policyMap = new HashMap<>(16);
        String policyName = (String) saveRuleParams.get("policyName");
        String policyNumber = (String) saveRuleParams.get("policyNumber");
        String bizAppId = (String) saveRuleParams.get("bizAppId");
        policyMap.put("name", policyName);
        policyMap.put("number", policyNumber);
        // createbu is always the root org id, fetched on each call rather than taken from the
        // input map.
        policyMap.put("createbu", rootOrgId);
        // 所属应用
        policyMap.put("bizappid", bizAppId);
        // 肖像计算场景
        policyMap.put("scene", Long.valueOf("1594293214154600448"));
        // 添加策略授权生效机构
        List<Map<String, Object>> entryBuList = new ArrayList<>(10);
        // New policies get exactly one authorized org entry: the root org including its
        // subordinates, flagged NEW.
        Map<String, Object> buMap = new HashMap<>(16);
        buMap.put("entitybu", rootOrgId);
        buMap.put("containssub", true);
        buMap.put("modifystatus", ConfigRuleConstants.ModifyStatus.NEW.getNumber());
        entryBuList.add(buMap);
        policyMap.put("entrybulist", entryBuList);
        return policyMap;
    }

    /**
     * 构建修改肖像计算策略参数
     *
     * @param policyId       策略id
     * @param saveRuleParams 策略参数
     * @return
     */
    public Map<String, Object> buildModifyPolicyParams(Long policyId, Map<String, Object> saveRuleParams) {
        // 默认使用虚拟公司根组织
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        String policyName = (String) saveRuleParams.get("policyName");
        String policyNumber = (String) saveRuleParams.get("policyNumber");
        String bizAppId = (String) saveRuleParams.get("bizAppId");
        // 构建策略参数
        Map<String, Object> policyMap = new HashMap<>(16);
        // Unlike buildAddNewPolicyParams, this map carries the existing policy id and has no
        // "entrybulist", so org authorization is not sent on modify.
        policyMap.put("id", policyId);
        policyMap.put("name", policyName);
        policyMap.put("number", policyNumber);
        policyMap.put("createbu", rootOrgId);
        // 所属应用
        policyMap.put("bizappid", bizAppId);
        // 肖像计算场景
        policyMap.put("scene", Long.valueOf("1594293214154600448"));
        return policyMap;
    }

    /**
     * 构建待删除的肖像计算策略参数
     *
     * @param portraitPolicyRules
     * @param bizAppId
     * @return
     */
    public List<Map<String, Object>> buildDeleteConfigPolicyParams(DynamicObjectCollection portraitPolicyRules,
                                                                   String bizAppId) {
        List<Map<String, Object>> modifyPolicyParamList = Lists.newArrayList();
        // Empty input returns an empty list. Rows are not grouped here, so two rows of the same
        // policy produce two policy maps, each with one DELETE rule.
        if (portraitPolicyRules.isEmpty()) {
            return modifyPolicyParamList;
        }
        for (DynamicObject portraitPolicyRule : portraitPolicyRules) {
            long policyId = portraitPolicyRule.getLong("id");
            String policyName = portraitPolicyRule.getString("name");
            String policyNumber = portraitPolicyRule.getString("number");
            // 构建策略参数map
            Map<String, Object> saveRuleParams = Maps.newHashMap();
            saveRuleParams.put("policyName", policyName);
            saveRuleParams.put("policyNumber", policyNumber);
            saveRuleParams.put("bizAppId", bizAppId);
            // 策略参数
            Map<String, Object> modifyPolicyParams = this.buildModifyPolicyParams(policyId, saveRuleParams);
            // 规则参数
            List<Map<String, Object>> ruleParamList = this.buildDeleteRuleParams(portraitPolicyRule);
            // 肖像策略对应的肖像计算规则赋值
            modifyPolicyParams.put("entryrulelist", ruleParamList);
            // Each policy map's "entryrulelist" holds only the delete marker for that row's rule
            // id.
            modifyPolicyParamList.add(modifyPolicyParams);
        }
        return modifyPolicyParamList;
    }

    /**
     * 构建新增肖像计算规则参数
     *
     * @param saveRuleParams 肖像计算策略规则参数
     * @return
     */
    public List<Map<String, Object>> buildAddNewRuleParams(Map<String, Object> saveRuleParams) {
        // 策略规则参数初始化
        List<Map<String, Object>> ruleList = new ArrayList<>(10);
        // The rule map has no "id" here, only status NEW, which is what separates an added rule
        // from a modified one.
        Map<String, Object> ruleParam = this.buildCommonRuleParam(saveRuleParams);
        // 肖像计算策略授权状态（new：新增）
        ruleParam.put("modifystatus", ConfigRuleConstants.ModifyStatus.NEW.getNumber());
        ruleList.add(ruleParam);
        return ruleList;
    }

    /**
     * 构建修改肖像计算规则参数
     *
     * @param saveRuleParams 肖像计算策略规则参数
     * @return
     */
    public List<Map<String, Object>> buildModifyRuleParams(long ruleId, Map<String, Object> saveRuleParams) {
        // 策略规则参数初始化
        List<Map<String, Object>> entryRulelist = new ArrayList<>(10);
        Map<String, Object> entryRule = this.buildCommonRuleParam(saveRuleParams);
        // The entry id identifies which existing rule the MODIFY status applies to.
        entryRule.put("id", ruleId);
        // 肖像计算策略授权状态（modify：修改）
        entryRule.put("modifystatus", ConfigRuleConstants.ModifyStatus.MODIFY.getNumber());
        entryRulelist.add(entryRule);
        return entryRulelist;
    }

    /**
     * 获取公共肖像计算规则参数
     *
     * @param saveRuleParams 肖像计算策略规则参数
     * @return
     */
    private Map<String, Object> buildCommonRuleParam(Map<String, Object> saveRuleParams) {
        String ruleNumber = (String) saveRuleParams.get("ruleNumber");
        String ruleName = (String) saveRuleParams.get("ruleName");
        String conditionValue = (String) saveRuleParams.get("ruleConditionValue");
        String resultValue = (String) saveRuleParams.get("ruleResultValue");
        // The input must contain "isRuleEnable" as a Boolean, since a missing key makes this
        // unboxing throw NullPointerException. The enable/disable path always sets it, but callers
        // of buildAddNewRuleParams must supply it themselves.
        boolean isRuleEnable = (boolean) saveRuleParams.get("isRuleEnable");
        // 新增策略规则参数
        Map<String, Object> ruleParam = new HashMap<>(16);
        ruleParam.put("rulenumber", ruleNumber);
        ruleParam.put("rulename", ruleName);
        // Every built rule gets order 1, whether it is new or modified.
        ruleParam.put("ruleorder", 1);
        ruleParam.put("filtercondition", conditionValue);
        ruleParam.put("filterresult", resultValue);
        ruleParam.put("ruleenable", isRuleEnable);
        return ruleParam;
    }

    /**
     * 构建删除肖像计算规则参数
     *
     * @param policyRule 肖像计算策略规则结果集
     * @return
     */
    public List<Map<String, Object>> buildDeleteRuleParams(DynamicObject policyRule) {
        // 策略规则参数初始化
        List<Map<String, Object>> entryRulelist = new ArrayList<>(10);
        // A delete entry needs only the rule id and the DELETE status. Name, condition and result
        // are not sent.
        long ruleId = policyRule.getLong("entryrulelist.id");
        // 构建删除肖像计算策略规则参数
        Map<String, Object> deleteRuleMap = Maps.newHashMapWithExpectedSize(2);
        deleteRuleMap.put("id", ruleId);
        deleteRuleMap.put("modifystatus", ConfigRuleConstants.ModifyStatus.DELETE.getNumber());
        entryRulelist.add(deleteRuleMap);
        return entryRulelist;
    }

    /**
     * Concatenates scene number and name with no separator, for example "S01" and "Sales" give
     * "S01Sales".
     */
    public String getPolicyName(String bizSceneNumber, String bizSceneName) {
        String policyName = bizSceneNumber + bizSceneName;
        if (policyName.length() > 100) {
            // When the combined text exceeds 100 characters, the name's String.hashCode replaces
            // it. That is an int and may be negative, so the result looks like "S01-12345…" and
            // can collide for different names.
            return bizSceneNumber + bizSceneName.hashCode();
        }
        return policyName;
    }

    /**
     * The fixed "tlmg_conf_" prefix is 10 characters, so scene numbers of up to 50 characters keep
     * their readable form.
     */
    public String getPolicyNumber(String bizSceneNumber) {
        String policyNumber = "tlmg_conf_" + bizSceneNumber;
        // A 51-character scene number gives 61 characters, over the 60 limit, so the number's hash
        // code follows the prefix instead.
        if (policyNumber.length() > 60) {
            return "tlmg_conf_" + bizSceneNumber.hashCode();
        }
        return policyNumber;
    }
}
