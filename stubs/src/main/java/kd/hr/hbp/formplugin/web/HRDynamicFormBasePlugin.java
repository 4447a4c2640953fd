// Stand-in for the HR base layer: base class of HR dynamic form plug-ins (adds nothing this project calls).
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
