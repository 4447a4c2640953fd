// Stand-in for the host platform: buttons of a message box (the constants this project uses).
package kd.bos.form;

public enum MessageBoxOptions {
    OK,
    OKCancel
}
