/*
 * Drives the portrait list and the portrait-configuration form end to end through Host, which
 * takes text commands and returns the rendered response as text, and checks that text with
 * contains and regex matches. Each test starts from a cleared Store and a fresh Host loaded with
 * portrait.json. The helpers chain together. newConfig opens a configuration, fills its number,
 * name, scene and org condition, then calls viewSetting, which reads the scheme id from the
 * response and hands it back as return data. conflicts replaces the condition, saves, collects the
 * configuration numbers shown in brackets and closes the check.
 */
package kd.tdc.tlmg.formplugin.web.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import standin.Host;
import standin.Store;

/**
 * The portrait list and the portrait configuration. portrait.json: files of 张三 (current), 王五 (no person row),
 * a history and an expired one; enabled configurations of scene 3800000001 PC001 甲 (orgs 11), PC002 乙 (11,12),
 * PC003 丙 (13), a disabled PC004 (12) and PC005 (12) of another scene; 张三 works in org 14, 王五 in 15; the rule
 * engine holds no policy.
 */
public class PortraitTest {
    /**
     * Message that names PC002 as the clashing configuration; it stands alone when it is the only
     * conflict and appears as one numbered line among several otherwise.
     */
    private static final String CONFLICT = "当前配置中的适用对象与【PC002】-【乙】中的适用对象重复。";
    private Host host;

    @Before
    public void setUp() {
        // Store is cleared before the new Host is built, so no rows from an earlier test are left
        // when the fixture loads.
        Store.clear();
        host = new Host(Paths.get("src/test/resources"));
        host.step("data portrait.json");
    }

    /**
     * Shortcut for the "in" operator, the one most tests use.
     */
    private static String condition(String value) {
        return condition("in", value);
    }

    /**
     * Builds an enter command for the condition control with a single condition c1 on
     * hrpi_empentrel.adminorg. The operator and value are pasted into the JSON as they are, so
     * condition("14") yields "operators":"in","value":"14".
     */
    private static String condition(String operator, String value) {
        return "enter ruleconditionap {\"conditionExpressStr\":\"c1\",\"conditionExpressList\":[\"c1\"],\"conditionList\":"
            + "[{\"name\":\"c1\",\"param\":\"hrpi_empentrel.adminorg\",\"paramType\":\"dynamicobject\",\"operators\":\""
            + operator + "\",\"value\":\"" + value + "\"}]}";
    }

    /** The view setting opens on a new scheme, whose id it returns. */
    private String viewSetting() {
        // The scheme id is the run of digits after strSchemeId in the click response; find fails
        // the test when no scheme is shown.
        Matcher shown = Pattern.compile("\"strSchemeId\":\"(\\d+)\"").matcher(host.step("click portraitconfig"));
        assertTrue(shown.find());
        // Sending the id back as return data binds the scheme to the open configuration; the same
        // id is also returned to the caller.
        host.step("returndata {\"strSchemeId\":\"" + shown.group(1) + "\"}");
        return shown.group(1);
    }

    /** A new configuration of scene 3800000001 for the orgs, with its view setting; returns its id. */
    private String newConfig(String orgs) {
        // The new record's id is the first "id = digits" in the open response.
        Matcher id = Pattern.compile("id = (\\d+)").matcher(host.step("open tlmg_portraitconfig"));
        assertTrue(id.find());
        host.step("set number PC009");
        host.step("set name 新");
        host.step("set bizscene 3800000001");
        host.step(condition(orgs));
        // Without this step, save stops at the view-setting tip, as the empty-condition test
        // shows.
        viewSetting();
        return id.group(1);
    }

    /** The numbers of the configurations the check finds in conflict with the condition; then the button closes it. */
    private Set<String> conflicts(String operator, String value, String button) {
        host.step(condition(operator, value));
        // Every bracketed PC number in the save response is collected. The TreeSet drops repeats
        // and sorts the numbers, so results compare as fixed texts like "[PC001, PC002]".
        Matcher found = Pattern.compile("【(PC\\d+)】").matcher(host.step("op save"));
        Set<String> numbers = new TreeSet<>();
        while (found.find()) {
            numbers.add(found.group(1));
        }
        // btnclose and btncancel both leave the record unsaved; only btnok saves it, as the
        // enabled-save test proves.
        host.step("click " + button);
        return numbers;
    }

    private int schemes(String number) {
        // Counts how often the number appears in the scheme dump. The -1 limit keeps trailing
        // empty parts, so two matches give 3 parts and the method returns 2.
        return host.step("dump hrti_viewscheme").split("\"number\":\"" + number + "\"", -1).length - 1;
    }

