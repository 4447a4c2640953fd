/*
 * List plugin for portrait records. It limits the list to rows whose datastatus and
 * iscurrentversion are both "1". Clicking a row's name hyperlink does not open the record; it
 * opens a talent portrait form instead. That form's show parameter comes from a remote HR service,
 * built from the row's employee and person ids.
 */
package kd.tdc.tlmg.formplugin.web.portrait;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.service.TalentFileApplicationService;

/**
 * 描述: 人员画像列表页面
 *
 */
public class PortraitList extends HRDataBaseList {

    /**
     * Reads the employee and person values of the clicked record.
     */
    private static final TalentFileApplicationService fileService = ServiceFactory.getService(TalentFileApplicationService.class);

    private static final String SCENE_NUMBER = "sceneNumber";
    /**
     * Scene number sent to the portrait service under the "sceneNumber" key.
     */
    private static final String PRESET_NUMBER = "TLMG_1010_S";


    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // 查询当前版本, 数据未删
        QFilter filter = getCustomFilter();
        // Added alongside the filters already set by the base list.
        setFilterEvent.getQFilters().add(filter);
    }

    private QFilter getCustomFilter(){
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        // The current-version condition is ANDed onto the data-status filter, and that combined
        // filter is returned.
        dataStatusFilter.and(currentFilter);
        return dataStatusFilter;
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        if(HRStringUtils.equals(args.getFieldName(), "name")){
            // Cancels the default hyperlink action, so only the portrait form opens.
            args.setCancel(true);
            Map<String, Object> customParamMap = Maps.newHashMap();
            Object focusRowPkId = this.getFocusRowPkId();
            // The focused row's key is converted to a long through its string form, and only the
            // employee and person fields are loaded.
            DynamicObject fileDy = fileService.queryOriginalOneById("employee,person", Long.parseLong(String.valueOf(focusRowPkId)));
            customParamMap.put("employee", fileDy.getLong("employee"));
            customParamMap.put("person", fileDy.getLong("person"));
            customParamMap.put(SCENE_NUMBER, PRESET_NUMBER);
            // Calls showTalentPortrait on IHRTIService of the "hrti" app, passing the parameter
            // map as its single argument.
            HRMServiceResult  hrmServiceResult = (HRMServiceResult)HRMServiceHelper.invokeHRMPService("hrti", "IHRTIService", "showTalentPortrait", new Object[]{customParamMap});
            // On success, the returned show parameter is opened; otherwise the service message is
            // shown as an error.
            if(hrmServiceResult.isSuccess()){
                this.getView().showForm((FormShowParameter)hrmServiceResult.getReturnData());
            }
            else{
                this.getView().showErrorNotification(hrmServiceResult.getMessage());
            }
        }

    }
}
