/*
 * Shows the progress and outcome of a batch job on talent files, either creating (type "0") or
 * invalidating (type "1"), identified by the custom parameters batchId and type. Unless
 * startProgress is "0", beforeBindData shows the waiting layout and starts the progress bar. Each
 * progress tick then polls the application service for the batch's counts and updates the
 * percentage. Status 2 stops polling and switches to the result layout. The result view writes an
 * application log entry, sets closeStatus in the page cache and asks any parent view to refresh;
 * the exportreason operation exports the failed employees of the same batch.
 */
package kd.tdc.tlmg.formplugin.web.roster;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.service.TalentManageApplicationService;
import kd.tdc.tlmg.bussiness.domain.roster.entity.RosterProgressInfo;
import kd.tdc.tlmg.formplugin.web.formservice.TalentManageService;

/**
 * Implements ProgresssListener so the progress bar registered in registerListener calls onProgress
 * on each tick after start().
 */
public class ActionResultPlugin extends AbstractFormPlugin implements ProgresssListener {
    /**
     * Static, so one service instance is shared by every open dialog; all per-dialog state comes
     * from the form's custom parameters instead.
     */
    private static final TalentManageApplicationService talentManageApplicationService = ServiceFactory.getService(TalentManageApplicationService.class);
    private static final String PROGRESS_BARAP = "progressbarap";
    private static final String BTN_BACKGROUND = "btnbackground";
    private static final String BTN_CLOSE = "btnclose";
    private static final String SUCCESS_FLEX = "successflex";
    private static final String FAIL_FLEX = "failflex";
    private static final String CERT_FLEX = "certresidueflex";
    private static final Log LOG = LogFactory.getLog(ActionResultPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        Button btnBackground = this.getControl(BTN_BACKGROUND);
        btnBackground.addClickListener(this);
        // Without this registration onProgress never runs, and the view would stay on the waiting
        // layout.
        ProgressBar progressbar = this.getControl(PROGRESS_BARAP);
        progressbar.addProgressListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            // The export runs only after the operation itself succeeded, and it reuses the batch
            // id and type this dialog was opened with.
            case "exportreason":
                if (args.getOperationResult().isSuccess()) {
                    TalentManageService.exportFailEmployee(this, getBatchId(), getOpType());
                }
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String opType = getOpType();
        // Invalidation has no certificate panel; the result view shows it again only for type "0".
        if (StringUtils.equals(opType, "1")) {
            this.getView().setVisible(Boolean.FALSE, CERT_FLEX);
        }
        String startProgress = this.getView().getFormShowParameter().getCustomParam("startProgress");
        // A value of "0" skips polling and shows the result layout at once with zero successes and
        // zero failures; any other value starts the polling progress bar.
        if (StringUtils.equals(startProgress, "0")) {
            refreshSuccessView(0, 0, opType);
        } else {
            this.initView(opType);
            this.startProgress();
        }
    }

    @Override
    public void onProgress(ProgressEvent progressEvent) {
        Control control = (Control) progressEvent.getSource();
        String progressKey = control.getKey();
        String opType = this.getOpType();
        if (StringUtils.equals(progressKey, PROGRESS_BARAP)) {
            // The counts are read fresh on every tick, keyed by batch id and type, so the dialog
            // holds no progress state of its own.
            RosterProgressInfo progress = talentManageApplicationService.getProgressInfo(this.getBatchId(), opType);
            // No progress record ends polling without showing the result layout, so the waiting
            // layout stays visible.
            if (progress == null) {
                //线程结束，进度条停止
                this.stopProgress(progressEvent);
                return;
            }
            int total = progress.getTotal();
            int finishCount = progress.getFinish();
            int failCount = progress.getFail();

            //更新进度条值
            this.setValueToProgressPage(progressEvent, total, finishCount, failCount);

            int status = progress.getStatus();
            // Only status 2 ends polling with the final result; any other status keeps the bar
            // running, and the next tick polls again.
            if (status == 2) {
                //线程结束，进度条停止
                this.stopProgress(progressEvent);
                //展示最终结果
                this.refreshSuccessView(finishCount, failCount, opType);
                LOG.info("==========ActionResultPlugintime========two:{}", System.currentTimeMillis());
            }
        }
    }

