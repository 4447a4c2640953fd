/*
 * Hooks into the HR import lifecycle for employee imports. It points the start page at the
 * tlmg_importemployee form. Before the save runs, it copies batchId and opType from the JSON extra
 * parameters into operate-option variables. When the import completes, it sets a per-batch flag in
 * the shared "tlmg" app cache. Its JSON keys match the ones EmployeeImportStartPlugin writes into
 * its extparam field.
 */
package kd.tdc.tlmg.formplugin.web.roster.impt;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.HRAppCacheImpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.impt.common.plugin.AfterImportCompleteArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public class EmployeeImportPlugin extends HRDynamicFormBasePlugin implements HRImportPlugin {
    private static final Log LOG = LogFactory.getLog(EmployeeImportPlugin.class);

    /**
     * Static, so every plugin instance reads and writes the same "tlmg" cache region; the
     * per-batch first-import flag lives here.
     */
    private final static HRAppCacheImpl appCache = (HRAppCacheImpl) HRAppCache.get("tlmg");

    /**
     * The cache key is used to obtain the value of specification whether the person import is the first one.
     */
    public static final String CACHE_PERSONIMPT_FIRSTFLAG_KEY = "cache_tlmg_personimpt_firstflag_key_%s";

    /** 批次id标识 */
    public static final String BATCH_ID = "batchId";

    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
        HRImportPlugin.super.afterLoadStartPage(args);
        // 设置导入模版记录
        args.setFormId("tlmg_importemployee");
    }

    /**
     * Both variables go into one OperateOption. When the extra parameters are empty, each becomes
     * ""; when a key is absent from the JSON, it becomes null.
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        HRImportPlugin.super.beforeCallOperation(args);
        OperateOption option = OperateOption.create();
        // 1.batchId
        String batchId = getParam(args.getExtParams(), BATCH_ID);
        option.setVariableValue(BATCH_ID, batchId);
        // 2.opType operation type
        option.setVariableValue("opType", getParam(args.getExtParams(), "opType"));
        // Both maps use the same entity key, so the options built above reach exactly the "save"
        // operation submitted on the next line.
        args.setOperateOptions(ImmutableMap.of("tlmg_importemployee", option));
        args.setSubmitOPs(ImmutableMap.of("tlmg_importemployee", "save"));
    }

    @Override
    public void afterImportComplete(AfterImportCompleteArgs args) {
        HRImportPlugin.super.afterImportComplete(args);
        String batchId = getParam(args.getExtParams(), BATCH_ID);
        // Builds the key by appending the batch id to the key pattern, e.g. batchId "p1" gives
        // "cache_tlmg_personimpt_firstflag_key_p1".
        String key = String.format(CACHE_PERSONIMPT_FIRSTFLAG_KEY, batchId);
        String keyValue = appCache.get(key, String.class);
        LOG.info("========firstFlag==afterImportComplete old======:{},batchId:{}", keyValue,batchId);
        // The value is written only when the key has none, so a later completion for the same
        // batch keeps whatever value is already cached.
        if (HRStringUtils.isEmpty(keyValue)) {
            appCache.put(key, "1");
        }
        LOG.info("========firstFlag==afterImportComplete new======:{},batchId:{}", appCache.get(key, String.class),batchId);
    }

    /**
     * Returns "" for empty input, and otherwise the named field's string value, or null if the
     * field is missing; fastjson throws on malformed JSON.
     */
    private String getParam(String extParam, String param) {
        if (HRStringUtils.isEmpty(extParam)) {
            return "";
        }
        JSONObject jsonObject = JSONObject.parseObject(extParam);
        return jsonObject.getString(param);
    }

}
