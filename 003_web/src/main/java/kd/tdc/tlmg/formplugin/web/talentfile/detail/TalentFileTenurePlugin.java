/*
 * Shows one employee's tenure records in a read-only grid and opens the full tenure form when a
 * row's link is clicked. beforeBindData reads the employee id and end date from custom parameters
 * and queries records from 1900-01-01 to that end date. It then locks the view. showEntryEntity
 * hides "advconap" when nothing comes back. Otherwise it sorts the records newest start date first
 * and writes the rows. It counts records whose status is PROBATION or IN_OFFICE, fills the two
 * count labels, and hides the parent's "tenuredefault" placeholder. registerListener attaches this
 * plugin to the grid, and hyperLinkClick reads the record id kept in each row's "tenure" column to
 * open the "cadm_tenure" form in a new main tab.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.util.DateUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.TDCApplicationService;

public class TalentFileTenurePlugin extends HRCoreBaseBillList implements HyperLinkClickListener {
    private static final Log logger = LogFactory.getLog(TalentFileTenurePlugin.class);
    /**
     * Status codes counted as current tenures; they are compared as strings against the record's
     * tenurestatus value.
     */
    private static final String PROBATION = "10";
    private static final String IN_OFFICE = "30";
    private static final String REAL_START_DATE = "realstartdate";
    private static final String TENURE_STATUS = "tenurestatus";

    private static final TDCApplicationService tdcApplicationService = ServiceFactory.getService(TDCApplicationService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //获取传入参数
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The cast unboxes the parameter, so a missing "employee" value throws, and a value of a
        // type other than Long throws a ClassCastException.
        long employeeId = (long) customParams.get("employee");
        Date startDate = DateUtil.toDate(DateUtil.toLocalDate("1900-01-01"));
        // The "enddate" parameter must be present and parseable by DateUtil.toLocalDateTime.
        LocalDateTime localDateTimeEnd = DateUtil.toLocalDateTime(customParams.get("enddate").toString());
        Date endDate = DateUtil.toDate(localDateTimeEnd);
        this.showEntryEntity(employeeId, startDate, endDate);
        // Clearing the changed flag keeps the rows filled by code from being treated as unsaved
        // edits.
        getView().setStatus(OperationStatus.VIEW);
        getModel().setDataChanged(false);
    }

    private void showEntryEntity(long employeeId, Date startDate, Date endDate) {
        List<Map<String, Object>> maps = tdcApplicationService.listTenureRecord(employeeId, startDate, endDate);
        logger.info("TalentFileTenurePlugin.tdcApplicationService.listTenureRecord.map:{}", maps);

        Label countLabel = this.getView().getControl("tenurecount");
        Label totalCountLabel = this.getView().getControl("totalcount");
        AtomicInteger count = new AtomicInteger();
        if (HRObjectUtils.isEmpty(maps) || maps.isEmpty()) {
            getView().setVisible(false, "advconap");
            return;
        }
        // The comparator compares b to a, which gives descending order: starts in 2020 and 2018
        // show as 2020 first. Every record needs a non-null Date under realstartdate, or the
        // comparison throws.
        List<Map<String, Object>> sortedRecords = maps.stream().sorted((a, b) ->
                ((Date) b.get(REAL_START_DATE)).compareTo(((Date) a.get(REAL_START_DATE)))).collect(Collectors.toList());
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        // The field order declared here must match the argument order of addRow below.
        TableValueSetter tableValueSetter = new TableValueSetter();
        tableValueSetter.addField("company");
        tableValueSetter.addField("dep");
        tableValueSetter.addField("posname");
        tableValueSetter.addField("jobname");
        tableValueSetter.addField("startdate");
        tableValueSetter.addField("enddate");
        tableValueSetter.addField("tenurestatus");
        tableValueSetter.addField("tenure");
        // The counter is an AtomicInteger because the lambda cannot reassign a captured local
        // variable.
        sortedRecords.forEach(map -> {
                    String posName = map.get("position_name") == null ? "" : map.get("position_name").toString();
                    String jobName = map.get("job_name") == null ? "" : map.get("job_name").toString();
                    // Both codes count: a record with status "10" or "30" adds one, and any other
                    // status, or none, adds nothing.
                    if (PROBATION.equals(map.get(TENURE_STATUS)) || IN_OFFICE.equals(map.get(TENURE_STATUS))) {
                        count.getAndIncrement();
                    }
                    // The record's "id" goes into the "tenure" column; hyperLinkClick reads it
                    // back to know which tenure to open.
                    tableValueSetter.addRow(map.get("company_name"), map.get("adminorg_name"), posName, jobName, map.get(REAL_START_DATE), map.get("realenddate"), map.get(TENURE_STATUS), map.get("id"));
                }
        );
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        // tenurecount holds only the current tenures, while totalcount holds every record
        // returned.
        countLabel.setText(count.get() + "");
        totalCountLabel.setText(maps.size() + "");
        this.getView().getParentView().setVisible(false, "tenuredefault");
        // Pushes the parent's visibility change to the client.
        this.getView().sendFormAction(this.getView().getParentView());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // Without this registration, link clicks in the grid would never reach hyperLinkClick.
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Only clicks on the "hyperlink" field are handled; clicks on other link fields are
        // ignored.
        if (("hyperlink".equals(hyperLinkClickEvent.getFieldName()))) {
            int index = hyperLinkClickEvent.getRowIndex();
            // Reads the id stored in the clicked row. A null value throws on toString, and
            // non-numeric text throws NumberFormatException.
            long tenureId = Long.parseLong(this.getView().getModel().getValue("tenure", index).toString());
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.setFormId("cadm_tenure");
            baseShowParameter.setPkId(tenureId);
            // Opens the record in a new main tab instead of replacing the current page.
            baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseShowParameter.setAppId("1W6FQ9DP=KX3");
            this.getView().showForm(baseShowParameter);
        }

    }
}
