/*
 * Checks the workbench cards for users with different data permissions. workbench.json is loaded,
 * a user is set, tlmg_workbench is opened, and substrings of the rendered cards are matched. Later
 * steps (set, show, click, item) act on the cards of the workbench already open. One test loads a
 * second data file mid-session to change permissions while the page stays open.
 */
package kd.tdc.tlmg.formplugin.web.workbench;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import standin.Host;
import standin.Store;

/**
 * The workbench as a user opens and uses it. workbench.json: orgs A (经理 manage post, 专员) and B (工程师);
 * active staff aged 40 (manager, 硕士, 管理序列), 25 (本科, 技术序列) and 30 (no degree, no sequence);
 * leavers on 工程师 (个人发展, 2020) and 经理 (薪酬福利, 2021). User 1001 sees all orgs, 1002 org A, 1003 nothing.
 */
public class WorkbenchTest {
    /**
     * The exact confirm text that both permission-change assertions compare against.
     */
    private static final String CONFIRM = "confirm [OK] 对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。";
    private Host host;

    @Before
    public void setUp() {
        Store.clear();
        host = new Host(Paths.get("src/test/resources"));
        host.step("data workbench.json");
    }

    /**
     * Sets the user before opening, because the cards are computed for whoever is current when the
     * page opens.
     */
    private String open(String user) {
        host.step("user " + user);
        return host.step("open tlmg_workbench");
    }

    @Test
    public void opensWithTheStaffOfTheUsersOrgs() {
        String shown = open("1002");
        // User 1002 sees only org A, which has two staff members.
        assertTrue(shown, shown.contains("totalTalentCount = 2"));
        assertFalse(shown, shown.contains("floatmenupanelap"));
    }

    @Test
    public void hidesTheMenuAndShowsEmptyCardsWithoutThePermission() {
        String shown = open("1003");
        assertTrue(shown, shown.contains("hidden: floatmenupanelap"));
        // Without permission, the menu is hidden and a chart card still renders, but empty.
        assertTrue(shown, shown.contains("[tlmg_positionseq]\n  radarchartap: (empty)"));
        assertFalse(shown, shown.contains("totalTalentCount"));
    }

    @Test
    public void filtersTheCardsByAdminOrg() {
        open("1002");
        // The org picker is limited to the user's orgs: for 1002 only 3100000001.
        assertTrue(host.step("f7 affiliateadminorg").contains("shown haos_orghrf7 Modal {\"OrgIdSet\":\"[3100000001]\"}"));
        open("1001");
        // Picking org B as 1001 narrows every card. That leaves one talent and one position, with
        // no manager.
        String shown = host.step("set affiliateadminorg [3100000002]");
        assertTrue(shown, shown.contains("totalTalentCount = 1\n  totalPositionCount = 1\n  managerCount = 0"));
        assertTrue(shown, shown.contains("radarchartap: axis [其它/1] circle | 全部人才 [1] | 管理岗人才 [0]"));
    }

    @Test
    public void addsCardsSavesTheLayoutAndRefreshes() {
        open("1001");
        assertTrue(host.step("item addCard").contains("shown tdcs_card_custom_config Modal {\"appNumber\":\"tlmg\"}"));
        // An editEnd item carries the new layout, which is stored per user and form as a
        // UserScheme row.
        host.step("item editEnd {\"layout\":\"L1\"}");
        assertTrue(host.step("dump portal_layout").contains("\"user\":1001,\"formid\":\"tlmg_workbench\",\"schemetype\":\"UserScheme\",\"layout\":\"L1\""));
        String refreshed = host.step("item refresh");
        // The refresh item re-renders the cards, here the overview with all three staff.
        assertTrue(refreshed, refreshed.contains("[tlmg_talentoverview]\n  totalTalentCount = 3"));
    }

