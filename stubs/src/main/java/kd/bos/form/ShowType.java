// Stand-in for the host platform: how a form is shown (the constants this project uses).
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage,
    InContainer
}
