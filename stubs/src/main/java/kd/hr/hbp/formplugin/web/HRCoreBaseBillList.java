// Stand-in for the HR base layer: base class of HR bill-list plug-ins (adds nothing this project calls).
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRCoreBaseBillList extends AbstractListPlugin {
}
