/*
 * Shows an employee's committee positions read-only, with a total count and an in-office count.
 * beforeBindData takes the employee id and end date from the custom parameters, and
 * showEntryEntity queries positions from a fixed early date up to that end date. Records whose
 * "userstatus" is "10" are dropped and the rest are sorted. The sorted records are then written as
 * rows in reverse order, all in one batch. If no record remains after filtering, only "advconap"
 * is hidden.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.util.DateUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.tdcs.bussiness.application.CommUserApplicationService;

public class TalentFileCommPlugin extends HRCoreBaseBillList {
    private static final Log logger = LogFactory.getLog(TalentFileCommPlugin.class);
    private static final CommUserApplicationService commUserApplicationService = new CommUserApplicationService();
    private static final String UN_EFFECT = "10";
    private static final String USER_STATUS = "userstatus";
    private static final String EFFECT_DATE = "effectDate";
    private static final String EXPIRE_DATE = "expireDate";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        long employeeId = (long)customParams.get("employee");
        Date startDate = DateUtil.toDate(DateUtil.toLocalDate("1900-01-01"));
        LocalDateTime localDateTimeEnd = DateUtil.toLocalDateTime(customParams.get("enddate").toString());
        Date endDate = DateUtil.toDate(localDateTimeEnd);
        showEntryEntity(employeeId, startDate, endDate);
        getView().setStatus(OperationStatus.VIEW);
        getModel().setDataChanged(false);
    }

    /**
     * 委员会任职信息
     * @param employeeId
     * @param startDate
     * @param endDate
     */
    private void showEntryEntity(long employeeId, Date startDate, Date endDate) {
        List<Map<String, Object>> maps = commUserApplicationService.queryCommUserWorkExpByEmployeeIdAndEffectDate(employeeId,startDate,endDate);
        logger.info("TalentFileCommPlugin.commUserApplicationService.queryCommUserWorkExpByEmployeeIdAndEffectDate.map:{}", maps);
        Label allCountLabel = this.getView().getControl("allcount");//allcount
        Label inOfficeCountLabel = this.getView().getControl("inofficecount");//inofficecount
        AtomicInteger inOfficeCount = new AtomicInteger(0);
        // Goes ahead only if at least one record has a status other than "10"; the same test then
        // drives the filter.
        if (!HRObjectUtils.isEmpty(maps) && maps.stream().anyMatch(map -> !UN_EFFECT.equals(map.get(USER_STATUS)))) {
            // First sort is by expire date ascending with null last. For a null a and a dated b,
            // Boolean.compare(true, false) gives 1, so a goes after b.
            maps = maps.stream().filter(map -> (!UN_EFFECT.equals(map.get(USER_STATUS)))).sorted((a, b) -> {
                if (b.get(EXPIRE_DATE) == null || a.get(EXPIRE_DATE) == null) {
                    return Boolean.compare(a.get(EXPIRE_DATE) == null, b.get(EXPIRE_DATE) == null);
                }
                return ((Date)a.get(EXPIRE_DATE)).compareTo((Date)b.get(EXPIRE_DATE));
            }).sorted(Comparator.comparing((a) -> {
                return (Date)a.get(EFFECT_DATE);
            })).collect(Collectors.toList());
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.beginInit();
            TableValueSetter setter = new TableValueSetter();
            setter.addField("commorgname");
            setter.addField("rolename");
            setter.addField("effectdate");
            setter.addField("expiredate");
            Date now = new Date();

            // Walks backwards, so the latest effect date becomes the first row. Effect dates A < B
            // < C give rows C, B, A.
            for(int i = maps.size() - 1; i >= 0; i--) {
                Date effectDate = (Date)maps.get(i).get(EFFECT_DATE);
                Date expireDate = (Date)maps.get(i).get(EXPIRE_DATE);
                // A position counts as in office when its effect date has been reached and its
                // expire date is absent or not yet passed; both bounds are inclusive.
                if (effectDate != null && effectDate.getTime() <= now.getTime() && (expireDate == null || now.getTime() <= expireDate.getTime())) {
                    inOfficeCount.incrementAndGet();
                }

                // Values are read by camelCase keys and written to the lowercase fields; the dates
                // are passed without formatting.
                setter.addRow(new Object[]{maps.get(i).get("commOrgName"), maps.get(i).get("roleName"), maps.get(i).get("effectDate"), maps.get(i).get("expireDate")});

            }

            model.batchCreateNewEntryRow("entryentity", setter);
            model.endInit();
            // The total is the count after the status filter, not the raw query size.
            allCountLabel.setText(maps.size()+"");
            inOfficeCountLabel.setText(inOfficeCount.get() + "");
            this.getView().getParentView().setVisible(false, new String[]{"committeedefault"});
            getView().sendFormAction(getView().getParentView());
        } else {
            this.getView().setVisible(false, new String[]{"advconap"});
        }

    }
}
