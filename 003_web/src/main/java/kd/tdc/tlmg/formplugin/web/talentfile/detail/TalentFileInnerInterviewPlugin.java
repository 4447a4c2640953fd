/*
 * Loads an employee's internal interview records from the application service into a read-only
 * entry grid, and opens an evaluation form from a row's link. beforeBindData takes the employee id
 * and end date from the custom parameters. showEntryEntity fetches every record from 1900-01-01 up
 * to that end date. showCardEntry then sorts the records, fills the grid in one batch and sets the
 * total and success counters. When records exist, the parent view's default panel is hidden; when
 * none exist, the "advconap" container is hidden instead.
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
import kd.bos.dataentity.resource.ResManager;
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
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.DateUtil;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.TDCApplicationService;

public class TalentFileInnerInterviewPlugin extends HRCoreBaseBillList implements HyperLinkClickListener {
    private static final Log logger = LogFactory.getLog(TalentFileInnerInterviewPlugin.class);
    /**
     * A record counts toward the successcount label only when its filestatus equals this code.
     */
    private static final String CHANGED = "F";
    private static final String APPLY_TIME = "applytime";
    private static final String OPERATE_TIME = "operatetime";
    private static final String FILE_STATUS = "filestatus";
    private static final TDCApplicationService tdcApplicationService = ServiceFactory.getService(TDCApplicationService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter=this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The "employee" parameter must arrive as a Long, since it is unboxed through a cast; the
        // end date is read from its string form.
        long employeeId = (long) customParams.get("employee");
        // A fixed early start date makes the query cover every record up to the end date.
        Date startDate = DateUtil.toDate(DateUtil.toLocalDate("1900-01-01"));
        LocalDateTime localDateTimeEnd = DateUtil.toLocalDateTime(customParams.get("enddate").toString());
        Date endDate = DateUtil.toDate(localDateTimeEnd);
        showEntryEntity(employeeId,startDate,endDate);
        // The status is set and the changed flag cleared after the grid is filled, so the loaded
        // rows do not leave the form marked as edited.
        this.getView().setStatus(OperationStatus.VIEW);
        this.getModel().setDataChanged(false);
    }

    private void showEntryEntity(long employeeId,Date startDate,Date endDate){
       List<Map<String,Object>> maps = tdcApplicationService.listInterviewRecord(employeeId, startDate, endDate);
        logger.info("tdcApplicationService.listInterviewRecord map:{}",maps);
       // A null or empty result hides the grid container so the no-data state shows; otherwise the
       // rows are loaded and the parent's default panel is hidden.
       if (CollectionUtils.isEmpty(maps) || maps.isEmpty()){
        //显示页面--暂无数据
        this.getView().setVisible(Boolean.FALSE,new String[]{"advconap"});
       }else {
        showCardEntry(maps);
        //隐藏父页面的默认面板
           this.getView().getParentView().setVisible(Boolean.FALSE,new String[]{"innerinterviewdefault"});
           // The visibility change was made on the parent view, so that view's action is sent
           // explicitly along with this one.
           this.getView().sendFormAction(this.getView().getParentView());
    }
    }

    private void showCardEntry(List<Map<String,Object>> maps) {
        // Newest operation time first, records without one last. A text operatetime is parsed with
        // the full date-time pattern for ordering; any other value is taken as a Date, as below.
        maps = maps.stream().sorted(Comparator.comparing(p -> p.get(OPERATE_TIME) instanceof String ? DateUtils.stringToDate(
                (String) p.get(OPERATE_TIME), DatePattern.YYYY_MM_DD_HH_MM_SS) : (Date) p.get(OPERATE_TIME), Comparator.nullsLast(Comparator.<Date>reverseOrder()))).collect(Collectors.toList());
        Label totalCountLabel = this.getView().getControl("totalcount");
        Label successCountLabel = this.getView().getControl("successcount");
        // An AtomicInteger is used because a plain local int cannot be incremented inside the
        // forEach lambda.
        AtomicInteger successCount = new AtomicInteger();
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // beginInit and endInit bracket the batch insert, so the rows are loaded as initial data
        // instead of one field change at a time.
        model.beginInit();
        // Fields are positional, so each addRow array must follow this order: posname takes
        // "position", startdate the apply time, applydate the operate time, status the file status
        // and id the record id.
        TableValueSetter setter = new TableValueSetter();
        setter.addField("posname");
        setter.addField("startdate");
        setter.addField("applydate");
        setter.addField("status");
        setter.addField("id");
        maps.forEach(map->{
            Date applyTime;
            // Times may come back as text or as Date; text is parsed with the yyyy-MM-dd HH:mm:ss
            // pattern and anything else is cast, so a null value stays null in the row.
            if(map.get(APPLY_TIME) instanceof String) {
                applyTime = DateUtils.stringToDate(map.get(APPLY_TIME).toString(), DatePattern.YYYY_MM_DD_HH_MM_SS);
            }else {
                applyTime = (Date)map.get(APPLY_TIME);
            }
            Date operateTime = new Date();
            if(map.get(OPERATE_TIME) instanceof String) {
                operateTime = DateUtils.stringToDate(map.get(OPERATE_TIME).toString(),DatePattern.YYYY_MM_DD_HH_MM_SS);
            }else {
                operateTime = (Date)map.get(OPERATE_TIME);
            }
            if (CHANGED.equals(map.get(FILE_STATUS))){
                successCount.getAndIncrement();
            }
            setter.addRow(new Object[] {
                    map.get("position"),applyTime,operateTime,map.get(FILE_STATUS),map.get("id")});
                });
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        // The total counts every returned record, whatever its status; for example, 5 records with
        // two "F" statuses show 5 and 2.
        totalCountLabel.setText(maps.size()+"");
        successCountLabel.setText(successCount.get()+"");
    }
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Only the "evaluation" link column is handled; the row's hidden id field identifies the
        // interview record.
        if ("evaluation".equals(hyperLinkClickEvent.getFieldName())){
            int index = hyperLinkClickEvent.getRowIndex();
            long id=Long.parseLong(this.getView().getModel().getValue("id",index).toString());
            String info = ResManager.loadKDString("未参加面试或无面试结果。","TalentFileInnerInterviewPlugin_0","tdc-tlmg-formplugin",new Object[0]);
            // The detail list is fetched only to decide whether to open the form; just the id is
            // passed on, under the "id" key that TalentFileInterviewEvaluationPlugin reads and
            // queries again with listInterviewDetail.
            List<Map<String, Object>> list=tdcApplicationService.listInterviewDetail(id);
            // No detail means the person did not attend or has no result, so a tip with the
            // localized message is shown and no form opens.
            if(CollectionUtils.isEmpty(list)) {
                this.getView().showTipNotification(info);
                return;
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("tlmg_talentfileevalu");
            formShowParameter.setCustomParam("id",id);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(formShowParameter);
        }
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, hyperLinkClick is not called for the grid's link cells.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }
}
