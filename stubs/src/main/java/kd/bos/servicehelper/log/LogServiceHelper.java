// Stand-in for the host platform: writes the operation log (only the members this project calls). Each log line
// is kept in the store as a bos_applog row {user, bizapp, bizobj, opname, opdescription}.
package kd.bos.servicehelper.log;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import standin.Store;

public class LogServiceHelper {

    /** A log line of the form's entity: the form id of the view. */
    public static void addLog(IFormView view, String opName, String opDescription) {
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setBizObjID(view.getFormShowParameter().getFormId());
        logInfo.setOpName(opName);
        logInfo.setOpDescription(opDescription);
        addLog(logInfo);
    }

    public static void addLog(AppLogInfo logInfo) {
        DynamicObject row = new DynamicObject(Store.type("bos_applog"));
        row.values().put("user", RequestContext.get().getCurrUserId());
        row.values().put("bizapp", logInfo.getBizAppID());
        row.values().put("bizobj", logInfo.getBizObjID());
        row.values().put("opname", logInfo.getOpName());
        row.values().put("opdescription", logInfo.getOpDescription());
        Store.save("bos_applog", row);
    }
}
