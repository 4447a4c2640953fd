/*
 * Fills the read-only header of a talent file detail page from one talent file record.
 * beforeBindData loads the record by the "talentfile" id in the show parameters. It then hands the
 * record's references to a chain of show helpers, each of which either sets a label's text or
 * hides the label with its icon or title when the value is missing. It also stores the employee
 * relation id and the admin org id in the page cache, which beforeShowTips reads back when the
 * "more" label's tip opens, so binding must come first. Finally it puts the view in view status
 * and hides a placeholder in the parent view.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.common.perchange.PositionTypeEnum;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;

/**
 * Implements TipsListener so that tip events from the "more" label, which registerListener
 * attaches, reach beforeShowTips and afterShowTips in this class.
 */
public class TalentFileHeadFormPlugin extends HRCoreBaseBillList implements TipsListener {

    private static final Log logger = LogFactory.getLog(TalentFileHeadFormPlugin.class);

    private static final String ENT_SERVICE_LEN = "entservicelen";
    private static final String SERVICE_LEN = "servicelen";
    private static final String BU_TITLE = "butitle";
    private static final String ADMIN_ORG_TITLE = "adminorgtitle";
    private static final String EMP_GROUP_TITLE = "empgrouptitle";
    private static final String EFF_DATE_TITLE = "effdatetitle";
    private static final String SEX_ICON = "sexicon";
    private static final String COMPANY_ICON = "companyicon";
    private static final String ORG_ICON = "orgicon";
    private static final String POSITION_ICON = "positionicon";
    private static final String JOB_ICON = "jobicon";
    private static final String STD_POSITION_ICON = "stdpositionicon";
    private static final String HEADSCULPTURE = "headsculpture";
    private static final String DEP_EMP = "depemp";
    private static final String ADMIN_ORG = "adminorg";

    private static final String STATUS_EFFECT = "effect";
    private static final String STATUS_EXPIRE = "expire";

    /**
     * The services are resolved once, when the class loads, and all plugin instances share them.
     */
    private static final TalentFileApplicationService talentFileApplicationService=ServiceFactory.getService(TalentFileApplicationService.class);

    private static final HRApplicationService hrApplicationService=ServiceFactory.getService(HRApplicationService.class);

