/*
 * Shows the individual interviewer evaluations of one interview round as a read-only grid, and
 * opens the full evaluation bill from a row's link. beforeBindData decodes the list passed as a
 * Base64 string under "interviewInfoList". showEntryEntity sorts that list newest first and writes
 * each map into a grid row, including the evlid and evltableid values that hyperLinkClick later
 * reads back. showTsirmIntvEvlPage opens the "tsirm_intvevl" bill in view status, as a modal, from
 * the view two levels up.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

public class TalentFileInterviewEvaluDetailPlugin extends HRCoreBaseBillList implements HyperLinkClickListener {
    private static final Log logger = LogFactory.getLog(TalentFileInterviewEvaluDetailPlugin.class);
    /**
     * Result codes: A shows the "pass" control and hides "unpass", B does the reverse, and any
     * other value hides both.
     */
    private static final String PASS_A = "A";
    private static final String UN_PASS_B = "B";
    private static final String PASS = "pass";
    private static final String UN_PASS = "unpass";
    private static final String EVL_ID="evlid";
    private static final String EVL_TABLE_ID = "evltableid";
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter=this.getView().getFormShowParameter();
        String interviewInfoListStr=formShowParameter.getCustomParam("interviewInfoList").toString();
        // The parameter holds a Base64-serialized list of maps; the cast is unchecked, so each
        // element must be a map with the keys read below.
        List<Map<String,Object>> list=(List<Map<String,Object>>)SerializationUtils.deSerializeFromBase64(interviewInfoListStr);
        logger.info("interviewInfoListStr:{}",list);
        showEntryEntity(list);
        this.getModel().setDataChanged(false);
    }
    private void showEntryEntity(List<Map<String,Object>> list){
        // A null or empty list leaves the grid without rows.
        if (HRObjectUtils.isEmpty(list) || list.isEmpty()){
            //无数据时不处理
        }else {
            // Latest evaluateDate first, evaluations without one last. The value must already be a
            // Date, because it is cast, not parsed.
            list = list.stream().sorted(Comparator.comparing(map->(Date)map.get("evaluateDate"),Comparator.nullsLast(Comparator.<Date>reverseOrder()))).collect(Collectors.toList());
            // All rows are created first in one call, and the returned indexes are then used to
            // set fields, so element i of the sorted list goes to rowIndex[i].
            int[] rowIndex = this.getModel().batchCreateNewEntryRow("entryentity", list.size());
            for (int i=0; i< list.size(); i++) {
                this.getModel().setValue("evaluperson", list.get(i).get("interviewerName"), rowIndex[i]);
                this.getModel().setValue("evalucontent", list.get(i).get("content"), rowIndex[i]);
                Date evaluateDate = (Date)list.get(i).get("evaluateDate");
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A missing evaluateDate leaves the date field blank; otherwise the date is
                // written as text in the pattern above.
                if(evaluateDate!=null) {
                    this.getModel().setValue("evaluatedate",simpleDateFormat.format(evaluateDate),rowIndex[i]);
                }
                this.getModel().setValue("evaluresult", list.get(i).get("intvResult"), rowIndex[i]);
                // intvResult must be present on every map, since toString is called on it.
                String intvResult=list.get(i).get("intvResult").toString();
                // The pass and unpass controls belong to the view, not to the row, so each
                // iteration overwrites them and the last map in the sorted list decides what stays
                // visible.
                if (PASS_A.equals(intvResult)) {
                    this.getView().setVisible(true,new String[]{PASS});
                    this.getView().setVisible(false, new String[]{UN_PASS});
                  }else if(UN_PASS_B.equals(intvResult)) {
                    this.getView().setVisible(false,new String[]{PASS});
                    this.getView().setVisible(true, new String[]{UN_PASS});
                }else {
                    this.getView().setVisible(false,new String[]{PASS});
                    this.getView().setVisible(false, new String[]{UN_PASS});
                }
                // Both ids are stored in the row so that the detail link can open the matching
                // evaluation bill.
                this.getModel().setValue(EVL_ID, list.get(i).get(EVL_ID), rowIndex[i]);
                this.getModel().setValue(EVL_TABLE_ID, list.get(i).get(EVL_TABLE_ID), rowIndex[i]);
            }
        }
    }
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        if("evaludetail".equals(hyperLinkClickEvent.getFieldName())){
            int index = hyperLinkClickEvent.getRowIndex();
            // Both ids must be set on the clicked row, because their string forms are later parsed
            // as long values.
            String evlId = this.getView().getModel().getValue(EVL_ID,index).toString();
            String evlTableId = this.getView().getModel().getValue(EVL_TABLE_ID,index).toString();
            showTsirmIntvEvlPage(evlId,evlTableId);

        }
    }
    public void showTsirmIntvEvlPage(String evlId, String evlTableId){
        logger.info("showTsirmIntvEvlPage evlId:{},evltableId:{}",evlId,evlTableId);
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tsirm_intvevl");
        // The evaluation id serves both as the bill's primary key and as the "evlId" parameter,
        // while "evlFormId" carries the table id.
        showParameter.setPkId(Long.parseLong(evlId));
        showParameter.setCustomParam("evlId", Long.parseLong(evlId));
        showParameter.setCustomParam("evlFormId", Long.parseLong(evlTableId));
        showParameter.setCustomParam("sourceType", "view");
        showParameter.setCustomParam("previewData", null);
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The modal is shown from the grandparent view instead of this embedded one, and that
        // view's action is then sent so the open request goes out with this response.
        this.getView().getParentView().getParentView().showForm(showParameter);
        this.getView().sendFormAction(this.getView().getParentView().getParentView());
      }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the "evaludetail" link do not reach hyperLinkClick.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }
}
