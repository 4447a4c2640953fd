/*
 * Fills one read-only education card from a list of entries passed in the form's custom parameters
 * and lets a tip on the "labelapn" label pass extra label data on to the tips form.
 * afterCreateNewData picks the entry at index "currSize" and goes through each key in labelList.
 * It writes each value either to the model or to a label, and hides fields whose value is "-" or
 * "0". It also stores the "morelabel" value, serialized to Base64, in the page cache. Later, when
 * the tip on "labelapn" opens, beforeShowTips copies that cached string into the tips form's show
 * parameter under "morelabel", which is the key MoreLabelPlugin reads.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class EducationPlugin extends HRDynamicFormBasePlugin implements TipsListener {
    private static final Log LOG = LogFactory.getLog(EducationPlugin.class);
    /**
     * Keys handled in this order by afterCreateNewData. Each key must be present with a non-null
     * value in the entry map, because the loop calls methods on every looked-up value.
     */
    private static final List<String> labelList = Arrays.asList("admissiondate","gradutiondate","graduateschool",
            "collegedepartment","ishighestdegree","isoverseas","iscollegecharact1","iscollegecharact2","iscollegecharact3",
            "iscollegecharact4","iscollegecharact5","education","degree","collegecountry","edunature","major","labelapn",
            "morelabel");
    private static final String LABELAPN="labelapn";
    private static final String MORELABEL="morelabel";


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only this label gets the tips listener, so beforeShowTips and afterShowTips fire for its
        // tips alone.
        Label labelapn = this.getControl(LABELAPN);
        labelapn.addTipsListener(this);
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        this.showMoreLabel(evt);
    }



    private void showMoreLabel(BeforeShowTipsEvent evt) {
        // The source control's key decides the case; tips from other controls get no extra
        // parameter.
        String key = ((Control)evt.getSource()).getKey();
        if (LABELAPN.equals(key)) {
            FormShowParameter fsp = evt.getFormshowParameter();
            // Creates the show parameter when the event carries none, so the custom parameter has
            // something to travel in.
            if (fsp == null) {
                fsp = new FormShowParameter();
                evt.setFormshowParameter(fsp);
            }
            // Passes the Base64 string cached by afterCreateNewData; the value is null if that
            // method never stored it.
            fsp.setCustomParam(MORELABEL, this.getPageCache().get(MORELABEL));
        }

    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        LOG.info("kd.tdc.tlmg.formplugin.web.talentfile.detail.EducationPlugin.afterShowTips()");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Forces view status before the form opens, so every field on the card is read-only.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // "data" holds the sorted entry maps, and "currSize" is the index of the entry this card
        // shows.
        List<Map<String, Object>> sortEduExpList = formShowParameter.getCustomParam("data");
        int currSize = (int) formShowParameter.getCustomParam("currSize");
        // Hides the "line" separator on the last card of several. For example, with 3 entries and
        // currSize 2, 3 == 2 + 1, so it is hidden. With a single entry the size is not above 1, so
        // the line stays.
        if(sortEduExpList.size() > 1 && sortEduExpList.size() == currSize + 1){
            getView().setVisible(Boolean.FALSE, new String[]{"line"});
        }
        Map<String, Object> eduExpInfo = sortEduExpList.get(currSize);
        for(String s : labelList){
            // 如果  院校或专业 无 则 不显示
            if( (s.equals("graduateschool") || s.equals("collegedepartment"))){
                // "-" marks an absent school or department; the field and "exploredatelabel1" are
                // both hidden.
                if(eduExpInfo.get(s).equals("-")){
                    getView().setVisible(false, new String[]{s});
                    getView().setVisible(false, new String[]{"exploredatelabel1"});
                }else{
                    this.getModel().setValue(s,eduExpInfo.get(s));
                }
            }else if(s.equals("labelapn")){
                Label labelapn = this.getControl(s);
                // The value is shown with a leading "+", so 3 becomes "+3".
                labelapn.setText("+"+eduExpInfo.get(s));
            }else if(s.contains("iscollegecharact") || s.equals("ishighestdegree")|| s.equals("isoverseas")){
                Label label = this.getControl(s);
                String text = eduExpInfo.get(s).toString();
                // Text longer than 8 characters is cut to its first 8 plus "...", and the full
                // text goes into a tip. A 10-character text shows as 8 characters plus "...".
                if (text.length()>8){
                    label.addTips(getTips(text));
                    text = text.substring(0, 8)+"...";
                }
                label.setText(text);
            }else if(s.equals(MORELABEL)){
                // Kept in the page cache because the tip opens in a later event; Base64 turns the
                // value into a cacheable string.
                getPageCache().put(MORELABEL, SerializationUtils.serializeToBase64(eduExpInfo.get(s)));
            }else{
                this.getModel().setValue(s,eduExpInfo.get(s));
            }

            // 值为 0 则 不显示
            if(eduExpInfo.get(s).equals("0")){
                getView().setVisible(Boolean.FALSE, new String[]{s});
            }
        }
        this.getModel().updateCache();
    }
    /**
     * Builds a plain-text tip with no icon whose content is the full, untruncated label text.
     */
    private Tips getTips(final String text) {
        final LocaleString content = new LocaleString();
        content.setLocaleValue(text);
        final Tips tips = new Tips();
        tips.setContent(content);
        tips.setType("text");
        tips.setShowIcon(false);
        return tips;
    }
}
