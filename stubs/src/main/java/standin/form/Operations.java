// Stand-in for the host platform: the operations of a form view. beforeDoOperation (the plug-ins may cancel), the
// operation itself, then afterDoOperation with its result. Only save, delete and refresh do something themselves:
// on a bill they save, delete or reload its row; on a list, delete removes the selected rows and refresh lists
// the rows again; saveandnew runs as a save (a SaveAndNew) and then gives the bill new data. Every other operation
// key does nothing itself and succeeds.
package standin.form;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import standin.Store;

class Operations {
    private final FormView view;

    Operations(FormView view) {
        this.view = view;
    }

    OperationResult run(String operateKey, OperateOption option) {
        // save and new runs as a save; then the bill starts afresh with new data
        FormOperate operate = "saveandnew".equals(operateKey) ? new SaveAndNew("save", option, operateKey)
            : new FormOperate(operateKey, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        view.getPlugins().forEach(plugin -> plugin.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            return result;
        }
        act(operate.getOperateKey());
        result.setSuccess(true);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operate.getOperateKey(), result);
        view.getPlugins().forEach(plugin -> plugin.afterDoOperation(after));
        if (operate instanceof SaveAndNew) {
            view.createNewData();
        }
        return result;
    }

    private void act(String operateKey) {
        String entity = view.getLayout().getEntity();
        FormList list = view.getList();
        DynamicObject data = view.getModel().getDataEntity();
        boolean bill = "bill".equals(view.getLayout().getKind());
        if (list != null && "delete".equals(operateKey)) {
            for (ListSelectedRow row : list.getSelectedRows()) {
                Store.delete(entity, row.getPrimaryKeyValue());
            }
        }
        if (list != null && ("delete".equals(operateKey) || "refresh".equals(operateKey))) {
            list.load();
        } else if (bill && "save".equals(operateKey)) {
            Store.save(entity, data);
            view.getModel().setDataChanged(false);
        } else if (bill && "delete".equals(operateKey)) {
            Store.delete(entity, data.getPkValue());
        } else if (bill && "refresh".equals(operateKey)) {
            DynamicObject row = Store.loadOne(entity, data.getPkValue());
            synchronized (data) {
                data.values().clear();
                data.values().putAll(row.values());
            }
            EventObject event = new EventObject(view);
            view.getPlugins().forEach(plugin -> plugin.beforeBindData(event));
            view.getPlugins().forEach(plugin -> plugin.afterBindData(event));
        }
    }
}
