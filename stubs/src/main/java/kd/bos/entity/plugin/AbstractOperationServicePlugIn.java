// Stand-in for the host platform: the base of an entity's operation plug-in. The form runtime runs the
// operation plug-ins that a form's layout names ("opplugins") once the operation has acted on the store.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }
}
