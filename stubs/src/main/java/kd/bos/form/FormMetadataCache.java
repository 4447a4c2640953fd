// Stand-in for the host platform: cache of form metadata (only the members this project calls).
package kd.bos.form;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        throw new UnsupportedOperationException("FormMetadataCache.getFormConfig");
    }
}
