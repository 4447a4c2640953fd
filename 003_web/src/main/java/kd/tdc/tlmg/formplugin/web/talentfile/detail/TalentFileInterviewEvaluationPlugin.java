/*
 * Builds the interview evaluation page for one interview record by embedding one round form per
 * interview entry. beforeBindData reads the record id, and listInterviewDetail returns one map per
 * interview. setFlexShowForm adds a flex panel for each map inside the "flexpanelap" container. It
 * shows "tlmg_talentfileintervrrou" in that panel, passing the interview's time, type, total
 * result and serialized evaluation list. setFlexFormShow creates the panel and returns a show
 * parameter aimed at it.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.TDCApplicationService;

public class TalentFileInterviewEvaluationPlugin extends HRCoreBaseBillList {
    private static final Log logger = LogFactory.getLog(TalentFileInterviewEvaluationPlugin.class);
    private static final TDCApplicationService tdcApplicationService = ServiceFactory.getService(TDCApplicationService.class);
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter=this.getView().getFormShowParameter();
        // The "id" parameter must be a Long, as it is unboxed by a cast.
        long id = (long) formShowParameter.getCustomParam("id");
        showEntryEntity(id);
        this.getView().setStatus(OperationStatus.VIEW);
        this.getModel().setDataChanged(false);
    }

    private void showEntryEntity(long id){
      List<Map<String,Object>> list = tdcApplicationService.listInterviewDetail(id);
      logger.info("tdcApplicationService.listInterviewDetail:{}",list);
      setFlexShowForm(list);
    }

    private void setFlexShowForm(List<Map<String, Object>> mapList) {
        String pageId = this.getView().getPageId();
        // An empty list adds no panels.
        for(int i=0;i<mapList.size();i++) {
            Container flexPanel = getControl("flexpanelap");
            // Each panel key is the container key plus the index, for example "flexpanelap0" and
            // "flexpanelap1".
            FormShowParameter formShowParameter = setFlexFormShow(flexPanel,flexPanel.getKey().concat(String.valueOf(i)),"tlmg_talentfileintervrrou");
            Map<String, Object> paramMap = new HashMap<>(16);
            // Only the last entry of two or more uses the container without a timeline; with a
            // single entry, i is 0, so it keeps the timeline target. Three entries give
            // cardentryflex, cardentryflex, cardentryflexnotimeaxis.
            if (i==0||i!=mapList.size()-1){
                //第一条或不是最后一条需要显示时间轴
                paramMap.put("target","cardentryflex");
                this.getView().setVisible(false,new String[]{"cardentryflexnotimeaxis"});
            }else {
                //最后一条不显示时间轴
                paramMap.put("target","cardentryflexnotimeaxis");
                this.getView().setVisible(false,new String[]{"cardentryflex"});
            }
            paramMap.put("groupid",i);
            paramMap.put("interviewtime",mapList.get(i).get("interviewTime"));
            paramMap.put("interviewtype",mapList.get(i).get("interviewType"));
            paramMap.put("interviewTotalResult",mapList.get(i).get("interviewTotalResult"));
            // The nested evaluation list travels as one Base64 string, which the round form
            // forwards unchanged and the evaluation detail plugin decodes.
            paramMap.put("interviewInfoList",SerializationUtils.serializeToBase64(mapList.get(i).get("interviewInfoList")));
            formShowParameter.setCustomParams(paramMap);
            // Each embedded form gets its own page id, made from this page's id plus the index, so
            // the round forms do not share one page.
            formShowParameter.setPageId(pageId+""+i);
            formShowParameter.setFormId("tlmg_talentfileintervrrou");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            this.getView().showForm(formShowParameter);
        }
    }

    public FormShowParameter setFlexFormShow(Container flexPanel,String flexKey,String formId) {
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(flexKey);
        // Grow 1 lets the panel take free space, and shrink 0 keeps it from being compressed below
        // its content.
        flex.setGrow(1);
        flex.setShrink(0);
        // Any existing panel with the same key is removed first, so showing the page again does
        // not add a duplicate panel.
        flexPanel.deleteControls(new String[]{flexKey});
        flexPanel.addControls(Collections.singletonList(flex.createControl()));
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(flex.getKey());
        return showParameter;
    }

}
