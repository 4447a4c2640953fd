/*
 * Shows an employee's practice-qualification approval records read-only, with a total count and a
 * success count. beforeBindData takes the employee id and end date from the custom parameters,
 * then showEntryEntity queries records from a fixed early start date up to that end date. Rows are
 * created in one batch between beginInit and endInit. After that the count labels are set, and the
 * "qualicertdefault" control on the parent view is hidden and the change pushed to it. With no
 * records, only "advconap" is hidden and the count labels keep their text.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.DateUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.tdcs.bussiness.application.CerProcessRecordApplicationService;

public class TalentFileCerRecPlugin extends HRCoreBaseBillList {
    private static final Log logger = LogFactory.getLog(TalentFileCerRecPlugin.class);
    private static final String PASS = "10";
    private static final String MAX_DATE = "2099-01-01";
    private static final CerProcessRecordApplicationService cerProcessRecordApplicationService = new CerProcessRecordApplicationService();
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // "employee" must hold a Long; the cast unboxes it.
        long employeeId = (long)customParams.get("employee");
        // The fixed start date makes the query cover every record up to the end date.
        Date startDate = DateUtil.toDate(DateUtil.toLocalDate("1900-01-01"));
        // "enddate" is read through toString and parsed as a date-time.
        LocalDateTime localDateTimeEnd = DateUtil.toLocalDateTime(customParams.get("enddate").toString());
        Date endDate = DateUtil.toDate(localDateTimeEnd);
        showEntryEntity(employeeId, startDate, endDate);
        getView().setStatus(OperationStatus.VIEW);
        // Filling the entry sets values, so the model is marked unchanged afterwards.
        getModel().setDataChanged(false);
    }

    /**
     * 执业资格审批登记信息
     * @param employeeId
     * @param startDate
     * @param endDate
     */
    private void showEntryEntity(long employeeId, Date startDate, Date endDate) {
        List<Map<String, Object>> maps = cerProcessRecordApplicationService.queryCerApplyResultByEmpIdAndDate(employeeId,startDate,endDate);
        logger.info("TalentFileCerRecPlugin.cerProcessRecordApplicationService.queryCerApplyResultByEmpIdAndDate.map:{}", maps);

        Label allCountLabel = this.getView().getControl("allcount");//allcount
        Label successCountLabel = this.getView().getControl("successcount");//successcount
        // AtomicInteger gives the lambda below a mutable counter while the variable stays
        // effectively final.
        AtomicInteger successCount = new AtomicInteger(0);
        if (!CollectionUtils.isEmpty(maps) && !maps.isEmpty()) {
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.beginInit();
            // The field order here must match the value order in every addRow array.
            TableValueSetter setter = new TableValueSetter();
            setter.addField("cerstandtxt");
            setter.addField("cerleveltxt");
            setter.addField("submittime");
            setter.addField("enabledate");
            setter.addField("cerresult");
            setter.addField("appealresult");

            Date now = new Date();
            Date maxDate = null;
            // If parsing fails, maxDate stays null and that null is what dayBefore receives.
            try {
                maxDate = HRDateTimeUtils.parseDate(MAX_DATE);
            } catch (ParseException e) {
                 logger.error("HRDateTimeUtils.parseDate(MAX_DATE) error",e);
            }
            // Copied into a final local so the lambda can read it.
            Date finalMaxDate = maxDate;
            IntStream.range(0, maps.size()).forEach((i) -> {
                Date effectDate = (Date)maps.get(i).get("effectDate");
                Date expireDate = (Date)maps.get(i).get("expireDate");
                Date enableDate = (Date)maps.get(i).get("enabledate");
                Date disEnableDate = (Date)maps.get(i).get("disenabledate");
                // Counts a record once: its end result is "10", or its effect date has passed and its
                // expire date is absent or not yet passed.
                if (PASS.equals(maps.get(i).get("endresult")) || effectDate != null && effectDate.getTime() <= now.getTime() && (expireDate == null || now.getTime() <= expireDate.getTime())) {
                    successCount.incrementAndGet();
                }
                String enableRange = "";
                String enableDateStr = "";
                String disEnableDateStr = "";
                // A missing enable date leaves enableDateStr empty, which leaves the whole range
                // empty.
                if (enableDate != null){
                    enableDateStr = HRDateTimeUtils.format(enableDate, "yyyy-MM-dd");
                }
                if (disEnableDate != null){
                    // The disable date is checked against the 2099-01-01 bound by dayBefore; when
                    // it returns true, the "长期" (long-term) text replaces the date.
                    if (HRDateTimeUtils.dayBefore(finalMaxDate, disEnableDate)){
                        disEnableDateStr = ResManager.loadKDString("长期","TalentFileCerRecPlugin_0","tdc-tlmg-formplugin");
                    }else {
                        disEnableDateStr = HRDateTimeUtils.format(disEnableDate, "yyyy-MM-dd");
                    }
                }else {
                    // With no disable date, the "至今" (to date) text ends the range.
                    disEnableDateStr = ResManager.loadKDString("至今","TalentFileCerRecPlugin_1","tdc-tlmg-formplugin");
                }
                // The range is built only when both parts are non-empty. Since disEnableDateStr is
                // always set, this depends on the enable date alone, giving "yyyy-MM-dd ~ end".
                if (!HRStringUtils.isEmpty(enableDateStr) && !HRStringUtils.isEmpty(disEnableDateStr)){
                    enableRange = enableDateStr + " ~ " + disEnableDateStr;
                }

                // The formatted range fills the "enabledate" column in place of a raw date.
                setter.addRow(new Object[]{
                        maps.get(i).get("cerstandtxt"),
                        maps.get(i).get("cerleveltxt"),
                        maps.get(i).get("submittime"),
                        enableRange,
                        maps.get(i).get("cerresult"),
                        maps.get(i).get("appealresult")});
            });
            model.batchCreateNewEntryRow("entryentity", setter);
            model.endInit();
            // The total counts every record returned; the success count comes from the loop above.
            allCountLabel.setText(maps.size()+"");
            successCountLabel.setText(successCount.get() + "");
            this.getView().getParentView().setVisible(false, new String[]{"qualicertdefault"});
            // Sends the parent view's visibility change to the client from this embedded view.
            getView().sendFormAction(getView().getParentView());
        } else {
                this.getView().setVisible(false, new String[]{"advconap"});
        }

    }

}
