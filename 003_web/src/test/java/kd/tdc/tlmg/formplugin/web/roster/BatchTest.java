/*
 * Runs the batch create and expire wizards, the batch lists, the employee import and the position
 * dialog through Host text commands, and checks both the rendered text and, through Store, the
 * stored rows. Each test clears Store and loads batch.json into a fresh Host, acting as user 1001
 * until a test switches users. The licence check refuses, so create paths are followed only up to
 * the refusal. Expire paths run on to the progress summary, the failure export and the files'
 * datastatus.
 */
package kd.tdc.tlmg.formplugin.web.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import kd.bos.orm.query.QFilter;
import standin.Host;
import standin.Store;

/**
 * Batch create and expire as a user works them. batch.json: 张三 E001 (effective file; positions in 研发部, primary, and
 * 市场部; P5), 李四 E002 (effective file, a job grade assessment under way; P6), 王五 E003 (expired file; P4), 赵六
 * E004 (no file; 市场部, P5), 钱七 E005 (left the company, effective file). The licence server refuses everything.
 */
public class BatchTest {
    private static final String LICENCE = "error: 没有可用的人才管理许可，该功能不可使用。";
    /**
     * Result of filterByScope: only 3200000001 is to be expired, while 3200000003 and 3200000002
     * go to the not-executed entry, each with its own reason code.
     */
    private static final String BY_SCOPE_RESULT = "entryentity: 1 rows\n    0: employee=张三(3200000001), managestatus=1\n"
        + "  noexecuteentry: 2 rows\n    0: employee1=王五(3200000003), managestatus1=2, reason=1\n"
        + "    1: employee1=李四(3200000002), managestatus1=1, reason=2\n";
    private Host host;

    @Before
    public void setUp() {
        Store.clear();
        host = new Host(Paths.get("src/test/resources"));
        host.step("data batch.json");
        // 1001 is the default user; tests that need another user switch explicitly.
        host.step("user 1001");
    }

    /** The expire wizard from the batch list, by scope: 研发部, job levels P4 to P6. */
    private String filterByScope() {
        host.step("open tlmg_batchlist");
        host.step("op batchexpire");
        // The scheme is set before the bounds, because setting it clears both level bounds, as the
        // level-list test shows.
        host.step("set joblevelscm 3140000000");
        host.step("set lowjoblevel 3140000004");
        host.step("set highjoblevel 3140000006");
        host.step("set adminorg [3100000002]");
        return host.step("click btnfilter");
    }

    private String fileStatus(String number) {
        // Reads datastatus from the current version of the numbered file; get(0) fails the test
        // when no current version exists.
        return Store.flat("tlmg_talentfile", "datastatus", new QFilter[] {new QFilter("number", "=", number),
            new QFilter("iscurrentversion", "=", "1")}, "id").get(0).getString("datastatus");
    }

    @Test
    public void batchListsStopNewAtTheLicenceAndOpenTheExpireWizard() {
        Set<String> batchIds = new HashSet<>();
        // Each of the two lists must refuse batch new at the licence and open the expire wizard
        // with type 1.
        for (String list : new String[] {"tlmg_batchlist", "tlmg_talentmanagelist_list"}) {
            host.step("open " + list);
            assertEquals("[" + list + "]\n  " + LICENCE, host.step("op batchnew"));
            String wizard = host.step("op batchexpire");
            Matcher batchId = Pattern.compile("(?s)\\[" + list + "]\n  shown tlmg_batchopguide Modal \\{\"type\":\"1\",\"batchId\":\"(\\w+)\"}\n.*")
                .matcher(wizard);
            // each expiry the user starts is a batch of its own
            assertTrue(wizard, batchId.matches() && batchIds.add(batchId.group(1)));
            assertTrue(wizard, wizard.contains("caption 批量失效"));
        }
        host.step("open tlmg_batchlist");
        host.step("select 0 1");
        // The one-row check runs before the licence check, so two selected rows give the count
        // tip.
        assertTrue(host.step("op changefile").contains("tip: 请选择一行数据，您当前选择了[2]行。"));
        host.step("select 0");
        assertEquals("[tlmg_batchlist]\n  " + LICENCE, host.step("op changefile"));
    }

