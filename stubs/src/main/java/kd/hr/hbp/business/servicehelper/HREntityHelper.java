// Stand-in for the host platform's HR base layer: entity helper; the project only names the class (as a logger name).
package kd.hr.hbp.business.servicehelper;

public final class HREntityHelper {
    private HREntityHelper() {
    }
}
