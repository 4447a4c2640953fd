// Stand-in for the host platform: writes the operation log (only the members this project calls).
package kd.bos.servicehelper.log;

import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;

public class LogServiceHelper {

    public static void addLog(IFormView view, String opName, String opDescription) {
        throw new UnsupportedOperationException("LogServiceHelper.addLog");
    }

    public static void addLog(AppLogInfo logInfo) {
        throw new UnsupportedOperationException("LogServiceHelper.addLog");
    }
}
