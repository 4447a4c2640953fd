package kd.tdc.tlmg.formplugin.web.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import standin.Host;
import standin.Store;

/**
 * The talent roster as a user works it. roster.json: 张三 (roster row 0, active; files TF001 and TF002 active, TF003
 * expired) and 李四 (row 1, expired; no sex, age or job level). User 1001 may change and view files, 1002 may not.
 */
public class RosterTest {
    private static final String LICENCE = "error: 没有可用的人才管理许可，该功能不可使用。";
    private static final String LIST = "tlmg_talentmanagelist_list";
    /** TF001 moved to group 3110000002: the current version, the old history one expired, the new history one. */
    private static final String CHANGED = "[1, 1, 3110000002] [0, 2, 3110000001] [0, 1, 3110000002]";
    private Host host;

    @Before
    public void setUp() {
        Store.clear();
        host = new Host(Paths.get("src/test/resources"));
        host.step("data roster.json");
        host.step("user 1001");
    }

    private String openCard() {
        return host.step("open tlmg_talentmanagelist pk=3900000001 in " + LIST);
    }

    private String openDialog() {
        return host.step("open tlmg_changefile employee=3200000001 id=3900000001 in " + LIST);
    }

    /** The lock of the roster row for changefile is free (and is given back at once). */
    private static boolean unlocked() {
        boolean free = MutexHelper.require("tlmg_talentmanagelist", 3900000001L, "changefile", null);
        MutexHelper.release("tlmg_talentmanagelist", "changefile", "3900000001");
        return free;
    }

    /** TF001's versions by id, each [iscurrentversion, datastatus, empgroup]. */
    private static String versionsOfTF001() {
        List<String> versions = new ArrayList<>();
        for (DynamicObject file : Store.select("tlmg_talentfile", new QFilter[] {new QFilter("boid", "=", 3800000011L)}, "id")) {
            versions.add(Arrays.asList(file.get("iscurrentversion"), file.get("datastatus"), file.getLong("empgroup")).toString());
        }
        return String.join(" ", versions);
    }

    @Test
    public void listFreezesColumnsAndOpensTheCardOfAnExpiredRowOnly() {
        String list = host.step("open " + LIST);
        assertTrue(list, list.contains("columns person.headsculpture* person.name* person.number* managestatus* empposorgrel"));
        assertEquals("[" + LIST + "]\n  " + LICENCE, host.step("link person.name 0"));
        String card = host.step("link person.name 1");
        assertTrue(card, card.contains("shown tlmg_talentmanagelist MainNewTabPage pk=3900000002"));
        assertTrue(card, card.contains("name = 李四\n"));
    }

    @Test
    public void changeFromTheListNeedsOneActiveRowThenStopsAtTheLicence() {
        host.step("open " + LIST);
        assertTrue(host.step("op changefile").contains("tip: 请选择一行数据，您当前选择了[0]行。"));
        host.step("select 0 1");
        assertTrue(host.step("op changefile").contains("tip: 请选择一行数据，您当前选择了[2]行。"));
        host.step("select 1");
        assertTrue(host.step("op changefile").contains("error: 只可对人才管理状态为生效中的员工执行变更档案操作。"));
        host.step("select 0");
        assertEquals("[" + LIST + "]\n  " + LICENCE, host.step("op changefile"));
        assertTrue(unlocked());
    }

    @Test
    public void cardShowsThePersonPostLevelAndFilesByStatusAndStart() {
        String card = openCard();
        assertTrue(card, card.contains("labelsex = 男(3000000001)\n  labelage = 35岁\n  labelcompany = 集团(3100000001)\n"
            + "  labelorg = 研发部(3100000002)\n  labelpos = Java工程师\n  labellevel = P5A\n  entryentity: 3 rows\n"
            + "    0: talentfile=TF002(3800000021)"));
        assertTrue(card, card.contains("1: talentfile=TF001(3800000011)"));
        assertTrue(card, card.contains("2: talentfile=TF003(3800000031)"));
        assertTrue(card, card.contains("posimage: tips [岗位]"));
    }

