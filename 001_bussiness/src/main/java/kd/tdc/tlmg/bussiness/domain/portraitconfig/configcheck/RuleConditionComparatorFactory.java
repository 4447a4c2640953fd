/*
 * Picks the overlap comparator for a rule parameter type: number and dynamic-object parameters
 * share one comparator, and every other type gets null.
 */
package kd.tdc.tlmg.bussiness.domain.portraitconfig.configcheck;

import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;

/**
 * description: 按参数类型获取规则条件比较器，不支持的类型返回 null
 *
 */
public class RuleConditionComparatorFactory {

    public static IRuleConditionCommonComparator getRuleConditionComparator(String paramType) {

        ParamTypeEnum typeEnum = ParamTypeEnum.getEnum(paramType);
        IRuleConditionCommonComparator comparator = null;
        switch (typeEnum) {
            case NUMBER:
            case DYNAMICOBJECT:
                // Number values are compared as exact strings, the same way as object values, not
                // by magnitude.
                comparator = new RuleDynamicObjectComparator();
                break;
            default:
        }
        return comparator;
    }
}
