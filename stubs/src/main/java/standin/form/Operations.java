// Stand-in for the host platform: the operations of a form view. beforeDoOperation (the plug-ins may cancel), the
// operation itself, the operation plug-ins of the layout with the rows it acted on, then afterDoOperation with its
// result. Only save (and submit), delete, enable, disable, refresh and close do something themselves: on a bill they
// save, delete, enable or disable (its "enable" field "1" or "0", saved) or reload its row; on a list, delete,
// enable and disable act on the selected rows and the rows are listed again, as refresh does; close closes the form;
// saveandnew runs as a save (a SaveAndNew) and then gives the bill new data. Every other operation key does nothing
// itself and succeeds. An operation whose layout names a permission item ("permissions") runs only for a user who
// holds it (PermissionServiceHelper); for another it fails with a no-permission message, which the form shows, and
// acts on nothing.
package standin.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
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
        String permItem = view.getLayout().getPermissions().get(operate.getOperateKey());
        if (permItem == null || PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), null,
            view.getLayout().getEntity(), permItem)) {
            DynamicObject[] dataEntities = dataEntities();
            act(operate.getOperateKey(), dataEntities);
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(operate.getOperateKey(), dataEntities);
            for (String opPlugin : view.getLayout().getOpPlugins()) {
                try {
                    ((AbstractOperationServicePlugIn) Class.forName(opPlugin).getDeclaredConstructor().newInstance()).endOperationTransaction(end);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(opPlugin, e);
                }
            }
            result.setSuccess(true);
        } else {
            String message = "无“" + view.getLayout().getCaption() + "”的“" + operate.getOperateKey() + "”操作权限。";
            result.getAllErrorOrValidateInfo().add(() -> message);
            view.showErrorNotification(message);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operate.getOperateKey(), result);
        view.getPlugins().forEach(plugin -> plugin.afterDoOperation(after));
        if (result.isSuccess() && operate instanceof SaveAndNew) {
            view.createNewData();
        }
        return result;
    }

    /** The selected rows of a list, or the bill's data. */
    private DynamicObject[] dataEntities() {
        if (view.getList() == null) {
            return new DynamicObject[] {view.getModel().getDataEntity()};
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (ListSelectedRow row : view.getList().getSelectedRows()) {
            rows.add(Store.loadOne(view.getLayout().getEntity(), row.getPrimaryKeyValue()));
        }
        return rows.toArray(new DynamicObject[0]);
    }

    private void act(String operateKey, DynamicObject[] dataEntities) {
        String entity = view.getLayout().getEntity();
        FormList list = view.getList();
        DynamicObject data = view.getModel().getDataEntity();
        boolean bill = "bill".equals(view.getLayout().getKind());
        boolean enable = "enable".equals(operateKey);
        boolean switched = enable || "disable".equals(operateKey);
        if ((list != null || bill) && switched) {
            for (DynamicObject row : dataEntities) {
                row.set("enable", enable ? "1" : "0");
                Store.save(entity, row);
            }
        }
        if ("close".equals(operateKey)) {
            view.close();
        } else if (list != null && "delete".equals(operateKey)) {
            for (DynamicObject row : dataEntities) {
                Store.delete(entity, row.getPkValue());
            }
        }
        if (list != null && (switched || "delete".equals(operateKey) || "refresh".equals(operateKey))) {
            list.load();
        } else if (bill && ("save".equals(operateKey) || "submit".equals(operateKey))) {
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
