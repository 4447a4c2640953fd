/*
 * Narrows a list to current-version rows ordered by number, then datastatus. It hides the
 * apositiontype column after shared column setup. It also cuts the datastatus choices down to
 * values "1" and "2", both in the common filter panel and in the column's compare options.
 */
package kd.tdc.tlmg.formplugin.web.talentfile.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.ValueMapItem;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

/**
 * 人才管理
 */
public class TalentFileListPlugin extends HRDataBaseList implements ItemClickListener {

    /**
     * A single shared instance is used for column setup across all list instances.
     */
    private static final FormCommonService formCommonService = new FormCommonService();

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The current-version condition is added on top of the filters the base class has already
        // built.
        QFilter filter = getCustomFilter();
        setFilterEvent.getQFilters().add(filter);
        setFilterEvent.setOrderBy("number asc,datastatus asc");
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Column setup is delegated to the shared service with the "number" field key, and then
        // the apositiontype column is hidden by setting its visibility to 0.
        formCommonService.beforeCreateListColumns(args, "number");
        args.getListColumn("apositiontype").setVisible(0);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        int index = 0;
        CommonFilterColumn commonFilterColumn = new CommonFilterColumn();
        // The loop scans every column and keeps the position and object of the last one whose
        // field name is datastatus.
        for (int i = 0; i < commonFilterColumns.size(); i++) {
            if ("datastatus".equals(commonFilterColumns.get(i).getFieldName())) {
                index = i;
                commonFilterColumn = (CommonFilterColumn) commonFilterColumns.get(i);
            }
        }
        List<ComboItem> comboItems = commonFilterColumn.getComboItems();
        // Only options with values "1" and "2" are kept, in their original order. For example,
        // options 0, 1, 2 and 3 become 1 and 2.
        List<ComboItem> newComboItems = new ArrayList<>(2);
        comboItems.forEach(comboItem -> {
            if ("1".equals(comboItem.getValue())
                    || "2".equals(comboItem.getValue())) {
                newComboItems.add(comboItem);
            }
        });
        ((CommonFilterColumn) args.getCommonFilterColumns().get(index)).setComboItems(newComboItems);
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        super.listColumnCompareTypesSet(args);
        if ("datastatus".equals(args.getListFieldKey())) {
            List<ValueMapItem> comboItems = args.getComboItems();
            // This applies the same "1"/"2" restriction to the datastatus compare-type options, so
            // the column filter matches the common filter panel.
            List<ValueMapItem> keptItems = comboItems.stream().filter(comboItem -> "1".equals(comboItem.getValue())
                    || "2".equals(comboItem.getValue())).collect(Collectors.toList());
            args.setComboItems(keptItems);
        }
    }

    /**
     * Matches rows whose iscurrentversion equals "1".
     */
    private QFilter getCustomFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

}
