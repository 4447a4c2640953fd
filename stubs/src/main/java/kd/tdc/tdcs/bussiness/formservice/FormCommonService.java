// Stand-in for the sibling talent module (tdcs): shared list-form setup (only the members this project calls).
package kd.tdc.tdcs.bussiness.formservice;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;

public class FormCommonService {

    /** The list's number column, by which its rows are known, stays fixed at the left when the list scrolls. */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args, String numberField) {
        IListColumn column = args.getListColumn(numberField);
        if (column != null) {
            column.setFixed(true);
        }
    }
}
