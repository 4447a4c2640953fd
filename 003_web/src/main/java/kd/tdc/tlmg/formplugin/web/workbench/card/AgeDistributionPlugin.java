/*
 * Fills a radar chart with headcounts by age band for the current user's persons, plus a second
 * series for the manager subset. It runs when data is bound and again when the client calls back
 * with the "tlmg_agedistribution" name. Both id sets come from WorkBenchBlockingCachePool for the
 * current user id, and ages come from that pool's batched query. The counts use a fixed five-band
 * order that the tooltip names, the axis indicators and both series share.
 */
package kd.tdc.tlmg.formplugin.web.workbench.card;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.form.chart.radar.RadarAxis;
import kd.bos.form.chart.radar.RadarChart;
import kd.bos.form.chart.radar.RadarIndicator;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tlmg.bussiness.application.ServiceFactory;
import kd.tdc.tlmg.bussiness.application.external.ExternalApplicationService;
import kd.tdc.tlmg.bussiness.domain.workbench.enums.AgeTypeEnum;
import kd.tdc.tlmg.formplugin.web.formservice.AppWorkbenchService;
import kd.tdc.tlmg.formplugin.web.workbench.WorkBenchBlockingCachePool;

public class AgeDistributionPlugin extends HRDynamicFormBasePlugin {
    private static final ExternalApplicationService EXTERNAL_SERVICE = ServiceFactory.getService(ExternalApplicationService.class);
    private static final Log LOG = LogFactory.getLog(AgeDistributionPlugin.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.initData();
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        String name = e.getName();
        LOG.info("AgeDistributionPlugin clientCallBack name:{}", name);
        // Other callback names are ignored; hideLoading is called only after initData has rebuilt
        // and pushed the chart.
        if ("tlmg_agedistribution".equals(name)) {
            this.initData();
            this.getView().hideLoading();
        }
    }


    /**
     * Reads both id sets for the current user, then either clears the chart or rebuilds its
     * legend, tooltip, axis and series before one updateView call.
     */
    private void initData() {

        long startTimeGetPerIds = System.currentTimeMillis();
        Set<Long> perIds = WorkBenchBlockingCachePool.getPerIds(RequestContext.get().getCurrUserId());
        LOG.warn("getPerIds cost time :{},perIds.size:{}", System.currentTimeMillis() - startTimeGetPerIds, perIds.size());

        long startTimeGetManagePerIds = System.currentTimeMillis();
        Set<Long> managePerIds = WorkBenchBlockingCachePool.getManagePerIds(RequestContext.get().getCurrUserId());
        LOG.warn("getManagePerIds cost time :{},managePerIds.size:{}", System.currentTimeMillis() - startTimeGetManagePerIds, managePerIds.size());

        RadarChart radarChart = this.getControl("radarchartap");

        // With no persons, the chart is cleared and the empty state pushed to the client, skipping
        // the age query.
        if (CollectionUtils.isEmpty(perIds)) {
            radarChart.clearData();
            this.getView().updateView("radarchartap");
            return;
        }

        AppWorkbenchService.customLegendStyle(radarChart);

        long startTime = System.currentTimeMillis();
        // countData holds two five-item lists: index 0 counts all persons, index 1 only the
        // manager subset.
        List<List<Integer>> countData = this.buildData(managePerIds, perIds);
        LOG.warn("buildData cost time :{}", System.currentTimeMillis() - startTime);
        // This order must match the order buildData counts in and buildRadarAxis adds indicators
        // in, or tooltip names would label the wrong values.
        List<String> nameArr = Lists.newArrayList(AgeTypeEnum.UNDER_25_YEARS_OLD.getDesc(), AgeTypeEnum.YEARS_OLD_26_35.getDesc(), AgeTypeEnum.YEARS_OLD_36_45.getDesc(), AgeTypeEnum.OVER_45_YEARS_OLD.getDesc(), AgeTypeEnum.OTHER.getDesc());
        AppWorkbenchService.customTooltip(radarChart, countData, nameArr, perIds.size(), managePerIds.size());

        // The axis maximum is the total headcount, so every band is drawn relative to all persons.
        this.buildRadarAxis(radarChart, perIds.size());
        AppWorkbenchService.buildRadarSeries(radarChart, countData.get(0), countData.get(1));
        this.getView().updateView("radarchartap");
    }

