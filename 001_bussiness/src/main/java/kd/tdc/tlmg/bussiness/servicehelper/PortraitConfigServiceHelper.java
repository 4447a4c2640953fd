/*
 * Finds which portrait configuration scheme applies to an employee by asking a rule engine.
 * getPortraitConfigSchemeId fetches the employee's relation record,
 * callRuleEngineMatchPortraitConfig sends it to the engine in the request built by
 * constructRuleEngineParams, and the first config_number among the matched rules is returned. All
 * outside calls go through one ExternalApplicationService obtained when the class loads.
 */
package kd.tdc.tlmg.bussiness.servicehelper;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;

public class PortraitConfigServiceHelper {
    // 对外模块服务类
    private static final ExternalApplicationService externalService
        = ServiceFactory.getService(ExternalApplicationService.class);

    /**
     * 根据人才ID获取命中的标签配置方案编号
     *
     * @param employeeId 人才ID
     * @param bizSceneNumber 业务场景编码
     *
     * @return 命中的标签配置方案编号，未命中时返回空字符串
     */
    public static String getPortraitConfigSchemeId(Long employeeId, String bizSceneNumber) {
        // 1、根据ID获取关联关系数据
        DynamicObject empentrel = externalService.getEmpentrel(employeeId);
        // 2、使用人才信息调用规则决策引擎来返回命中规则列表
        List<RuleResult> ruleResultList = callRuleEngineMatchPortraitConfig(empentrel, bizSceneNumber);
        // 3、判断规则命中列表是否为空，为空，直接返回
        if (CollectionUtils.isEmpty(ruleResultList)) {
            // An empty string, not null, is the no-match result.
            return "";
        }
        // 4、字段配置编号字段(config_number)，获取命中的标签修改方案编号列表
        List<String> configNumberList = ruleResultList.stream()
            .map(RuleResult::getMatchResults)
            .map(matchResult -> matchResult.get("config_number"))
            .collect(Collectors.toList());
        // 判断标签配置方案编号列表是否为空
        if (CollectionUtils.isEmpty(configNumberList)) {
            return "";
        }
        // 5、默认取第一个命中的标签配置方案
        return configNumberList.get(0);
    }

    /**
     * Returns an empty list, never null, when the engine answers with an empty map or with a
     * response code other than 200; otherwise it returns every rule result of every policy,
     * flattened.
     */
    private static List<RuleResult> callRuleEngineMatchPortraitConfig(DynamicObject empentrel, String bizSceneNumber) {
        List<RuleResult> ruleResultList = new ArrayList<>(16);
        Map<String, Object> requestMap = constructRuleEngineParams(empentrel, bizSceneNumber);
        Map<String, Object> responseMap = externalService.callRuleEngine(requestMap);
        if (CollectionUtils.isEmpty(responseMap)) {
            return ruleResultList;
        }
        SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        if (sceneResult.getResponseCode().equals("200")) {
            // 取出命中的规则结果
            ruleResultList = sceneResult.getPolicyResults()
                .stream()
                .map(PolicyResult::getRuleResults)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        }
        return ruleResultList;
    }

    private static Map<String, Object> constructRuleEngineParams(DynamicObject empentrel, String bizSceneNumber) {
        Map<String, Object> requestMap = new HashMap<>(16);
        // 对外模块标识
        requestMap.put("bizApp", "tlmg");
        // 场景编码（固定传标签修改方案场景"tlmg_portraitconfig"）
        requestMap.put("sceneNumber", "tlmg_portraitconfig");
        // 方案策略编码，由业务场景编码拼接而成
        String policyNumber = "tlmg_conf_" + bizSceneNumber;
        DynamicObject portraitPolicy = externalService.queryPortraitPolicy(policyNumber);
        // When no policy matches that number, executePolicyIds is left out of the request entirely
        // rather than sent empty.
        if (portraitPolicy != null) {
            Long policyId = portraitPolicy.getLong("id");
            requestMap.put("executePolicyIds", Collections.singletonList(policyId));
        }
        // 取根组织作为BU
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        DynamicObject bosOrg = externalService.getBosOrg(rootOrgId, "number");
        // bos组织编码
        requestMap.put("buNumber", bosOrg.getString("number"));
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(1);
        // 传相关标签的参数对象
        paramMap.put("hrpi_empentrel", empentrel);
        requestMap.put("inputParams", paramMap);
        return requestMap;
    }
}