    @Test
    public void stopsEveryActionOnceTheDataPermissionChanged() {
        open("1002");
        // Loaded without clearing, so it changes the permissions while 1002's page stays open.
        host.step("data workbench-revoke.json");
        host.step("show tlmg_talentgap");
        assertTrue(host.step("click allposbtn").equals("[tlmg_talentgap]\n  " + CONFIRM));
        host.step("confirm OK");
        host.step("back");
        // After going back, the workbench's own refresh hits the same check.
        assertTrue(host.step("item refresh").equals("[tlmg_workbench]\n  " + CONFIRM));
    }

    @Test
    public void showsQuitReasonsAndPositionsLeftPerRangeAndTalentType() {
        String shown = open("1001");
        // Each of the two leavers is on a different post, so each post holds 50.0 percent of the
        // losses.
        assertTrue(shown, shown.contains("histogramchartap: x [经理, 工程师] | y 0..50 step 10 | 流失人才占比 [50.0, 50.0]"));
        host.step("show tlmg_braindrain");
        shown = host.step("click managetalentpage");
        // Counting only manage posts leaves the 经理 leaver, whose reason 薪酬福利 is then 100%.
        assertTrue(shown, shown.contains("quitreasonname0 = 薪酬福利\n  percent0 = 100%\n  histogramchartap: x [经理] | y 0..100 step 20"));
        host.step("click alltalentpage");
        // Both leavers left in 2020 or 2021, so the current-year view shows the empty panels.
        assertTrue(host.step("click thisyear").contains("visible: chartemptyflex emptyflex"));
        host.step("click customtime");
        host.step("set timerange_startdate 2020-01-01");
        shown = host.step("set timerange_enddate 2020-12-31");
        // A custom range over 2020 keeps only the 工程师 leaver and the reason 个人发展.
        assertTrue(shown, shown.contains("quitreasonname0 = 个人发展\n  percent0 = 100%\n  histogramchartap: x [工程师]"));
    }

    @Test
    public void showsTheHeadCountPositionAndAgeFigures() {
        // manageAvgAge is 40 because the one manager is the 40-year-old.
        assertTrue(open("1001").contains("[tlmg_talentoverview]\n  totalTalentCount = 3\n  totalPositionCount = 3\n  managerCount = 1\n"
            + "  managePositionCount = 1\n  tiduihoudu = 1\n  manageAvgAge = 40\n  spanofcontrol = 3\n"));
    }

    @Test
    public void chartsThePositionsWithUnfilledHeadCount() {
        String shown = open("1001");
        // 工程师 and 专员 have 1 and 2 unfilled places next to 1 occupant each; 经理 is not charted.
        assertTrue(shown, shown.contains("barchartap: x 0..5 step 1 | y [工程师, 专员] | 空余编制数 [1, 2] stack total | 占编人数 [1, 1] stack total"));
        host.step("show tlmg_talentgap");
        // Switching to manage posts leaves no post with unfilled head count, so the chart is
        // empty.
        assertTrue(host.step("click manageposbtn").contains("barchartap: (empty)"));
    }

    @Test
    public void countsA25YearOldInTheFirstAgeBand() {
        // The ages 25, 30 and 40 fall one each into the first three bands, so 25 counts in 25岁及以下.
        // The manager, aged 40, falls in 36-45; each axis is labelled with its maximum, 3.
        assertTrue(open("1001").contains("radarchartap: axis [25岁及以下/3, 26-35岁/3, 36-45岁/3, 45岁以上/3, 其它/3] circle"
            + " | 全部人才 [1, 1, 1, 0, 0] | 管理岗人才 [0, 0, 1, 0, 0]"));
    }

    @Test
    public void chartsTheHighestDegrees() {
        assertTrue(open("1001").contains("| 全部人才 [0, 1, 1, 0, 0, 1] | 管理岗人才 [0, 1, 0, 0, 0, 0]"));
    }

    @Test
    public void chartsTheJobSequences() {
        // The person without a sequence is counted under 其它, and only the manager counts as a
        // manage-post talent.
        assertTrue(open("1001").contains("radarchartap: axis [管理序列/3, 技术序列/3, 其它/3] circle | 全部人才 [1, 1, 1] | 管理岗人才 [1, 0, 0]"));
    }
}
