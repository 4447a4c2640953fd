/*
 * Consumes a coordination message asking for a talent file's job level and grade to be changed. It
 * decodes the Base64 message content into a map and takes a distributed lock keyed by its
 * recordId. It then hands the map to TalentFileApplicationService and writes a success or failure
 * status into coordinationMap. Once the try block ends, TDCConsumerServiceHelper reports that map
 * back.
 */
package kd.tdc.tlmg.mservice;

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
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;
import kd.tdc.tlmg.mservice.api.IEmpjobrelApiService;

public class EmpjobrelApiService extends AbstractBillWebApiPlugin implements IEmpjobrelApiService {
	private static final Log LOG = LogFactory.getLog(EmpjobrelApiService.class);
	/**
	 * One service instance is looked up when the class loads and is shared by every call.
	 */
	private static final TalentFileApplicationService talentFileApplicationService= ServiceFactory.getService(TalentFileApplicationService.class);
	@Override
	public void consumeMsg(DynamicObject msg, Map<String, Object> coordinationMap) {
		Map<String,Object> msgContent = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(msg.getString("msgcontent"));
		LOG.info("EmpjobrelApiService-msgContent:{}",msgContent);
		// recordId must be present and numeric. Decoding and parsing sit outside the try, so a
		// failure here leaves the method with no status written and no callback sent.
		long recordId = Long.parseLong(String.valueOf(msgContent.get("recordId")));
		// Messages for the same record are serialized while different records run in parallel.
		// MessageFormat groups digits by locale, so recordId 12345 gives a key such as
		// EmpjobrelApiService_12,345.
		DLock lock = DLock.create(MessageFormat.format("EmpjobrelApiService_{0}", recordId));
		boolean locked = false;
		try {
			// Waits at most 60000 ms (one minute) for another consumer of the same record to
			// finish.
			locked = lock.tryLock(60000);
			if(locked){
				ApiResult apiResult = talentFileApplicationService.changeEmpjobrel(msgContent);
				if(apiResult.getSuccess()){
					// The service's result data is inserted into the {0} slot of the localized
					// success text.
					buildResultMap(coordinationMap, CoordTaskStatusEnum.SUCCESS,
							ResManager.loadKDString("人才档案职级职等调整处理成功。具体描述：{0}", "EmpjobrelApiService_0", "tdc-tlmg-mservice", apiResult.getData()));
				}else{
					// A business failure passes on the service's own message unchanged.
					buildResultMap(coordinationMap, CoordTaskStatusEnum.FALSE, apiResult.getMessage());
				}
			}else{
				buildResultMap(coordinationMap, CoordTaskStatusEnum.FALSE, ResManager.loadKDString("请不要频繁点击，稍后重试。",
						"EmpjobrelApiService_1", "tdc-tlmg-mservice"));
			}
		} catch (Exception exp) {
			// Any exception becomes a generic failure status; the details go only to the error
			// log.
			buildResultMap(coordinationMap, CoordTaskStatusEnum.FALSE, ResManager.loadKDString("人才档案职级职等调整异常失败。", "EmpjobrelApiService_2", "tdc-tlmg-mservice"));
			LOG.error("EmpjobrelApiService###consumeMsg### Exception", exp);
		} finally {
			LOG.info("EmpjobrelApiService####coordinationMap:{}",coordinationMap);
			// Runs after success, failure or caught exception, and before the unlock, so the lock
			// stays held until the callback returns.
			TDCConsumerServiceHelper.callBackResult(msg, coordinationMap);
			// Unlocks only a lock that this call actually acquired.
			if(locked){
				lock.unlock();
			}
		}
		LOG.info("EmpjobrelApiService-consumer-msg-finished:msgNumber={}", msg.get("number"));
	}
}
