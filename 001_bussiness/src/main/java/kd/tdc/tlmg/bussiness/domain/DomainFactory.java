/*
 * Resolves domain services by name. A static table, filled once when the class loads, maps a short
 * service name to a fully qualified implementation class name, and a lookup passes that class name
 * to TypesContainer.getOrRegisterSingletonInstance. A name missing from the table throws a
 * RuntimeException with a localized message.
 */
package kd.tdc.tlmg.bussiness.domain;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * description: 按服务名获取领域服务的单例实现
 *
 */
public class DomainFactory {

    // 服务名 -> 实现类全名
    private static final Map<String, String> serviceMap = new HashMap<>(16);

    static {
        serviceMap.put("TalentFileDomainService", "kd.tdc.tlmg.bussiness.domain.file.service.TalentFileDomainService");
        serviceMap.put("PortraitConfigDomainService", "kd.tdc.tlmg.bussiness.domain.portraitconfig.service.PortraitConfigDomainService");
        serviceMap.put("TalentManageDomainService", "kd.tdc.tlmg.bussiness.domain.roster.service.TalentManageDomainService");
    }

    public static <T> T getService(Class<T> clazz) {
        // Keys on the simple name, so getService(TalentFileDomainService.class) looks up
        // "TalentFileDomainService"; the cast is unchecked, so a mismatch only shows where the
        // caller uses the result.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到",
                    "DomainFactory_0", "tdc-tlmg-business", new Object[0]), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
