/*
 * Names used by portrait configuration: the FIELD_ entries are lowercase property names, and the
 * PARAM_ entries are camelCase parameter names. Note that ruleNumber here is not the same string
 * as the rulenumber field name above, so the two spellings are not interchangeable.
 */
package kd.tdc.tlmg.common.constants.portraitconfig;

public interface PortraitConfigConstants {
    String FIELD_NUMBER = "number";
    String FIELD_NAME = "name";
    String FIELD_ENABLE = "enable";
    String FIELD_RULECONDITIONS_TAG = "ruleconditions_tag";
    String FIELD_RULERESULTS_TAG = "ruleresults_tag";
    String FIELD_SCHEMEID = "strschemeid";
    String FIELD_BIZSCENE = "bizscene";
    String FIELD_RULENUMBER = "rulenumber";

    String PARAM_CONFIGOBJ = "configobj";
    String PARAM_IS_CONFIG_VALIDATE_PASS = "isConfigValidatePass";
    String PARAM_BIZ_APPID = "bizAppId";
    String PARAM_RULE_NUMBER = "ruleNumber";
    String PARAM_RULE_NAME = "ruleName";
    String PARAM_RULE_CONDITION_VALUE = "ruleConditionValue";
    String PARAM_RULE_RESULT_VALUE = "ruleResultValue";
    String PARAM_RULE_IS_ENABLE = "isRuleEnable";
    String PARAM_POLICY_NAME = "policyName";
    String PARAM_POLICY_NUMBER = "policyNumber";

}
