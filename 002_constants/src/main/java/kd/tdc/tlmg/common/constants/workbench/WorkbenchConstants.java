/*
 * Names for the talent distribution and talent review reports: keys for permitted organization id
 * sets, the start and end of the talent-type time range, controls for choosing a talent type and
 * refreshing the grid, and the keys of headcount, position and team-management figures.
 */
package kd.tdc.tlmg.common.constants.workbench;

/**
 * 人才分布、人才盘点 常量类
 */
public interface WorkbenchConstants {
    //员工所属行政组织的行政组织列
    String ADMIN_ORG = "affiliateadminorg";

    //设置权限行政组织的常量
    String ORG_ID_SET = "OrgIdSet";

    String ORG_IDS = "orgIds";

    String PER_ORG_IDS = "perOrgIds";

    //人才类别
    //人才类别开始查询时间
    String TIME_RANGE_START = "timerange_startdate";
    //人才类别结束查询时间
    String TIME_RANGE_END = "timerange_enddate";
    //选择按钮
    String SELECT_BTN = "selectbtn";
    //选中人才类型
    String SELECT_TALENT_TYPE = "selecttalenttype";
    /**
     * Differs from REFRESH_GRID only by the _donothing suffix, so an exact string match treats the
     * two as separate actions.
     */
    String REFRESH_GRID_OPERATION = "refresh_grid_donothing";
    //刷新表格
    String REFRESH_GRID = "refresh_grid";
    //总人才数(人才分布报表)
    String TOTAL_PER = "totalTalentCount";
    //总岗位数(人才分布报表)
    String TOTAL_POS = "totalPositionCount";

    //团队管理
    //团队管理人数(团队管理报表)
    String TOTAL_MANAGE_PER = "managerCount";
    //团队管理岗位数(团队管理报表)
    String TOTAL_MANAGE_POS = "managePositionCount";
    //梯队厚度(团队管理报表)
    String TIDUIHOUDU = "tiduihoudu";
    //管理团队平均年龄(团队管理报表)
    String MANAGE_AVG_AGE = "manageAvgAge";
    //管理团队平均管理幅度(团队管理报表)
    String SPAN_OF_CONTROL = "spanofcontrol";
}