    @Test
    public void createWizardStopsAtTheLicence() {
        host.step("open tlmg_batchopguide type=\"0\" batchId=\"b0\"");
        String filtered = host.step("click btnfilter");
        // Create type 0 stops at the licence before any row is listed, reports 0 licences left and
        // hides the wizard buttons.
        assertTrue(filtered, filtered.contains(LICENCE + "\n  confirmtip: 根据步骤一过滤出来的人员明细如下，截至目前剩余人才管理许可数0个："
            + "\n  hidden: btncreate btnfilter btnpre"));
        assertFalse(filtered, filtered.contains("entryentity"));
    }

    @Test
    public void expireWizardListsWhoIsExpiredAndWhyOthersAreNot() {
        String filtered = filterByScope();
        assertTrue(filtered, filtered.contains(BY_SCOPE_RESULT + "  tabap: confirmlist\n  visible: btncancel btnexpire btnpre"));
        assertTrue(filtered, filtered.contains("tabpageap2{\"text\":{\"zh_CN\":\"待执行人员名单（1）\"}} "
            + "tabpageap3{\"text\":{\"zh_CN\":\"不满足条件人员名单（2）\"}}"));
        // The expiry starts at 0%; the next progress step shows the roster row at managestatus 2.
        assertTrue(host.step("click btnexpire").contains("progressbarap: running 0%"));
        assertTrue(host.step("progress").contains("    0: id=3900000001, person.name=张三, person.number=P001, managestatus=2\n"));
        // Expected datastatus values, in the order TF001, TF002, TF003, TF005.
        assertEquals("2 1 2 1", fileStatus("TF001") + " " + fileStatus("TF002") + " " + fileStatus("TF003") + " " + fileStatus("TF005"));
    }

