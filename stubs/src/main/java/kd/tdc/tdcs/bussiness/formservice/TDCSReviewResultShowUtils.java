// Stand-in for the sibling talent module (tdcs): opening a talent-review result (only the members this project calls).
// Each member needs store access that a later issue adds; until then it refuses to run.
package kd.tdc.tdcs.bussiness.formservice;

import kd.bos.form.IFormView;

public final class TDCSReviewResultShowUtils {
    private TDCSReviewResultShowUtils() {
    }

    public static void showReviewResult(long reviewResultId, IFormView view) {
        throw new UnsupportedOperationException("TDCSReviewResultShowUtils.showReviewResult");
    }
}
