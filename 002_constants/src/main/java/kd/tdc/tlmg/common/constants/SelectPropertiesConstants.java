package kd.tdc.tlmg.common.constants;

/**
 * @description 人才档案信息查询公共字段
 */

public interface SelectPropertiesConstants {

    //员工司龄信息
    String COMPANY_AGE = "firstjoincomdate,joinworktime,adjustcomtime";

    //员工雇佣关系信息、
    String EMPLOYEE_INFO = "laborreltype,laborrelstatus,joblevel,empposrel,person,employee";

    //BU信息
    String BU_INFO = "org,affiliateadminorg,empgroup,bsed";

    //岗位+单位
    String POS_COM_ORG = "position,company,adminorg,stdposition";
}
