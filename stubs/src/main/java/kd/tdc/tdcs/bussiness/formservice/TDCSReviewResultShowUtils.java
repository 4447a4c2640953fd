// Stand-in for the sibling talent module (tdcs): opening a talent-review result (only the members this project calls).
// The result is shown as the sibling module's form of a tdcs_reviewresult row (form id chosen here; the code names none).
package kd.tdc.tdcs.bussiness.formservice;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public final class TDCSReviewResultShowUtils {
    private TDCSReviewResultShowUtils() {
    }

    public static void showReviewResult(long reviewResultId, IFormView view) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tdcs_reviewresult");
        parameter.setPkId(reviewResultId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }
}