    @Test
    public void listsCurrentFilesAndOpensThePortraitOfTheClickedName() {
        String list = host.step("open tlmg_portraitlist");
        // Only the two current files are listed; the history and the expired one are left out.
        assertTrue(list, list.contains("2 rows") && list.contains("id=3700000001") && list.contains("id=3700000002"));
        assertEquals("[tlmg_portraitlist]\n  shown hrti_talentportrait MainNewTabPage "
            + "{\"sceneNumber\":\"TLMG_1010_S\",\"person\":3500000001,\"employee\":3200000001}", host.step("link name 0"));
        // Row 1 has no person row, so the link shows an error instead of opening the portrait.
        assertEquals("[tlmg_portraitlist]\n  error: 人员不存在，无法查看人才画像。", host.step("link name 1"));
    }

    @Test
    public void newConfigurationHasIdRuleNumberAndBoundRuleControls() {
        String shown = host.step("open tlmg_portraitconfig");
        // (?s) lets .* cross line breaks, so the id line may sit anywhere as long as the
        // rulenumber line follows it directly.
        assertTrue(shown, shown.matches("(?s).*id = \\d+\n  rulenumber = portrait\\d+\n.*"));
        assertTrue(shown, shown.contains("ruleconditionap: scene 1594293214154600448: (empty)")
            && shown.contains("ruleresultap: scene 1594293214154600448: (empty)"));
    }

    @Test
    public void viewSettingGivesItsSchemeToTheRuleResultOrOpensInViewStatus() {
        String id = newConfig("14");
        String scheme = viewSetting();
        String shown = host.step("show");
        assertTrue(shown, shown.contains("strschemeid = " + scheme)
            && shown.contains("\"param\":\"config_number\"") && shown.contains("\"value\":\"" + scheme + "\""));
        // Both schemes stay while the configuration is unsaved; after a save, the save-and-new
        // test expects only one.
        assertEquals(2, schemes(id));
        // A saved configuration opens its existing scheme in VIEW status instead of creating
        // another one.
        host.step("open tlmg_portraitconfig pk=3900000001");
        assertTrue(host.step("click portraitconfig").contains(
            "shown hrti_viewsetting Modal {\"strSchemeId\":\"3810000001\",\"number\":\"3900000001\",\"name\":\"甲\",\"status\":\"VIEW\"}"));
    }

    @Test
    public void saveStopsOnAnEmptyConditionAMissingViewSettingOrScene() {
        host.step("open tlmg_portraitconfig");
        host.step(condition(""));
        // An empty value fails the completeness check before the view setting is looked at.
        assertTrue(host.step("op save").contains("tip: 条件c1没有配置完整，请配置参数、运算符和值。"));
        host.step(condition("14"));
        assertTrue(host.step("op save").contains("tip: 请完成视图配置"));
        viewSetting();
        // The tip stays after the view setting too, because no scene is set yet.
        assertTrue(host.step("op save").contains("tip: 请完成视图配置"));
        host.step("set bizscene 3800000001");
        // Clearing the scene after setting it brings the same tip back.
        host.step("set bizscene \"\"");
        assertTrue(host.step("op save").contains("tip: 请完成视图配置"));
        host.step("set bizscene 3800000001");
        // With condition, view setting and scene all in place, save opens the validation dialog
        // instead of saving.
        assertTrue(host.step("op save").contains("shown tlmg_confvalidate"));
    }

    @Test
    public void enabledSaveShowsTheConflictsAndSavesOnlyAfterThePassIsConfirmed() {
        String id = newConfig("11");
        String check = host.step("op save");
        // Org 11 is in both PC001 and PC002, so the check lists two numbered conflicts.
        assertTrue(check, check.contains("lblcheckinfo: 1、") && check.contains("2、") && check.contains("【PC001】-【甲】")
            && check.contains(CONFLICT) && check.contains("visible: btnclose flexcheckerror imgwarn"));
        assertTrue(host.step("click btnclose").contains("[tlmg_confvalidate]\n  closed"));
        host.step(condition("12"));
        // Org 12 clashes only with PC002, since PC004 is disabled and PC005 belongs to another
        // scene, so the message appears alone, without a number.
        assertTrue(host.step("op save").contains("lblcheckinfo: " + CONFLICT + "\n"));
        host.step("click btnclose");
        // Closing a conflict check must leave the record unsaved.
        assertFalse(host.step("dump tlmg_portraitconfig id").contains(id));
        host.step(condition("14"));
        // Org 14 clashes with nothing, so the dialog offers cancel and ok instead of close.
        assertTrue(host.step("op save").contains("visible: btncancel btnok flexbeenchecked imginfo"));
        host.step("click btncancel");
        assertFalse(host.step("dump tlmg_portraitconfig id").contains(id));
        host.step("op save");
        host.step("click btnok");
        // Only btnok writes the row, with enable "1" and the condition JSON in ruleconditions_tag.
        assertTrue(host.step("dump tlmg_portraitconfig id,enable,ruleconditions_tag").contains(
            "{\"id\":" + id + ",\"enable\":\"1\",\"ruleconditions_tag\":\"{\\\"conditionExpressStr\\\""));
    }

