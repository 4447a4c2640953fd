/*
 * Applies talent file changes through two entry points that both end in
 * MsgSubApplicationService.changeInPerService. doCustomService passes web API parameters straight
 * through and returns the service's ApiResult. consumeMsg handles queued coordination messages. It
 * decodes the Base64 content and serializes work per recordId with a distributed lock. It then
 * records a success or failure status in coordinationMap and sends that map back through
 * TDCConsumerServiceHelper.
 */
package kd.tdc.tlmg.mservice.openapi;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tdc.tdcs.bussiness.servicehelper.TDCConsumerServiceHelper;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.MsgSubApplicationService;
import kd.tdc.tlmg.mservice.api.ITalentFileApiService;

public class ChangeTalentFiles extends AbstractBillWebApiPlugin implements ITalentFileApiService {
    private static final Log LOG = LogFactory.getLog(ChangeTalentFiles.class);
    /**
     * Fetched once at class load and shared by both entry points.
     */
    private static final MsgSubApplicationService msgSubService =
            ServiceFactory.getService(MsgSubApplicationService.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        // No lock or status handling here; the caller receives the ApiResult as is.
        return msgSubService.changeInPerService(params);
    }

    @Override
    public void consumeMsg(DynamicObject msg, Map<String, Object> coordinationMap) {
        // The msgcontent field holds a Base64-serialized map, cast without a type check.
        Map<String, Object> msgContent = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(msg.getString("msgcontent"));
        LOG.info("ChangeTalentFiles-msgContent:{}", msgContent);
        // Parsing happens before the try block, so a missing or non-numeric recordId throws out
        // with no callback and no status.
        long recordId = Long.parseLong(String.valueOf(msgContent.get("recordId")));
        // The key prefix differs from other consumers, so only ChangeTalentFiles calls for the
        // same recordId block each other.
        DLock dLock = DLock.create(MessageFormat.format("ChangeTalentFiles_{0}", recordId));
        boolean locked = false;
        try {
            // 60 * 1000 = 60000 ms, one minute of waiting for the record's lock.
            locked = dLock.tryLock(60 * 1000);
            if (locked) {
                ApiResult result = msgSubService.changeInPerService(msgContent);
                if (result.getSuccess()) {
                    // On success the result data fills the {0} placeholder of the localized
                    // message.
                    buildResultMap(coordinationMap, CoordTaskStatusEnum.SUCCESS, ResManager.loadKDString("人才档案处理成功。具体描述：{0}", "ChangeTalentFiles_0", "tdc-tlmg-mservice", result.getData()));
                } else {
                    buildResultMap(coordinationMap, CoordTaskStatusEnum.FALSE, result.getMessage());
                }
            } else {
                // Lock not obtained in time: a failure status is recorded and nothing is changed.
                buildResultMap(coordinationMap, CoordTaskStatusEnum.FALSE, ResManager.loadKDString("请不要频繁点击，稍后重试。", "ChangeTalentFiles_1", "tdc-tlmg-mservice"));
            }
        } catch (Exception exception) {
            // Exceptions become a generic failure status and are logged with the stack trace.
            buildResultMap(coordinationMap, CoordTaskStatusEnum.FALSE, ResManager.loadKDString("人才档案变更异常。", "ChangeTalentFiles_2", "tdc-tlmg-mservice"));
            LOG.error("ChangeTalentFiles###consumeMsg###exception:", exception);
        } finally {
            LOG.info("ChangeTalentFiles###consumeMsg###coordinationMap:{}", coordinationMap);
            // The callback is sent on every path that reaches the try, while the lock is still
            // held.
            TDCConsumerServiceHelper.callBackResult(msg, coordinationMap);
            if (locked) {
                dLock.unlock();
            }
        }
    }
}
