/*
 * Fills a read-only grid with one employee's nomination records for the range from 1900-01-01 to
 * the end date passed in by the caller. beforeBindData reads the employee id and end date from the
 * form's custom parameters and passes them to showEntryEntity. It then locks the view and clears
 * the dirty flag. showEntryEntity queries the service. On an empty result it hides the "advconap"
 * container and stops. Otherwise it writes the rows in reverse order, counts records whose
 * appointstatus is "2", fills the two count labels, and hides the parent's "nominatedefault"
 * placeholder.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.detail;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.util.DateUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.TDCApplicationService;

/**
 * 提名记录
 */
public class TalentFileNominatePlugin extends HRCoreBaseBillList {
    private static final Log logger = LogFactory.getLog(TalentFileNominatePlugin.class);

    /**
     * Looked up once per class and shared by every instance of this plugin.
     */
    private static final TDCApplicationService tdcApplicationService =
            ServiceFactory.getService(TDCApplicationService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //获取传入参数
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The cast unboxes the parameter, so a missing "employee" value throws a
        // NullPointerException, and a value of a type other than Long throws a ClassCastException.
        long employeeId = (long) customParams.get("employee");
        // The fixed lower bound makes the query cover every record dated from 1900-01-01 onward,
        // so only the end date limits the range.
        Date startDate = DateUtil.toDate(DateUtil.toLocalDate("1900-01-01"));
        // The "enddate" parameter must be present, because toString on null throws. Its text must
        // also be something DateUtil.toLocalDateTime can parse.
        LocalDateTime localDateTimeEnd = DateUtil.toLocalDateTime(customParams.get("enddate").toString());
        Date endDate = DateUtil.toDate(localDateTimeEnd);
        this.showEntryEntity(employeeId, startDate, endDate);
        // The grid is display-only, and clearing the changed flag keeps the rows filled by code
        // from counting as unsaved user edits.
        getView().setStatus(OperationStatus.VIEW);
        getModel().setDataChanged(false);
    }

    private void showEntryEntity(long employeeId, Date startDate, Date endDate) {
        List<Map<String, Object>> maps = tdcApplicationService.listNominateRecord(employeeId, startDate, endDate);
        logger.info("TalentFileNominatePlugin.tdcApplicationService.listNominateRecord.map:{}", maps);

        Label nominateCountLabel = this.getView().getControl("nominatecount");
        Label successCountLabel = this.getView().getControl("successcount");
        AtomicInteger successCount = new AtomicInteger();
        // On an empty result both labels keep their designed text, and the parent's placeholder
        // stays visible.
        if (HRObjectUtils.isEmpty(maps) || maps.isEmpty()) {
            getView().setVisible(false, "advconap");
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        TableValueSetter tableValueSetter = new TableValueSetter();
        // The field order declared here must match the argument order of each addRow call below.
        tableValueSetter.addField("dep");
        tableValueSetter.addField("posname");
        tableValueSetter.addField("jobname");
        tableValueSetter.addField("type");
        tableValueSetter.addField("nomineename");
        tableValueSetter.addField("nomineenum");
        tableValueSetter.addField("nominatetime");
        tableValueSetter.addField("recommendreason");
        tableValueSetter.addField("status");
        tableValueSetter.addField("remark");
        //逆序遍历查询结果
        for (int i = maps.size() - 1; i >= 0; i--) {
            Map<String, Object> map = maps.get(i);
            String posName = map.get("aposition_name") == null ? "" : map.get("aposition_name").toString();
            String jobName = map.get("ajob_name") == null ? "" : map.get("ajob_name").toString();
            // This is a string comparison, so only the text "2" counts as a success; a numeric 2
            // would not match.
            if ("2".equals(map.get("appointstatus"))) {
                successCount.getAndIncrement();
            }
            // Missing position or job names become empty strings, while the other columns pass the
            // raw map values through, including nulls.
            tableValueSetter.addRow(map.get("aadminorg_name"), posName, jobName, map.get("appointtype_id"), map.get("nominateper_id"), map.get("nominateper_id"),map.get("nominatedate"), map.get("appointreason"), map.get("appointstatus"), map.get("terminationidea"));
        }
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        // The nomination label shows every record returned; the success label shows only the "2"
        // rows counted above.
        nominateCountLabel.setText(maps.size() + "");
        successCountLabel.setText(successCount.get() + "");
        this.getView().getParentView().setVisible(false, "nominatedefault");
        // Pushes the visibility change made on the parent view to the client.
        this.getView().sendFormAction(this.getView().getParentView());
    }
}