    @Test
    public void saveKeepsOnlyTheSavedSchemeAndSaveAndNewClearsTheRuleControls() {
        String id = newConfig("14");
        String scheme = viewSetting();
        host.step("set enable 0");
        // A disabled configuration is saved without the conflict check.
        String shown = host.step("op saveandnew");
        assertFalse(shown, shown.contains("confvalidate"));
        assertTrue(shown, shown.contains("ruleconditionap: scene 1594293214154600448: (empty)")
            && shown.contains("ruleresultap: scene 1594293214154600448: (empty)") && shown.contains("bizscene = null"));
        assertTrue(host.step("dump tlmg_portraitconfig id,strschemeid").contains("{\"id\":" + id + ",\"strschemeid\":\"" + scheme + "\"}"));
        // The earlier scheme from newConfig is gone after the save, leaving only the one stored in
        // strschemeid.
        assertEquals(1, schemes(id));
    }

    @Test
    public void closingDeletesTheSchemesOfAnUnsavedConfigurationOnly() {
        String id = newConfig("14");
        host.step("close");
        // Closing an unsaved configuration removes all its schemes, while closing a saved one
        // below keeps its single scheme.
        assertEquals(0, schemes(id));
        host.step("open tlmg_portraitconfig pk=3900000001");
        host.step("close");
        assertEquals(1, schemes("3900000001"));
    }

    @Test
    public void conflictCheckComparesWholeValuesNotParts() {
        // against PC001 in 11, PC002 in 11,12 and PC003 in 13
        newConfig("1");
        // Value 1 with in or = matches nothing, because 1 is only a part of 11, 12 and 13.
        assertEquals("[]", conflicts("in", "1", "btncancel").toString());
        assertEquals("[]", conflicts("=", "1", "btncancel").toString());
        // != 1 covers every org except 1, so it overlaps all three.
        assertEquals("[PC001, PC002, PC003]", conflicts("!=", "1", "btnclose").toString());
        host.step("set number PC010");
        // Saved as PC010 for org 14, so the checks below also compare against it.
        assertEquals("[]", conflicts("=", "14", "btnok").toString());
        newConfig("140");
        // 140 must not match 14 in PC010.
        assertEquals("[]", conflicts("in", "140", "btncancel").toString());
        // not in 140 covers every other org, so it overlaps all four saved configurations.
        assertEquals("[PC001, PC002, PC003, PC010]", conflicts("not in", "140", "btnclose").toString());
        host.step("set number PC011");
        // Excluding exactly 11 to 14 overlaps nothing; it is saved as PC011.
        assertEquals("[]", conflicts("not in", "11,12,13,14", "btnok").toString());
        newConfig("4");
        // 4 lies in PC011's not in 11,12,13,14 range, so only PC011 clashes.
        assertEquals("[PC011]", conflicts("=", "4", "btnclose").toString());
    }

    private String lookup(String employee) {
        // Calls getPortraitConfigSchemeId with an employee and the scene number; the response is a
        // JSON string, "" when no rule matches.
        return host.step("call kd.tdc.tlmg.bussiness.servicehelper.PortraitConfigServiceHelper getPortraitConfigSchemeId [" + employee + ", \"TLMG_1010_S\"]");
    }

    @Test
    public void savedConfigurationsRuleReachesTheLookupAndFollowsEnableDisableAndDelete() {
        newConfig("14");
        String scheme = viewSetting();
        String found = "\"" + scheme + "\"";
        host.step("set enable 0");
        host.step("op save");
        // A disabled save still writes the rule into the policy, only with ruleenable false, so
        // the lookup below finds nothing.
        assertTrue(host.step("dump brm_policy_edit number,entryrulelist.ruleenable").contains(
            "{\"number\":\"tlmg_conf_TLMG_1010_S\",\"entryrulelist.ruleenable\":false}"));
        assertEquals("\"\"", lookup("3200000001"));
        host.step("set enable 1");
        host.step("op save");
        host.step("click btnok");
        // After an enabled save, the employee in org 14 gets the scheme and the one in org 15 does
        // not.
        assertEquals(found, lookup("3200000001"));
        assertEquals("\"\"", lookup("3200000003"));
        host.step(condition("15"));
        host.step("op save");
        host.step("click btnok");
        // Saving a new condition moves the match from org 14 to org 15.
        assertEquals("\"\"", lookup("3200000001"));
        assertEquals(found, lookup("3200000003"));
        // The re-save updates the existing rule, so the policy still holds exactly one rule entry.
        assertEquals(1, host.step("dump brm_policy_edit entryrulelist.id").split("\n").length);
        host.step("open tlmg_portraitconfig_list");
        host.step("select 5");
        host.step("item tbldisable");
        // Disable and enable from the list switch the rule so the lookup follows; delete then
        // removes the rule entry altogether.
        assertEquals("\"\"", lookup("3200000003"));
        host.step("select 5");
        host.step("item tblenable");
        assertEquals(found, lookup("3200000003"));
        host.step("select 5");
        host.step("item tbldel");
        assertEquals("(no rows)", host.step("dump brm_policy_edit entryrulelist.id"));
    }
}
