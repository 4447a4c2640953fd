/*
 * Calls getPortraitConfigSchemeId with an id and a scene number over portrait.json. Only the
 * matching pair returns a config id; any other id or scene gives an empty string, not an error.
 */
package kd.tdc.tlmg.mservice;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;

import org.junit.Test;

import standin.Host;
import standin.Store;

public class TLMGPortraitServiceTest {

    @Test
    public void looksUpTheConfigOfTheMatchingRule() {
        Store.clear();
        Host host = new Host(Paths.get("src/test/resources"));
        host.step("data portrait.json");
        String call = "call kd.tdc.tlmg.mservice.TLMGPortraitService getPortraitConfigSchemeId ";
        assertEquals("\"CFG001\"", host.step(call + "[101, \"TLMG_1010_S\"]"));
        // The same scene under id 102 finds no rule.
        assertEquals("\"\"", host.step(call + "[102, \"TLMG_1010_S\"]"));
        assertEquals("\"\"", host.step(call + "[101, \"NO_SCENE\"]"));
    }
}
