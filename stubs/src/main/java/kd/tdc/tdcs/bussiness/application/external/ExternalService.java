// Stand-in for the sibling talent module (tdcs): its gateway to other products (only the members this project calls).
// A person-change record is a row of hpfs_chgrecord in the store: its entry entryentity lists the changed rows
// {entity, boid, idafter, chgmode} (chgmode "0" in, "2" out).
package kd.tdc.tdcs.bussiness.application.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Store;

public class ExternalService {

    /** A system parameter of an app: the value of its sys_param row {app, key, value}, or null. */
    public static Object getSystemParam(String appNumber, String paramKey) {
        List<DynamicObject> rows = Store.select("sys_param",
            new QFilter[] {new QFilter("app", "=", appNumber), new QFilter("key", "=", paramKey)}, null);
        return rows.isEmpty() ? null : rows.get(0).get("value");
    }

    /** The person-change record: {success, errorMsg, data: {data: [{entityNumber: {boid, chgmode}}]}}. */
    public Map<String, Object> getPerIdByChgCategoryId(Long recordId) {
        Map<String, Object> reply = new HashMap<>();
        DynamicObject record = Store.loadOne("hpfs_chgrecord", recordId);
        reply.put("success", record != null);
        if (record == null) {
            reply.put("errorMsg", "no person-change record " + recordId);
            return reply;
        }
        List<Map<String, Map<String, Object>>> rows = new ArrayList<>();
        for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
            Map<String, Object> row = new HashMap<>();
            row.put("boid", entry.getLong("boid"));
            row.put("chgmode", entry.getString("chgmode"));
            rows.add(Collections.singletonMap(entry.getString("entity"), row));
        }
        reply.put("data", Collections.singletonMap("data", rows));
        return reply;
    }

    /** The first matching hrpi_empposorgrel, loaded. */
    public DynamicObject empPosOrgRelQueryOneByQFilter(String selectProperties, QFilter[] filters) {
        return new HRBaseServiceHelper("hrpi_empposorgrel").queryOne(selectProperties, filters);
    }
}
