/*
 * Exercises the talent file list, page, header, education cards and update dialog on the example
 * project's talentfile.json, acting as user 1001 unless a test switches user. Each step returns
 * rendered text, and steps such as show, tip, click and set act on the form most recently opened.
 * Saved results are checked by dumping the stored rows of an entity as JSON lines.
 */
package kd.tdc.tlmg.formplugin.web.talentfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import standin.Host;
import standin.Store;

/**
 * The talent file list, page, header, education cards and update dialog on the example's data (example/talentfile.json):
 * 张三 has an effective file 3600000002 and an expired one 3600000001 (no position, ended 2019-12-31); 李四 has 3600000003.
 */
public class TalentFileTest {
    private Host host;

    @Before
    public void setUp() {
        Store.clear();
        // The path is relative to the working directory, so these tests expect to run from the
        // 003_web module folder next to example.
        host = new Host(Paths.get("../example"));
        host.step("data talentfile.json");
        // The user step sets the current user for all later steps of the test.
        host.step("user 1001");
    }

    @Test
    public void listsCurrentFilesByNumberThenStatusAndOpensOne() {
        String shown = host.step("open tlmg_talentfile_list");
        // The list is sorted by number ascending and then by datastatus. So P000 comes first, and
        // for P001 the effective file (1) comes before the expired one (2); the status filter
        // offers both values.
        assertTrue(shown, shown.contains("3 rows; columns number* name datastatus\n  filter datastatus: [1 生效, 2 失效]\n"
            + "  column filter datastatus: [1 生效, 2 失效]\n    0: id=3600000003, number=P000, name=李四, datastatus=1\n"
            + "    1: id=3600000002, number=P001, name=张三, datastatus=1\n    2: id=3600000001, number=P001, name=张三, datastatus=2"));
        // The number link on row 1 opens file 3600000002 in VIEW status, and the caption adds the
        // person's name.
        shown = host.step("link number 1");
        assertTrue(shown, shown.contains("shown tlmg_talentfile MainNewTabPage pk=3600000002 VIEW {}\n[tlmg_talentfile]\n  caption 人才档案-张三"));
    }

    @Test
    public void pageShowsPersonalDataHistoryAndRecordForms() {
        String shown = host.step("open tlmg_talentfile pk=3600000002");
        assertTrue(shown, shown.contains("personage = 35\n  nationality = 中国(3400000002)"));
        assertTrue(shown, shown.contains("companyage = 3.96\n  nativeplace = 湖南长沙\n  politicalstatus = 群众(3400000004)\n"
            + "  party = 无党派(3400000020)"));
        assertTrue(shown, shown.contains("0: qualification=信息系统项目管理师(3400000022), qualevel=高级(3400000023)"));
        assertTrue(shown, shown.contains("empentryentity: 2 rows\n    0: empstartdate=2021-03-01, empenddate=, empcompany=湖南总公司, "
            + "empadminorg=研发部, empposition=开发经理"));
        // Only the second employment card (index 1) hides the position field and its label.
        assertTrue(shown, shown.contains("empentryentity: hidden on cards {1=[empposition, labelap511]}"));
        assertTrue(shown, shown.contains("preworkentry: 2 rows\n    0: preworkstartdate=2016-07-01"));
        assertTrue(shown, shown.contains("perrprecordentry: 2 rows\n    0: perrpflag=2"));
        assertTrue(shown, shown.contains("nominatecount: 2"));
        shown = host.step("click personlabelap");
        // Clicking the personal label switches the visible anchor and panel pair.
        assertTrue(shown, shown.contains("tabap: tabpageap\n  visible: anchorcontrolap flexpanelap14\n  hidden: anchorcontrolap1 flexpanelap5"));
    }

    @Test
    public void headerShowsThePersonOrgsServiceAndSuperiors() {
        host.step("open tlmg_talentfile pk=3600000002");
        String shown = host.step("show tlmg_talentfilehead");
        assertTrue(shown, shown.contains("leadername: 李四") && shown.contains("orgownername: 李四") && shown.contains("position: 开发经理"));
        assertTrue(shown, shown.contains("entservicelen: 司龄3.9年") && shown.contains("servicelen: 工龄12.3年"));
        assertTrue(shown, shown.contains("hidden: expire jobicon moreflex stdpositionicon"));
        // The tip on more passes depemp as a number and adminorg as a string.
        assertTrue(host.step("tip more").contains("shown tlmg_talentfileheadmore {\"depemp\":3520000001,\"adminorg\":\"3530000002\"}"));
        // the post with several superiors offers the others under "more"
        host.step("data ../003_web/src/test/resources/talentfile-superiors.json");
        host.step("open tlmg_talentfile pk=3600000002");
        shown = host.step("show tlmg_talentfilehead");
        // With several superiors, moreflex is no longer among the hidden controls.
        assertTrue(shown, shown.contains("leadername: 李四") && shown.contains("hidden: expire jobicon stdpositionicon"));
    }

