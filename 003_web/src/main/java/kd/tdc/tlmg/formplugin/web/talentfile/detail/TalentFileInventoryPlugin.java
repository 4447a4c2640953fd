/*
 * Lists an employee's inventory records up to an end date in a read-only grid, and opens a
 * record's review result from its link. beforeBindData reads the employee id and end date, and
 * showEntryEntity fetches the records. showCardEntry sorts them by finish date, newest first,
 * loads them in one batch and hides the parent view's default panel. With no records, the
 * "advconap" container is hidden instead. hyperLinkClick hands the clicked row's id to
 * TDCSReviewResultShowUtils.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.util.DateUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.tdcs.bussiness.formservice.TDCSReviewResultShowUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.TDCApplicationService;

public class TalentFileInventoryPlugin extends HRCoreBaseBillList implements HyperLinkClickListener{

    private static final Log logger = LogFactory.getLog(TalentFileInventoryPlugin.class);
    private static final TDCApplicationService tdcApplicationService = ServiceFactory.getService(TDCApplicationService.class);
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter=this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The "employee" parameter must be a Long, as it is unboxed by a cast; only an end date is
        // passed to the service, with no start date.
        long employeeId = (long) customParams.get("employee");
        LocalDateTime localDateTimeEnd = DateUtil.toLocalDateTime(customParams.get("enddate").toString());
        Date endDate = DateUtil.toDate(localDateTimeEnd);
        showEntryEntity(employeeId,endDate);
        this.getView().setStatus(OperationStatus.VIEW);
        this.getModel().setDataChanged(false);
    }

    private void showEntryEntity(long employeeId,Date endDate){
        DynamicObject[] dynamicObjects = tdcApplicationService.listInventoryRecord(employeeId, endDate);

        // A null or empty result hides the grid container so the no-data state shows.
        if(dynamicObjects==null || dynamicObjects.length == 0){
            //显示页面--暂无数据
            this.getView().setVisible(Boolean.FALSE,new String[]{"advconap"});
        }else {
            showCardEntry(dynamicObjects);
        }
    }

    private void showCardEntry(DynamicObject[] dynamicObjects) {
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0){
            //无数据时不处理
        }else {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.beginInit();
            // Fields are positional: activename takes activityname, type takes reviewtypename,
            // finishtime takes actfinishdate, dimension the joined names, result takes
            // reviewposition, and id the record id.
            TableValueSetter setter = new TableValueSetter();
            setter.addField("activename");
            setter.addField("type");
            setter.addField("finishtime");
            setter.addField("dimension");
            setter.addField("result");
            setter.addField("id");
            // Comparing b to a puts the latest actfinishdate first, so each record must carry that
            // date.
            List<DynamicObject> sortedRecords = Arrays.stream(dynamicObjects).sorted((a, b) ->
                    b.getDate("actfinishdate").compareTo(a.getDate("actfinishdate"))).collect(Collectors.toList());
            sortedRecords.forEach(dynamicObject ->{
                // The two dimension names are joined with a slash; for example, x "A" and y "B"
                // give "A/B".
                String dimension = dynamicObject.getString("xdimname")+"/"+dynamicObject.getString("ydimname");
                setter.addRow(new Object[] {
                        dynamicObject.get("activityname"), dynamicObject.get("reviewtypename"), dynamicObject.get("actfinishdate"),dimension,dynamicObject.get("reviewposition"),dynamicObject.getLong("id")});
                    });
            model.batchCreateNewEntryRow("entryentity", setter);
            model.endInit();
            // The parent's default panel is hidden only when rows were loaded, and that parent
            // view's action is then sent so the change goes out too.
            this.getView().getParentView().setVisible(Boolean.FALSE,new String[]{"inventorydefault"});
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        int index;
        // Only the "result" link column is handled; the row's id is the record id handed to the
        // review result display.
        if("result".equals(hyperLinkClickEvent.getFieldName())) {
            index = hyperLinkClickEvent.getRowIndex();
            long id = Long.parseLong(this.getView().getModel().getValue("id", index).toString());
            TDCSReviewResultShowUtils.showReviewResult(id, this.getView());
        }
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the "result" link do not reach hyperLinkClick.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }
}
