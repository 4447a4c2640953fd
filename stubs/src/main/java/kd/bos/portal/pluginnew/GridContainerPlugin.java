// Stand-in for the host platform: plug-in base of a portal page holding a grid of cards (only the members this project calls).
package kd.bos.portal.pluginnew;

import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.portal.constant.SchemeType;

public class GridContainerPlugin extends AbstractFormPlugin {

    /** The card layout: card key to card form id. */
    public Map<String, String> getAllCardConfigMap() {
        throw new UnsupportedOperationException("GridContainerPlugin.getAllCardConfigMap");
    }

    public void showAllCardForm(Map<String, String> allCardConfigMap, boolean ifDesignMode) {
        throw new UnsupportedOperationException("GridContainerPlugin.showAllCardForm");
    }

    public void editEnd(SchemeType schemeType, String layout, Object extra) {
        throw new UnsupportedOperationException("GridContainerPlugin.editEnd");
    }

    public void clickFreshGridContainer() {
        throw new UnsupportedOperationException("GridContainerPlugin.clickFreshGridContainer");
    }
}
