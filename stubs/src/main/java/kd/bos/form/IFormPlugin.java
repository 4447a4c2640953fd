// Stand-in for the host platform: the type of a form plug-in as the host hands it to callbacks.
package kd.bos.form;

public interface IFormPlugin {
}
