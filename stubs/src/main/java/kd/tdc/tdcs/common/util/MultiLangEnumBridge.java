// Stand-in for the sibling talent module (tdcs): a localizable enum text (only the members this project calls).
package kd.tdc.tdcs.common.util;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String text;
    private final String key;
    private final String project;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
        this.key = key;
        this.project = project;
    }

    public String getLoadKDString() {
        return ResManager.loadKDString(text, key, project);
    }
}