    @Test
    public void educationCardsShowFourCollegeTypesAndTheRestInTheTip() {
        host.step("open tlmg_talentfile pk=3600000002");
        String shown = host.step("show educontentflex1");
        // Four college-type labels are shown and the remaining three are summed up as +3, so the
        // fifth label is hidden.
        assertTrue(shown, shown.contains("graduateschool = 湖南大学") && shown.contains("labelapn: +3")
            && shown.contains("iscollegecharact4: 省重点"));
        assertTrue(shown, shown.contains("hidden: iscollegecharact5 ishighestdegree isoverseas"));
        shown = host.step("tip labelapn");
        // The tip on the +3 label lists exactly the three types that were not shown.
        assertTrue(shown, shown.contains("entryentity: 3 rows\n    0: labeltext=国家示范性高等职业院校\n    1: labeltext=部属\n    2: labeltext=综合类"));
        shown = host.step("show educontentflex0");
        // A long type name is cut to ten characters plus an ellipsis, and the full name moves into
        // the label's tip.
        assertTrue(shown, shown.contains("iscollegecharact1: 国家示范性高等职... (tip: 国家示范性高等职业院校)"));
        assertTrue(shown, shown.contains("ishighestdegree: 最高学历") && shown.contains("isoverseas: 海外经历"));
    }

    @Test
    public void updateSavesANewHistoryVersionOnlyWhenChanged() {
        host.step("open tlmg_talentfile pk=3600000002");
        assertTrue(host.step("click update").contains("adminorg = 研发部(3530000002)\n  empgroup = 核心人才(3400000013)"));
        // Confirming with no field changed must not report success.
        assertFalse(host.step("click btnok").contains("success"));
        host.step("click update");
        host.step("set empgroup 3400000014");
        assertTrue(host.step("click btnok").contains("success: 修改成功。\n  view updated"));
        String files = host.step("dump tlmg_talentfile id,iscurrentversion,datastatus,sourcevid,empgroup");
        // With (?s), the .* parts can span the dump's lines. The current row 3600000002 captures
        // its sourcevid, and the back-reference \1 requires a history row with that id, not
        // current, with sourcevid 0 and the same new empgroup. The older version 3600000012 must
        // be expired (datastatus 2).
        assertTrue(files, files.matches("(?s).*\"id\":3600000002,\"iscurrentversion\":\"1\",\"datastatus\":\"1\",\"sourcevid\":(\\d+),"
            + "\"empgroup\":3400000014.*\"id\":3600000012,\"iscurrentversion\":\"0\",\"datastatus\":\"2\".*\"id\":\\1,"
            + "\"iscurrentversion\":\"0\",\"datastatus\":\"1\",\"sourcevid\":0,\"empgroup\":3400000014.*"));
        // The attachment dump must come to exactly two lines.
        assertTrue(host.step("dump tlmg_talentfileatt talentfile").split("\n").length == 2);
    }

    @Test
    public void expiredFileShowsItsRecordsUpToItsEndAndCannotBeUpdated() {
        String shown = host.step("open tlmg_talentfile pk=3600000001");
        // The expired file ended on 2019-12-31, so only the employment starting 2018-07-01 and one
        // nomination fall inside it.
        assertTrue(shown, shown.contains("empentryentity: 1 rows\n    0: empstartdate=2018-07-01"));
        assertTrue(shown, shown.contains("nominatecount: 1"));
        assertTrue(shown, shown.contains("rsmprosklentry trainemptypanel update\n"));
        assertTrue(shown, shown.contains("expdate: 2019-12-31") && shown.contains("hidden: effect empgroup empgrouptitle jobicon "
            + "leaderandorgflex position positionicon"));
        host.step("click update");
        host.step("set empgroup 3400000014");
        // Saving against an expired file is refused with an error instead of a new version.
        assertTrue(host.step("click btnok").contains("error: 档案已失效，请退出重试"));
    }

    @Test
    public void updateNeedsBothPermissionItemsOfTheBusinessRelationship() {
        host.step("user 1003");
        host.step("open tlmg_talentfile pk=3600000002");
        // User 1003 is stopped at the first check, on the modifybusrel item, before the dialog
        // opens.
        assertEquals("[tlmg_talentfile]\n  error: 无“人才档案”的“donothing_modifybusrel”操作权限。", host.step("click update"));
        host.step("user 1002");
        host.step("click update");
        host.step("set empgroup 3400000014");
        // User 1002 passes that check and gets the dialog, but on OK the dialog only closes.
        assertTrue(host.step("click btnok").contains("[tlmg_talentfileupdate]\n  closed"));
        // Each refused check writes one log entry with its user and message, in order: 1003 for
        // modifybusrel, then 1002 for changebusirelper.
        assertTrue(host.step("dump bos_applog user,opdescription").equals(
            "{\"user\":1003,\"opdescription\":\"无“人才档案”的“donothing_modifybusrel”操作权限。\"}\n"
            + "{\"user\":1002,\"opdescription\":\"无“人才档案”的“donothing_changebusirelper”操作权限。\"}"));
    }
}