    /**
     * This service comes from the ServiceFactory in the tdcs package, not the tlmg one imported
     * above.
     */
    private static final HrpiService hrpiService = kd.tdc.tdcs.bussiness.ServiceFactory.getService(HrpiService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The custom parameter must be present and must parse as a long.
        Long talentFileId = Long.parseLong(formShowParameter.getCustomParam("talentfile").toString());
        // The dotted empposrel paths let the nested reads below, such as "empposrel.workplace",
        // come from this single query.
        String selectProperties = "employee,person,position,job,stdposition," +
                "org,adminorg,affiliateadminorg,empgroup,empposrel,empposrel.depemp,empposrel.workplace,empposrel.postype,empposrel.posstatus," +
                "company,apositiontype,createtime,datastatus,brled";
        DynamicObject talentFileDy = talentFileApplicationService.queryFilter(selectProperties,talentFileId);
        // 员工id
        long employeeId = talentFileDy.getDynamicObject("employee") == null ? 0L : talentFileDy.getDynamicObject("employee").getLong("id");
        // 人员id
        long personId = talentFileDy.getDynamicObject("person") == null ? 0L : talentFileDy.getDynamicObject("person").getLong("id");
        DynamicObject position = talentFileDy.getDynamicObject("position");
        DynamicObject job = talentFileDy.getDynamicObject("job");
        DynamicObject standardPosition = talentFileDy.getDynamicObject("stdposition");
        DynamicObject org = talentFileDy.getDynamicObject("org");
        DynamicObject adminOrg = talentFileDy.getDynamicObject("adminorg");
        // A missing admin org becomes 0. That 0 is cached and passed to the leader and org manager
        // lookup.
        long adminOrgId = adminOrg == null ? 0L : adminOrg.getLong("id");
        DynamicObject company = talentFileDy.getDynamicObject("company");
        DynamicObject affOrg = talentFileDy.getDynamicObject("affiliateadminorg");
        DynamicObject empGroup = talentFileDy.getDynamicObject("empgroup");
        String positionType = talentFileDy.getString("apositiontype");
        // A missing create time falls back to the current time, so the effective date that
        // showOrgInfo receives is never null on this path.
        Date createTime = talentFileDy.getDate("createtime") == null ? new Date() : talentFileDy.getDate("createtime");
        Date brled = talentFileDy.getDate("brled");
        //工作地点
        DynamicObject workPlace = talentFileDy.getDynamicObject("empposrel.workplace");
        long depEmpId = talentFileDy.getDynamicObject("empposrel.depemp") == null ? 0L : talentFileDy.getDynamicObject("empposrel.depemp").getLong("id");
        //用个pageCach缓存放起来员工关系id
        this.getPageCache().put(DEP_EMP,depEmpId + "");
        // Both ids are cached as strings; a missing reference is stored as "0".
        this.getPageCache().put(ADMIN_ORG,adminOrgId + "");
        String talentFileStatus = talentFileDy.getString("datastatus");
        Map<String, Object> map = hrApplicationService.getPersonBaseInfo(personId);
        // The same base info map also supplies the gender passed to showIconInfo on the next line.
        showPersonInfo(map);
        // The admin org, not "org", fills the org icon slot here.
        showIconInfo(map.get("gender"), company, adminOrg, workPlace);
        showPosIconInfo(position, job, standardPosition, positionType);
        // "org" is shown under the bu label, the affiliated admin org under the admin org label,
        // the create time as the effective date and "brled" as the expiry date.
        showOrgInfo(org, affOrg, empGroup, createTime, brled);
        showLeaderAndOrgManagerInfo(depEmpId, adminOrgId);
        showPosInfo(talentFileDy);
        showLaborAgeInfo(employeeId, personId);
        showTalentFileStatus(talentFileStatus);
        // The view status is set to VIEW and the model is marked unchanged, so the values written
        // during binding are not treated as edits.
        getView().setStatus(OperationStatus.VIEW);
        getModel().setDataChanged(false);
        // This change is made in the parent view from the child's code, so the parent's form
        // action is sent explicitly to deliver it.
        getView().getParentView().setVisible(false,"headdefault");
        getView().sendFormAction(getView().getParentView());
    }

