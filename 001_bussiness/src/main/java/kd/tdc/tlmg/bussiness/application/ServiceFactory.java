/*
 * Resolves application services by short name. A static table maps each key to a fully qualified
 * implementation class name. A lookup hands that class name to the platform's type container,
 * which returns its singleton instance, and only keys registered in the static block can be
 * resolved.
 */
package kd.tdc.tlmg.bussiness.application;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * @Package: kd.tdc.tlmg.bussiness.application
 */
public class ServiceFactory {

  /**
   * Filled once during class initialization and only read afterwards, so a new service can be
   * reached only after a key for it is added in the static block below.
   */
  private static final Map<String, String> serviceMap = new HashMap<>(16);

  static {
    // 如果要在该项目中实现某个服务接口请在这里注册
    serviceMap.put("TDCSApplicationService", "kd.tdc.tlmg.bussiness.application.external.TDCSApplicationService");
    serviceMap.put("HRApplicationService", "kd.tdc.tlmg.bussiness.application.external.HRApplicationService");
    serviceMap.put("MsgSubApplicationService", "kd.tdc.tlmg.bussiness.application.external.MsgSubApplicationService");
    serviceMap.put("ExternalApplicationService", "kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService");

    serviceMap.put("TalentFileApplicationService", "kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService");
    serviceMap.put("PortraitConfigApplicationService", "kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService");
    serviceMap.put("TalentManageApplicationService", "kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService");
    serviceMap.put("TDCApplicationService", "kd.tdc.tlmg.bussiness.application.external.TDCApplicationService");

    serviceMap.put("ExpireFileBatchFormService","kd.tdc.tlmg.bussiness.batchconfirm.ExpireFileBatchFormService");
  }

  public static <T> T getService(final Class<T> clazz) {
    // The lookup key is the class's simple name, so ExternalApplicationService.class resolves the
    // key "ExternalApplicationService". The cast is unchecked, so a mismatched registration fails
    // with ClassCastException at the caller.
    return (T) getService(clazz.getSimpleName());
  }

  public static Object getService(final String serviceName) {
    final String className = serviceMap.get(serviceName);
    // An unregistered name fails fast with a localized message instead of returning null.
    if (className == null) {
      throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "tdc-tlmg-business"), serviceName));
    }
    return TypesContainer.getOrRegisterSingletonInstance(className);
  }
}
