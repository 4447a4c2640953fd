// Stand-in for the sibling talent module (tdcs): the licence server (only the members this project calls).
// There is no licence here: every check refuses, no quota is ever available, no person has a licence id, and
// releasing does nothing.
package kd.tdc.tdcs.bussiness.license;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public final class TDCSCertCommonHelper {
    private TDCSCertCommonHelper() {
    }

    /** The licence state of an app: always FORBIDDEN, with no quota (totalCount and usedCount "0"). */
    public static Map<String, Object> verifyCert(String appId, String entityNumber) {
        Map<String, Object> result = new HashMap<>(8);
        result.put("infoType", "FORBIDDEN");
        result.put("certDetailMessage", refusal());
        result.put("totalCount", "0");
        result.put("usedCount", "0");
        return result;
    }

    /** Checks persons against the licence: always FAIL, with every given id in EXCEPTID. */
    public static Map<String, Object> verifyCertByPersonId(String appId, String entityNumber, List<Long> ids) {
        Map<String, Object> result = new HashMap<>(8);
        result.put("STATE", "FAIL");
        result.put("MSG", refusal());
        result.put("NEXISTID", new ArrayList<Long>());
        result.put("EXCEPTID", ids == null ? new ArrayList<Long>() : new ArrayList<>(ids));
        return result;
    }

    /** Takes licences for the pids: always refused ("FALSE", infoType FORBIDDEN); nothing is taken. */
    public static Map<String, Object> updateUsedCertCount(String appId, String entityNumber, List<Long> pids) {
        Map<String, Object> data = new HashMap<>(4);
        data.put("infoType", "FORBIDDEN");
        data.put("certDetailMessage", refusal());
        Map<String, Object> result = new HashMap<>(4);
        result.put("STATE", "FALSE");
        result.put("MSG", refusal());
        result.put("DATA", data);
        return result;
    }

    /** personId → licence id (pid): the licence server knows no person, so the map is empty. */
    public static Map<Long, Long> convertPidByIds(List<Long> personIds) {
        return new HashMap<>();
    }

    public static void releaseCertByPid(String appId, String entityNumber, List<Long> pids) {
        // Nothing was ever taken, so there is nothing to give back.
    }

    public static void releaseCertByPersonId(String appId, String entityNumber, List<Long> personIds) {
        // Nothing was ever taken, so there is nothing to give back.
    }

    private static String refusal() {
        return ResManager.loadKDString("没有可用的人才管理许可，该功能不可使用。", "TDCSCertCommonHelper_0", "tdc-tdcs-business");
    }
}
