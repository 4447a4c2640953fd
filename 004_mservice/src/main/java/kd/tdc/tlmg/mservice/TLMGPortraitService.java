/*
 * Looks up the portrait configuration scheme id for an employee and business scene by delegating
 * directly to PortraitConfigServiceHelper.
 */
package kd.tdc.tlmg.mservice;

import kd.tdc.tlmg.bussiness.servicehelper.PortraitConfigServiceHelper;
import kd.tdc.tlmg.mservice.api.ITLMGPortraitService;

public class TLMGPortraitService implements ITLMGPortraitService {
    public String getPortraitConfigSchemeId(Long employeeId, String bizSceneNumber) {
        return PortraitConfigServiceHelper.getPortraitConfigSchemeId(employeeId, bizSceneNumber);
    }
}