    @Test
    public void progressEndsInTheSummaryAndFailuresAreExported() throws Exception {
        filterByScope();
        // The first wizard is left with its filter result while another user expires the same
        // employee.
        host.step("back");
        // User 1002 picks the same employee directly and expires the file first, giving one
        // success.
        host.step("user 1002");
        host.step("op batchexpire");
        host.step("set filtertype 2");
        host.step("set addemployeef7 [3200000001]");
        host.step("click btnfilter");
        host.step("click btnexpire");
        assertTrue(host.step("progress").contains("successcount: 1\n  successtip: 人成功失效人才档案\n  visible: btnclose successflex"));
        host.step("close");
        host.step("show tlmg_batchopguide");
        // Back in the first wizard, the file is no longer effective, so the same row now fails.
        host.step("click btnexpire");
        String result = host.step("progress");
        assertTrue(result, result.contains("progressbarap: stopped 100%\n  imageap: /images/pc/emotion/hr_inform_168_96.png\n"
            + "  labeltip: 失效完成\n  successcount: 0\n  successtip: 人成功失效人才档案\n  failcount: 1\n  failtip: 人失效人才档案失败"));
        assertTrue(host.step("op exportreason").endsWith("download: target/downloads/失败原因.xlsx"));
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream("target/downloads/失败原因.xlsx"))) {
            Sheet sheet = book.getSheetAt(0);
            // The sheet holds one header row and the one failure, so lastRowNum is 1.
            assertEquals(1, sheet.getLastRowNum());
            assertEquals("工号 姓名 失败原因|P001 张三 该员工无生效中的人才档案，不可操作失效。", sheet.getRow(0).getCell(0) + " "
                + sheet.getRow(0).getCell(1) + " " + sheet.getRow(0).getCell(2) + "|" + sheet.getRow(1).getCell(0) + " "
                + sheet.getRow(1).getCell(1) + " " + sheet.getRow(1).getCell(2));
        }
    }

    @Test
    public void positionsShowThePrimaryFirstThenTheLatestWithNoStartLast() {
        filterByScope();
        // Row 0 of the filter result is 3200000001, whose three positions are shown.
        host.step("select entryentity 0");
        String positions = host.step("op showempposorg");
        assertTrue(positions, positions.contains("[tlmg_showpositioninfo]\n  entryentity: 3 rows\n"
            + "    0: positionnam=Java工程师, company=集团(3100000001), adminorg=研发部(3100000002), isprimary=1\n"
            + "    1: positionnam=产品经理, company=集团(3100000001), adminorg=市场部(3100000003), isprimary=0\n"
            + "    2: positionnam=测试工程师, company=集团(3100000001), adminorg=研发部(3100000002), isprimary=0"));
    }

    @Test
    public void importedEmployeesOfThisBatchFillTheWizardsSelection() {
        host.step("open tlmg_batchlist");
        host.step("op batchexpire");
        host.step("set filtertype 2");
        // E999 matches no employee, yet all three rows are saved, each with a batchid starting
        // with the import form's name.
        assertTrue(host.step("import tlmg_importstart [{\"number\":\"E001\"},{\"number\":\"E004\"},{\"number\":\"E999\"}]")
            .startsWith("imported 3 rows into tlmg_importemployee by save"));
        assertEquals(3, Store.flatAll("tlmg_importemployee", null).stream()
            .filter(row -> row.getString("batchid").startsWith("tlmg_importstart-")).count());
        // Closing the import fills the selection with the matched employees only; E999 is dropped.
        assertTrue(host.step("close").contains("[tlmg_batchopguide]\n  addemployeef7 = [3200000001, 3200000004]\n"));
        // Of the two, only 3200000001 reaches the entry to be expired.
        assertTrue(host.step("click btnfilter").contains("entryentity: 1 rows\n    0: employee=张三(3200000001)"));
    }

    @Test
    public void levelListsFollowTheSchemeAndTheOtherBound() {
        host.step("open tlmg_batchopguide type=\"1\" batchId=\"b1\"");
        // Without a scheme, the level F7 has nothing to list.
        assertEquals("(nothing changed)", host.step("f7 highjoblevel"));
        host.step("set joblevelscm 3140000000");
        host.step("set lowjoblevel 3140000005");
        // With the low bound at P5, the high list starts at P5 and goes up; the low list likewise
        // ends at the chosen high bound.
        assertTrue(host.step("f7 highjoblevel").contains("lists [P6(3140000006), P5(3140000005)]"));
        host.step("set highjoblevel 3140000005");
        assertTrue(host.step("f7 lowjoblevel").contains("lists [P5(3140000005), P4(3140000004)]"));
        // Setting the scheme again, even to the same value, clears both bounds.
        assertTrue(host.step("set joblevelscm 3140000000").contains("lowjoblevel = null\n  highjoblevel = null"));
    }

    @Test
    public void nobodyInScopeGivesEmptyListsAndAnImmediateEmptyResult() {
        host.step("open tlmg_batchlist");
        host.step("op batchexpire");
        host.step("set adminorg [3100000001]");
        // The filter finds no one under 3100000001, so both entries are empty.
        assertTrue(host.step("click btnfilter").contains("entryentity: 0 rows\n  noexecuteentry: 0 rows\n"));
        String result = host.step("click btnexpire");
        assertTrue(result, result.contains("labeltip: 失效完成\n  successcount: 0"));
        // With no rows, expiring skips the progress bar and shows the summary at once.
        assertFalse(result, result.contains("progressbarap"));
    }

    @Test
    public void businessesUnderWayAndLeaversAreKeptOutOfTheExpiry() {
        // batch-underway.json is loaded on top of batch.json.
        host.step("data batch-underway.json");
        filterByScope();
        host.step("click btnpre");
        host.step("set filtertype 2");
        host.step("set addemployeef7 [3200000001,3200000002,3200000005]");
        // All three chosen employees are refused, because of a business under way or because they
        // left the company.
        assertTrue(host.step("click btnfilter").contains("entryentity: 0 rows\n  noexecuteentry: 3 rows\n"));
        host.step("click btnpre");
        host.step("set filtertype 1");
        host.step("set adminorg []");
        host.step("set joblevelscm 3140000000");
        String all = host.step("click btnfilter");
        // Across the whole scheme with no org limit, the leaver does not appear at all, while four
        // others are refused.
        assertFalse(all, all.contains("钱七"));
        assertTrue(all, all.contains("noexecuteentry: 4 rows"));
    }
}