    /**
     * Texts stay empty for a type other than "0" or "1", because neither branch runs.
     */
    private void initView(String opType) {
        this.getView().setVisible(true, BTN_BACKGROUND, "adjusthandler");
        this.getView().setVisible(false, SUCCESS_FLEX, FAIL_FLEX, BTN_CLOSE, CERT_FLEX);
        Label labelTip = this.getControl("labeltip");
        Label matchtip = this.getControl("matchtip");
        String message = "";
        String tip = "";
        if (StringUtils.equals(opType, "0")){
            tip = ResManager.loadKDString("若当前操作运行较久，可点击“后台运行”或关闭弹窗，则批量创建任务将继续在后台运行。", "ActionResultPlugin_2", "tdc-tlmg-formplugin", new Object[0]);
            message = ResManager.loadKDString("创建档案中，请稍候", "ActionResultPlugin_0", "tdc-tlmg-formplugin", new Object[0]);
        }else if(StringUtils.equals(opType, "1")){
            tip = ResManager.loadKDString("若当前操作运行较久，可点击“后台运行”或关闭弹窗，则批量失效任务将继续在后台运行。", "ActionResultPlugin_9", "tdc-tlmg-formplugin", new Object[0]);
            message = ResManager.loadKDString("失效档案中，请稍候", "ActionResultPlugin_1", "tdc-tlmg-formplugin", new Object[0]);
        }

        labelTip.setText(message);
        matchtip.setText(tip);
    }

    /**
     * For example, 8 successes and 2 failures with type "0" show the failure panel, switch the
     * image, and log the success count and message, then "，", then 2 and the failure message.
     */
    private void refreshSuccessView(int successSize, int failSize, String opType) {
        this.getView().setVisible(true, BTN_CLOSE, SUCCESS_FLEX);
        this.getView().setVisible(false, BTN_BACKGROUND, "adjusthandler");
        Image statusImg = this.getControl("imageap");
        statusImg.setUrl("/images/pc/emotion/pt_xjcg_168_96.png");
        Label labelTip = this.getControl("labeltip");
        String message = "";
        String opName = "";
        if (StringUtils.equals(opType, "0")){
            message = ResManager.loadKDString("创建完成", "ActionResultPlugin_3", "tdc-tlmg-formplugin", new Object[0]);
            opName = ResManager.loadKDString("批量创建", "TalentManageListPlugin_2", "tdc-tlmg-formplugin", new Object[0]);
        }else if(StringUtils.equals(opType, "1")){
            message = ResManager.loadKDString("失效完成", "ActionResultPlugin_4", "tdc-tlmg-formplugin", new Object[0]);
            opName = ResManager.loadKDString("批量失效", "TalentManageListPlugin_3", "tdc-tlmg-formplugin", new Object[0]);
        }
        labelTip.setText(message);
        Label successCount = this.getControl("successcount");
        successCount.setText(String.valueOf(successSize));
        Label successTip = this.getControl("successtip");
        String successMessage = "";
        if (StringUtils.equals(opType, "0")){
            successMessage = ResManager.loadKDString("人创建人才档案成功", "ActionResultPlugin_5", "tdc-tlmg-formplugin", new Object[0]);
        }else if(StringUtils.equals(opType, "1")){
            successMessage = ResManager.loadKDString("人成功失效人才档案", "ActionResultPlugin_6", "tdc-tlmg-formplugin", new Object[0]);
        }

        successTip.setText(successMessage);
        StringBuilder opLogTip = new StringBuilder(String.valueOf(successSize)).append(successMessage);
        // Any failure replaces the success image with the inform image and reveals the failure
        // count; with zero failures the failure panel is hidden explicitly.
        if (failSize > 0) {
            this.getView().setVisible(true, FAIL_FLEX);
            statusImg.setUrl("/images/pc/emotion/hr_inform_168_96.png");
            Label failCount = this.getControl("failcount");
            failCount.setText(String.valueOf(failSize));
            Label failTip = this.getControl("failtip");
            String failMessage = "";
            if (StringUtils.equals(opType, "0")){
                failMessage = ResManager.loadKDString("人创建人才档案失败", "ActionResultPlugin_7", "tdc-tlmg-formplugin", new Object[0]);
            }else if(StringUtils.equals(opType, "1")){
                failMessage = ResManager.loadKDString("人失效人才档案失败", "ActionResultPlugin_8", "tdc-tlmg-formplugin", new Object[0]);
            }
            failTip.setText(failMessage);
            opLogTip.append(ResManager.loadKDString("，", "ActionResultPlugin_10", "tdc-tlmg-formplugin", new Object[0])).append(failSize).append(failMessage);
        } else {
            this.getView().setVisible(Boolean.FALSE, FAIL_FLEX);
        }

        // The certificate count is read from the service and shown only after a create job.
        if (StringUtils.equals(opType, "0")){
            Label certCount = this.getControl("certcount");
            certCount.setText(talentManageApplicationService.getCertCount() + "");
            this.getView().setVisible(Boolean.TRUE, CERT_FLEX);
        }

        // The log entry is written under form id tlmg_talentmanagelist, whatever form opened this
        // dialog.
        addLog(opName, opLogTip.toString(), "tlmg_talentmanagelist");
        this.getView().getPageCache().put("closeStatus", "1");
        // A dialog opened without a parent still shows its result; it only skips the parent
        // refresh.
        if(this.getView().getParentView() == null){
            // 无父页面，直接返回
            return;
        }
        // 刷新父页面
        this.getView().getParentView().invokeOperation("refresh");
        // The refresh is invoked on the parent from this view, so sendFormAction is needed to push
        // the parent's changes to the client.
        this.getView().sendFormAction(this.getView().getParentView());
    }

