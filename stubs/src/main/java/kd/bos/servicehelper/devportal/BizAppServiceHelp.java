// Stand-in for the host platform: developer-portal lookups (not made to work yet).
package kd.bos.servicehelper.devportal;

public final class BizAppServiceHelp {
    private BizAppServiceHelp() {
    }

    public static String getAppIdByFormNum(String formNumber) {
        throw new UnsupportedOperationException("BizAppServiceHelp.getAppIdByFormNum");
    }
}
