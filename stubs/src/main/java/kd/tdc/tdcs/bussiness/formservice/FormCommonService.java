// Stand-in for the sibling talent module (tdcs): shared list-form setup (only the members this project calls).
// Each member needs the form metadata that a later issue adds; until then it refuses to run.
package kd.tdc.tdcs.bussiness.formservice;

import kd.bos.form.events.BeforeCreateListColumnsArgs;

public class FormCommonService {

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args, String numberField) {
        throw new UnsupportedOperationException("FormCommonService.beforeCreateListColumns");
    }
}
