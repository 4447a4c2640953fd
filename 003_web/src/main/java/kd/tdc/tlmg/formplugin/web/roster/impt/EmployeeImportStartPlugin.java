/*
 * Backs the employee import start page, which is opened as a child of another view. When the
 * page's data is created, it stores a JSON extparam holding its own page id as batchId and the
 * parent's "type" custom parameter as opType. When the page closes, it reuses that page id to find
 * the import records stamped with that batch. It maps their employee numbers to current-version
 * employee ids and writes those ids into the parent's addemployeef7 field. Both hooks do nothing
 * when there is no parent view.
 */
package kd.tdc.tlmg.formplugin.web.roster.impt;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService;

import org.springframework.util.StopWatch;

public class EmployeeImportStartPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOG = LogFactory.getLog(EmployeeImportStartPlugin.class);
    /**
     * Services are looked up once, when the class loads, and shared by all instances.
     */
    private static final HRApplicationService hrApplicationService = ServiceFactory.getService(HRApplicationService.class);
    private static final TalentManageApplicationService talentManageApplicationService = ServiceFactory.getService(TalentManageApplicationService.class);
    
    /**
     * Field key on the parent model that receives the matched employee ids.
     */
    private static final String ADD_EMPLOYEEF7 = "addemployeef7";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IFormView parentView = getView().getParentView();
        // Opened standalone, the page has no parent, so extparam stays unset.
        if (Objects.nonNull(parentView)) {
            FormShowParameter showParameter = parentView.getFormShowParameter();
            JSONObject jsonObject = new JSONObject();
            // 获取批次id extParam 参数
            jsonObject.put("batchId", getView().getPageId());
            // Null when the parent was shown without a "type" custom parameter.
            jsonObject.put("opType", showParameter.getCustomParam("type"));
            // EmployeeImportPlugin later parses this string for its batchId and opType keys.
            getModel().setValue("extparam", JSONObject.toJSONString(jsonObject));
            LOG.info("EmployeeImportStartPlugin.extparam:{}", JSONObject.toJSONString(jsonObject));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        IFormView parentView = getView().getParentView();
        if (Objects.nonNull(parentView)) {

            // The same page id was written as batchId in afterCreateNewData, so it matches the
            // batchid stamped on rows created by this import.
            String batchId = getView().getPageId();
            StopWatch stopWatch = new StopWatch();
            stopWatch.start("EmployeeImportStartPlugin beforeClosed one");
            // Only the "number" field is selected, since the numbers alone drive the next query.
            DynamicObject[] importEmployees = talentManageApplicationService.queryImportEmployee("number", new QFilter[]{new QFilter("batchid", "=", batchId)});
            // If the batch produced no records, the parent view is left untouched.
            if (!HRArrayUtils.isEmpty(importEmployees)) {
                stopWatch.stop();
                List<String> empNumbers = Arrays.stream(importEmployees).map(o -> o.getString("number")).collect(Collectors.toList());
                LOG.info(stopWatch.getLastTaskName() + " 执行了 >>>> " + stopWatch.getLastTaskTimeMillis() + " 毫秒");
                stopWatch.start("EmployeeImportStartPlugin beforeClosed two");
                // 构造查询过滤条件
                QFilter empNumberFilter = new QFilter("empnumber", "in", empNumbers);
                // The current-version filter keeps older versions of the same employee out, so
                // each number yields only its current record.
                QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
                DynamicObjectCollection emps = hrApplicationService.employeeQueryByFilter("id", new QFilter[]{empNumberFilter, currentVersionFilter});
                // No current employee matches, so the method returns without changing the parent.
                if (CollectionUtils.isEmpty(emps)) {
                    return;
                }
                stopWatch.stop();
                LOG.info(stopWatch.getLastTaskName() + " 执行了 >>>> " + stopWatch.getLastTaskTimeMillis() + " 毫秒");
                stopWatch.start("EmployeeImportStartPlugin beforeClosed three");
                // The long ids are boxed into an Object[], the form setValue receives for the
                // multi-value field.
                Object[] ids = emps.stream().map(o -> o.getLong("id")).toArray();
                IDataModel model = parentView.getModel();
                // setValue is bracketed by beginInit and endInit on the parent model; keep the
                // pair intact and endInit after the assignment.
                model.beginInit();
                model.setValue(ADD_EMPLOYEEF7, ids);
                model.endInit();
                stopWatch.stop();
                LOG.info(stopWatch.getLastTaskName() + " 执行了 >>>> " + stopWatch.getLastTaskTimeMillis() + " 毫秒");

            }
        }
    }
}
