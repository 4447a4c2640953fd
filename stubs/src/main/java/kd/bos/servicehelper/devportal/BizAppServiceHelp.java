// Stand-in for the host platform: developer-portal lookups. A form's application is the "app" of its layout.
package kd.bos.servicehelper.devportal;

import standin.form.FormLayout;

public final class BizAppServiceHelp {
    private BizAppServiceHelp() {
    }

    public static String getAppIdByFormNum(String formNumber) {
        FormLayout layout = FormLayout.of(formNumber);
        return layout == null ? null : layout.getApp();
    }
}
