/*
 * Decides whether two groups of conditions on the same parameter can be met by one value,
 * answering true unless some pair is shown disjoint. Values are comma-separated lists split on ","
 * and compared as exact strings, with no trimming or numeric parsing. compare dispatches each
 * first-group condition on its operator to a helper, and each helper walks every second-group
 * condition; any operator pairing not handled keeps the default true and counts as overlapping.
 */
package kd.tdc.tlmg.bussiness.domain.portraitconfig.configcheck;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.enums.RuleOperatorEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;

public class RuleDynamicObjectComparator implements IRuleConditionCommonComparator {

    @Override
    public boolean compare(List<String> firstExpressionList, Map<String, ConditionInfo> firstConditionNameMap, List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        // Every first condition is checked against the whole second group pair by pair; both
        // groups are read as conjunctions, so one disjoint pair is enough to return false.
        for (String subExpression : firstExpressionList) {
            ConditionInfo conditionInfo = firstConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            // Each helper handles the pairing from its own side, so IN a against NOT_EQUAL a is
            // judged by inCompare when IN comes first and by notEqualCompare when it comes second.
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                    isConflict = inCompare(value, secondExpressionList, secondConditionNameMap);
                    break;
                case NOT_IN:
                    isConflict = isNotInCompare(value, secondExpressionList, secondConditionNameMap);
                    break;
                case EQUAL:
                    isConflict = equalCompare(value, secondExpressionList, secondConditionNameMap);
                    break;
                case NOT_EQUAL:
                    isConflict = notEqualCompare(value, secondExpressionList, secondConditionNameMap);
                    break;
                case IS_NULL:
                    isConflict = isNullCompare(secondExpressionList, secondConditionNameMap);
                    break;
                case IS_NOT_NULL:
                    isConflict = isNotNullCompare(secondExpressionList, secondConditionNameMap);
                    break;
                // Any other first operator cannot prove disjointness, so that condition is left as
                // overlapping.
                default:

                    break;
            }
            if (!isConflict) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first side is IN over the split firstValue; the first second-group condition found
     * disjoint from that set ends the scan with false.
     */
    private boolean inCompare(String firstValue, List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        String[] firstValues = firstValue.split(",");
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                    //包含
                    isConflict = Arrays.stream(firstValues).anyMatch(Arrays.asList(value.split(","))::contains);
                    break;
                case NOT_IN:
                    String[] values = value.split(",");
                    // Overlap when some first value lies outside the excluded list: IN a,b against
                    // NOT_IN a overlaps through b, against NOT_IN a,b it does not.
                    isConflict = Arrays.stream(firstValues).anyMatch(fValue -> !Arrays.asList(values).contains(fValue));
                    break;
                case EQUAL:
                    //相等
                    if (!Arrays.asList(firstValues).contains(value)) {
                        isConflict = false;
                    }
                    break;
                case NOT_EQUAL:
                    // 第一个是单个
                    if (firstValues.length == 1) {
                        if (Arrays.asList(firstValues).contains(value)) {
                            isConflict = false;
                        }
                    }
                    break;
                // IN is treated as disjoint from IS_NULL; IS_NOT_NULL and any other operator keep
                // the default overlap.
                case IS_NULL:
                    isConflict = false;
                    break;
                default:
            }
            if (!isConflict) {
                return false;
            }
        }
        return true;
    }

    private boolean isNotInCompare(String firstValue, List<String> secondExpressionList,
                                   Map<String, ConditionInfo> secondConditionNameMap) {
        String[] firstValues = firstValue.split(",");
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                    // 后项存在不在前项排除范围内的值时冲突
                    String[] values = value.split(",");
                    // NOT_IN a,b against IN b,c overlaps through c; against IN a every listed
                    // value is excluded, so false.
                    isConflict = Arrays.stream(values).anyMatch(val -> !Arrays.asList(firstValues).contains(val));
                    break;
                case EQUAL:
                    //相等表示包含，不然就是不知道
                    if (Arrays.asList(firstValues).contains(value)) {
                        isConflict = false;
                    }
                    break;
                default:

            }
            if (!isConflict) {
                return false;
            }
        }
        return true;
    }

    private boolean equalCompare(String firstValue, List<String> secondExpressionList,
                                 Map<String, ConditionInfo> secondConditionNameMap) {
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                    //相等的包含后面的IN表示包含
                    if (!Arrays.asList(value.split(",")).contains(firstValue)) {
                        isConflict = false;
                    }
                    break;
                case NOT_IN:
                    // EQUAL a against NOT_IN a,b is disjoint; against NOT_IN c it overlaps.
                    if (Arrays.asList(value.split(",")).contains(firstValue)) {
                        isConflict = false;
                    }
                    break;
                case EQUAL:
                    if (!firstValue.equals(value)) {
                        isConflict = false;
                    }
                    break;
                case NOT_EQUAL:
                    if (firstValue.equals(value)) {
                        isConflict = false;
                    }
                    break;
                // EQUAL is treated as disjoint from IS_NULL; IS_NOT_NULL keeps the default
                // overlap.
                case IS_NULL:
                    isConflict = false;
                    break;
                default:

            }
            if (!isConflict) {
                return false;
            }
        }
        return true;
    }

    private boolean notEqualCompare(String firstValue, List<String> secondExpressionList,
                                    Map<String, ConditionInfo> secondConditionNameMap) {
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            String value = conditionInfo.getValue();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                    String[] values = value.split(",");
                    // NOT_EQUAL a is disjoint only from IN a or EQUAL a; IN a,b still overlaps
                    // through b, and NOT_IN, NOT_EQUAL and the null checks are left as
                    // overlapping.
                    if (values.length == 1) {
                        if (Arrays.asList(values).contains(firstValue)) {
                            isConflict = false;
                        }
                    }
                    break;
                case EQUAL:
                    if (firstValue.equals(value)) {
                        isConflict = false;
                    }
                    break;
                default:

            }
            if (!isConflict) {
                return false;
            }
        }
        return true;
    }

    // 为空与 in、=、不为空 均不冲突
    private boolean isNullCompare(List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            // NOT_IN, NOT_EQUAL and another IS_NULL keep this default and count as overlapping
            // with IS_NULL.
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IN:
                case EQUAL:
                case IS_NOT_NULL:
                    isConflict = false;
                    break;
                default:

            }
            if (!isConflict) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only an IS_NULL on the second side is disjoint from IS_NOT_NULL; every other operator keeps
     * the default overlap.
     */
    private boolean isNotNullCompare(List<String> secondExpressionList, Map<String, ConditionInfo> secondConditionNameMap) {
        for (String subExpression : secondExpressionList) {
            ConditionInfo conditionInfo = secondConditionNameMap.get(subExpression);
            String operators = conditionInfo.getOperators();
            boolean isConflict = true;
            switch (RuleOperatorEnum.getEnum(operators)) {
                case IS_NULL:
                    isConflict = false;
                    break;
                default:

            }
            if (!isConflict) {
                return false;
            }
        }
        return true;
    }

}
