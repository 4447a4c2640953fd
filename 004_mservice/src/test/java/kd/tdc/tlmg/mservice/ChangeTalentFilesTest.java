/*
 * Sends personnel-change messages, each a record id and a change category, to the
 * ChangeTalentFiles consumer. Each test then checks the reply text and the stored talent files and
 * roster dumped afterwards. The store is cleared and changes.json reloaded before each test, so
 * each message starts from the same data.
 */
package kd.tdc.tlmg.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;

import standin.Host;
import standin.Store;

public class ChangeTalentFilesTest {
    /**
     * The msg step prefix naming the consumer class; the JSON body follows it.
     */
    private static final String CONSUMER = "msg kd.tdc.tlmg.mservice.openapi.ChangeTalentFiles ";

    /**
     * JUnit 4 builds a new test instance for each test method, so each test also gets a new Host.
     */
    private final Host host = new Host(Paths.get("src/test/resources"));

    @Before
    public void load() {
        Store.clear();
        host.step("data changes.json");
    }

    /**
     * message(4100000001L, 1010) sends the body {"recordId": 4100000001, "chgcategoryId": 1010}.
     */
    private String message(long recordId, long category) {
        return host.step(CONSUMER + "{\"recordId\": " + recordId + ", \"chgcategoryId\": " + category + "}");
    }

    @Test
    public void partTimeJobInAnotherBuCreatesAFileThere() {
        // A part-time job in another org adds a current, effective file on post 3900000002, while
        // the file on the main post stays current.
        assertTrue(message(4100000001L, 1010).contains("\"status\":\"SUCCESS\",\"message\":\"人才档案处理成功。具体描述：处理成功\""));
        String files = host.step("dump tlmg_talentfile employee,org,empposrel,iscurrentversion,datastatus");
        assertTrue(files.contains("{\"employee\":3200000001,\"org\":3100000012,\"empposrel\":3900000002,\"iscurrentversion\":\"1\",\"datastatus\":\"1\"}"));
        assertTrue(files.contains("{\"employee\":3200000001,\"org\":3100000011,\"empposrel\":3900000001,\"iscurrentversion\":\"1\",\"datastatus\":\"1\"}"));
    }

    @Test
    public void partTimeTerminationKeepsTheFileOnTheMainPost() {
        // Ending the part-time job keeps 4000000003 current, while 4000000004 becomes a
        // non-current, expired version.
        message(4100000002L, 1020);
        String files = host.step("dump tlmg_talentfile id,empposrel,iscurrentversion,datastatus");
        assertTrue(files.contains("{\"id\":4000000003,\"empposrel\":3900000003,\"iscurrentversion\":\"1\",\"datastatus\":\"1\"}"));
        assertTrue(files.contains("{\"id\":4000000004,\"empposrel\":3900000003,\"iscurrentversion\":\"0\",\"datastatus\":\"2\"}"));
    }

    @Test
    public void turnoverExpiresTheFilesAndTheRoster() {
        // A turnover leaves every file of employee 3200000003 expired and sets that person's
        // roster managestatus to 2.
        message(103, 1030);
        String files = host.step("dump tlmg_talentfile employee,datastatus");
        assertTrue(files.contains("{\"employee\":3200000003,\"datastatus\":\"2\"}"));
        assertFalse(files.contains("{\"employee\":3200000003,\"datastatus\":\"1\"}"));
        assertTrue(host.step("dump tlmg_talentmanagelist employee,managestatus").contains("{\"employee\":3200000003,\"managestatus\":\"2\"}"));
    }

    @Test
    public void transfersMoveTheFileToTheNewPost() {
        // Two transfers in this order. Employee 3200000005's file on the old post stays current
        // but expired, and a new effective file opens on the new post.
        message(4100000004L, 1050);
        message(4100000006L, 1040);
        String files = host.step("dump tlmg_talentfile employee,org,empposrel,iscurrentversion,datastatus");
        assertTrue(files.contains("{\"employee\":3200000005,\"org\":3100000011,\"empposrel\":3900000008,\"iscurrentversion\":\"1\",\"datastatus\":\"2\"}"));
        assertTrue(files.contains("{\"employee\":3200000005,\"org\":3100000012,\"empposrel\":3900000009,\"iscurrentversion\":\"1\",\"datastatus\":\"1\"}"));
        assertTrue(files.contains("{\"employee\":3200000006,\"org\":3100000011,\"empposrel\":3900000012,\"iscurrentversion\":\"1\",\"datastatus\":\"1\"}"));
    }

    @Test
    public void transferWithoutAnOldPostTreatsTheNewPostAsNew() {
        // Record 109 has no old post, yet the reply is still success and a new effective file is
        // created on the new post.
        assertTrue(message(109, 1040).contains("\"status\":\"SUCCESS\",\"message\":\"人才档案处理成功。具体描述：处理成功\""));
        assertTrue(host.step("dump tlmg_talentfile employee,org,empposrel,iscurrentversion,datastatus")
            .contains("{\"employee\":3200000001,\"org\":3100000012,\"empposrel\":3900000002,\"iscurrentversion\":\"1\",\"datastatus\":\"1\"}"));
    }

    @Test
    public void terminationWithAnActivePostOutsideAnyBuExpiresTheFiles() {
        // Although the person still has an active post, that post lies outside any BU, so the
        // files are expired.
        assertTrue(message(110, 1020).contains("\"status\":\"SUCCESS\",\"message\":\"人才档案处理成功。具体描述：处理成功\""));
        String files = host.step("dump tlmg_talentfile employee,datastatus");
        assertTrue(files.contains("{\"employee\":3200000007,\"datastatus\":\"2\"}"));
        assertFalse(files.contains("{\"employee\":3200000007,\"datastatus\":\"1\"}"));
    }

    @Test
    public void unhandledTypesAndUnreadableRecordsAreAnswered() {
        // An unknown category is still answered with SUCCESS and a note, while an unreadable
        // record id gives status FALSE.
        assertTrue(message(4100000005L, 9999).endsWith("\"status\":\"SUCCESS\",\"message\":\"人才档案处理成功。具体描述：不是待处理的变动类型\"}"));
        assertTrue(message(4199999999L, 1010).endsWith("\"status\":\"FALSE\",\"message\":\"查询人事事务变动记录信息失败\"}"));
        // The call step invokes doCustomService directly with one map argument, and the result is
        // rendered as data, message and success.
        assertEquals("{\"data\":\"不是待处理的变动类型\",\"message\":null,\"success\":true}",
            host.step("call kd.tdc.tlmg.mservice.openapi.ChangeTalentFiles doCustomService [{\"recordId\": 4100000005, \"chgcategoryId\": 9999}]"));
    }
}
