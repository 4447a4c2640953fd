/*
 * Drives a read-only detail page for one talent file record, identified by the primary key of its
 * show parameter. preOpenForm sets the window caption from the record's name; beforeBindData then
 * reloads the record and fills the page in a fixed order: an embedded header form, base-info
 * fields, entry grids and education cards built from person data, seven embedded record forms
 * keyed by employee and an end date, and the anchor bars that scroll to those sections. Two
 * clickable labels and the tab control switch which tab page and which anchor bar or panel is
 * visible. After the operation donothing_modifybusrel the page either opens an update form as a
 * modal dialog or logs the failure messages. The three application services are static, so every
 * instance of the plugin shares them.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.DateUtil;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.application.external.HRApplicationService;
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;

public class TalentFileDetailPlugin extends AbstractFormPlugin implements TabSelectListener {
	
	
	/**
	 * Obtained once when the class initializes and shared by all plugin instances; supplies the
	 * talent file record plus training, project, prior-work and employment-relation data.
	 */
	private static final TalentFileApplicationService talentFileApplicationService = ServiceFactory.getService(TalentFileApplicationService.class);
	
	/**
	 * Supplies the person attachment lists, base info, region and employment-enterprise relation
	 * data used for the base-info tab.
	 */
	private static final HRApplicationService hrApplicationService = ServiceFactory.getService(HRApplicationService.class);

	/**
	 * Used only by putcollegecharact to read a college's characteristic collection.
	 */
	private static final ExternalApplicationService EXTERNAL_SERVICE = ServiceFactory.getService(ExternalApplicationService.class);
	
	private static final Log logger = LogFactory.getLog(TalentFileDetailPlugin.class);
	
	/**
	 * Model field keys written for each row of empentryentity, in this order; three of them
	 * (empcompany, empadminorg, empposition) get special handling when their value is empty.
	 */
	private static final List<String> empPosorgrelList = Arrays.asList("empstartdate","empenddate","empcompany","empadminorg","empposition","empjob","workplace","postype","variationtype");
	
	/**
	 * Column keys handed to TableValueSetter for preworkentry; each addRow call must pass its
	 * values in exactly this order and count, so adding a column here means adding a value at the
	 * same position in showPreWorkInfo.
	 */
	private static final String[] preworkfieldArray = new String[] { "preworkstartdate","preworkenddate","unitname","department","duty","trade","businesstypeid","companyscale"};
	/**
	 * Seven column keys for projectentry, matched positionally by the seven values in
	 * showProjectInfo.
	 */
	private static final String[] projectfieldArray = new String[] { "projectstartdate","projectenddate","projectname","clientname","projecttype","projectrole","projectduty"};
	/**
	 * Eight column keys for trainentry, matched positionally by the values in showTrainInfo.
	 */
	private static final String[] trainfieldArray = new String[] {"trainstartdate","trainenddate","trainname","traintype","organizer","trainmode","trainlength","traindescription"};
	/**
	 * Seven columns for perocpqualentry; the source record's enddate lands in registenddate.
	 */
	private static final String[] perocpqualfieldArray = new String[] {"qualification","qualevel","registrationunit","registratedate","registenddate","issuednation","grantunit"};
	/**
	 * Seven columns for perpractqualentry, filled from the same source keys as the occupational
	 * list but written to the per-prefixed fields.
	 */
	private static final String[] perpractqualfieldArray = new String[] {"perqualification","perqualevel","perregistunit","perregistdate","perregistenddate","perissuednation","pergrantunit"};
	/**
	 * Eight columns for perprotitleentry; ishigh receives "1" or "2" rather than a boolean.
	 */
	private static final String[] perprotitlefieldArray = new String[] {"professional","ishigh","prolevel","awardtime","firsttime","secondtime","perprotitleunit","perprotitleoffice"};
	/**
	 * Four columns for rsmprosklentry.
	 */
	private static final String[] rsmprosklfieldArray = new String[] {"rsmprosklname","rsmprosklduration","familiarityid","rsmproskdescription"};
	/**
	 * Nine columns for languageentry; iswork receives "1" or "2" rather than a boolean.
	 */
	private static final String[] languageskillsfieldArray = new String[] {"language","languagecert","languagegrade","certissuedate","iswork","listen","speak","read","write"};
	/**
	 * Eight columns for rsmpatinventry; the source key country_id fills ptcountry.
	 */
	private static final String[] rsmpatinvfieldArray = new String[] {"patentname","patentcategoryid","inventor","ptstartdate","ptendingdate","ptcountry","patentnumber","patentstatusid"};
	/**
	 * Six columns for perrprecordentry.
	 */
	private static final String[] perrprecordfieldArray = new String[] {"perrpflag","perrptype","perrplevel","rewarddate","perrpcontent","perrpunit"};
	/**
	 * Base-info anchor targets keyed by container key with a localized caption; the linked map
	 * keeps insertion order, which becomes the order of the items in anchorcontrolap.
	 */
	private static final Map<String, String> ANCHOR_MAP = Maps.newLinkedHashMap();
	/**
	 * Talent-management anchor targets; each key is also the target container key that one of the
	 * show methods embeds a form into, so anchorcontrolap1 can scroll to those forms.
	 */
	private static final Map<String, String> ANCHOR_MAP_TDC_INFO = Maps.newLinkedHashMap();
	/**
	 * Keys of the two clickable labels that switch between the tab pages; click compares against
	 * them and changeStyle restyles them.
	 */
	private static final String PERSONLABELAP = "personlabelap";
	private static final String MANAGELABELAP = "managelabelap";
	
	static {
		// Captions are resolved through ResManager once, during class initialization, and every
		// later instance reuses the same strings.
		ANCHOR_MAP.put("baseinfoflex", ResManager.loadKDString("基本信息概览", "TalentFileDetailPlugin_4", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("eduflex", ResManager.loadKDString("教育经历", "TalentFileDetailPlugin_5", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("empflex", ResManager.loadKDString("任职经历", "TalentFileDetailPlugin_6", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("preworkflex", ResManager.loadKDString("前工作经历", "TalentFileDetailPlugin_7", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("projectflex", ResManager.loadKDString("项目经历", "TalentFileDetailPlugin_8", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("trainflex", ResManager.loadKDString("培训经历", "TalentFileDetailPlugin_9", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("perocpqualflex", ResManager.loadKDString("职业资格", "TalentFileDetailPlugin_10", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("perpractqualflex", ResManager.loadKDString("执业资格", "TalentFileDetailPlugin_11", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("perprotitleflex", ResManager.loadKDString("职称信息", "TalentFileDetailPlugin_12", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("rsmprosklflex", ResManager.loadKDString("专业技能", "TalentFileDetailPlugin_13", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("languageskillsflex", ResManager.loadKDString("语言能力", "TalentFileDetailPlugin_14", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("rsmpatinvflex", ResManager.loadKDString("专利发明", "TalentFileDetailPlugin_15", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP.put("perrprecordflex", ResManager.loadKDString("奖惩记录", "TalentFileDetailPlugin_16", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP_TDC_INFO.put("jobevaluate", ResManager.loadKDString("职级评定记录", "TalentFileDetailPlugin_17", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP_TDC_INFO.put("qualicert", ResManager.loadKDString("任职资格认证记录", "TalentFileDetailPlugin_18", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP_TDC_INFO.put("inventory", ResManager.loadKDString("人才盘点记录", "TalentFileDetailPlugin_19", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP_TDC_INFO.put("nominate", ResManager.loadKDString("任命提名记录", "TalentFileDetailPlugin_20", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP_TDC_INFO.put("tenure", ResManager.loadKDString("任期记录", "TalentFileDetailPlugin_21", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP_TDC_INFO.put("committee", ResManager.loadKDString("专委会任职经历", "TalentFileDetailPlugin_22", "tdc-tlmg-formplugin", new Object[0]));
		ANCHOR_MAP_TDC_INFO.put("innerinterview", ResManager.loadKDString("内部应聘记录", "TalentFileDetailPlugin_23", "tdc-tlmg-formplugin", new Object[0]));
	}
	
	/**
	 * Runs before the form opens and retitles it; the source is cast to BillShowParameter and its
	 * primary key unboxed to a long, so the page must be opened as a bill with a primary key set.
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// 设置标题
		BillShowParameter billShowParameter = (BillShowParameter) e.getSource();
		long talentFileId = (Long) billShowParameter.getPkId();
		// Only the name field is loaded, which is all the caption needs; the name replaces the {0}
		// placeholder in the localized caption template.
		DynamicObject talentFile = talentFileApplicationService.queryOriginalOneById("name", talentFileId);
		String caption = ResManager.loadKDString("人才档案-{0}", "TalentFileDetailPlugin_24", "tdc-tlmg-formplugin", new Object[]{talentFile.getString("name")});
		billShowParameter.setCaption(caption);
	}

	/**
	 * Click listeners cover four keys, but click only acts on the two label keys; bar_close and
	 * talentbusap reach only super.click in this plugin.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[]{"bar_close",PERSONLABELAP,MANAGELABELAP});
		addClickListeners(new String[]{"talentbusap"});
		
		// Tab switches on tabap are routed to tabSelected, which toggles the anchor panels.
		Tab tab = this.getControl("tabap");
		tab.addTabSelectListener(this);
		//侧边栏tab点击事件
		TabPage tabPageap = this.getControl("tabpageap");
		TabPage tabPageap1 = this.getControl("tabpageap1");

		tabPageap.addItemClickListener(this);
		tabPageap1.addItemClickListener(this);
	}

	/**
	 * Handles the label clicks that switch between the two tab pages. The talent file is reloaded
	 * first and, when no record exists for the primary key, nothing is switched.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		Tab tab = this.getControl("tabap");
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		long talentFileId = Long.parseLong(((BaseShowParameter) formShowParameter).getPkId().toString());
		DynamicObject talentFile = talentFileApplicationService.queryOriginalOneById("employee,person,name,number,laborreltype,laborrelstatus,joblevel,empposrel,datastatus,bsled,brled", talentFileId);
		if (talentFile == null) {
			return;
		}
		// Each label shows its own anchor bar, hides the other, activates its tab page and passes
		// itself as the active key to changeStyle, so exactly one label looks selected after the
		// click.
		switch (key) {
		case PERSONLABELAP:
			getView().setVisible(true, new String[]{"anchorcontrolap"});
			getView().setVisible(false, new String[]{"anchorcontrolap1"});
			tab.activeTab("tabpageap");
			changeStyle(PERSONLABELAP,MANAGELABELAP);
			break;
		case MANAGELABELAP:
			getView().setVisible(true, new String[]{"anchorcontrolap1"});
			getView().setVisible(false, new String[]{"anchorcontrolap"});
			tab.activeTab("tabpageap1");
			changeStyle(MANAGELABELAP,PERSONLABELAP);
			break;
		default:
			break;
		}
	}

	/**
	 * Pushes runtime style metadata to the two label controls: the active one gets the theme color
	 * under fc and a 2px solid theme-colored value nested under s and b, the inactive one gets
	 * #212121 and a 2px solid white value at the same place. Both maps are rebuilt on every call,
	 * so calling it with the arguments swapped fully reverses the look.
	 */
	private void changeStyle(String activeKey, String inactiveKey) {
		Map<String, Object> customStyles = Maps.newHashMap();
		Map<String, Object> style = new HashMap<String, Object>();
		Map<String, Object> border = new HashMap<String, Object>();
		customStyles.put("fc", "themeColor");
		border.put("b", "2px_solid_themeColor");
		style.put("b", border);
		customStyles.put("s", style);
		this.getView().updateControlMetadata(activeKey, customStyles);
		Map<String, Object> inactivecustomStyles = Maps.newHashMap();
		Map<String, Object> inactivestyle = new HashMap<String, Object>();
		Map<String, Object> inactiveborder = new HashMap<String, Object>();
		inactivecustomStyles.put("fc", "#212121");
		inactiveborder.put("b", "2px_solid_#ffffff");
		inactivestyle.put("b", inactiveborder);
		inactivecustomStyles.put("s", inactivestyle);
		this.getView().updateControlMetadata(inactiveKey, inactivecustomStyles);
	}

	/**
	 * Fills the whole page before data binding. The primary key is read through its string form,
	 * so a Long or other numeric key parses; a missing record returns early and leaves the page
	 * unfilled.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		long talentFileId = Long.parseLong(((BaseShowParameter) formShowParameter).getPkId().toString());
		DynamicObject
				talentFile = talentFileApplicationService.queryOriginalOneById("employee,person,name,number,laborreltype,laborrelstatus,joblevel,empposrel,datastatus,bsled,brled",
						talentFileId);
		if (talentFile == null) {
			return;
		}
		// The header form goes into the head container first, and the talent-management tab page
		// is made the active one before the sections are filled.
		showHeadFlex(talentFileId);
		Tab tab = this.getControl("tabap");
		tab.activeTab("tabpageap1");
		// Base info is keyed by the person id and talent-management records by the employee id;
		// both come from the record loaded just above.
		showBaseInfoTotal(talentFile);
		showTalentInfoTotal(talentFile);
		//设置页面定位
		setAnchorItems();
		// Only when datastatus equals "2" is the update control hidden; any other value, including
		// null, leaves it visible.
		if ("2".equals(talentFile.getString("datastatus"))) {
			getView().setVisible(false, new String[] { "update" });
		}
		// 设置为查看态
		getView().setStatus(OperationStatus.VIEW);
		// 设置为数据没有改变
		getModel().setDataChanged(false);
	}

	/**
	 * 人才管理相关
	 * @param talentFile
	 */
	private void showTalentInfoTotal(DynamicObject talentFile) {
		// Builds the talent-management tab by embedding seven forms, each handed the employee id
		// and an end date. The end date is the record's brled value, or 2999-12-31 when brled is
		// null so the range stays open-ended.
		long employeeId = talentFile.getLong("employee");
		Date endDate = talentFile.getDate("brled");
		if(endDate == null){
			endDate = DateUtil.toDate(DateUtil.toLocalDate("2999-12-31"));
		}
		//职级评定记录
		showJobEvaluate(employeeId,endDate);
		//任职资格认证
		showQualiCert(employeeId,endDate);
		//任命提名
		showNominateRecode(employeeId,endDate);
		//任期记录
		showTenureRecode(employeeId,endDate);
		//人才盘点
		showInventoryRecode(employeeId,endDate);
		//内部应聘
		showInnerInterview(employeeId,endDate);
		//专委会
		if("1".equals(talentFile.getString("datastatus"))){
			// When datastatus is "1" the committee form gets the current moment as its end date
			// instead of brled; every other status uses the same end date as the other six forms.
			showCommittee(employeeId,new Date());
		}else{
			showCommittee(employeeId,endDate);
		}
	}

	/**
	 * Embeds tlmg_talentfileinventory into the inventory container in view mode, passing employee
	 * and enddate as custom parameters; the target key matches the inventory anchor, so the anchor
	 * bar scrolls to it.
	 */
	private void showInventoryRecode(long employeeId, Date endDate) {
		//获取form
		FormShowParameter fsp = new FormShowParameter();
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey("inventory");
		fsp.setStatus(OperationStatus.VIEW);
		fsp.setFormId("tlmg_talentfileinventory");
		Map<String,Object> map = new HashMap<>(1);
		map.put("employee", employeeId);
		map.put("enddate", endDate);
		fsp.setCustomParams(map);
		fsp.setSendToClient(true);
		getView().showForm(fsp);
	}

	/**
	 * Same embedding pattern for tlmg_talentfiletjga in the jobevaluate container.
	 */
	private void showJobEvaluate(long employeeId, Date endDate) {
		//获取form
		FormShowParameter fsp = new FormShowParameter();
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey("jobevaluate");
		fsp.setStatus(OperationStatus.VIEW);
		fsp.setFormId("tlmg_talentfiletjga");
		Map<String,Object> map = new HashMap<>(1);
		map.put("employee", employeeId);
		map.put("enddate", endDate);
		fsp.setCustomParams(map);
		fsp.setSendToClient(true);

		getView().showForm(fsp);
	}

	/**
	 * 专委会任职经历
	 * @param employeeId
	 * @param endDate
	 */
	private void showCommittee(long employeeId,Date endDate){
		//获取form
		FormShowParameter fsp = new FormShowParameter();
		// Embeds tlmg_talentfilecomm in the committee container; the end date it receives depends
		// on datastatus, as chosen in showTalentInfoTotal.
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey("committee");
		fsp.setStatus(OperationStatus.VIEW);
		fsp.setFormId("tlmg_talentfilecomm");
		Map<String,Object> map = new HashMap<>(1);
		map.put("employee",employeeId);
		map.put("enddate",endDate);
		fsp.setCustomParams(map);
		fsp.setSendToClient(true);
		getView().showForm(fsp);
	}

	/**
	 * Same embedding pattern for tlmg_talentfileinnerinter in the innerinterview container.
	 */
	private void showInnerInterview(long employeeId,Date endDate){
		//获取form
		FormShowParameter fsp = new FormShowParameter();
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey("innerinterview");
		fsp.setStatus(OperationStatus.VIEW);
		fsp.setFormId("tlmg_talentfileinnerinter");
		Map<String,Object> map = new HashMap<>(1);
		map.put("employee",employeeId);
		map.put("enddate",endDate);
		fsp.setCustomParams(map);
		fsp.setSendToClient(true);
		getView().showForm(fsp);
	}
	
	/**
	 * Same embedding pattern for tlmg_talentfilecerrec in the qualicert container.
	 */
	private void showQualiCert(long employeeId, Date endDate) {
		//获取form
		FormShowParameter fsp = new FormShowParameter();
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey("qualicert");
		fsp.setStatus(OperationStatus.VIEW);
		fsp.setFormId("tlmg_talentfilecerrec");
		Map<String,Object> map = new HashMap<>(1);
		map.put("employee", employeeId);
		map.put("enddate", endDate);
		fsp.setCustomParams(map);
		fsp.setSendToClient(true);
		getView().showForm(fsp);
	}

	/**
	 * Called through the tab select listener registered on tabap; only the selected tab key is
	 * used.
	 */
	@Override
	public void tabSelected(TabSelectEvent tabSelectEvent) {
		// tab标签点击监听事件
		String tabKey = tabSelectEvent.getTabKey();
		// 根据tab选中状态的变化调整页面锚点的显隐，判断tab的切换是哪一个
		setAnchorVisible(tabKey);
	}

	/**
	 * 根据tab选中状态设置定位的显隐
	 * @param tabKey tab对应key
	 */
	private void setAnchorVisible(String tabKey) {
		// Shows one of two anchor panels per tab page: tabpageap shows flexpanelap14 and hides
		// flexpanelap5, tabpageap1 does the reverse. Any other tab key changes nothing, so both
		// panels keep their last state.
		switch (tabKey) {
			case "tabpageap":
				// 基本信息tab点击时的页面定位
				this.getView().setVisible(true, new String[]{"flexpanelap14"});
				this.getView().setVisible(false, new String[]{"flexpanelap5"});
				break;
			case "tabpageap1":
				// 人才管理tab点击时的页面定位
				this.getView().setVisible(false, new String[]{"flexpanelap14"});
				this.getView().setVisible(true, new String[]{"flexpanelap5"});
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * 设置定位相关参数
	 */
	private void setAnchorItems() {
		// Turns both anchor maps into AnchorItems in map order and adds them to their anchor
		// controls with highlighting on; it runs from beforeBindData after the sections are
		// filled.
		List<AnchorItems> list = Lists.newArrayList();
		ANCHOR_MAP.forEach((target, caption) -> {
			AnchorItems anchorItems = new AnchorItems();
			anchorItems.setTarget(target);
			anchorItems.setCaption(caption);
			list.add(anchorItems);
		});
		AnchorControl anchorCtl = getView().getControl("anchorcontrolap");
		anchorCtl.setHighlight(true);
		anchorCtl.addItems(list);

		// The second bar, anchorcontrolap1, lists the talent-management targets whose containers
		// receive the embedded forms.
		List<AnchorItems> tdcList = Lists.newArrayList();
		ANCHOR_MAP_TDC_INFO.forEach((target, caption) -> {
			AnchorItems anchorItems = new AnchorItems();
			anchorItems.setTarget(target);
			anchorItems.setCaption(caption);
			tdcList.add(anchorItems);
		});
		AnchorControl tdcAnchorCtl = getView().getControl("anchorcontrolap1");
		tdcAnchorCtl.setHighlight(true);
		tdcAnchorCtl.addItems(tdcList);
	}

	/**
	 * Fills the base-info tab section by section in the same order as ANCHOR_MAP. Most sections
	 * take only the person id; the employment-relation section needs the whole record, and the
	 * base-info fields also read the employee id.
	 */
	private void showBaseInfoTotal(DynamicObject talentFile) {
		long personId = talentFile.getLong("person");
		// 显示基本信息
		showBaseInfoNew(talentFile);
		// 显示教育经历信息
		showEducationInfo(personId);
		// 显示任职经历信息
		showEmpPosorgrelInfo(talentFile);
		// 显示前工作经历信息
		showPreWorkInfo(personId);
		// 显示项目经历信息
		showProjectInfo(personId);
		// 显示培训经历信息
		showTrainInfo(personId);
		// 显示职业资格信息
		showPerocpqualInfo(personId);
		// 显示执业资格信息
		showPerpractqualInfo(personId);
		// 显示职称信息
		showPerprotitleInfo(personId);
		// 显示专业技能信息
		showRsmprosklInfo(personId);
		// 显示语言能力信息
		showLanguageskillsInfo(personId);
		// 显示专利发明信息
		showRsmpatinvInfo(personId);
		// 显示奖惩记录信息
		showPerrprecordInfo(personId);

	}

	/**
	 * Fills perrprecordentry from the hrpi_perrprecord attachment list. With no records the grid
	 * is hidden and its empty panel stays; otherwise the empty panel is hidden and the grid is
	 * rebuilt.
	 */
	private void showPerrprecordInfo(long personId) {
		List<Map<String, Object>> result = hrApplicationService.listPersonAttachs(personId, "hrpi_perrprecord");
		if (CollectionUtils.isEmpty(result)) {
			this.getView().setVisible(false, new String[]{"perrprecordentry"});
			return;
		}
		this.getView().setVisible(false, new String[]{"perrprecordemptypanel"});
		//降序排列
		List<Map<String, Object>> sortedList = result.stream()
				.sorted((o1, o2) -> String.valueOf(o2.get("id")).compareTo(String.valueOf(o1.get("id")))).collect(Collectors.toList());
		// The sort above orders by id descending as text, not as numbers: for ids "9" and "12",
		// "9" comes first because the character 9 is greater than 1.
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		// Existing rows are cleared first so a repeated call does not append to old rows;
		// beginInit and endInit bracket the batch insert, and updateView then sends the grid to
		// the client.
		model.deleteEntryData("perrprecordentry");
		TableValueSetter tableValueSetter = new TableValueSetter(perrprecordfieldArray);
		model.beginInit();
		// Each row passes six values in the order of perrprecordfieldArray; the source keys differ
		// from the column keys, for example type_id fills perrptype.
		for (Map<String, Object> record : sortedList) {
			tableValueSetter.addRow(new Object[] { record.get("flag"), record.get("type_id"),record.get("level_id"),record.get("rewarddate"),
					record.get("content"),record.get("unit") });
		}
		model.batchCreateNewEntryRow("perrprecordentry", tableValueSetter);
		model.endInit();
		getView().updateView("perrprecordentry");
	}

	/**
	 * Same flow as showPerrprecordInfo for hrpi_rsmpatinv into rsmpatinventry, including the
	 * text-based descending id sort.
	 */
	private void showRsmpatinvInfo(long personId) {
		List<Map<String, Object>> result = hrApplicationService.listPersonAttachs(personId, "hrpi_rsmpatinv");
		if (CollectionUtils.isEmpty(result)) {
			this.getView().setVisible(false, new String[]{"rsmpatinventry"});
			return;
		}
		this.getView().setVisible(false, new String[]{"rsmpatinvemptypanel"});
		//降序排列
		List<Map<String, Object>> sortedList = result.stream()
				.sorted((o1, o2) -> String.valueOf(o2.get("id")).compareTo(String.valueOf(o1.get("id")))).collect(Collectors.toList());
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		model.deleteEntryData("rsmpatinventry");
		TableValueSetter tableValueSetter = new TableValueSetter(rsmpatinvfieldArray);
		model.beginInit();
		// Eight values per row, matching rsmpatinvfieldArray; base-data references arrive under
		// _id keys such as patentcategoryid_id.
		for (Map<String, Object> record : sortedList) {
			tableValueSetter.addRow(new Object[] { record.get("patentname"), record.get("patentcategoryid_id"),record.get("inventor"),record.get("ptstartdate"),
					record.get("ptendingdate"),record.get("country_id"),record.get("patentnumber"),record.get("patentstatusid_id") });
		}
		model.batchCreateNewEntryRow("rsmpatinventry", tableValueSetter);
		model.endInit();
		getView().updateView("rsmpatinventry");
	}

	/**
	 * Same flow as showPerrprecordInfo for hrpi_languageskills into languageentry.
	 */
	private void showLanguageskillsInfo(long personId) {
		List<Map<String, Object>> result = hrApplicationService.listPersonAttachs(personId, "hrpi_languageskills");
		if (CollectionUtils.isEmpty(result)) {
			this.getView().setVisible(false, new String[]{"languageentry"});
			return;
		}
		this.getView().setVisible(false, new String[]{"languageemptypanel"});
		//降序排列
		List<Map<String, Object>> sortedList = result.stream()
				.sorted((o1, o2) -> String.valueOf(o2.get("id")).compareTo(String.valueOf(o1.get("id")))).collect(Collectors.toList());
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		model.deleteEntryData("languageentry");
		TableValueSetter tableValueSetter = new TableValueSetter(languageskillsfieldArray);
		model.beginInit();
		// iswork is cast and unboxed, so each record must carry a non-null boolean there; true is
		// written as "1" and false as "2".
		for (Map<String, Object> record : sortedList) {
			tableValueSetter.addRow(new Object[] { record.get("language_id"), record.get("languagecert_id"),record.get("grade"),record.get("certissuedate"),
					(Boolean)record.get("iswork") ? "1" : "2",record.get("listen_id"),record.get("speak_id"),record.get("read_id"),record.get("write_id") });
		}
		model.batchCreateNewEntryRow("languageentry", tableValueSetter);
		model.endInit();
		getView().updateView("languageentry");
	}

	/**
	 * Same flow as showPerrprecordInfo for hrpi_rsmproskl into the four-column rsmprosklentry.
	 */
	private void showRsmprosklInfo(long personId) {
		List<Map<String, Object>> result = hrApplicationService.listPersonAttachs(personId, "hrpi_rsmproskl");
		if (CollectionUtils.isEmpty(result)) {
			this.getView().setVisible(false, new String[]{"rsmprosklentry"});
			return;
		}
		this.getView().setVisible(false, new String[]{"rsmprosklemptypanel"});
		//降序排列
		List<Map<String, Object>> sortedList = result.stream()
				.sorted((o1, o2) -> String.valueOf(o2.get("id")).compareTo(String.valueOf(o1.get("id")))).collect(Collectors.toList());
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		model.deleteEntryData("rsmprosklentry");
		TableValueSetter tableValueSetter = new TableValueSetter(rsmprosklfieldArray);
		model.beginInit();
		for (Map<String, Object> record : sortedList) {
			tableValueSetter.addRow(new Object[] { record.get("name"), record.get("duration"),record.get("familiarityid_id"),record.get("description") });
		}
		model.batchCreateNewEntryRow("rsmprosklentry", tableValueSetter);
		model.endInit();
		getView().updateView("rsmprosklentry");
	}

	/**
	 * Same flow as showPerrprecordInfo for hrpi_perprotitle into perprotitleentry.
	 */
	private void showPerprotitleInfo(long personId) {
		List<Map<String, Object>> result = hrApplicationService.listPersonAttachs(personId, "hrpi_perprotitle");
		if (CollectionUtils.isEmpty(result)) {
			this.getView().setVisible(false, new String[]{"perprotitleentry"});
			return;
		}
		this.getView().setVisible(false, new String[]{"perprotitleemptypanel"});
		//降序排列
		List<Map<String, Object>> sortedList = result.stream()
				.sorted((o1, o2) -> String.valueOf(o2.get("id")).compareTo(String.valueOf(o1.get("id")))).collect(Collectors.toList());
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		model.deleteEntryData("perprotitleentry");
		TableValueSetter tableValueSetter = new TableValueSetter(perprotitlefieldArray);
		model.beginInit();
		// ishigh is unboxed like iswork in the language section, so it must be non-null, and is
		// written as "1" for true and "2" for false.
		for (Map<String, Object> record : sortedList) {
			tableValueSetter.addRow(new Object[] { record.get("professional_id"), (Boolean)record.get("ishigh") ? "1" : "2",record.get("prolevel_id"),record.get("awardtime"),
					record.get("firsttime"),record.get("secondtime"),record.get("unit"),record.get("office") });
		}
		model.batchCreateNewEntryRow("perprotitleentry", tableValueSetter);
		model.endInit();
		getView().updateView("perprotitleentry");
	}

	/**
	 * Same flow for hrpi_perpractqual into perpractqualentry; rows read the same source keys as
	 * showPerocpqualInfo, such as qualification_id and enddate.
	 */
	private void showPerpractqualInfo(long personId) {
		List<Map<String, Object>> result = hrApplicationService.listPersonAttachs(personId, "hrpi_perpractqual");
		if (CollectionUtils.isEmpty(result)) {
			this.getView().setVisible(false, new String[]{"perpractqualentry"});
			return;
		}
		this.getView().setVisible(false, new String[]{"perpractqualemptypanel"});
		//降序排列
		List<Map<String, Object>> sortedList = result.stream()
				.sorted((o1, o2) -> String.valueOf(o2.get("id")).compareTo(String.valueOf(o1.get("id")))).collect(Collectors.toList());
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		model.deleteEntryData("perpractqualentry");
		TableValueSetter tableValueSetter = new TableValueSetter(perpractqualfieldArray);
		model.beginInit();
		for (Map<String, Object> record : sortedList) {
			tableValueSetter.addRow(new Object[] { record.get("qualification_id"), record.get("qualevel_id"),record.get("registrationunit"),record.get("registratedate"),
					record.get("enddate"),record.get("issuednation_id"),record.get("grantunit") });
		}
		model.batchCreateNewEntryRow("perpractqualentry", tableValueSetter);
		model.endInit();
		getView().updateView("perpractqualentry");
	}

	/**
	 * Same flow as showPerrprecordInfo for hrpi_perocpqual into perocpqualentry.
	 */
	private void showPerocpqualInfo(long personId) {
		List<Map<String, Object>> result = hrApplicationService.listPersonAttachs(personId, "hrpi_perocpqual");
		if (CollectionUtils.isEmpty(result)) {
			this.getView().setVisible(false, new String[]{"perocpqualentry"});
			return;
		}
		this.getView().setVisible(false, new String[]{"perocpqualemptypanel"});
		//降序排列
		List<Map<String, Object>> sortedList = result.stream()
				.sorted((o1, o2) -> String.valueOf(o2.get("id")).compareTo(String.valueOf(o1.get("id")))).collect(Collectors.toList());
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		model.deleteEntryData("perocpqualentry");
		TableValueSetter tableValueSetter = new TableValueSetter(perocpqualfieldArray);
		model.beginInit();
		for (Map<String, Object> record : sortedList) {
			tableValueSetter.addRow(new Object[] { record.get("qualification_id"), record.get("qualevel_id"),record.get("registrationunit"),record.get("registratedate"),
					record.get("enddate"),record.get("issuednation_id"),record.get("grantunit") });
		}
		model.batchCreateNewEntryRow("perocpqualentry", tableValueSetter);
		model.endInit();
		getView().updateView("perocpqualentry");
	}

	/**
	 * Fills trainentry from the training records of the talent file service. A null or empty array
	 * hides the grid; unlike the attachment sections there is no sort, so rows keep the order of
	 * the returned array.
	 */
	private void showTrainInfo(long personId) {
		DynamicObject[] records = talentFileApplicationService.getTrainInfo(personId);
		if (records == null || records.length == 0) {
			this.getView().setVisible(false, new String[]{"trainentry"});
			return;
		}
		this.getView().setVisible(false, new String[]{"trainemptypanel"});
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		model.deleteEntryData("trainentry");
		TableValueSetter tableValueSetter = new TableValueSetter(trainfieldArray);
		model.beginInit();
		// Source keys are unprefixed (startdate, name, description) and land in the train-prefixed
		// columns by position.
		for (DynamicObject dynamicObject : records) {
			tableValueSetter.addRow(new Object[] { dynamicObject.get("startdate"), dynamicObject.get("enddate"),dynamicObject.get("name"),dynamicObject.get("traintype"),
					dynamicObject.get("organizer"),dynamicObject.get("trainmode"),dynamicObject.get("trainlength"),dynamicObject.get("description") });
		}
		model.batchCreateNewEntryRow("trainentry", tableValueSetter);
		model.endInit();
		getView().updateView("trainentry");
	}

	/**
	 * Same flow as showTrainInfo for project records into projectentry; role and duty fill
	 * projectrole and projectduty.
	 */
	private void showProjectInfo(long personId) {
		DynamicObject[] records = talentFileApplicationService.getProjectInfo(personId);
		if (records == null || records.length == 0) {
			this.getView().setVisible(false, new String[]{"projectentry"});
			return;
		}
		this.getView().setVisible(false, new String[]{"projectemptypanel"});
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		model.deleteEntryData("projectentry");
		TableValueSetter tableValueSetter = new TableValueSetter(projectfieldArray);
		model.beginInit();
		for (DynamicObject dynamicObject : records) {
			tableValueSetter.addRow(new Object[] { dynamicObject.get("startdate"), dynamicObject.get("enddate"),dynamicObject.get("name"),dynamicObject.get("clientname"),
					dynamicObject.get("projecttype"),dynamicObject.get("role"),dynamicObject.get("duty") });
		}
		model.batchCreateNewEntryRow("projectentry", tableValueSetter);
		model.endInit();
		getView().updateView("projectentry");
	}

	/**
	 * Same flow as showTrainInfo for prior-work records into preworkentry.
	 */
	private void showPreWorkInfo(long personId) {
		DynamicObject[] records = talentFileApplicationService.getPreWorkInfo(personId);
		if (records == null || records.length == 0) {
			this.getView().setVisible(false, new String[]{"preworkentry"});
			return;
		}
		this.getView().setVisible(false, new String[]{"preworkemptypanel"});
		AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
		model.deleteEntryData("preworkentry");
		TableValueSetter tableValueSetter = new TableValueSetter(preworkfieldArray);
		model.beginInit();
		for (DynamicObject dynamicObject : records) {
			tableValueSetter.addRow(new Object[] { dynamicObject.get("startdate"), dynamicObject.get("enddate"),dynamicObject.get("unitname"),dynamicObject.get("department"),
					dynamicObject.get("duty"),dynamicObject.get("trade"),dynamicObject.get("businesstypeid"),dynamicObject.get("companyscale") });
		}
		model.batchCreateNewEntryRow("preworkentry", tableValueSetter);
		model.endInit();
		getView().updateView("preworkentry");
	}

	/**
	 * Fills the card entry empentryentity from the employment-relation maps the service builds
	 * from the whole talent file; an empty or null list hides the entry and keeps its empty panel.
	 */
	private void showEmpPosorgrelInfo(DynamicObject talentFile) {
		List<Map<String, String>> sortedList = talentFileApplicationService.getEmpPosOrgRelInfo(talentFile);
		if (CollectionUtils.isEmpty(sortedList)) {
			this.getView().setVisible(false, new String[]{"empentryentity"});
			return;
		}
		this.getView().setVisible(false, new String[]{"empemptypanel"});
		this.getModel().deleteEntryData("empentryentity");
		// All rows are created in one batch, and rowIndex maps list position i to the model row,
		// so each setValue addresses its row by index instead of relying on a current row.
		int[] rowIndex = this.getModel().batchCreateNewEntryRow("empentryentity", sortedList.size());
		CardEntry empentry = (CardEntry) this.getControl("empentryentity");
		for (int i = 0; i < sortedList.size(); i++) {
			for (String field : empPosorgrelList) {
				// For empcompany, empadminorg and empposition, an empty value hides that field and
				// a companion label in the row instead of writing the value; every other field,
				// and these three when filled, are written to the model.
				if (field.equals("empcompany") && HRObjectUtils.isEmpty(sortedList.get(i).get(field))) {
					empentry.setChildVisible(false, rowIndex[i], new String[]{field});
					empentry.setChildVisible(false, rowIndex[i], new String[]{"labelap51"});
				} else if (field.equals("empadminorg") && HRObjectUtils.isEmpty(sortedList.get(i).get(field))) {
					empentry.setChildVisible(false, rowIndex[i], new String[]{field});
					empentry.setChildVisible(false, rowIndex[i], new String[]{"labelap511"});
				} else if (field.equals("empposition") && HRObjectUtils.isEmpty(sortedList.get(i).get(field))) {
					empentry.setChildVisible(false, rowIndex[i], new String[]{field});
					empentry.setChildVisible(false, rowIndex[i], new String[]{"labelap511"});
				} else {
					this.getModel().setValue(field, sortedList.get(i).get(field), rowIndex[i]);
				}
				// isempshowline counts down so the last card gets 0: with three rows it becomes 2,
				// 1 and 0, while a single row gets 1. It is assigned inside the field loop, so the
				// same value is written once per field.
				int showLineInt = sortedList.size() == 1 ? 1 : sortedList.size() - 1 - i;
				this.getModel().setValue("isempshowline", showLineInt, rowIndex[i]);
			}
		}
		this.getView().updateView("empentryentity");
	}

	/**
	 * Builds a column-direction container without wrapping that serves as the education parent;
	 * showEducationInfo fills its item list with one row panel per record.
	 */
	public FlexPanelAp createParentFlexPanelAp(String key) {
		FlexPanelAp containerAp = new FlexPanelAp();
		containerAp.setKey(key);
		containerAp.setDirection("column");
		containerAp.setJustifyContent("flex-start");
		containerAp.setAlignItems("stretch");
		containerAp.setWrap(false);
		return containerAp;
	}

	/**
	 * Builds a row-direction panel with visible overflow and no wrapping, used as the container
	 * for one education card.
	 */
	public FlexPanelAp createFlexPanelAp(String key) {
		FlexPanelAp containerAp = new FlexPanelAp();
		containerAp.setKey(key);
		containerAp.setDirection("row");
		containerAp.setJustifyContent("flex-start");
		containerAp.setAlignItems("stretch");
		containerAp.setOverflow("visible");
		containerAp.setWrap(false);
		return containerAp;
	}


	/**
	 * Builds the education section at runtime: one child panel per record, then one embedded card
	 * form per panel. With no records it returns before anything is hidden, so the section keeps
	 * its initial state.
	 */
	private void showEducationInfo(long personId) {
		List<Map<String, Object>> list = getEducationInfo(personId);
		if (CollectionUtils.isEmpty(list)) {
			return;
		}
		// Records are ordered by admissiondate text descending; since dates are formatted
		// yyyy-MM-dd this is chronological, e.g. "2015-09-01" before "2010-09-01", and the "-"
		// placeholder sorts after every date because the hyphen is below the digits.
		List<Map<String, Object>> sortedList = list.stream().sorted(
						((o1, o2) -> o2.get("admissiondate").toString().compareTo(o1.get("admissiondate").toString())))
				.collect(Collectors.toList());
		if(CollectionUtils.isEmpty(sortedList)){
			return;
		}
		this.getView().setVisible(false, new String[]{"eduemptypanel"});
		// The parent's metadata is replaced before any card is shown, because each card's target
		// key educontentflex0, educontentflex1 and so on only exists after this update.
		FlexPanelAp parentPanelAp = createParentFlexPanelAp("educontentflex");
		for (int i = 0; i < sortedList.size(); i++) {
			String targetKey = "educontentflex" + i;
			FlexPanelAp flexPanelAp = createFlexPanelAp(targetKey);
			parentPanelAp.getItems().add(flexPanelAp);
		}
		this.getView().updateControlMetadata("educontentflex", parentPanelAp.createControl());
		// Every card receives the whole sorted list under data and its own position under
		// currSize; the second card, for example, gets currSize 1.
		for (int i = 0; i < sortedList.size(); i++) {
			String targetKey = "educontentflex" + i;
			Map<String, Object> customMap = Maps.newHashMap();
			customMap.put("data",sortedList);
			customMap.put("currSize",i);
			showInfoDetailCard(targetKey,customMap);
		}
	}

	/**
	 * Embeds one tlmg_talentfileedu card in view mode into the given container with the caller's
	 * custom parameters.
	 */
	private void showInfoDetailCard(String targetKey,Map<String, Object> customMap) {
		//获取form
		FormShowParameter fsp = new FormShowParameter();
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey(targetKey);
		fsp.setStatus(OperationStatus.VIEW);
		fsp.setFormId("tlmg_talentfileedu");
		fsp.setCustomParams(customMap);
		fsp.setSendToClient(true);
		this.getView().showForm(fsp);
	}

	/**
	 * Converts raw hrpi_pereduexp records into display maps. Null or empty input yields an empty
	 * list; missing dates and empty text fields become "-", and dates are formatted as yyyy-MM-dd.
	 */
	private List<Map<String, Object>> getEducationInfo(long personId) {
		List<Map<String, Object>> result = hrApplicationService.listPersonAttachs(personId, "hrpi_pereduexp");
		if (CollectionUtils.isEmpty(result)) {
			return new ArrayList<>();
		}
		List<Map<String, Object>> list = new ArrayList<>(result.size());
		for (Map<String, Object> resultMap : result) {
			Map<String, Object> map = new HashMap<>();
			// The school id is read up front so putcollegecharact can look up the college's
			// characteristics for this record.
			Object graduateschoolId = resultMap.get("graduateschool_id");
			map.put("admissiondate", resultMap.get("admissiondate") == null ? "-" :
					HRDateTimeUtils.format((Date) resultMap.get("admissiondate"), "yyyy-MM-dd"));
			map.put("gradutiondate", resultMap.get("gradutiondate") == null ? "-" :
					HRDateTimeUtils.format((Date) resultMap.get("gradutiondate"), "yyyy-MM-dd"));
			map.put("graduateschool", HRObjectUtils.isEmpty(resultMap.get("graduateschool")) ? "-" :
					resultMap.get("graduateschool").toString());
			map.put("collegedepartment", HRObjectUtils.isEmpty(resultMap.get("collegedepartment")) ? "-"
					: resultMap.get("collegedepartment").toString());
			// ishighestdegree is compared with the string "1", so any other value, including a
			// boolean, yields the "0" marker instead of the localized label.
			if ("1".equals(resultMap.get("ishighestdegree"))) {
				map.put("ishighestdegree",ResManager.loadKDString("最高学历", "TalentFileDetailPlugin_1", "tdc-tlmg-formplugin", new Object[0]));
			}else {
				map.put("ishighestdegree","0");
			}
			// isoverseas is cast and unboxed, so every record must carry a non-null boolean; true
			// yields a localized label, false the "0" marker.
			if ((Boolean) resultMap.get("isoverseas")) {
				map.put("isoverseas",ResManager.loadKDString("海外经历", "TalentFileDetailPlugin_2", "tdc-tlmg-formplugin", new Object[0]));
			} else {
				map.put("isoverseas","0");
			}
			putcollegecharact(map,graduateschoolId);
			map.put("major", HRObjectUtils.isEmpty(resultMap.get("major")) ? "-"
					: resultMap.get("major").toString());
			map.put("collegecountry", HRObjectUtils.isEmpty(resultMap.get("collegecountry")) ? "-"
					: resultMap.get("collegecountry").toString());
			map.put("edunature", HRObjectUtils.isEmpty(resultMap.get("edunature")) ? "-"
					: resultMap.get("edunature").toString());
			map.put("education", HRObjectUtils.isEmpty(resultMap.get("education")) ? "-"
					: resultMap.get("education").toString());
			map.put("degree", HRObjectUtils.isEmpty(resultMap.get("degree")) ? "-"
					: resultMap.get("degree").toString());
			list.add(map);
		}
		return list;
	}

	/**
	 * Writes characteristic name slots iscollegecharact1 to iscollegecharact5 plus labelapn and
	 * morelabel into the education map. Without a school id, without a college record, or with no
	 * named characteristic, all seven keys are set to "0" through setZero.
	 */
	private void putcollegecharact(Map<String, Object> map,Object graduateschoolId) {
		if(HRObjectUtils.isEmpty(graduateschoolId)){
			setZero(map);
			return;
		}
		DynamicObject college = EXTERNAL_SERVICE.queryCollege("collegecharact",graduateschoolId);
		if(HRObjectUtils.isEmpty(college)){
			setZero(map);
			return;
		}
		DynamicObjectCollection schoolTypeColl = college.getDynamicObjectCollection("collegecharact");
		List<String> typeList = new ArrayList<>();
		// Entries whose fbasedataid reference is null are skipped, so the list holds only named
		// characteristics, in collection order.
		for (DynamicObject schoolType : schoolTypeColl) {
			if (!Objects.isNull(schoolType.getDynamicObject("fbasedataid"))) {
				String schoolTypeName = schoolType.getDynamicObject("fbasedataid").getString("name");
				typeList.add(schoolTypeName);
			}
		}
		int slotsBeforeMore = 4;
		int maxSlots = 5;
		if(!CollectionUtils.isEmpty(typeList)){
			List<String> moreTypeList = new ArrayList<>();
			// Every name is written to iscollegecharact(i+1), so lists longer than five also
			// create keys such as iscollegecharact6; names from index 4 on are also collected as
			// overflow.
			for(int i = 0; i < typeList.size(); i++){
				if(i >= slotsBeforeMore){
					moreTypeList.add(typeList.get(i));
				}
				map.put("iscollegecharact" + (i+1),typeList.get(i));
			}
			// Slots beyond the list length are padded with "0" up to slot 5; two names, for
			// example, fill slots 1 and 2 and set 3, 4 and 5 to "0".
			if(typeList.size() == 1){
				map.put("iscollegecharact2","0");
				map.put("iscollegecharact3","0");
				map.put("iscollegecharact4","0");
				map.put("iscollegecharact5","0");
			}else if(typeList.size() == 2){
				map.put("iscollegecharact3","0");
				map.put("iscollegecharact4","0");
				map.put("iscollegecharact5","0");
			}else if(typeList.size() == 3){
				map.put("iscollegecharact4","0");
				map.put("iscollegecharact5","0");
			}else if(typeList.size() == 4){
				map.put("iscollegecharact5","0");
			}
			// Only more than five names triggers overflow: with seven names slot 5 is reset to
			// "0", labelapn becomes 3 (7 minus 4) and morelabel holds the fifth to seventh names.
			// With exactly five, all slots stay filled and both markers are "0". labelapn is an
			// Integer here but the string "0" otherwise.
			if(typeList.size() > maxSlots){
				//去掉第五个
				map.put("iscollegecharact5","0");
				map.put("labelapn",typeList.size() - slotsBeforeMore);
				map.put("morelabel",moreTypeList);
			}else{
				map.put("labelapn","0");
				map.put("morelabel","0");
			}
		}else{
			setZero(map);
		}
	}

	/**
	 * Marks every characteristic slot and both overflow keys with "0", the value this map uses
	 * throughout for absent data.
	 */
	private void setZero(Map<String, Object> map){
		map.put("iscollegecharact1","0");
		map.put("iscollegecharact2","0");
		map.put("iscollegecharact3","0");
		map.put("iscollegecharact4","0");
		map.put("iscollegecharact5","0");
		map.put("labelapn","0");
		map.put("morelabel","0");
	}
	
	/**
	 * Fills base-info model fields. The three labor fields come straight from the talent file and
	 * are always written; when the person base info map is null the method returns, skipping age,
	 * nationality, service dates, company age and region.
	 */
	private void showBaseInfoNew(DynamicObject talentFile) {
		long personId = talentFile.getLong("person");
		long employeeId = talentFile.getLong("employee");
		this.getModel().setValue("laborreltype", talentFile.get("laborreltype"));
		this.getModel().setValue("laborrelstatus", talentFile.get("laborrelstatus"));
		this.getModel().setValue("joblevel", talentFile.get("joblevel"));
		Map<String, Object> personBaseInfoMap = hrApplicationService.getPersonBaseInfo(personId);
		if (personBaseInfoMap == null) {
			return;
		}
		getModel().setValue("personage", personBaseInfoMap.get("age"));
		getModel().setValue("nationality", personBaseInfoMap.get("nationality_id"));
		getModel().setValue("folk", personBaseInfoMap.get("folk_id"));
		// 参加工作时间
		getModel().setValue("beginservicedate", personBaseInfoMap.get("beginservicedate"));
		// 工龄
		getModel().setValue("servicelen", personBaseInfoMap.get("servicelen"));
		// Company service length is taken from the first relation record only; with no records
		// companyage is left untouched.
		List<Map<String, Object>> empEntRelList = hrApplicationService.listEmpEntRel(Collections.singleton(employeeId));
		if (!CollectionUtils.isEmpty(empEntRelList)) {
			getModel().setValue("companyage", empEntRelList.get(0).get("servicelength"));
		}
		// Native place, political status and party are written only when the region map is
		// non-empty.
		Map<String, Object> personRegionMap = hrApplicationService.getPersonRegion(personId);
		if (!ObjectUtils.isEmpty(personRegionMap)) {
			getModel().setValue("nativeplace", personRegionMap.get("nativeplace"));
			getModel().setValue("politicalstatus", personRegionMap.get("politicalstatus_id"));
			getModel().setValue("party", personRegionMap.get("party_id"));
		}
	}

	/**
	 * Reacts only to the operation key donothing_modifybusrel. On success it opens
	 * tlmg_talentfileupdate as a modal dialog with the current record's primary key as
	 * talentFileId; on failure it writes one log entry whose text joins every error or validation
	 * message with commas.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		if("donothing_modifybusrel".equals(args.getOperateKey())) {
			if(args.getOperationResult().isSuccess()) {
				FormShowParameter formShowParameter = new FormShowParameter();
				formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
				formShowParameter.setFormId("tlmg_talentfileupdate");
				formShowParameter.setCustomParam("talentFileId", getModel().getDataEntity().getPkValue());
				this.getView().showForm(formShowParameter);
			}else {
				String opName = ResManager.loadKDString("修改业务管理关系", "TalentFileDetailPlugin_0", "tdc-tlmg-formplugin", new Object[0]);
				LogServiceHelper.addLog(this.getView(), opName,
						args.getOperationResult().getAllErrorOrValidateInfo().stream()
								.map(IOperateInfo::getMessage).collect(Collectors.joining(",")));
			}
		}
	}

	/**
	 * 任命提名记录
	 * @param employeeId
	 * @param endDate
	 */
	public void showNominateRecode(long employeeId,Date endDate) {
		//获取form
		FormShowParameter fsp = new FormShowParameter();
		// Embeds tlmg_talentfilenominate into the nominate container with the same employee and
		// enddate parameters as the other talent-management forms.
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey("nominate");
		fsp.setStatus(OperationStatus.VIEW);
		fsp.setFormId("tlmg_talentfilenominate");
		Map<String,Object> map = new HashMap<>(1);
		map.put("employee", employeeId);
		map.put("enddate", endDate);
		fsp.setCustomParams(map);
		fsp.setSendToClient(true);
		getView().showForm(fsp);
	}

	/**
	 * 任期记录
	 * @param employeeId
	 * @param endDate
	 */
	public void showTenureRecode(long employeeId,Date endDate) {
		//获取form
		FormShowParameter fsp = new FormShowParameter();
		// Embeds tlmg_talentfiletenure into the tenure container, following the same pattern as
		// showNominateRecode.
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey("tenure");
		fsp.setStatus(OperationStatus.VIEW);
		fsp.setFormId("tlmg_talentfiletenure");
		Map<String,Object> map = new HashMap<>(1);
		map.put("employee", employeeId);
		map.put("enddate", endDate);
		fsp.setCustomParams(map);
		fsp.setSendToClient(true);
		getView().showForm(fsp);
	}

	/**
	 * 头部流程形态
	 * @param talentFileId
	 */
	private void showHeadFlex(long talentFileId) {
		//获取form
		FormShowParameter fsp = new FormShowParameter();
		// Embeds tlmg_talentfilehead into the head container, passing the talent file id rather
		// than an employee id; unlike the other embedded forms, sendToClient is false here.
		fsp.getOpenStyle().setShowType(ShowType.InContainer);
		fsp.getOpenStyle().setTargetKey("head");
		fsp.setStatus(OperationStatus.VIEW);
		fsp.setFormId("tlmg_talentfilehead");
		Map<String,Object> map = new HashMap<>(1);
		map.put("talentfile", talentFileId);
		fsp.setCustomParams(map);
		fsp.setSendToClient(false);
		fsp.getPageId();
		getView().showForm(fsp);
	}
}
