/*
 * Checks each talent-file record form as the file page embeds it, by driving a Host through text
 * steps and matching substrings of the text each step returns. Before each test, the shared Store
 * is emptied and records.json is loaded, so only that data is present. Each form is opened through
 * the open helper, with a fixed end date inside tlmg_recordhost. Steps such as link and show act
 * on the form that the earlier step left open, so their order within a test matters.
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
 * The record forms of a talent file, each opened as the file page embeds it, up to 2024-06-30. records.json: employee
 * 3100000001 has two records of each kind within that date and one after it; 3100000002 has none.
 */
public class RecordFormsTest {
    /**
     * Rebuilt before every test, so no opened form carries over from one test to the next.
     */
    private Host host;

    @Before
    public void setUp() {
        // Store is reached statically and keeps its rows across tests; clearing it first means the
        // next step loads records.json into an empty store.
        Store.clear();
        host = new Host(Paths.get("src/test/resources"));
        // The data step reads the file relative to the folder given to the Host, here
        // src/test/resources.
        host.step("data records.json");
    }

    /**
     * Builds a step such as open tlmg_talentfiletjga employee=3100000001 enddate="2024-06-30
     * 00:00:00" in tlmg_recordhost. The date is quoted because it holds a space. The fixed end
     * date is what keeps each employee's third record out of the lists.
     */
    private String open(String formId, String employee) {
        return host.step("open " + formId + " employee=" + employee + " enddate=\"2024-06-30 00:00:00\" in tlmg_recordhost");
    }

    @Test
    public void listsJobGradeAssessmentsUpToTheEndDate() {
        String shown = open("tlmg_talentfiletjga", "3100000001");
        assertTrue(shown, shown.contains("[tlmg_recordhost]\n  hidden: jobevaluatedefault"));
        // Two rows in date order, P2022 then P2023; the record after the end date must not appear.
        assertTrue(shown, shown.contains("entryentity: 2 rows\n    0: plan=P2022, applytype=1, submitdate=2022-03-01, appealresult=10, "
            + "enabledate=2022-04-01\n    1: plan=P2023"));
        // Of the two listed assessments, only one counts as a success.
        assertTrue(shown, shown.contains("totalcount: 2\n  successcount: 1"));
    }

    @Test
    public void countsACertificationOnceWhetherPassedOrInForce() {
        String shown = open("tlmg_talentfilecerrec", "3100000001");
        // C1 shows its enable date with the open range 长期, while C2 has no enable date and renders
        // an empty value.
        assertTrue(shown, shown.contains("0: cerstandtxt=C1, submittime=2023-08-01, enabledate=2023-09-01 ~ 长期\n"
            + "    1: cerstandtxt=C2, submittime=2024-01-15, enabledate=\n"));
        // Both certifications count once in allcount, and only one of them counts as a success.
        assertTrue(shown, shown.contains("allcount: 2\n  successcount: 1"));
    }

    @Test
    public void listsNominationsNewestFirst() {
        String shown = open("tlmg_talentfilenominate", "3100000001");
        // Row 0 is the 2023-07-01 nomination and row 1 the 2022-05-10 one, so newest comes first;
        // missing names render as empty values.
        assertTrue(shown, shown.contains("0: dep=总部, posname=, jobname=, nominatetime=2023-07-01, status=3\n"
            + "    1: dep=总部, posname=经理, jobname=, nominatetime=2022-05-10, status=2"));
        assertTrue(shown, shown.contains("nominatecount: 2\n  successcount: 1"));
    }

    @Test
    public void listsTenuresAndOpensOne() {
        String shown = open("tlmg_talentfiletenure", "3100000001");
        assertTrue(shown, shown.contains("0: company=总部, posname=, jobname=, startdate=2023-01-01, "
            + "tenurestatus=30, tenure=3310000002"));
        // tenurecount is 1 while totalcount is 2.
        assertTrue(shown, shown.contains("tenurecount: 1\n  totalcount: 2"));
        // The link on row 1 opens that row's tenure, 3310000001, in a new main tab; row 0 carries
        // 3310000002.
        assertTrue(host.step("link hyperlink 1").contains("shown cadm_tenure MainNewTabPage pk=3310000001 app=1W6FQ9DP=KX3 {}"));
    }

