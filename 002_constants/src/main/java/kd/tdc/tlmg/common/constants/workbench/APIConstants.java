package kd.tdc.tlmg.common.constants.workbench;

/**
 * API Api服务接口名称和Api服务方法名称 常量类
 */
public interface APIConstants {
    //服务名称(hrcs)
    String HRCS = "hrcs";

    //API服务(IHRCSBizDataPermissionService)
    String PERM_SERVICE = "IHRCSBizDataPermissionService";
    //API查询权限行政组织
    String GET_PERM_ADMIN_ORG = "getAuthorizedAdminOrgSet";
    //hasAllOrgPerm
    String HAS_ALL_ORG_PERM = "hasAllOrgPerm";
    //isViewPermItem
    String IS_VIEW_PERM_ITEM = "isViewPermItem";

    //服务传参和参数(empIds)
    String EMP_IDS = "empIds";
    //perIds
    String PER_IDS = "perIds";

    //参数(allEmpIds)
    String ALL_EMP_IDS = "allEmpIds";
    //参数(allManageEmpIds)
    String ALL_MANAGE_EMP_IDS = "allManageEmpIds";
    //参数(manageEmpIds)
    String MANAGE_EMP_IDS = "manageEmpIds";
    //参数(managePerIds)
    String MANAGE_PER_IDS = "managePerIds";

    //参数(remainStaffNum)
    String REMAIN_STAFF_NUM = "remainStaffNum";
    //参数(staffNum)
    String STAFF_NUM = "staffNum";
    //参数(holdStaff)
    String HOLD_STAFF = "holdStaff";
    //参数(posId)
    String POS_ID = "posId";
}
