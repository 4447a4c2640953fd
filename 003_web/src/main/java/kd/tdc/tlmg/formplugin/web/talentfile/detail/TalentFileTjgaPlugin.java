/*
 * Lists one employee's job grade assessment records and counts those whose result is PASS.
 * beforeBindData builds a parameter map from the employee id and the dates 1900-01-01 to the
 * passed end date. It queries the assessment service. If the query fails with a ParseException, it
 * logs the error and leaves the form unchanged. An empty result hides "advconap". Otherwise
 * showEntryEntity writes the rows in result order and fills the total and success labels.
 * beforeBindData then hides the parent's "jobevaluatedefault" placeholder and pushes that change
 * to the parent.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.DateUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.tdcs.bussiness.application.JobGradeAssessApplicationService;

public class TalentFileTjgaPlugin  extends HRCoreBaseBillList {
    private static final Log logger = LogFactory.getLog(TalentFileTjgaPlugin.class);
    /**
     * Created directly, once per class, and shared by every instance.
     */
    private static final JobGradeAssessApplicationService jobGradeAssessApplicationService = new JobGradeAssessApplicationService();
    /**
     * Compared as a string against each record's appealResult value.
     */
    private static final String PASS = "10";

    @Override
    public void beforeBindData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //获取传入参数
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The cast unboxes the parameter, so a missing or non-Long "employee" value throws.
        long employeeId = (long) customParams.get("employee");
        Date startDate = DateUtil.toDate(DateUtil.toLocalDate("1900-01-01"));
        LocalDateTime localDateTimeEnd = DateUtil.toLocalDateTime(customParams.get("enddate").toString());
        Date endDate = DateUtil.toDate(localDateTimeEnd);

        // The service reads these exact keys; the dates bound the records' enable date.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("employeeId", employeeId);
        paramMap.put("startEnableDate", startDate);
        paramMap.put("endEnableDate", endDate);
        List<Map<String, Object>> maps = null;
        try {
            maps = jobGradeAssessApplicationService.queryTjgaRecordInfos(paramMap);
        } catch (ParseException parseException) {
            logger.error("jobGradeAssessApplicationService.queryTjgaRecordInfos error!", parseException);
        }
        // A null result comes only from the caught ParseException here. In that case the panel
        // stays visible and the parent placeholder is not hidden.
        if (maps == null) {
            return;
        }
        logger.info("jobGradeAssessApplicationService.queryTjgaRecordInfos param:{},map:{}", paramMap, maps);
        if (CollectionUtils.isEmpty(maps) || maps.size() == 0) {
            getView().setVisible(false, "advconap");
            return;
        }
        this.showEntryEntity(maps);
        this.getView().getParentView().setVisible(false, "jobevaluatedefault");
        this.getView().sendFormAction(this.getView().getParentView());
    }

    private void showEntryEntity(List<Map<String, Object>> list) {
        Label totalCountLabel = this.getView().getControl("totalcount");
        Label successCountLabel = this.getView().getControl("successcount");
        AtomicInteger successCount = new AtomicInteger();
        // With a null or empty list, both labels read "0" and no rows are created.
        if (HRObjectUtils.isEmpty(list) || list.isEmpty()) {
            totalCountLabel.setText("0");
            successCountLabel.setText("0");
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        TableValueSetter tableValueSetter = new TableValueSetter();
        // The field order declared here must match the argument order of addRow below.
        tableValueSetter.addField("plan");
        tableValueSetter.addField("applytype");
        tableValueSetter.addField("applyjobid");
        tableValueSetter.addField("applygradeid");
        tableValueSetter.addField("submitdate");
        tableValueSetter.addField("appealresult");
        tableValueSetter.addField("enabledate");
        for (Map<String, Object> map : list) {
            // Only records whose "appealResult" is the text "10" count as passed; the raw value is
            // also shown in the appealresult column.
            if (PASS.equals(map.get("appealResult"))) {
                successCount.getAndIncrement();
            }
            tableValueSetter.addRow(map.get("assessPlanName"), map.get("applyType"), map.get("applyJobId"), map.get("applyGradeId"), map.get("submitTime"), map.get("appealResult"), map.get("enableDate"));
        }
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        totalCountLabel.setText(list.size() + "");
        // Example: four records, one with result "10", give total "4" and success "1".
        successCountLabel.setText(successCount.get() + "");
    }
}
