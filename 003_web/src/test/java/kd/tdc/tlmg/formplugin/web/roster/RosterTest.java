/*
 * Works the talent roster list, the roster card and its change mode, and the file change dialog
 * through Host commands on the example data, checking the rendered text and the dumped file rows.
 * Each test clears Store, loads roster.json, acts as user 1001 and opens the roster list. Two
 * tests build a second Host to act as another user's session against the same data, and tearDown
 * frees the change lock on record 3900000003 through MutexHelper.
 */
package kd.tdc.tlmg.formplugin.web.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.form.operate.MutexHelper;
import standin.Host;
import standin.Store;

/**
 * The talent roster as a user works it, on the example's data (example/roster.json): 张三 (roster row 0, expired; files
 * TF001 and TF002 active, TF003 expired), 李四 (row 1, expired; no sex, age or job level) and 王五 (row 2, active).
 * User 1001 may view files, 1002 may not. An active row's card, change mode and change dialog stay behind the
 * licence, which the stand-in refuses: they are run up to the refusal.
 */
public class RosterTest {
    private static final String LICENCE = "error: 没有可用的人才管理许可，该功能不可使用。";
    private static final String LIST = "tlmg_talentmanagelist_list";
    private Host host;

    @Before
    public void setUp() {
        Store.clear();
        // Paths resolve against ../example, not src/test/resources.
        host = new Host(Paths.get("../example"));
        host.step("data roster.json");
        host.step("user 1001");
        host.step("open " + LIST);
    }

    /** A page left open keeps its change lock, as in the host; the next test starts without it. */
    @After
    public void tearDown() {
        // Released by entity, operation and record id; 3900000003 is the active row the
        // change-mode tests lock.
        MutexHelper.release("tlmg_talentmanagelist", "changefile", "3900000003");
    }

    @Test
    public void listFreezesColumnsAndOpensTheCardOfAnActiveRowOnlyPastTheLicence() {
        String list = host.step("show");
        assertTrue(list, list.contains("columns person.headsculpture* person.name* person.number* managestatus* empposorgrel"));
        // Row 2 is active and so waits on the licence; row 1 is expired and opens directly.
        assertEquals("[" + LIST + "]\n  " + LICENCE, host.step("link person.name 2"));
        String card = host.step("link person.name 1");
        assertTrue(card, card.contains("shown tlmg_talentmanagelist MainNewTabPage pk=3900000002"));
        assertTrue(card, card.contains("name = 李四\n"));
    }

    @Test
    public void changeFromTheListNeedsOneActiveRowThenStopsAtTheLicence() {
        // With nothing selected, the row-count check comes first.
        assertTrue(host.step("op changefile").contains("tip: 请选择一行数据，您当前选择了[0]行。"));
        host.step("select 0 1");
        assertTrue(host.step("op changefile").contains("tip: 请选择一行数据，您当前选择了[2]行。"));
        host.step("select 1");
        // An expired row is refused before the licence is asked.
        assertTrue(host.step("op changefile").contains("error: 只可对人才管理状态为生效中的员工执行变更档案操作。"));
        host.step("select 2");
        assertEquals("[" + LIST + "]\n  " + LICENCE, host.step("op changefile"));
    }

    @Test
    public void cardShowsThePersonPostLevelAndFilesByStatusAndStart() {
        String card = host.step("link person.name 0");
        assertTrue(card, card.contains("labelsex = 男(3000000001)\n  labelage = 35岁\n  labelcompany = 集团(3100000001)\n"
            + "  labelorg = 研发部(3100000002)\n  labelpos = Java工程师\n  labellevel = P5A\n  entryentity: 3 rows\n"
            + "    0: talentfile=张三(3800000021)"));
        assertTrue(card, card.contains("1: talentfile=张三(3800000011)"));
        assertTrue(card, card.contains("2: talentfile=张三(3800000031)"));
        // The post tip reads 岗位 here, while the next test expects 职位.
        assertTrue(card, card.contains("posimage: tips [岗位]"));
    }

    @Test
    public void cardHidesWhatThePersonLacks() {
        String card = host.step("link person.name 1");
        assertTrue(card, card.contains("labelpos = 市场专员"));
        assertTrue(card, card.contains("posimage: tips [职位]"));
        assertTrue(card, card.contains("hidden: ageimage labelage labellevel labelsex levelimage seximage"));
    }

