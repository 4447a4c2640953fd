// Stand-in for the HR import tool: the import run from its start page. The start page's import plug-ins name the
// entity (afterLoadStartPage) and the save with its option (beforeCallOperation); each row of the file is saved as
// a row of that entity; then they hear that the import is complete (afterImportComplete).
package standin.impt;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.plugin.AfterImportCompleteArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import standin.Store;
import standin.form.FormView;

public final class ImportHost {
    private ImportHost() {
    }

    /** Imports the rows (field → value) on the start page, whose field extparam holds the import's parameters. */
    public static String run(FormView startPage, JSONArray rows) {
        List<HRImportPlugin> plugins = startPage.getPlugins().stream().filter(HRImportPlugin.class::isInstance)
            .map(HRImportPlugin.class::cast).collect(Collectors.toList());
        AfterLoadStartPageEventArgs load = new AfterLoadStartPageEventArgs();
        plugins.forEach(plugin -> plugin.afterLoadStartPage(load));
        String extParams = (String) startPage.getModel().getValue("extparam");
        BeforeCallOperationEventArgs call = new BeforeCallOperationEventArgs(extParams);
        plugins.forEach(plugin -> plugin.beforeCallOperation(call));
        String entity = load.getFormId();
        OperateOption option = call.getOperateOptions() == null ? null : call.getOperateOptions().get(entity);
        for (Object item : rows) {
            DynamicObject row = Store.newObject(entity);
            ((JSONObject) item).forEach(row::set);
            // the save of an imported row keeps the import's batch, the option variable batchId, in its batchid
            row.set("batchid", option == null ? null : option.getVariableValue("batchId", null));
            Store.save(entity, row);
        }
        plugins.forEach(plugin -> plugin.afterImportComplete(new AfterImportCompleteArgs(extParams)));
        return "imported " + rows.size() + " rows into " + entity + " by "
            + (call.getSubmitOPs() == null ? "save" : call.getSubmitOPs().get(entity));
    }
}
