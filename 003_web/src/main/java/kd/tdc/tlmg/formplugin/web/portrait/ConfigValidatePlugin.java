/*
 * Checks, before a talent-portrait configuration is accepted, whether its applicable objects
 * repeat those of other configurations, and shows the result in this dialog. After data binding
 * the view is put in a checking state. A task on a shared fixed pool of five threads asks the
 * application service for conflicting configurations and writes a flag and conflict details into
 * the page cache. Meanwhile a client callback polls that cache every 1000 ms until a result
 * appears or one minute passes. A conflict shows an error panel listing the conflicts; a pass
 * shows the OK button, and confirming returns a pass flag to the parent view.
 */
package kd.tdc.tlmg.formplugin.web.portrait;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.service.PortraitConfigApplicationService;

/**
 * @Description 配置校验插件
 */
public class ConfigValidatePlugin extends HRDynamicFormBasePlugin {

    /**
     * Application service shared by every instance of this plugin; checkRuleConditionIsRepeat
     * delegates the repeat check to it.
     */
    private static final PortraitConfigApplicationService configApplicationService =
            ServiceFactory.getService(PortraitConfigApplicationService.class);

    /**
     * 检查配置专用线程池
     */
    private static final ThreadPool CONFIG_THREAD_POOL =
            ThreadPools.newFixedThreadPool("tdc_tlmg_confvalidate", 5, "tlmg");

    /**
     * Keys of the buttons, images and panels toggled by initView, showCheckPassView and
     * showConflictView; each of these methods shows one button set and one status panel.
     */
    private static final String BTN_CANCEL = "btncancel";
    private static final String BTN_OK = "btnok";
    private static final String BTN_CLOSE = "btnclose";

    private static final String IMG_INFO = "imginfo";
    private static final String IMG_WARN = "imgwarn";

    private static final String FLEX_BEENCHECKED = "flexbeenchecked";
    private static final String FLEX_CHECKING = "flexchecking";
    private static final String FLEX_CHECKERROR = "flexcheckerror";

    private static final String LBL_CHECKINFO = "lblcheckinfo";

    /**
     * Name of the polling callback; the same name is registered again each second until a result
     * arrives or the timeout is reached.
     */
    private static final String CALLBACK_NAME_CONDITION_VALIDATE = "conditionValidate";

    /**
     * Page-cache keys shared between the request thread and the pool task: the start time in epoch
     * milliseconds, the "1"/"0" repeat flag, and a JSON map from conflicting configuration number
     * to name.
     */
    private static final String CACHE_START_TIME = "startTime";

    private static final String CACHE_CONDITION_IS_REPEAT = "conditionIsRepeat";

    private static final String CACHE_CONFLICT_CONDITION_INFO = "conflictConditionInfo";

    private static final String OP_CONFIRM = "confirm";

    /**
     * The view is reset before the check starts so the checking state is on screen while the first
     * callback is pending.
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        //初始化界面
        this.initView();
        //开始检查配置
        this.startCheckingCondition();
    }

    @Override
    public void clientCallBack(ClientCallBackEvent evt) {
        super.clientCallBack(evt);
        String name = evt.getName();
        if (CALLBACK_NAME_CONDITION_VALIDATE.equals(name)) {
            IPageCache pageCache = this.getPageCache();
            String conditionIsRepeat = pageCache.get(CACHE_CONDITION_IS_REPEAT);
            // An empty flag means the pool task has not finished yet; "1" means conflicts were
            // found; any other value (the task writes "0") means the check passed.
            if (HRStringUtils.isEmpty(conditionIsRepeat)) {
                this.loopCheckingCondition(name);
            } else {
                if (HRStringUtils.equals(conditionIsRepeat, "1")) {
                    //检查出配置冲突
                    this.showConflictView();
                    // showConflictView only switches visibility; the label text is built from the
                    // cached JSON.
                    this.showCheckConflictInfo();
                } else {
                    //未检查出冲突
                    this.showCheckPassView();
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only the confirm operation triggers the return; the parent receives
        // {"isConfigValidatePass":"1"} and this form then closes.
        if (OP_CONFIRM.equals(operateKey)) {
            //确认后将校验通过的结果回传父页面
            Map<String, String> returnData = Maps.newHashMapWithExpectedSize(1);
            returnData.put("isConfigValidatePass", "1");
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    /**
     * 开始检查配置
     */
    private void startCheckingCondition() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Without custom params no callback is added and no task starts, so the form stays in the
        // checking state with only cancel visible.
        if (!CollectionUtils.isEmpty(customParams)) {
            // The callback is registered and the start time cached before the task is submitted,
            // so the first poll after 1000 ms finds a start time to measure against.
            this.getView().addClientCallBack(CALLBACK_NAME_CONDITION_VALIDATE, 1000);
            IPageCache pageCache = this.getPageCache();
            pageCache.put(CACHE_START_TIME, String.valueOf(System.currentTimeMillis()));
            //开启线程检查配置冲突
            this.executeValidator();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        this.getView().setVisible(Boolean.TRUE, BTN_CANCEL);
        this.getView().setVisible(Boolean.FALSE, BTN_OK, BTN_CLOSE);
        this.getView().setVisible(Boolean.TRUE, FLEX_CHECKING, IMG_INFO);
        this.getView().setVisible(Boolean.FALSE, FLEX_BEENCHECKED, FLEX_CHECKERROR, IMG_WARN);
    }

    /**
     * 展示检查通过的界面
     */
    private void showCheckPassView() {
        this.getView().setVisible(Boolean.TRUE, BTN_OK, BTN_CANCEL);
        this.getView().setVisible(Boolean.FALSE, BTN_CLOSE);
        this.getView().setVisible(Boolean.FALSE, FLEX_CHECKERROR, FLEX_CHECKING, IMG_WARN);
        this.getView().setVisible(Boolean.TRUE, FLEX_BEENCHECKED, IMG_INFO);
    }

