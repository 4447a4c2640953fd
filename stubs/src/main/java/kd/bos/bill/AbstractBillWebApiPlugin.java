// Stand-in for the host platform: base class of open-API plug-ins of a bill (only the members this project overrides).
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public class AbstractBillWebApiPlugin {

    public ApiResult doCustomService(Map<String, Object> params) {
        throw new UnsupportedOperationException("AbstractBillWebApiPlugin.doCustomService");
    }
}
