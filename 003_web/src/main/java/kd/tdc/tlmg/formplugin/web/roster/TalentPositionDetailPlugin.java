/*
 * Before the form binds data, fills the entryentity grid with a list of positions passed as JSON
 * in the custom param "result". Each map's positionName, company, adminOrg and isPrimary fill one
 * row.
 */
package kd.tdc.tlmg.formplugin.web.roster;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 任职经历查看多个任职插件
 */
public class TalentPositionDetailPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initData();
    }

    private void initData() {
        // 结果
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object resultObj = customParams.get("result");
        // Without "result" the grid keeps whatever rows it already has.
        if (null == resultObj) {
            return;
        }
        List<Map<String, Object>> list =
                (List<Map<String, Object>>) SerializationUtils.fromJsonString(resultObj.toString(), ArrayList.class);
        // Clearing the entry first keeps repeated binds from stacking rows; beginInit and endInit
        // bracket the batch creation.
        this.getModel().deleteEntryData("entryentity");
        this.getModel().beginInit();

        TableValueSetter tableValueSetter = new TableValueSetter(new String[]{"positionnam", "company", "adminorg", "isprimary",});
        list.forEach(map -> {
            Object adminOrgId = map.get("adminOrg");
            Object positionName = map.get("positionName");
            Object company = map.get("company");
            // isPrimary true becomes "1" and false becomes "0", the values the isprimary column
            // stores.
            Object isPrimary = (Boolean) map.get("isPrimary") ? "1" : "0";
            tableValueSetter.addRow(new Object[]{positionName, company, adminOrgId, isPrimary});
        });

        ((AbstractFormDataModel) this.getModel()).batchCreateNewEntryRow("entryentity", tableValueSetter);
        this.getModel().endInit();
        // The grid is refreshed explicitly after the values are loaded.
        this.getView().updateView("entryentity");
    }
}
