/*
 * Fills one interview round card from its show parameters and embeds the round's evaluation list
 * inside it. beforeBindData copies the interview time and type into the model and shows the pass,
 * unpass or pending control that matches the total result code. showEntryEntity then places
 * "tlmg_talentfileevaluinfo" into the container named by the "target" parameter, passing the
 * Base64 evaluation list along unchanged.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

public class TalentFileInterviewRoundPlugin extends HRCoreBaseBillList {
    private static final Log logger = LogFactory.getLog(TalentFileInterviewRoundPlugin.class);
    /**
     * Total result codes: A shows pass, B shows unpass, C shows pending, and any other value hides
     * all three controls.
     */
    private static final String PASS_A = "A";
    private static final String UN_PASS_B = "B";
    private static final String PENDING_C="C";
    private static final String PASS = "pass";
    private static final String UN_PASS = "unpass";
    private static final String PENDING="pending";
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter=this.getView().getFormShowParameter();
        String target = formShowParameter.getCustomParam("target");//判断当前显示在哪个卡片容器内
        this.getView().getModel().setValue("interviewtime",formShowParameter.getCustomParam("interviewtime"));
        this.getView().getModel().setValue("interviewtype",formShowParameter.getCustomParam("interviewtype"));
        // interviewTotalResult must be present, since toString is called on it.
        String totalResult = formShowParameter.getCustomParam("interviewTotalResult").toString();
        if (PASS_A.equals(totalResult)) {
            this.getView().setVisible(Boolean.TRUE,new String[]{PASS});
            this.getView().setVisible(Boolean.FALSE, new String[]{UN_PASS,PENDING});
        }else if(UN_PASS_B.equals(totalResult)) {
            this.getView().setVisible(Boolean.TRUE,new String[]{UN_PASS});
            this.getView().setVisible(Boolean.FALSE, new String[]{PASS,PENDING});
        }else if(PENDING_C.equals(totalResult)){
            this.getView().setVisible(Boolean.TRUE,new String[]{PENDING});
            this.getView().setVisible(Boolean.FALSE,new String[]{PASS,UN_PASS});
        }else {
            this.getView().setVisible(Boolean.FALSE,new String[]{PASS,UN_PASS,PENDING});
        }
        String interviewInfoList =formShowParameter.getCustomParam("interviewInfoList").toString();
        logger.info("interviewInfoList:{}",interviewInfoList);
        showEntryEntity(target,interviewInfoList);
        this.getModel().setDataChanged(false);
    }
    private void showEntryEntity(String target,String interviewInfoList){
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tlmg_talentfileevaluinfo");
        // The string is forwarded still encoded; it is decoded only where the evaluations are
        // listed.
        formShowParameter.setCustomParam("interviewInfoList",interviewInfoList);
        // TalentFileInterviewEvaluationPlugin sends either "cardentryflex" or
        // "cardentryflexnotimeaxis" here, so the evaluation form lands in the card with or without
        // the timeline.
        formShowParameter.getOpenStyle().setTargetKey(target);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        this.getView().showForm(formShowParameter);
    }
}
