/*
 * Holds the keys, codes and names used when portrait-configuration policies and their rules are
 * passed to and from the rule engine. The policy keys and the rule keys describe two levels of one
 * parameter structure. The CALL_ENGINE entries name the fields of an engine call. ModifyStatus
 * gives the lowercase code for whether a rule is new, modified or deleted.
 */
package kd.tdc.tlmg.common.constants.portraitconfig;

/**
 * 调用规则引擎常量表
 */
public interface ConfigRuleConstants {

    //调用规则引擎场景
    String SCENE_ID = "1594293214154600448";

    String TLMG_CONFIG_POLICY_NUMBER = "tlmg_configportraitpolicy";

    //规则引擎调用失败code
    int RULEENGINE_FAIL_CODE = 500;

    String RULEENGINE_RESULT_CODE = "resultCode";
    String RULEENGINE_ERRORMSG = "errorMsg";

    String PARAM_POLICY_ID = "id";
    String PARAM_POLICY_NAME = "name";
    String PARAM_POLICY_NUMBER = "number";
    String PARAM_ENTRY_RULELIST = "entryrulelist";
    String PARAM_POLICY_CREATEBU = "createbu";
    String PARAM_POLICY_BIZAPPID = "bizappid";
    String PARAM_POLICY_SCENE = "scene";
    /**
     * Has the same value "id" as PARAM_POLICY_ID, so a policy entry and a rule entry can be told
     * apart only by where they sit, not by this key.
     */
    String PARAM_RULE_ID = "id";
    String PARAM_RULE_NAME = "rulename"; // 规则名称
    String PARAM_RULE_NUMBER = "rulenumber";
    String PARAM_RULE_ORDER = "ruleorder";
    String PARAM_FILTER_CONDITION = "filtercondition";
    String PARAM_FILTER_RESULT = "filterresult";
    String PARAM_RULE_ENABLE = "ruleenable";
    String PARAM_MODIFYSTATUS = "modifystatus";

    String PARAM_ENTRYBULIST = "entrybulist";
    String PARAM_ENTRY_BU = "entitybu";
    String PARAM_CONTAINSSUB = "containssub";

    /**
     * 画像配置调用规则引擎，返回数据结构
     */
    String CALL_ENGINE_RESPONSE_SUCCESS_CODE="200";
    String CALL_ENGINE_BIZAPP="bizApp";
    String CALL_ENGINE_SCENENUMBER="sceneNumber";
    String CALL_ENGINE_BUNUMBER="buNumber";
    String CALL_ENGINE_EXECUTEPOLICYIDS="executePolicyIds";
    String CALL_ENGINE_INPUTPARAMS="inputParams";

    String APP_NUMBER = "tlmg";
    String RULE_SCENE_DEFAULT_NUMBER = "tlmg_portraitconfig"; // 画像配置场景编码
    String CALL_ENGINE_INPUT_RULE_PARAM = "hrpi_empentrel";
    String CALL_ENGINE_OUTPUT_RULE_PARAM = "config_number";
    /**
     * Ten-character prefix; a number made by appending to it starts with tlmg_conf_.
     */
    String POLICY_NUMBER_PREFIX="tlmg_conf_";

    /**
     * Each constant carries a lowercase code that differs in case from its enum name, so code that
     * needs the stored value must call getNumber, not name().
     */
    enum ModifyStatus{

        NEW("new"),

        MODIFY("modify"),

        DELETE("delete");

        /**
         * Final, so each constant's code is fixed; it is package-private, so code in this package
         * can also read it directly.
         */
        final String number;

        ModifyStatus(String number){
            this.number = number;
        }

        public String getNumber(){
            return this.number;
        }

    }
}
