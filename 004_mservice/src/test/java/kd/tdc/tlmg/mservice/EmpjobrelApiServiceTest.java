/*
 * Sends one change message to the EmpjobrelApiService consumer over changes.json. The test checks
 * that the current file 4000000001 takes the new job level and grade, and that a person without an
 * effective file gets only a note.
 */
package kd.tdc.tlmg.mservice;

import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import org.junit.Test;

import standin.Host;
import standin.Store;

public class EmpjobrelApiServiceTest {

    @Test
    public void currentFilesTakeTheNewLevelAndGrade() {
        Store.clear();
        Host host = new Host(Paths.get("src/test/resources"));
        host.step("data changes.json");
        String consumer = "msg kd.tdc.tlmg.mservice.EmpjobrelApiService ";
        assertTrue(host.step(consumer + "{\"recordId\": 4100000007, \"chgcategoryId\": 1010}").endsWith("\"status\":\"SUCCESS\",\"message\":\"人才档案职级职等调整处理成功。具体描述：人才档案职级职等调整处理成功。\"}"));
        assertTrue(host.step("dump tlmg_talentfile id,joblevel,jobgrade").contains("{\"id\":4000000001,\"joblevel\":3730000002,\"jobgrade\":3740000002}"));
        // Record 108 belongs to a person with no effective file, so the reply describes the case
        // and nothing is changed.
        assertTrue(host.step(consumer + "{\"recordId\": 108, \"chgcategoryId\": 1010}").endsWith("具体描述：不处理不存在有效档案的人员。\"}"));
    }
}