    /**
     * Buckets every person in perIds by age into two five-item count lists, one for all persons
     * and one for those also in managePerIds. For example, perIds {A, B, C} with ages 30, 0 and no
     * row, and managePerIds {A}, give [0, 1, 0, 0, 2] and [0, 1, 0, 0, 0].
     */
    private List<List<Integer>> buildData(Set<Long> managePerIds, Set<Long> perIds) {
        //通过算法查询所有人员年龄map
        Map<Long, Integer> ageByPersonId = WorkBenchBlockingCachePool.listPersonAgeInfoByAlgoBatch(perIds);

        AtomicInteger countUnder25 = new AtomicInteger();//25岁及以下，不包含以0
        AtomicInteger count26To35 = new AtomicInteger();//26岁~35岁
        AtomicInteger count36To45 = new AtomicInteger();//35.1岁~45岁
        AtomicInteger countOver45 = new AtomicInteger();//45.1岁以上
        AtomicInteger countOther = new AtomicInteger();//其他

        AtomicInteger manageCountUnder25 = new AtomicInteger();//25岁及以下，不包含以0
        AtomicInteger manageCount26To35 = new AtomicInteger();//26岁~35岁
        AtomicInteger manageCount36To45 = new AtomicInteger();//35.1岁~45岁
        AtomicInteger manageCountOver45 = new AtomicInteger();//45.1岁以上
        AtomicInteger manageCountOther = new AtomicInteger();//其他

        // The bands are: no row, null age or 0 go to "other"; any other value up to 25, including
        // negatives, goes to the first band; 26 to 35 to the second; 36 to 45 to the third; 46 and
        // above to the fourth. For example, 25 falls in the first band, 35 in the second and 36 in the third.
        perIds.forEach(perId -> {
            Integer ageInfo = ageByPersonId.get(perId);
            if (ageInfo == null) {
                countOther.getAndIncrement();
                if (managePerIds.contains(perId)) {
                    manageCountOther.getAndIncrement();
                }
            } else {
                int age = ageInfo;
                if (age == 0) {
                    countOther.getAndIncrement();
                    if (managePerIds.contains(perId)) {
                        manageCountOther.getAndIncrement();
                    }
                } else if (age <= 25) {
                    countUnder25.getAndIncrement();
                    if (managePerIds.contains(perId)) {
                        manageCountUnder25.getAndIncrement();
                    }
                } else if (age <= 35) {
                    count26To35.getAndIncrement();
                    if (managePerIds.contains(perId)) {
                        manageCount26To35.getAndIncrement();
                    }
                } else if (age <= 45) {
                    count36To45.getAndIncrement();
                    if (managePerIds.contains(perId)) {
                        manageCount36To45.getAndIncrement();
                    }
                } else {
                    countOver45.getAndIncrement();
                    if (managePerIds.contains(perId)) {
                        manageCountOver45.getAndIncrement();
                    }
                }
            }
        });
        // Band order here is under 25, 26-35, 36-45, over 45, other, matching nameArr and the axis
        // indicators.
        return Lists.newArrayList(Lists.newArrayList(countUnder25.get(), count26To35.get(), count36To45.get(), countOver45.get(), countOther.get()),
                Lists.newArrayList(manageCountUnder25.get(), manageCount26To35.get(), manageCount36To45.get(), manageCountOver45.get(), manageCountOther.get()));
    }

    /**
     * Adds one circular radar axis with five indicators in the shared band order.
     */
    private void buildRadarAxis(RadarChart radarChart, int size) {
        List<RadarIndicator> radarIndicator = new ArrayList<>();
        // Every indicator gets the same maximum, the total headcount, so the five spokes share one
        // scale.
        RadarIndicator indicator1 = new RadarIndicator(AgeTypeEnum.UNDER_25_YEARS_OLD.getDesc(), size);
        RadarIndicator indicator2 = new RadarIndicator(AgeTypeEnum.YEARS_OLD_26_35.getDesc(), size);
        RadarIndicator indicator3 = new RadarIndicator(AgeTypeEnum.YEARS_OLD_36_45.getDesc(), size);
        RadarIndicator indicator4 = new RadarIndicator(AgeTypeEnum.OVER_45_YEARS_OLD.getDesc(), size);
        RadarIndicator indicator5 = new RadarIndicator(AgeTypeEnum.OTHER.getDesc(), size);
        radarIndicator.add(indicator1);
        radarIndicator.add(indicator2);
        radarIndicator.add(indicator3);
        radarIndicator.add(indicator4);
        radarIndicator.add(indicator5);

        RadarAxis radarAxis = new RadarAxis();
        radarAxis.setIndicator(radarIndicator);
        radarChart.addRadarAxis(radarAxis);
        radarAxis.setShape("circle");
    }


}
