/*
 * Shows a list of label texts as entry rows. It reads the Base64 string passed under the
 * "morelabel" custom parameter, deserializes it to a List<String>, creates one "entryentity" row
 * per element and writes each text into that row's "labeltext" field.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class MoreLabelPlugin extends HRDynamicFormBasePlugin {
    private static final String LABELTEXT = "labeltext";
    private static final String MORELABEL = "morelabel";
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String customParam = formShowParameter.getCustomParam(MORELABEL);
        // With a null or empty parameter no rows are created and the entry stays empty.
        if (HRStringUtils.isNotEmpty(customParam)) {
            List<String> labels = (List<String>)SerializationUtils.deSerializeFromBase64(customParam);
            this.getModel().batchCreateNewEntryRow("entryentity", labels.size());
            for(int i = 0; i < labels.size(); i++) {
                this.getModel().setValue(LABELTEXT, labels.get(i), i);
            }

        }
    }
}
