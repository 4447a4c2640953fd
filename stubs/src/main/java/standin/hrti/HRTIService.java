// Stand-in for the talent portrait product's service (hrti/IHRTIService). Its view schemes are rows of the store,
// hrti_viewscheme {id, number, name}: number is the number the caller gives them (a portrait configuration's id).
// Its forms (hrti_talentportrait, the portrait; hrti_viewsetting, the view setting) are other products' forms: the
// caller shows them, and the runtime only records them.
package standin.hrti;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import standin.Store;

public class HRTIService {
    private static final String SCHEME = "hrti_viewscheme";

    /** The portrait form of a person {employee, person, sceneNumber}; fails when the person or the scene is unknown. */
    public HRMServiceResult showTalentPortrait(Map<String, Object> params) {
        DynamicObject person = Store.loadOne("hrpi_person", params.get("person"));
        if (person == null) {
            return HRMServiceResult.fail("人员不存在，无法查看人才画像。");
        }
        if (Store.select("hrti_bizscene", new QFilter[] {new QFilter("number", "=", params.get("sceneNumber"))}, null).isEmpty()) {
            return HRMServiceResult.fail("业务场景" + params.get("sceneNumber") + "不存在。");
        }
        FormShowParameter portrait = form("hrti_talentportrait", ShowType.MainNewTabPage, params);
        portrait.setCaption(person.getString("name"));
        return HRMServiceResult.success(portrait);
    }

    /**
     * The view setting form of a scheme {strSchemeId, number, name, status}: in add status on a new scheme of that
     * number (a draft until the caller keeps it), in view status on the given scheme, which must exist.
     */
    public HRMServiceResult configTalentPortrait(Map<String, Object> params) {
        Object schemeId = params.get("strSchemeId");
        if (params.get("status") == OperationStatus.ADDNEW) {
            DynamicObject scheme = new DynamicObject(Store.type(SCHEME));
            scheme.set("number", params.get("number"));
            scheme.set("name", params.get("name"));
            Store.save(SCHEME, scheme);
            schemeId = String.valueOf(scheme.getPkValue());
        } else if (schemeId == null || Store.loadOne(SCHEME, schemeId) == null) {
            return HRMServiceResult.fail("视图方案" + schemeId + "不存在。");
        }
        FormShowParameter setting = form("hrti_viewsetting", ShowType.Modal, params);
        setting.setCustomParam("strSchemeId", schemeId);
        return HRMServiceResult.success(setting);
    }

    /** Deletes the schemes of the number but the one kept. */
    public void deleteViewSaveOne(String number, String keptSchemeId) {
        for (DynamicObject scheme : schemes(number)) {
            if (!String.valueOf(scheme.getPkValue()).equals(keptSchemeId)) {
                Store.delete(SCHEME, scheme.getPkValue());
            }
        }
    }

    /** Deletes all schemes of the number. */
    public void deleteViewBeforeClose(String number) {
        deleteViewSaveOne(number, null);
    }

    private static List<DynamicObject> schemes(String number) {
        return Store.select(SCHEME, new QFilter[] {new QFilter("number", "=", number)}, "id");
    }

    private static FormShowParameter form(String formId, ShowType showType, Map<String, Object> params) {
        FormShowParameter form = new FormShowParameter();
        form.setFormId(formId);
        form.getOpenStyle().setShowType(showType);
        params.forEach(form::setCustomParam);
        return form;
    }
}
