// Stand-in for the sibling talent module's review service (tdc/tdcs/IReviewResultService): an employee's
// talent review results (tdcs_reviewresult rows) from the store.
package standin.tdcs;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ReviewResultService {
    /** The results of the reviews finished up to the end date. */
    public DynamicObject[] listReviewResult(Long employeeId, Date endDate) {
        return Store.flat("tdcs_reviewresult", "id,activityname,reviewtypename,actfinishdate,xdimname,ydimname,reviewposition",
            new QFilter[] {new QFilter("employee", "=", employeeId), new QFilter("actfinishdate", "<=", endDate)}, "id")
            .toArray(new DynamicObject[0]);
    }
}