    @Test
    public void cardHidesWhatThePersonLacks() {
        host.step("open " + LIST);
        String card = host.step("link person.name 1");
        assertTrue(card, card.contains("labelpos = 市场专员"));
        assertTrue(card, card.contains("posimage: tips [职位]"));
        assertTrue(card, card.contains("hidden: ageimage labelage labellevel labelsex levelimage seximage"));
    }

    @Test
    public void cardChangesSavesNewVersionsAndViewsAFile() {
        openCard();
        assertTrue(host.step("op changefile").contains("status EDIT"));
        assertFalse(unlocked());
        host.step("set empgroup \"\" 1");
        assertTrue(host.step("op savechange").contains("tip: 请填写“人员组”。"));
        host.step("op changefile");
        host.step("set empgroup 3110000002 1");
        String saved = host.step("op savechange");
        assertTrue(saved, saved.contains("success: 变更成功。\n  status VIEW"));
        assertTrue(unlocked());
        assertEquals(CHANGED, versionsOfTF001());
        String atts = host.step("dump tlmg_talentfileatt talentfile.iscurrentversion,talentfile.datastatus,talentfile.empgroup");
        assertTrue(atts, atts.contains("{\"talentfile.iscurrentversion\":\"0\",\"talentfile.datastatus\":\"1\",\"talentfile.empgroup\":3110000002}"));
        host.step("select entryentity 1");
        assertTrue(host.step("op viewfile").contains("shown tlmg_talentfile MainNewTabPage pk=3800000011"));
        host.step("back");
        host.step("user 1002");
        assertTrue(host.step("op viewfile").contains("error: 无tlmg_talentfile查看权限，请联系管理员。"));
    }

    @Test
    public void cardRefusesChangesToAnExpiredFileOrRoster() {
        openCard();
        host.step("op changefile");
        host.step("set empgroup 3110000001 2");
        assertTrue(host.step("op savechange").contains("error: 该员工的人才档案状态发生了变更，请重新打开页面以获取员工最新人才档案列表。"));
        host.step("data roster-expired.json");
        assertTrue(host.step("op changefile").contains("error: 该员工的人才管理状态已发生变更，请重新打开页面以获取员工最新人才管理状态。"));
    }

    @Test
    public void cardAsksBeforeDroppingChangesAndUnlocksWhenClosed() {
        openCard();
        host.step("op changefile");
        host.step("set affiliateadminorg 3100000002 0");
        assertTrue(host.step("close").contains("confirm [OKCancel] 检测到您有更改内容，是否不保存直接退出？"));
        host.step("confirm Cancel");
        assertFalse(unlocked());
        host.step("close");
        assertTrue(host.step("confirm Yes").contains("[tlmg_talentmanagelist]\n  closed"));
        assertTrue(unlocked());
    }

    @Test
    public void dialogAppliesChangesRefreshesTheListAndCloses() {
        String dialog = openDialog();
        assertTrue(dialog, dialog.contains("entryentity: 2 rows\n    0: talentfile=TF001(3800000011)"));
        host.step("set empgroup 3110000002 0");
        String done = host.step("op update");
        assertTrue(done, done.contains("[" + LIST + "]\n  success: 变更成功。\n  list tlmg_talentmanagelist: 2 rows"));
        assertTrue(done, done.contains("[tlmg_changefile]\n  closed"));
        assertEquals(CHANGED, versionsOfTF001());
        assertTrue(host.step("dump bos_applog").contains("\"bizobj\":\"tlmg_changefile\",\"opname\":\"变更\",\"opdescription\":\"变更成功。\""));
    }

    @Test
    public void dialogRefusesWithoutPermissionOrOnceTheRosterExpired() {
        openDialog();
        host.step("set empgroup 3110000002 0");
        host.step("user 1002");
        assertTrue(host.step("op update").contains("error: 无“人才管理名单”的“变更档案”权限，请联系管理员。"));
        assertTrue(host.step("dump bos_applog").contains("\"user\":1002"));
        host.step("user 1001");
        host.step("data roster-expired.json");
        assertTrue(host.step("op update").contains("error: 该员工的人才管理状态已发生变更，请重新打开弹窗以获取员工最新人才管理状态。"));
        assertTrue(host.step("close").contains("confirm [OKCancel]"));
        assertEquals("[1, 1, 3110000001] [0, 1, 3110000001]", versionsOfTF001());
    }
}
