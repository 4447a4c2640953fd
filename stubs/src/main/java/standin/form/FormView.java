// Stand-in for the host platform: a form view and its open lifecycle. It owns the model, page cache, controls
// and plug-ins, its parent and the forms it shows, and records what the user would see (messages, confirm
// boxes, visibility, styles, field values and charts) until the runner reports it.
package standin.form;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Chart;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.threads.ThreadPools;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class FormView implements IFormView {
    private final FormLayout layout;
    private final FormShowParameter parameter;
    private final FormView parent;
    private final List<FormView> children = new CopyOnWriteArrayList<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new ConcurrentHashMap<>();
    private final PageCache pageCache = new PageCache();
    private final FormModel model;
    private final Map<String, Boolean> visible = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> styles = new ConcurrentHashMap<>();
    /** What each control showed when its plug-in last called updateView. */
    private final Map<String, String> shownControls = new ConcurrentHashMap<>();
    private final Set<String> changedFields = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<String> changedControls = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<String> changedLooks = Collections.synchronizedSet(new LinkedHashSet<>());
    private final List<String> messages = new CopyOnWriteArrayList<>();
    /** Forms shown from this one that closed since the last report. */
    private final List<FormView> closed = new CopyOnWriteArrayList<>();
    private final Operations operations = new Operations(this);
    /** The rows of a list form; null for other forms. */
    private FormList list;
    private Object returnData;
    /** Kept on the root view: the client callbacks queued by any view of the page, in order. */
    private final List<Object[]> callBacks = new CopyOnWriteArrayList<>();
    /** Kept on the root view: the view the user acts on, and the open confirm box (view, listener). */
    private FormView focus;
    private Object[] confirm;
    /** Kept on the root view: the last form without a layout that was shown, and the view that showed it. */
    private Object[] outside;

    private FormView(FormLayout layout, FormShowParameter parameter, FormView parent) {
        this.layout = layout;
        this.parameter = parameter;
        this.parent = parent;
        this.model = new FormModel(this, newData());
        root().focus = this;
    }

    /** Opens a form that has a layout: plug-ins, registerListener, preOpenForm, new data, binding. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormLayout layout = FormLayout.of(parameter.getFormId());
        if (layout == null) {
            throw new IllegalArgumentException("no layout for form " + parameter.getFormId());
        }
        FormView view = new FormView(layout, parameter, parent);
        if (parent != null) {
            parent.children.add(view);
        }
        for (String name : layout.getPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        EventObject event = new EventObject(view);
        view.plugins.forEach(plugin -> plugin.registerListener(event));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        view.plugins.forEach(plugin -> plugin.preOpenForm(preOpen));
        if (parameter.getCaption() != null) {
            view.messages.add("caption " + parameter.getCaption());
        }
        if (view.pkId() == null) {
            view.plugins.forEach(plugin -> plugin.afterCreateNewData(event));
        }
        view.plugins.forEach(plugin -> plugin.beforeBindData(event));
        view.plugins.forEach(plugin -> plugin.afterBindData(event));
        if ("list".equals(layout.getKind())) {
            view.list = new FormList(view);
            view.list.open();
        }
        return view;
    }

    /** The pk of the row a bill form shows, or null. */
    private Object pkId() {
        return "bill".equals(layout.getKind()) && parameter instanceof BillShowParameter
            ? ((BillShowParameter) parameter).getPkId() : null;
    }

    /** A bill's row from the store, or the new data of the form. */
    private DynamicObject newData() {
        // the form's fields (of its data or of its entries) are known by their kinds, as the form's metadata tells
        layout.getFields().forEach((field, kind) -> Store.addField(layout.getFormId()
            + (layout.getEntries().values().stream().anyMatch(fields -> fields.contains(field)) ? "." + layout.entryOf(field) : ""),
            field, kind));
        if (pkId() != null) {
            DynamicObject row = Store.loadOne(layout.getEntity(), pkId());
            if (row == null) {
                throw new IllegalArgumentException("no " + layout.getEntity() + " row " + pkId());
            }
            return row;
        }
        DynamicObject data = new DynamicObject(new MainEntityType(layout.getFormId()));
        layout.getFields().forEach((field, kind) -> {
            if (kind.endsWith("[]")) {
                data.set(field, convert(field, "[]"));
            }
        });
        layout.getDefaults().forEach((field, text) -> data.set(field, convert(field, text)));
        return data;
    }

    /** The bill starts afresh (after save and new): new data, afterCreateNewData and the binding, as on open. */
    void createNewData() {
        if (parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(null);
            ((BillShowParameter) parameter).setBillStatus(BillOperationStatus.ADDNEW);
        }
        parameter.setStatus(OperationStatus.ADDNEW);
        DynamicObject data = model.getDataEntity();
        synchronized (data) {
            data.values().keySet().forEach(this::changed);
            data.values().clear();
            data.values().putAll(newData().values());
        }
        EventObject event = new EventObject(this);
        plugins.forEach(plugin -> plugin.afterCreateNewData(event));
        plugins.forEach(plugin -> plugin.beforeBindData(event));
        plugins.forEach(plugin -> plugin.afterBindData(event));
        model.setDataChanged(false);
    }

    /** A value the user typed, as the field holds it: ids of a multi-basedata field as a JSON array, dates as text. */
    public Object convert(String field, String text) {
        String kind = layout.kindOf(field);
        if (kind.endsWith("[]")) {
            return Store.multi(layout.getFormId() + "." + field, kind, JSON.parseArray(text));
        }
        if ("date".equals(kind)) {
            return Store.toDate(text);
        }
        return "int".equals(kind) ? Integer.valueOf(text) : text;
    }

    public FormView root() {
        return parent == null ? this : parent.root();
    }

    public FormView getFocus() {
        return focus;
    }

    public void setFocus(FormView view) {
        root().focus = view;
    }

    public FormLayout getLayout() {
        return layout;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** This view or an open form below it, by form id or by the container it was shown in. */
    public FormView find(String formId) {
        if (layout.getFormId().equals(formId) || formId.equals(parameter.getOpenStyle().getTargetKey())) {
            return this;
        }
        for (FormView child : children) {
            FormView found = child.find(formId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void changed(String field) {
        changedFields.add(field);
    }

    // ---- what the host does for the user's actions ----

    /** A new request from the client: the host builds the chart controls of the page afresh for each one. */
    public void newRequest() {
        controls.replaceAll((key, control) -> control instanceof Chart ? layout.newControl(key) : control);
        children.forEach(FormView::newRequest);
    }

    /** Runs the queued client callbacks of the page, oldest first, including those they queue. */
    public void runCallBacks() {
        List<Object[]> queue = root().callBacks;
        while (!queue.isEmpty()) {
            Object[] next = queue.remove(0);
            if (next.length > 2) {
                awaitDue((Long) next[2]);
            }
            newRequest();
            FormView view = (FormView) next[0];
            ClientCallBackEvent event = new ClientCallBackEvent(view, (String) next[1]);
            view.plugins.forEach(plugin -> plugin.clientCallBack(event));
        }
    }

    public void click(String key) {
        Control control = getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        control.getClickListeners().forEach(listener -> listener.beforeClick(before));
        if (!before.isCancel()) {
            EventObject event = new EventObject(control);
            for (ClickListener listener : control.getClickListeners()) {
                listener.click(event);
            }
            runOperationOf(key);
        }
    }

    public void itemClick(String key, Map<String, Object> params) {
        ItemClickEvent event = new ItemClickEvent(this, key, params);
        plugins.forEach(plugin -> plugin.itemClick(event));
        runOperationOf(key);
    }

    /** A toolbar item or button bound to an operation in the layout runs it. */
    private void runOperationOf(String key) {
        if (layout.getOperations().containsKey(key)) {
            invokeOperation(layout.getOperations().get(key));
        }
    }

    /** The user selects rows of a list, or puts the focus on a row of an entry grid: [entry key] row. */
    public void select(String[] words) {
        if (list == null) {
            model.setEntryCurrentRowIndex(words[0], Integer.parseInt(words[1]));
            messages.add("focus " + words[0] + " row " + words[1]);
            return;
        }
        List<Integer> rows = new ArrayList<>();
        for (String word : words) {
            rows.add(Integer.valueOf(word));
        }
        list.select(rows);
    }

    /** The rows of a list form; null for other forms. */
    public FormList getList() {
        return list;
    }

    /** The form without a layout that was shown last closes and returns the data. */
    public void returnData(Object data) {
        Object[] open = root().outside;
        if (open == null) {
            throw new IllegalStateException("no outside form is open");
        }
        root().outside = null;
        FormShowParameter shown = (FormShowParameter) open[1];
        ((FormView) open[0]).messages.add("closed " + shown.getFormId());
        closedCallBack(shown, data);
    }

    /** The user clicks the hyperlink cell of a column in a row of a list, or of an entry field in a row of its grid. */
    public void hyperLink(String field, int row) {
        if (list != null) {
            list.link(field, row);
            return;
        }
        EntryGrid grid = getControl(layout.entryOf(field));
        HyperLinkClickEvent event = new HyperLinkClickEvent(grid, field, row);
        grid.getHyperLinkListeners().forEach(listener -> listener.hyperLinkClick(event));
    }

    /** The user opens the selection list of a reference field: its listeners may change or cancel it. */
    public void f7(String field) {
        BasedataEdit edit = getControl(field);
        String kind = layout.kindOf(field);
        ListShowParameter list = new ListShowParameter();
        list.setFormId(kind.replace("[]", ""));
        list.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, new DynamicProperty(field, 0, kind), list);
        for (BeforeF7SelectListener listener : edit.getF7Listeners()) {
            listener.beforeF7Select(event);
        }
        if (!event.isCancel()) {
            showForm(list);
        }
    }

    /** One poll of the client: each running progress bar of this view ticks. False when none runs. */
    public boolean tickProgress() {
        boolean running = false;
        for (Control control : controls.values()) {
            if (control instanceof ProgressBar && ((ProgressBar) control).isRunning()) {
                ((ProgressBar) control).tick();
                running = true;
            }
        }
        return running;
    }

    /** The user hovers over a label: its tips listeners may fill the tip form's parameter, then the tip form shows. */
    public void tip(String key) {
        Label label = getControl(key);
        BeforeShowTipsEvent before = new BeforeShowTipsEvent(label);
        label.getTipsListeners().forEach(listener -> listener.beforeShowTips(before));
        FormShowParameter shown = before.getFormshowParameter() == null ? new FormShowParameter() : before.getFormshowParameter();
        shown.setFormId(layout.getTips().get(key));
        showForm(shown);
        AfterShowTipsEvent after = new AfterShowTipsEvent(label);
        label.getTipsListeners().forEach(listener -> listener.afterShowTips(after));
    }

    /** The user answers the open confirm box. */
    public void answer(String answer) {
        Object[] open = root().confirm;
        if (open == null) {
            throw new IllegalStateException("no confirm box is open");
        }
        root().confirm = null;
        FormView view = (FormView) open[0];
        ConfirmCallBackListener listener = (ConfirmCallBackListener) open[1];
        MessageBoxResult result = "Yes".equals(answer) || "OK".equals(answer) ? MessageBoxResult.Yes : MessageBoxResult.Cancel;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(view, listener.getCallBackId(), result);
        if (listener.getPlugin() != null) {
            ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(event);
        } else {
            view.plugins.forEach(plugin -> plugin.confirmCallBack(event));
        }
    }

    // ---- IFormView ----

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control control = layout.newControl(k);
            control.setShown(shown -> updateView(k));
            return control;
        });
    }

    /** A form with a layout opens as a child (shown in place unless it goes into a container); others are recorded. */
    @Override
    public void showForm(FormShowParameter shown) {
        String params = JSON.toJSONStringWithDateFormat(shown.getCustomParams(), "yyyy-MM-dd HH:mm:ss");
        shown.setCustomParams(new LinkedHashMap<>(JSON.parseObject(params)));
        ShowType showType = shown.getOpenStyle().getShowType();
        if (showType != ShowType.InContainer) {
            String pk = shown instanceof BillShowParameter ? " pk=" + ((BillShowParameter) shown).getPkId() : "";
            String status = shown instanceof BillShowParameter && ((BillShowParameter) shown).getBillStatus() != null
                ? " " + ((BillShowParameter) shown).getBillStatus() : "";
            String app = shown.getAppId() == null ? "" : " app=" + shown.getAppId();
            // a long Base64 value (a serialized object) shows as (Base64)
            String shownParams = params.replaceAll("\"[A-Za-z0-9+/=]{200,}\"", "\"(Base64)\"");
            messages.add("shown " + shown.getFormId() + (showType == null ? "" : " " + showType) + pk + status + app + " " + shownParams);
            if (shown instanceof ListShowParameter) {
                ListFilterParameter filter = ((ListShowParameter) shown).getListFilterParameter();
                messages.add("  lists " + Store.flat(shown.getFormId(), "id,name", filter.getQFilters().toArray(new QFilter[0]),
                    filter.getOrderBy() == null || filter.getOrderBy().isEmpty() ? "id" : filter.getOrderBy()).stream()
                    .map(row -> row.get("name") + "(" + row.getPkValue() + ")").collect(Collectors.toList()));
            }
        }
        if (FormLayout.of(shown.getFormId()) != null) {
            FormView before = root().focus;
            FormView child = open(shown, this);
            setFocus(showType == ShowType.InContainer ? before : child);
        } else {
            root().outside = new Object[] {this, shown};
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
            changedLooks.add(key);
        }
    }

    @Override
    public void updateView(String key) {
        if (layout.getEntries().containsKey(key)) {
            // an entry's grid shows its rows; a card entry also the controls hidden on its cards
            changed(key);
            if (!(controls.get(key) instanceof CardEntry)) {
                return;
            }
        }
        shownControls.put(key, String.valueOf((Object) getControl(key)));
        changedControls.add(key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        styles.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).putAll(metadata);
        changedLooks.add(key);
    }

    /** Client actions go out with every report, so there is nothing to flush. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void addClientCallBack(String name) {
        root().callBacks.add(new Object[] {this, name});
    }

    /** There is no loading mask to hide. */
    @Override
    public void hideLoading() {
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener callBack) {
        messages.add("confirm [" + options + "] " + message);
        root().confirm = new Object[] {this, callBack};
    }

    /** Runs beforeDoOperation on the plug-ins; an operation they do not cancel succeeds (this key does nothing itself). */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, null);
    }

    /** The page id the form was shown with, or one of its own. */
    @Override
    public String getPageId() {
        if (parameter.getPageId() == null) {
            parameter.setPageId(layout.getFormId() + "-" + Integer.toHexString(System.identityHashCode(this)));
        }
        return parameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public Object getService(Class<?> serviceType) {
        if (serviceType == IClientViewProxy.class) {
            // the client's actions (a download) are shown as they are queued
            return (IClientViewProxy) (action, param) -> messages.add(action + ": " + param);
        }
        throw new UnsupportedOperationException("IFormView.getService");
    }

    /** beforeClosed (which may cancel), then the opener's closedCallBack with the returned data, then pageRelease. */
    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this, true);
        plugins.forEach(plugin -> plugin.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        messages.add("closed");
        if (parent != null) {
            parent.children.remove(this);
            parent.closed.add(this);
        }
        closedCallBack(parameter, returnData);
        EventObject event = new EventObject(this);
        plugins.forEach(plugin -> plugin.pageRelease(event));
        if (root().focus == this) {
            setFocus(parent);
        }
    }

    /** The plug-in that showed the form hears that it closed, with the data it returned. */
    static void closedCallBack(FormShowParameter shown, Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack != null) {
            ((AbstractFormPlugin) callBack.getPlugin())
                .closedCallBack(new ClosedCallBackEvent(callBack.getPlugin(), callBack.getActionId(), returnData));
        }
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /** The status only decides what the user may edit, which the runner does not check; it shows the change. */
    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
        messages.add("status " + status);
    }

    @Override
    public void updateView() {
        // the client shows the view's data again; nothing in it changed
        messages.add("view updated");
    }

    @Override
    public void addClientCallBack(String name, int delayMillis) {
        root().callBacks.add(new Object[] {this, name, System.currentTimeMillis() + delayMillis});
    }

    /** A callback with a delay comes back once the background tasks of the pools have ended and the delay is over. */
    private static void awaitDue(long due) {
        try {
            ThreadPools.awaitIdle();
            Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add("success: " + message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBack, Map<Integer, String> buttonNames) {
        showConfirm(message + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")")
            + (buttonNames == null ? "" : " " + buttonNames.values()), options, confirmType, callBack);
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return operations.run(operateKey, option);
    }

    // ---- what the user sees ----

    /** What changed on this view and the forms below it since the last report, and clears it. */
    public List<String> report() {
        List<String> lines = new ArrayList<>();
        List<String> own = new ArrayList<>(messages);
        messages.clear();
        synchronized (changedFields) {
            changedFields.forEach(field -> own.addAll(fieldLines(field)));
            changedFields.clear();
        }
        synchronized (changedControls) {
            changedControls.forEach(key -> own.add(key + ": " + shownControls.get(key)));
            changedControls.clear();
        }
        synchronized (changedLooks) {
            own.addAll(looks(changedLooks));
            changedLooks.clear();
        }
        if (list != null) {
            own.addAll(list.report());
        }
        addSection(lines, own);
        closed.forEach(child -> lines.addAll(child.report()));
        closed.clear();
        children.forEach(child -> lines.addAll(child.report()));
        return lines;
    }

    /** The whole state of this view: its fields, looks and charts, and the forms open below it. */
    public List<String> state() {
        List<String> own = new ArrayList<>();
        model.getDataEntity().values().keySet().forEach(field -> own.addAll(fieldLines(field)));
        shownControls.forEach((key, shown) -> own.add(key + ": " + shown));
        Set<String> keys = new LinkedHashSet<>(visible.keySet());
        keys.addAll(styles.keySet());
        own.addAll(looks(keys));
        if (list != null) {
            own.addAll(list.lines());
        }
        children.forEach(child -> own.add("open: " + child.layout.getFormId()
            + (child.parameter.getOpenStyle().getTargetKey() == null ? "" : " in " + child.parameter.getOpenStyle().getTargetKey())));
        List<String> lines = new ArrayList<>();
        addSection(lines, own);
        return lines;
    }

    private void addSection(List<String> lines, List<String> own) {
        if (!own.isEmpty()) {
            lines.add("[" + layout.getFormId() + "]");
            own.forEach(line -> lines.add("  " + line));
        }
    }

    private List<String> looks(Set<String> keys) {
        List<String> shown = new ArrayList<>();
        List<String> hidden = new ArrayList<>();
        List<String> styled = new ArrayList<>();
        for (String key : keys) {
            if (visible.containsKey(key)) {
                (visible.get(key) ? shown : hidden).add(key);
            }
            if (styles.containsKey(key)) {
                styled.add(key + JSON.toJSONString(styles.get(key), SerializerFeature.MapSortField));
            }
        }
        Collections.sort(shown);
        Collections.sort(hidden);
        List<String> lines = new ArrayList<>();
        if (!shown.isEmpty()) {
            lines.add("visible: " + String.join(" ", shown));
        }
        if (!hidden.isEmpty()) {
            lines.add("hidden: " + String.join(" ", hidden));
        }
        if (!styled.isEmpty()) {
            lines.add("style: " + String.join(" ", styled));
        }
        return lines;
    }

    /** A field and its value, or an entry and its rows: one line a row with the cells that hold a value. */
    private List<String> fieldLines(String field) {
        Object value = model.getValue(field);
        if (value != null && !(value instanceof DynamicObject) && Store.isEntityKind(layout.kindOf(field))) {
            value = Store.loadOne(layout.kindOf(field), value);
        }
        if (!(value instanceof DynamicObjectCollection) || value instanceof MulBasedataDynamicObjectCollection) {
            return Collections.singletonList(field + " = " + show(value));
        }
        List<String> lines = new ArrayList<>();
        DynamicObjectCollection rows = (DynamicObjectCollection) value;
        lines.add(field + ": " + rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            List<String> cells = new ArrayList<>();
            DynamicObject row = rows.get(i);
            row.values().keySet().forEach(key -> {
                if (row.get(key) != null) {
                    cells.add(key + "=" + show(row.get(key)));
                }
            });
            lines.add("  " + i + ": " + String.join(", ", cells));
        }
        return lines;
    }

    private static String show(Object value) {
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        if (value instanceof MulBasedataDynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            ((MulBasedataDynamicObjectCollection) value).forEach(row -> ids.add(row.get("fbasedataid_id")));
            return ids.toString();
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            Object name = object.get("name") == null ? object.get("number") : object.get("name");
            return (name == null ? "" : name) + "(" + object.getPkValue() + ")";
        }
        return String.valueOf(value);
    }
}
