// Stand-in for the HR base layer: base class of HR bill edit plug-ins (adds nothing this project calls).
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
}
