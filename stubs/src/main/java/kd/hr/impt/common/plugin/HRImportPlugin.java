// Stand-in for the HR import tool: plug-in interface of an import page; the default callbacks do nothing.
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {

    default void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
    }

    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }

    default void afterImportComplete(AfterImportCompleteArgs args) {
    }
}
