// Stand-in for the host platform: the rows of a list form. It lists its entity's rows (id and the layout's columns)
// through the list plug-ins' setFilter filters and order, after beforeCreateListColumns and the filter events; the
// selected and focused rows and the hyperlink clicks come from the runner's steps; a link nobody cancels opens the row.
package standin.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class FormList {
    private final FormView view;
    private final Map<String, ListColumn> columns = new LinkedHashMap<>();
    private final List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private Object focusPk;
    private boolean changed;
    private boolean selectionChanged;
    /** The values the filters offer. */
    private final List<String> filterLines = new ArrayList<>();

    FormList(FormView view) {
        this.view = view;
        view.getLayout().getColumns().forEach(column -> columns.put(column, new ListColumn()));
    }

    /** The plug-ins make the columns and the filters (the values offered for combo fields), then the rows are listed. */
    void open() {
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(view, new LinkedHashMap<String, IListColumn>(columns));
        plugins(plugin -> plugin.beforeCreateListColumns(args));
        List<FilterColumn> filters = new ArrayList<>();
        for (String field : view.getLayout().getFilters()) {
            CommonFilterColumn filter = new CommonFilterColumn();
            filter.setFieldName(field);
            view.getLayout().getCombo(field).keySet().forEach(value -> {
                ComboItem item = new ComboItem();
                item.setValue(value);
                filter.getComboItems().add(item);
            });
            filters.add(filter);
        }
        FilterContainerInitArgs init = new FilterContainerInitArgs(view, filters);
        plugins(plugin -> plugin.filterContainerInit(init));
        filters.forEach(filter -> filterLines.add("filter " + filter.getFieldName() + ": " + captions(filter.getFieldName(),
            ((CommonFilterColumn) filter).getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()))));
        for (String key : columns.keySet()) {
            if (!view.getLayout().getCombo(key).isEmpty()) {
                ListColumnCompareTypesSetEvent event = new ListColumnCompareTypesSetEvent(view, key,
                    view.getLayout().getCombo(key).keySet().stream().map(ValueMapItem::new).collect(Collectors.toList()));
                plugins(plugin -> plugin.listColumnCompareTypesSet(event));
                filterLines.add("column filter " + key + ": "
                    + captions(key, event.getComboItems().stream().map(ValueMapItem::getValue).collect(Collectors.toList())));
            }
        }
        load();
    }

    private List<String> captions(String field, List<String> values) {
        return values.stream().map(value -> value + " " + view.getLayout().getCombo(field).get(value)).collect(Collectors.toList());
    }

    /** Lists the rows afresh; the selection is cleared. */
    void load() {
        SetFilterEvent event = new SetFilterEvent(view);
        plugins(plugin -> plugin.setFilter(event));
        String select = "id" + (columns.isEmpty() ? "" : "," + String.join(",", columns.keySet()));
        rows.clear();
        rows.addAll(Store.flat(view.getLayout().getEntity(), select, event.getQFilters().toArray(new QFilter[0]),
            event.getOrderBy() == null ? "id" : event.getOrderBy()));
        selected.clear();
        focusPk = null;
        changed = true;
    }

    /** The user selects these rows; the first has the focus. */
    public void select(List<Integer> indexes) {
        selected.clear();
        indexes.forEach(index -> selected.add(new ListSelectedRow(rows.get(index).getPkValue())));
        focusPk = selected.isEmpty() ? null : selected.get(0).getPrimaryKeyValue();
        selectionChanged = true;
    }

    /** The user clicks the hyperlink of a column in a row, which takes the focus. */
    public void link(String field, int row) {
        ListSelectedRow current = new ListSelectedRow(rows.get(row).getPkValue());
        focusPk = current.getPrimaryKeyValue();
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(view, field, row, current));
        plugins(plugin -> plugin.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            // the host opens the row in the form of the list's entity
            BaseShowParameter bill = new BaseShowParameter();
            bill.setFormId(view.getLayout().getEntity());
            bill.setPkId(current.getPrimaryKeyValue());
            bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            bill.setStatus(OperationStatus.VIEW);
            bill.setBillStatus(BillOperationStatus.VIEW);
            view.showForm(bill);
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    public Object getFocusRowPkId() {
        return focusPk;
    }

    /** What changed since the last report: the whole list, or the selection. */
    List<String> report() {
        List<String> lines = changed ? lines() : selectionChanged ? selection() : new ArrayList<>();
        changed = false;
        selectionChanged = false;
        return lines;
    }

    /** The visible columns (* fixed), the rows and the selection. */
    List<String> lines() {
        List<String> lines = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        columns.forEach((key, column) -> {
            if (column.isVisible()) {
                shown.add(key + (column.isFixed() ? "*" : ""));
            }
        });
        lines.add("list " + view.getLayout().getEntity() + ": " + rows.size() + " rows; columns " + String.join(" ", shown));
        lines.addAll(filterLines);
        for (int i = 0; i < rows.size(); i++) {
            List<String> cells = new ArrayList<>();
            for (String key : columns.keySet()) {
                if (columns.get(key).isVisible()) {
                    cells.add(key + "=" + rows.get(i).get(key));
                }
            }
            lines.add("  " + i + ": id=" + rows.get(i).getPkValue() + ", " + String.join(", ", cells));
        }
        if (!selected.isEmpty()) {
            lines.addAll(selection());
        }
        return lines;
    }

    private List<String> selection() {
        List<Object> pks = new ArrayList<>();
        selected.forEach(row -> pks.add(row.getPrimaryKeyValue()));
        List<String> lines = new ArrayList<>();
        lines.add("selected " + pks + ", focus " + focusPk);
        return lines;
    }

    private void plugins(Consumer<AbstractListPlugin> event) {
        view.getPlugins().forEach(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) plugin);
            }
        });
    }
}
