// Stand-in for the host platform: cache of form metadata (only the members this project calls).
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import standin.form.FormLayout;

public class FormMetadataCache {

    /** The caption comes from the form's layout; a form without one is captioned with its id. */
    public static FormConfig getFormConfig(String formId) {
        FormLayout layout = FormLayout.of(formId);
        return new FormConfig(new LocaleString(layout == null ? formId : layout.getCaption()));
    }
}