    /**
     * 展示存在配置冲突的冲突信息
     */
    private void showCheckConflictInfo() {
        IPageCache pageCache = this.getPageCache();
        String conflictConditionInfoJsonString = pageCache.get(CACHE_CONFLICT_CONDITION_INFO);
        // Keys are configuration numbers and values are names, as written by executeValidator.
        Map<String, String> conflictConditionInfo = SerializationUtils.fromJsonString(conflictConditionInfoJsonString, Map.class);
        String conflictTips = "";
        // One conflict gives a single unnumbered sentence. Several conflicts give numbered
        // sentences: for example, two conflicts produce lines "1、…" and "2、…", each followed by
        // the platform line separator.
        if (conflictConditionInfo.size() == 1) {
            for (Map.Entry<String, String> conditionInfo : conflictConditionInfo.entrySet()) {
                conflictTips = MessageFormat.format(ResManager.loadKDString(
                        "当前配置中的适用对象与【{0}】-【{1}】中的适用对象重复。", "ConfigValidatePlugin_0",
                        "tdc-tlmg-formplugin"), conditionInfo.getKey(), conditionInfo.getValue());
            }
        } else {
            StringBuilder builder = new StringBuilder();
            int index = 1;
            for (Map.Entry<String, String> conditionInfo : conflictConditionInfo.entrySet()) {
                builder.append(MessageFormat.format(ResManager.loadKDString(
                        "{0}、当前配置中的适用对象与【{1}】-【{2}】中的适用对象重复。", "ConfigValidatePlugin_1",
                        "tdc-tlmg-formplugin"), index, conditionInfo.getKey(), conditionInfo.getValue()));
                builder.append(System.lineSeparator());
                index++;
            }
            conflictTips = builder.toString();
        }
        Label lblCheckInfo = this.getView().getControl(LBL_CHECKINFO);
        lblCheckInfo.setText(conflictTips);
    }

    /**
     * 展示配置冲突的界面
     */
    private void showConflictView() {
        this.getView().setVisible(Boolean.FALSE, BTN_OK, BTN_CANCEL);
        this.getView().setVisible(Boolean.TRUE, BTN_CLOSE);
        this.getView().setVisible(Boolean.FALSE, FLEX_BEENCHECKED, FLEX_CHECKING, IMG_INFO);
        this.getView().setVisible(Boolean.TRUE, FLEX_CHECKERROR, IMG_WARN);
    }

    /**
     * 循环查看配置检查线程是否检查完成
     *
     * @param name 客户端回调名称
     */
    private void loopCheckingCondition(String name) {
        IPageCache pageCache = this.getPageCache();
        String startTimeStr = pageCache.get(CACHE_START_TIME);
        // This is 60,000 ms. For example, with the start cached at T, a poll at T+61,000 gives
        // 61,000 > 60,000, so the parent gets the timeout error and this form closes. A poll at
        // T+59,000 registers the callback for one more second.
        int oneMinute = 1 * 60 * 1000;
        if (System.currentTimeMillis() - Long.parseLong(startTimeStr) > oneMinute) {
            //超过一分钟检查没有完成，提示超时并关闭页面
            this.getView().getParentView().showErrorNotification(
                    ResManager.loadKDString("检查配置冲突超时，保存失败", "ConfigValidatePlugin_2", "tdc-tlmg-formplugin"));
            // Sends the parent view's queued actions so that its error notification is delivered
            // before this form is closed.
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        } else {
            this.getView().addClientCallBack(name, 1000);
        }
    }

    /**
     * 开启线程检查配置
     */
    private void executeValidator() {
        // The cache is obtained on the request thread and captured by the task, which then writes
        // results into it from a pool thread.
        IPageCache pageCache = this.getPageCache();
        CONFIG_THREAD_POOL.execute(() -> {
            //获取存在配置冲突的人才画像配置
            List<DynamicObject> conflictConditionConfigList = this.checkRuleConditionIsRepeat();
            boolean conditionIsRepeat = false;
            // A null or empty list counts as no conflict and leaves the conflict-info key unset.
            if (!CollectionUtils.isEmpty(conflictConditionConfigList)) {
                conditionIsRepeat = true;
                // toMap needs unique numbers. A duplicate raises IllegalStateException inside the
                // task, so the flag is never written and polling ends at the one-minute timeout.
                Map<String, String> conflictConfigInfo =
                        conflictConditionConfigList.stream().collect(Collectors.toMap(
                                conflictConditionConfig -> conflictConditionConfig.getString("number"),
                                conflictConditionConfig -> conflictConditionConfig.getString("name")));
                pageCache.put(CACHE_CONFLICT_CONDITION_INFO, SerializationUtils.toJsonString(conflictConfigInfo));
            }
            // The flag is written after the conflict info, so a poll that sees "1" already finds
            // the conflict JSON in the cache.
            pageCache.put(CACHE_CONDITION_IS_REPEAT, conditionIsRepeat ? "1" : "0");
        });
    }

    /**
     * 校验适用对象是否重复
     * @return 适用对象重复的配置
     */
    private List<DynamicObject> checkRuleConditionIsRepeat() {
        // The "configobj" custom param carries the configuration under check as a
        // Base64-serialized DynamicObject. The service returns the configurations whose applicable
        // objects repeat it.
        String configObj = this.getView().getFormShowParameter().getCustomParam("configobj");
        DynamicObject configDynamicObj = (DynamicObject) SerializationUtils.deSerializeFromBase64(configObj);
        return configApplicationService.validateRepeatRuleConditionConfig(configDynamicObj);
    }
}
