// Stand-in for the host platform: client action queue of a form view (only the members this project calls).
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);
}
