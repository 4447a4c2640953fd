// Stand-in for the internal recruitment product (tsc/tsirm/IInterviewCtlInfoService): internal applications
// (tsirm_intvctlinfo rows; entry rounds {interviewTotalResult, interviewTime, interviewType}, each with an
// entry evaluations {interviewerName, content, evaluateDate, intvResult, evlid, evltableid}) from the store.
package standin.tsirm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class InterviewCtlInfoService {
    /**
     * {"<employeeId>": {data: [{id, position, applytime, operatetime, filestatus}]}} for the applications made within
     * the dates; the times as yyyy-MM-dd HH:mm:ss text, which the caller sorts by.
     */
    public Map<String, Object> getInterviewRecord(List<Long> employeeIds, Date startDate, Date endDate) {
        Map<String, Object> reply = new HashMap<>();
        for (Long employeeId : employeeIds) {
            List<Map<String, Object>> data = Store.maps("tsirm_intvctlinfo", "id,position,applytime,operatetime,filestatus",
                new QFilter[] {new QFilter("employee", "=", employeeId), new QFilter("applytime", ">=", startDate),
                    new QFilter("applytime", "<=", endDate)}, "id");
            for (Map<String, Object> item : data) {
                item.put("applytime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.get("applytime")));
                item.put("operatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.get("operatetime")));
            }
            reply.put(employeeId.toString(), Collections.singletonMap("data", data));
        }
        return reply;
    }

    /** {"<id>": [{interviewTotalResult, interviewTime (yyyy-MM-dd HH:mm:ss), interviewType, interviewInfoList}]}. */
    public Map<String, Object> getInterviewDetail(Long id) {
        List<Map<String, Object>> rounds = new ArrayList<>();
        DynamicObject application = Store.loadOne("tsirm_intvctlinfo", id);
        if (application != null && application.get("rounds") != null) {
            for (DynamicObject round : application.getDynamicObjectCollection("rounds")) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("interviewTotalResult", round.getString("interviewTotalResult"));
                item.put("interviewTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(round.getDate("interviewTime")));
                item.put("interviewType", round.getString("interviewType"));
                List<Map<String, Object>> evaluations = new ArrayList<>();
                for (DynamicObject evaluation : round.getDynamicObjectCollection("evaluations")) {
                    Map<String, Object> info = new HashMap<>(evaluation.values());
                    info.remove("id");
                    evaluations.add(info);
                }
                item.put("interviewInfoList", evaluations);
                rounds.add(item);
            }
        }
        return Collections.singletonMap(id.toString(), rounds);
    }
}
