// Stand-in for the host platform's HR rule engine: validating rule conditions (only the members this project calls).
// A condition is RuleConditionInfo JSON. None at all (blank) is valid: a rule may apply to everyone, and the callers
// keep and skip rules without conditions. Otherwise the condition list must not be empty and each condition needs
// a param and an operator, and a value unless the operator is "is null" or "is not null".
package kd.bos.ext.hr.ruleengine.utils;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public final class RuleValidateUtil {
    private RuleValidateUtil() {
    }

    public static RuleValidateInfo validCondition(String conditionJson) {
        RuleValidateInfo info = new RuleValidateInfo();
        if (conditionJson != null && !conditionJson.trim().isEmpty()) {
            RuleConditionInfo rule = JSON.parseObject(conditionJson, RuleConditionInfo.class);
            if (rule.getConditionList() == null || rule.getConditionList().isEmpty()) {
                info.getMsgList().add("条件组没有内容，请配置条件。");
            } else {
                for (ConditionInfo condition : rule.getConditionList()) {
                    RuleOperatorEnum operator = RuleOperatorEnum.getEnum(condition.getOperators());
                    boolean noValue = operator != RuleOperatorEnum.IS_NULL && operator != RuleOperatorEnum.IS_NOT_NULL
                        && (condition.getValue() == null || condition.getValue().trim().isEmpty());
                    if (isBlank(condition.getParam()) || operator == null || noValue) {
                        info.getMsgList().add("条件" + condition.getName() + "没有配置完整，请配置参数、运算符和值。");
                    }
                }
            }
        }
        info.setSuccess(info.getMsgList().isEmpty());
        return info;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