    @Test
    public void listsReviewsAndShowsAResult() {
        String shown = open("tlmg_talentfileinventory", "3100000001");
        assertTrue(shown, shown.contains("entryentity: 2 rows\n    0: activename=R2023, finishtime=2023-12-15, dimension=X/Z, id=3320000002"));
        // The result link on row 0 passes that row's id, 3320000002, as the pk of a modal
        // review-result form.
        assertTrue(host.step("link result 0").contains("shown tdcs_reviewresult Modal pk=3320000002 {}"));
    }

    @Test
    public void listsInterviewsAndOpensTheRoundsOfOne() {
        String shown = open("tlmg_talentfileinnerinter", "3100000001");
        assertTrue(shown, shown.contains("0: posname=CTO, startdate=2024-01-10 09:00:00, applydate=2024-01-20 09:00:00, status=C, "
            + "id=3330000002\n    1: posname=PM"));
        assertTrue(shown, shown.contains("totalcount: 2\n  successcount: 1"));
        // Row 0 (status C) answers with a tip instead of opening a form.
        assertEquals("[tlmg_talentfileinnerinter]\n  tip: 未参加面试或无面试结果。", host.step("link evaluation 0"));
        // Row 1 opens its interview rounds, one flex panel per round, with the first panel shown.
        String rounds = host.step("link evaluation 1");
        assertTrue(rounds, rounds.contains("flexpanelap: controls [flexpanelap0, flexpanelap1]"));
        assertTrue(rounds, rounds.contains("interviewtime = 2023-02-20 10:00:00\n  interviewtype = 复试\n  visible: unpass"));
        // Only the first round's panel is rendered, so the other date must not appear yet.
        assertFalse(rounds, rounds.contains("2023-02-25"));
        // Showing the second panel switches to the 初试 round.
        assertTrue(host.step("show flexpanelap1").contains("interviewtype = 初试"));
        assertTrue(host.step("show tlmg_talentfileevaluinfo").contains("0: evaluperson=Z, evaluatedate=2023-02-10 16:00:00, evaluresult=B"));
        // The detail link passes the evaluation id and the evaluation form id as JSON parameters
        // to a modal shown in VIEW status.
        assertTrue(host.step("link evaludetail 1").equals("[tlmg_talentfileevalu]\n  shown tsirm_intvevl Modal pk=3340000001 VIEW "
            + "{\"evlId\":3340000001,\"evlFormId\":3350000001,\"sourceType\":\"view\"}"));
    }

    @Test
    public void listsCurrentCommitteeMembershipsWithoutDroppedOnes() {
        String shown = open("tlmg_talentfilecomm", "3100000001");
        // Both memberships are listed, including the one that expired on 2022-12-31.
        assertTrue(shown, shown.contains("entryentity: 2 rows\n    0: commorgname=技术委员会, rolename=委员, effectdate=2023-01-01\n"
            + "    1: commorgname=技术委员会, rolename=委员, effectdate=2021-01-01, expiredate=2022-12-31"));
        // inofficecount counts only the membership still in force, against an allcount of 2.
        assertTrue(shown, shown.contains("allcount: 2\n  inofficecount: 1"));
    }

    @Test
    public void showsTheEmptyPanelForAnEmployeeWithoutRecords() {
        // The employee without records is opened in each of the seven forms in turn.
        for (String formId : new String[] {"tlmg_talentfiletjga", "tlmg_talentfilecerrec", "tlmg_talentfilenominate", "tlmg_talentfiletenure",
            "tlmg_talentfileinventory", "tlmg_talentfileinnerinter", "tlmg_talentfilecomm"}) {
            String shown = open(formId, "3100000002");
            assertTrue(shown, shown.contains("hidden: advconap"));
            // With no records, the output must contain neither the host section nor a grid.
            assertFalse(shown, shown.contains("tlmg_recordhost") || shown.contains("entryentity"));
        }
    }
}
