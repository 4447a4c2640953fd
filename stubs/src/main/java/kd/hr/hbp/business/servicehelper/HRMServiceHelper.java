// Stand-in for the host platform's HR base layer: calls to other products' services. Each (app, service)
// is one small stand-in class standin.<app>.<service without its leading I>, whose method of the same name runs.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        String name = "standin." + app + "." + service.substring(1);
        try {
            Class<?> type = Class.forName(name);
            for (Method candidate : type.getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(type.getDeclaredConstructor().newInstance(), args);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException(app + "/" + service + "." + method, e);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
        throw new UnsupportedOperationException(app + "/" + service + "." + method);
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object[] args) {
        return invokeHRMPService(app, service, method, args);
    }
}
