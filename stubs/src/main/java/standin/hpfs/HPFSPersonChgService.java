// Stand-in for the HR personnel-change product (hr/hpfs/IHPFSPersonChgService): reads the person-change
// record (hpfs_chgrecord, entry entryentity {entity, boid, idafter, chgmode}) from the store.
package standin.hpfs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class HPFSPersonChgService {
    /** {success, errorMsg, data: {data: [{entity, idafter, chgmode}]}}. */
    public Map<String, Object> getChgInfoDetailByRecordId(Long recordId) {
        Map<String, Object> reply = new HashMap<>();
        DynamicObject record = Store.loadOne("hpfs_chgrecord", recordId);
        reply.put("success", record != null);
        if (record == null) {
            reply.put("errorMsg", "no person-change record " + recordId);
            return reply;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
            Map<String, Object> row = new HashMap<>();
            row.put("entity", entry.getString("entity"));
            row.put("idafter", entry.getLong("idafter"));
            row.put("chgmode", entry.getString("chgmode"));
            rows.add(row);
        }
        reply.put("data", Collections.singletonMap("data", rows));
        return reply;
    }
}