    /**
     * 按任职类型展示岗位、职位或标准岗位
     */
    private void showPosIconInfo(DynamicObject position, DynamicObject job, DynamicObject stdPosition, String positionType) {
        // The one "position" label shows whichever of the three names matches the assignment type,
        // and only the matching icon stays visible.
        Label positionLabel = this.getView().getControl("position");
        // 岗位现任
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            positionLabel.setText(position == null ? "" : position.getString("name"));
            getView().setVisible(true,POSITION_ICON);
            getView().setVisible(false,STD_POSITION_ICON,JOB_ICON);
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            positionLabel.setText(job == null ? "" : job.getString("name"));
            getView().setVisible(true,JOB_ICON);
            getView().setVisible(false,STD_POSITION_ICON,POSITION_ICON);
            // 标准岗位现任
        } else if (PositionTypeEnum.STANDARD_POSITION.getNumber().equals(positionType)) {
            positionLabel.setText(stdPosition == null ? "" : stdPosition.getString("name"));
            getView().setVisible(true,STD_POSITION_ICON);
            getView().setVisible(false,JOB_ICON,POSITION_ICON);
        } else {
            // For a null or unknown type, the label itself is hidden along with all three icons.
            getView().setVisible(false,POSITION_ICON);
            getView().setVisible(false,"position",STD_POSITION_ICON,JOB_ICON);
        }
    }

    /**
     * 展示人才档案状态
     */
    private void showTalentFileStatus(String talentFileStatus) {
        // "1" shows the effect marker and "2" shows the expire marker. Any other value, null
        // included, changes neither.
        if ("1".equals(talentFileStatus)) {
            this.getView().setVisible(Boolean.TRUE,STATUS_EFFECT);
            this.getView().setVisible(Boolean.FALSE,STATUS_EXPIRE);
        }
        if ("2".equals(talentFileStatus)) {
            this.getView().setVisible(Boolean.TRUE,STATUS_EXPIRE);
            this.getView().setVisible(Boolean.FALSE,STATUS_EFFECT);
        }
    }

    /**
     * 展示司龄和工龄
     */
    private void showLaborAgeInfo(long employeeId, long personId) {
        // Only the first relation returned for this employee is used.
        List<Map<String, Object>> empEntRelList = hrApplicationService.listEmpEntRel(Collections.singleton(employeeId));
        Label entServiceLenLabel = this.getView().getControl(ENT_SERVICE_LEN);
        if (empEntRelList != null && !empEntRelList.isEmpty()) {
            Map<String, Object> empEntRel = empEntRelList.get(0);
            // The length is truncated to one decimal place, not rounded, so 3.87 becomes 3.8 and
            // 0.09 becomes 0.0.
            double serviceLength = ((BigDecimal)empEntRel.get("servicelength")).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
            // A value that truncates to 0.0 hides the label instead of showing zero years.
            if(Double.valueOf(0).equals(serviceLength)){
                this.getView().setVisible(Boolean.FALSE,ENT_SERVICE_LEN);
            } else {
                // The localized pattern's %s placeholder receives the truncated double, for
                // example 3.8.
                String text = String.format(ResManager.loadKDString("\u53f8\u9f84%s\u5e74", "TalentFileHeadFormPlugin_0", "tdc-tlmg-formplugin", new Object[0]), serviceLength);
                entServiceLenLabel.setText(text);
            }
        } else {
            this.getView().setVisible(false, new String[] {ENT_SERVICE_LEN});
        }
        // The person's base info is fetched again here, and its SERVICE_LEN entry drives the
        // second label. A null entry hides that label.
        Map<String, Object> personBaseInfo = hrApplicationService.getPersonBaseInfo(personId);
        Label serviceLenLabel = this.getView().getControl(SERVICE_LEN);
        if (personBaseInfo.get(SERVICE_LEN) == null) {
            this.getView().setVisible(false,SERVICE_LEN);
        } else {
            BigDecimal bigDecimal = (BigDecimal)personBaseInfo.get(SERVICE_LEN);
            Double serviceLen = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
            if (Double.valueOf(0.0D).equals(serviceLen)) {
                this.getView().setVisible(Boolean.FALSE,new String[]{SERVICE_LEN});
                // The return only ends the method early; nothing follows the if/else.
                return;
            }
            String serviceLenText = String.format(ResManager.loadKDString("\u5de5\u9f84%s\u5e74", "TalentFileHeadFormPlugin_1", "tdc-tlmg-formplugin", new Object[0]), serviceLen);
            serviceLenLabel.setText(serviceLenText);
        }

    }

    /**
     * 展示人员内容
     * @param map
     */
    private void showPersonInfo(Map<String, Object> map) {
        // A null or empty map leaves the name, number and photo untouched.
        if (CollectionUtils.isEmpty(map)) {
            return;
        } else {
            Label nameLabel = this.getView().getControl("name");
            nameLabel.setText(map.get("name").toString());
            Label numberLabel = this.getView().getControl("number");
            numberLabel.setText(map.get("number").toString());
            // The raw headsculpture value is written into the model field, whereas the leader and
            // org owner images go through getImageFullUrl first.
            this.getView().getModel().setValue("personimg", map.get("headsculpture"));
        }
    }

    /**
     * 类似标签展示
     * @param sex
     * @param company
     * @param org
     * @param workPlace
     */
    private void showIconInfo(Object sex, DynamicObject company, DynamicObject org, DynamicObject workPlace) {
        Label sexLabel = this.getView().getControl("sex");
        Label companyLabel = this.getView().getControl("company");
        Label orgLabel = this.getView().getControl("org");
        // Each value either fills its label or hides both its icon and its label. The workplace is
        // hidden as well when its name is empty.
        if (HRObjectUtils.isEmpty(sex)) {
            this.getView().setVisible(false,SEX_ICON);
            this.getView().setVisible(false,"sex");
        } else {
            sexLabel.setText(sex.toString());
        }
        if (HRObjectUtils.isEmpty(company)) {
            this.getView().setVisible(false,COMPANY_ICON);
            this.getView().setVisible(false,"company");
        } else {
            companyLabel.setText(company.getString("name"));
        }
        if (org == null) {
            this.getView().setVisible(false,ORG_ICON);
            this.getView().setVisible(false,"org");
        } else {
            orgLabel.setText(org.getString("name"));
        }
        Label workPlaceLabel = this.getView().getControl("workplace");
        if (workPlace == null || StringUtils.isEmpty(workPlace.getString("name"))) {
            this.getView().setVisible(false,"workplaceicon");
            this.getView().setVisible(false,"workplace");
        } else {
            String workplace = workPlace.getString("name");
            workPlaceLabel.setText(workplace);
        }
    }
    /**
     * 展示组织信息
     * @param bu
     * @param adminOrg
     * @param empGroup
     * @param effDate
     * @param expDate
     */
    private void showOrgInfo(DynamicObject bu, DynamicObject adminOrg, DynamicObject empGroup, Date effDate, Date expDate) {
        Label buLabel = this.getView().getControl("bu");
        Label adminLabel = this.getView().getControl(ADMIN_ORG);
        Label empGroupLabel = this.getView().getControl("empgroup");
        Label effDateLabel = this.getView().getControl("effdate");
        Label expDateLabel = this.getView().getControl("expdate");
        if (HRObjectUtils.isEmpty(bu)) {
            this.getView().setVisible(false,BU_TITLE);
            this.getView().setVisible(false,"bu");
        } else {
            buLabel.setText(bu.getString("name"));
        }
        if (HRObjectUtils.isEmpty(adminOrg)) {
            this.getView().setVisible(false,ADMIN_ORG_TITLE);
            this.getView().setVisible(false,ADMIN_ORG);
        } else {
            adminLabel.setText(adminOrg.getString("name"));
        }
        if (HRObjectUtils.isEmpty(empGroup)) {
            this.getView().setVisible(false,EMP_GROUP_TITLE);
            this.getView().setVisible(false,"empgroup");
        } else {
            empGroupLabel.setText(empGroup.getString("name"));
        }
        if (HRObjectUtils.isEmpty(effDate)) {
            this.getView().setVisible(false,EFF_DATE_TITLE);
            this.getView().setVisible(false,"effdate");
            // The text is cleared as well as hidden.
            effDateLabel.setText(null);
        } else {
            effDateLabel.setText(HRDateTimeUtils.format(effDate, "yyyy-MM-dd"));
        }
        // A missing expiry date shows "-" rather than hiding the label.
        if (HRObjectUtils.isEmpty(expDate)) {
            expDateLabel.setText("-");
        } else {
            expDateLabel.setText(HRDateTimeUtils.format(expDate, "yyyy-MM-dd"));
        }
    }

    /**
     * 展示直接上级以及组织负责人的信息
     * @param depEmpId
     * @param adminOrgId
     */
    private void showLeaderAndOrgManagerInfo(long depEmpId,long adminOrgId) {
        //查询上级：
        Map<Long, List<Map<String, Object>>> directSuperiorList = hrpiService.getDirectSuperiorByDepempId(depEmpId);
        // leaderCount adds up the list sizes under every key. For example, lists of sizes 1 and 2
        // give 3, which later keeps "moreflex" visible.
        int leaderCount = 0;
        if (!HRObjectUtils.isEmpty(directSuperiorList)) {
            // Counts the superiors of every relation, not the map keys.
            leaderCount = directSuperiorList.values().stream().mapToInt(List::size).sum();
        }
        List<Map<String,Object>> mainChargeInfoByOrg = hrpiService.getMainChargeInfoByOrg(adminOrgId);
        int mainChargerCount = 0;
        if(!HRObjectUtils.isEmpty(mainChargeInfoByOrg)){
            mainChargerCount = mainChargeInfoByOrg.size();
        }
        // With no superior and no org manager, the whole container is hidden. The early return
        // also skips the "moreflex" check.
        if(leaderCount == 0 && mainChargerCount == 0){
            this.getView().setVisible(false,"leaderandorgflex");
            return;
        }
        if(leaderCount == 0){
            this.getView().setVisible(false,"leaderflex");
        } else {
            // The displayed superior is the first entry in the list stored under this depEmpId
            // key.
            String superiorName=(String)directSuperiorList.get(depEmpId).get(0).get("superior.name");
            String superiorNumber=(String)directSuperiorList.get(depEmpId).get(0).get("superior.number");
            String supHeadSculpture=(String)directSuperiorList.get(depEmpId).get(0).get("superior.headsculpture");
            // Even when all three values are empty and the flex is hidden, the labels and image
            // below are still assigned.
            if(HRStringUtils.isEmpty(superiorName) && HRStringUtils.isEmpty(superiorNumber) && HRStringUtils.isEmpty(supHeadSculpture)){
                this.getView().setVisible(false,"leaderflex");
            }
            Label leaderNameLabel = this.getView().getControl("leadername");
            Label leaderNumberLabel = this.getView().getControl("leadernumber");
            leaderNameLabel.setText(superiorName);
            leaderNumberLabel.setText(superiorNumber);
            // The stored head sculpture path is turned into a full image URL before it goes into
            // the model.
            this.getView().getModel().setValue("leaderimg", HRImageUrlUtil.getImageFullUrl(supHeadSculpture));
        }
        if(mainChargerCount == 0){
            this.getView().setVisible(false,"orgflex");
        } else {
            // Only the first main charger is shown; any others are signalled through "moreflex".
            Map<String, Object> map = mainChargeInfoByOrg.get(0);
            showMainCharge(map);
        }
        // "moreflex" stays visible only when either count exceeds one.
        if(mainChargerCount <= 1 && leaderCount <= 1){
            // For example, one leader and one charger hide "moreflex", while two leaders and no
            // charger keep it visible.
            this.getView().setVisible(false,"moreflex");
        }
    }

    /**
     * Null map entries become empty strings, so the labels and image URL never receive null from
     * this method.
     */
    private void showMainCharge(Map<String, Object> map) {
        String headSculpture = map.get(HEADSCULPTURE) == null ? "" : map.get(HEADSCULPTURE).toString();
        String name = map.get("name") == null ? "" : map.get("name").toString();
        String number = map.get("number") == null ? "" : map.get("number").toString();
        // The org owner block is hidden only when both the photo and the name are empty; a number
        // alone does not keep it visible. The labels are still set afterwards.
        if(HRStringUtils.isEmpty(headSculpture) && HRStringUtils.isEmpty(name)){
            this.getView().setVisible(false,"orgflex");
        }
        Label nameLabel = this.getView().getControl("orgownername");
        Label numberLabel = this.getView().getControl("orgownernumber");
        nameLabel.setText(name);
        numberLabel.setText(number);
        this.getView().getModel().setValue("orgownerheadimg", HRImageUrlUtil.getImageFullUrl(headSculpture));

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Label moreLabel = this.getControl("more");
        // Registering here routes the "more" label's tip events to beforeShowTips and
        // afterShowTips.
        moreLabel.addTipsListener(this);
    }

    /*
    * 用工形式、在职状态
    * */
    private void showPosInfo(DynamicObject talentFileDy) {
        DynamicObject posType = talentFileDy.getDynamicObject("empposrel.postype");
        DynamicObject posStatus = talentFileDy.getDynamicObject("empposrel.posstatus");
        Label posTypeLabel = this.getView().getControl("postype");
        if(posType == null){
            getView().setVisible(false, "postype");
        }else{
            posTypeLabel.setText(posType.getString("name"));
        }
        Label posStatusLabel = this.getView().getControl("posstatus");
        if(posStatus == null){
            getView().setVisible(false,"posstatus");
        }else{
            posStatusLabel.setText(posStatus.getString("name"));
        }
    }

    /**
     * 上下级标签小界面展示对象赋值
     * @param beforeShowTipsEvent
     */
    @Override
    public void beforeShowTips(BeforeShowTipsEvent beforeShowTipsEvent) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // This depends on beforeBindData having cached the id; the cached "0" for a missing
        // relation parses to 0.
        long depEmpId = Long.parseLong(this.getPageCache().get(DEP_EMP));
        String orgIdStr = this.getPageCache().get(ADMIN_ORG);
        formShowParameter.setCustomParam(DEP_EMP,depEmpId);
        // The relation id is passed as a long, while the org id is passed as the raw cached
        // string.
        formShowParameter.setCustomParam(ADMIN_ORG,orgIdStr);
        // The tip form opens with these parameters, so it can look up the full superior and
        // manager lists that the header shows only the first entry of.
        beforeShowTipsEvent.setFormshowParameter(formShowParameter);
    }

    /**
     * 提示框展示后记录日志
     * @param afterShowTipsEvent
     */
    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
        // The hook only writes an info log entry and changes nothing on the view.
        logger.info("TalentFileHeadFormPlugin afterShowTips");
    }
}
