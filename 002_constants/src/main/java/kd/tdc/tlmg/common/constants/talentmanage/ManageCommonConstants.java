/*
 * Shared names for the talent-management side of the tlmg application: module names, audit and
 * person property names, organization, position and employment fields, date patterns, a default
 * end date and a few fixed ids. Some values appear under two names, for example A_POSITION_TYPE
 * and APOSITION_TYPE.
 */
package kd.tdc.tlmg.common.constants.talentmanage;

public interface ManageCommonConstants {
    String APP_NUMBER = "tlmg";
    String APP_ID = "250E313JJAPH";
    /**
     * Module names, each starting with tdc-tlmg-.
     */
    String COMMON = "tdc-tlmg-common";
    String BUSINESS = "tdc-tlmg-business";
    String FORM_PLUGIN = "tdc-tlmg-formplugin";
    String OP_PLUGIN = "tdc-tlmg-opplugin";
    String SERVICE_HELPER = "tdc-tlmg-servicehelper";
    String M_SERVICE_API = "tdc-tlmg-mservice-api";
    String M_SERVICE = "tdc-tlmg-mservice";
    String NAME = "name";
    String MODIFIER = "modifier";
    String MODIFIER_ID = "modifier_id";
    String MODIFY_TIME = "modifytime";
    String CREATOR = "creator";
    String CREATOR_ID = "creator_id";
    String CREATE_TIME = "createtime";
    String HANDLER = "handler";
    String F_BASE_DATA_ID = "fbasedataid";
    String COMMA = ",";
    String PERSON_ID = "person.id";
    String PERSON_NAME = "person.name";
    String PERSON_NUMBER = "person.number";
    String ORG = "org";
    String COMPANY = "company";
    String A_POSITION_TYPE = "apositiontype";
    String POSITION = "position";
    String STD_POSITION = "stdposition";
    String JOB = "job";
    String ORG_ID = "org_id";
    String EMP_GROUP = "empgroup";
    String ADMIN_ORG_ID = "adminorg.id";
    String EMPLOYEE = "employee";
    String EMPLOYEE_ID = "employee_id";
    String PERSON = "person";
    String DEPEMP = "depemp";
    String CMPEMP = "cmpemp";
    String IS_CURRENT_VERSION = "iscurrentversion";
    String DATA_STATUS = "datastatus";
    String BSED = "bsed";
    String BSLED = "bsled";
    String BRED = "bred";
    String BRLED = "brled";
    /**
     * In these patterns HH is the 24-hour clock, so one in the afternoon prints as 13; MM means
     * month and mm means minute.
     */
    String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    String YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * This is a boxed Long, so comparing it with another Long using == compares references; use
     * equals or longValue instead.
     */
    Long EMPLOYEE_TYPE_ID = 1010L;// 员工类型id
    String ADMIN_ORG = "adminorg";
    String EMP_POS_REL = "empposrel";
    String IS_PRIMARY = "isprimary";
    String APOSITION_TYPE = "apositiontype";
    String CAN_REVOKE_INVALID = "canrevokeinvalid";
    String SOURCE_VID = "sourcevid";
    String BOID = "boid";
    String BUSINESS_STATUS = "businessstatus";
    String TALENT_FILE = "talentfile";
    String LABOR_REL_TYPE = "laborreltype";
    String LABOR_REL_TYPE_ID = "laborreltype.id";
    String LABOR_REL_STATUS = "laborrelstatus";
    String LABOR_REL_STATUS_ID = "laborrelstatus.id";
    /**
     * Stored as text in yyyy-MM-dd form, so it parses with the YYYY_MM_DD pattern above.
     */
    String DEFAULT_END_DATE = "2199-12-31";
    String IS_INIT = "isinit";
    String FUNCTIONAL_ORG = "34";

    //ID为1050的常量
    long ID_1050 = 1050L;
}
