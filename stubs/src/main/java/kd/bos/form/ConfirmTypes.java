// Stand-in for the host platform: kind of a confirm box (the constants this project uses).
package kd.bos.form;

public enum ConfirmTypes {
    Default,
    Save
}
