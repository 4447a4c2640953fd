// Stand-in for the host platform: plug-in base of a portal page holding a grid of cards (only the members this project calls).
// The cards are the "cards" of the page's layout; each opens as a child form in a container and loads when its
// client callback, named after its form id, comes back, that is after the callbacks the page queued before it.
package kd.bos.portal.pluginnew;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.portal.constant.SchemeType;
import standin.Store;
import standin.form.FormView;

public class GridContainerPlugin extends AbstractFormPlugin {

    /** The card layout: card key to card form id. */
    public Map<String, String> getAllCardConfigMap() {
        return ((FormView) getView()).getLayout().getCards();
    }

    /** The page shows its cards once it is bound. */
    @Override
    public void afterBindData(EventObject e) {
        showAllCardForm(getAllCardConfigMap(), false);
    }

    public void showAllCardForm(Map<String, String> allCardConfigMap, boolean ifDesignMode) {
        allCardConfigMap.forEach((cardKey, formId) -> {
            FormShowParameter card = new FormShowParameter();
            card.setFormId(formId);
            card.getOpenStyle().setShowType(ShowType.InContainer);
            card.getOpenStyle().setTargetKey(cardKey);
            getView().showForm(card);
            ((FormView) getView()).find(formId).addClientCallBack(formId);
        });
    }

    /** Keeps the user's layout of the page as a row of portal_layout. */
    public void editEnd(SchemeType schemeType, String layout, Object extra) {
        DynamicObject row = Store.newObject("portal_layout");
        row.set("user", RequestContext.get().getCurrUserId());
        row.set("formid", ((FormView) getView()).getLayout().getFormId());
        row.set("schemetype", schemeType.name());
        row.set("layout", layout);
        Store.save("portal_layout", row);
    }

    /** Each card reloads through its client callback. */
    public void clickFreshGridContainer() {
        getAllCardConfigMap().values().forEach(formId -> ((FormView) getView()).find(formId).addClientCallBack(formId));
    }
}