    /**
     * The percentage counts failed items as processed, so a batch with failures still reaches 100.
     */
    private void setValueToProgressPage(ProgressEvent progressEvent, int total, int finishCount, int failCount) {
        int percentage = 0;
        // 分母为0后面计算会报错,需要单独判断
        if (total > 0) {
            int finishTotal = finishCount + failCount;
            if (finishTotal == total) {
                percentage = 100;
            } else {
                // The ratio is truncated to two decimals before scaling: total 7 with 3 finished
                // and 1 failed gives 4/7 = 0.5714, rounded down to 0.57, so the bar shows 57.
                percentage = new BigDecimal(String.valueOf(finishTotal)).divide(new BigDecimal(String.valueOf(total)), 2, BigDecimal.ROUND_DOWN).multiply(new BigDecimal("100")).intValue();
            }
        }
        progressEvent.setProgress(percentage);
    }

    private String getBatchId() {
        return this.getView().getFormShowParameter().getCustomParam("batchId");
    }

    private String getOpType() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        return formShowParameter.getCustomParam("type");
    }

    private void startProgress() {
        ProgressBar progressBar = this.getControl(PROGRESS_BARAP);
        progressBar.start();
    }

    private void stopProgress(ProgressEvent progressEvent) {
        // The event's source is the bar that raised the tick, so stopping it ends further
        // onProgress calls.
        ProgressBar bar = (ProgressBar) progressEvent.getSource();
        bar.stop();
    }

    /**
     * The app number from the show parameters is turned into the app id through the metadata
     * cache. With no app number, or one the cache does not know, the log is written with an empty
     * app id.
     */
    public void addLog(String opName, String notification, String formId) {
        AppLogInfo appLogInfo = new AppLogInfo();
        String appNumber = this.getView().getFormShowParameter().getAppId();
        String appId = "";
        if (StringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        appLogInfo.setBizAppID(appId);
        appLogInfo.setBizObjID(formId);
        appLogInfo.setOpName(opName);
        appLogInfo.setOpDescription(notification);
        LogServiceHelper.addLog(appLogInfo);
    }
}