    @Test
    public void cardOfAnExpiredRowRefusesChangeModeAndViewsAFileWithPermission() {
        host.step("link person.name 0");
        // The card was opened on an expired row, so change mode is refused with the reopen
        // message.
        assertTrue(host.step("op changefile").contains("error: 该员工的人才管理状态已发生变更，请重新打开页面以获取员工最新人才管理状态。"));
        host.step("select entryentity 1");
        assertTrue(host.step("op viewfile").contains("shown tlmg_talentfile MainNewTabPage pk=3800000011"));
        host.step("back");
        host.step("user 1002");
        // The same selection, viewed as 1002, lacks file-view permission.
        assertTrue(host.step("op viewfile").contains("error: 无人才档案查看权限，请联系管理员。"));
    }

    @Test
    public void changeDialogRefusesAFileWithoutAGroupAndSavesANewVersion() {
        host.step("open tlmg_changefile employee=3200000003 id=3900000003 in " + LIST);
        host.step("set empgroup \"\" 0");
        // Clearing the group in entry row 0 makes update stop at the required-field tip.
        assertTrue(host.step("op update").contains("tip: 请填写“人员组”。"));
        host.step("set empgroup 3110000001 0");
        String closing = host.step("op close");
        // Closing with unsaved changes asks OK/Cancel and must not save.
        assertTrue(closing, closing.contains("confirm [OKCancel] 检测到您有更改内容") && !closing.contains("变更成功"));
        host.step("confirm Cancel");
        String saved = host.step("op update");
        assertTrue(saved, saved.contains("success: 变更成功。") && saved.contains("[tlmg_changefile]\n  closed"));
        String files = host.step("dump tlmg_talentfile number,iscurrentversion,datastatus,empgroup");
        // Update writes a new current version with the new group and keeps the old one as
        // non-current with datastatus 2.
        assertTrue(files, files.contains("{\"number\":\"TF005\",\"iscurrentversion\":\"1\",\"datastatus\":\"1\",\"empgroup\":3110000001}")
            && files.contains("{\"number\":\"TF005\",\"iscurrentversion\":\"0\",\"datastatus\":\"2\",\"empgroup\":3110000002}"));
    }

    @Test
    public void cardOfAnActiveRowEntersChangeModeAndRefusesASaveWithoutAGroup() {
        host.step("open tlmg_talentmanagelist pk=3900000003 in " + LIST);
        assertTrue(host.step("op changefile").contains("status EDIT"));
        host.step("set empgroup \"\" 0");
        assertTrue(host.step("op savechange").contains("tip: 请填写“人员组”。"));
    }

    @Test
    public void changeDialogRefusesAFileRemovedSinceItOpened() {
        host.step("open tlmg_changefile employee=3200000003 id=3900000003 in " + LIST);
        // another user's session removes 王五's file TF005 meanwhile
        Host other = new Host(Paths.get("../example"));
        other.step("user 1002");
        other.step("open tlmg_talentfile_list");
        other.step("select 4");
        other.step("op delete");
        host.step("user 1001");
        host.step("set empgroup 3110000001 0");
        assertTrue(host.step("op update").contains("error: 该员工的人才档案状态发生了变更，请重新打开弹窗以获取员工最新人才档案列表。"));
    }

    @Test
    public void cardRefusesChangeModeWhileAnotherUserChangesTheRecord() {
        // another user's session has 王五's card in change mode
        Host other = new Host(Paths.get("../example"));
        other.step("user 1002");
        other.step("open tlmg_talentmanagelist pk=3900000003 in " + LIST);
        // The other session enters change mode first and so holds the lock on 3900000003.
        assertTrue(other.step("op changefile").contains("status EDIT"));
        host.step("user 1001");
        host.step("open tlmg_talentmanagelist pk=3900000003 in " + LIST);
        String change = host.step("op changefile");
        // The lock error comes back and the card stays out of EDIT.
        assertTrue(change, change.contains("error: The data 3900000003 of tlmg_talentmanagelist is locked by the operation changefile.")
            && !change.contains("status EDIT"));
    }
}
