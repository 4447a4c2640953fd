// Stand-in for the host platform: the "save and new" operation, which runs as a save of another key.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.FormOperate;

public class SaveAndNew extends FormOperate {

    private final String oriOperateKey;

    public SaveAndNew(String operateKey, OperateOption option, String oriOperateKey) {
        super(operateKey, option);
        this.oriOperateKey = oriOperateKey;
    }

    public String getOriOperateKey() {
        return oriOperateKey;
    }
}
