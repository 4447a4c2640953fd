package kd.tdc.tlmg.common.constants;

/**
 * @description 人才画像公共常量接口
 */

public interface TlmgCommonConstants {

    /** appkey */
    String APP_KEY = "tlmg";

    /** 人才档案标准表 */
    String TLMG_TALENTFILE = "tdcs_talentfile";

    /** 人才档案更新节点表 */
    String TALENTFILE_UPDATE = "tlmg_talentfileupdate";

    /** 人才画像配置表 */
    String TLMG_PORTRAITCONFIG = "tlmg_portraitconfig";

    /** 人才分析-校验规则 */
    String TLMG_CONF_VALIDATE = "tlmg_confvalidate";

    /** 人才档案待生效  */
    String TLMG_TALENTMANAGELIST = "tlmg_talentmanagelist";

    /** 人才档案历史版本*/
    String TLMG_CHANGEFILE = "tlmg_changefile";

    /** 人才档案生成 */
    String TLMG_BATCHOPGUIDE = "tlmg_batchopguide";

    /** 人才档案生成结果 */
    String TLMG_ACTIONRESULT = "tlmg_actionresult";

    /** 人才档案生成结果-页面与操作结果的关系数据  */
    String TLMG_ACTIONFINISHED = "tlmg_actionfinished";

    /** 教育经历页面 */
    String TLMG_TALENTFILEEDU = "tlmg_talentfileedu";

    /** 人员档案生成动态表单 */
    String TLMG_IMPORTEMPLOYEE = "tlmg_importemployee";

    /** 生成人才档案 */
    String TLMG_CREATETALENTFILE = "tlmg_createtalentfile";

    /** 添加兼任信息页面 */
    String TLMG_SHOWPOSITIONINFO = "tlmg_showpositioninfo";

    /** 人才档案实体*/
    String TALENT_FILE = "talentfile";

    /** 个人ID */
    String PERSON = "person";

    /** 个人字段  */
    String PERSONID = "personid";

    /** 时区*/
    String TIME_ZONE = "GMT+8:00";

    /** 时间格式分割符 */
    String TIME_SPACE = "-";

    /** 时间格式 */
    String TIME_STD_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 员工信息 */
    String EMPLOYEE = "employee";

    /** 开始日期 */
    String START_DATE = "startdate";

    /** 结束日期 */
    String END_DATE = "enddate";

    /** 基础资料id */
    String BASEDATA_ID = "fbasedataid_id";

    /** 职级 */
    String JOB_LEVEL = "joblevel";

    /** 职等 */
    String JOB_GRADE = "jobgrade";

    /** 职务 */
    String JOB = "job";

    /** 职级id  */
    String JOB_LEVEL_ID = "joblevel_id";

    /** 职等id */
    String JOB_GRADE_ID = "jobgrade_id";

    /** 职务id */
    String JOB_ID = "job_id";

    /** 岗位类别 */
    String POS_TYPE = "postype";

    /** 岗位 */
    String POS = "pos";

    /** 单位 */
    String ORG = "org";

    /** 年龄 */
    String AGE = "age";

    /** 头像 */
    String HEADSCULPTURE = "headsculpture";

    /** 姓名 */
    String PERSON_NAME = "personname";

    /** 管理单位（归属行政组织） */
    String AFFILIATE_ADMIN_ORG = "affiliateadminorg";

    /** 管理单位（归属行政组织id） */
    String AFFILIATE_ADMIN_ORG_ID = "affiliateadminorg_id";

    /** 人员组 */
    String EMP_GROUP = "empgroup";

    /** 人员组id */
    String EMP_GROUP_ID = "empgroup.id";

    /** 人员组id */
    String EMP_GROUPID = "empgroup_id";

    /** BSED */
    String BSED = "bsed";

    /** BSLED */
    String BSLED = "bsled";

    /** BRED */
    String BRED = "bred";

    /** BRLED */
    String BRLED = "brled";

    /** 创建人*/
    String CREATOR = "creator";

    /** 创建人id */
    String CREATOR_ID = "creator_id";

    /** 创建时间 */
    String CREATE_TIME = "createtime";

    /** 修改人 */
    String MODIFIER = "modifier";

    /** 修改人id  */
    String MODIFIER_ID = "modifier_id";

    /** 修改时间 */
    String MODIFY_TIME = "modifytime";

    /** 历史版本  */
    String HIS_VERSION = "hisversion";

    /** 源状态 */
    String SOURCE_VID = "sourcevid";

    /** 岗位编码 */
    String POSITION = "position";

    /** 标准岗位 */
    String STD_POSITION = "stdposition";

    /** 任职组织 */
    String COMPANY = "company";

    /** 行政组织 */
    String ADMIN_ORG = "adminOrg";

    /** 任职状态（作废） */
    String LABOR_REL_TYPE = "laborreltype";

    /** 在职状态 */
    String LABOR_REL_STATUS = "laborrelstatus";

    /** 业务状态 */
    String BUSINESS_STATUS = "businessstatus";

    /** 首次入职 */
    String FIRST_JOIN_COM_DATE = "firstjoincomdate";

    /** 集团入职 */
    String ADJUST_COM_TIME = "adjustcomtime";

    /** 年份 */
    String YYYY = "yyyy";

    /** 政治面貌（作废） */
    String POLITICAL_STATUS = "politicalstatus";

    /** 本职级时间 */
    String CUR_LEVEL_TIME = "curleveltime";

    /** 任职记录 */
    String EMP_POS_REL = "empposrel";

    /** 司龄 */
    String COMPANY_AGE = "companyage";

    /** 学历 */
    String EDUCATION = "education";

    /** 最高学历 */
    String HIGHEST_EDU = "highestedu";

    /** 是否最高学历 */
    String IS_HIGHEST_DEGREE = "ishighestdegree";

    /** 紧急图片设置-人才档案标识 */
    String TALENT_FILE_ID = "talentFileId";

    /**
     * Operation key with the "donothing_" prefix, as in
     * TlmgMetaCommonConstants.DONOTHING_CHANGE_BUSIRELPER. Match the case and underscores exactly.
     */
    String DONOTHING_MODIFY_BUS_REL = "donothing_modifybusrel";

    /** 人才分析表单加载完成之后再执行方法标志 */
    String BAR_CLOSE = "bar_close";

    /** 用户状态字段 */
    String USER_STATUS = "userstatus";

    /** 是否当前版本*/
    String IS_CURRENT_VERSION = "iscurrentversion";

    /** 数据状态 */
    String DATA_STATUS = "datastatus";

    /**
     * Camel-case key, unlike the lowercase entity field names elsewhere in these interfaces. The
     * camel-case keys from here through IS_PRIMARY differ in case from similar names and are not
     * interchangeable with them.
     */
    String BU_ID = "buId";

    String ADMIN_ORG_ID = "adminOrgId";

    String EMP_POS_ORG_REL_ID = "empposorgrelId";

    String DEP_EMP_ID ="depempId";

    String CMP_EMP_ID = "cmpempId";

    /**
     * Differs in case from CommonConstants.IS_PRIMARY ("isprimary"). Code that uses one cannot
     * switch to the other without a mismatch.
     */
    String IS_PRIMARY = "isPrimary";

    /** 业务对象 */
    String HR_BU = "hrbu";

    /**
     * Short name without the "hrpi_" prefix that HrpiConstants.HRPI_DEPEMP carries, so it is not
     * that form number.
     */
    String DEP_EMP = "depemp";

    /**
     * Short name without the prefix that HrpiConstants.HRPI_CMPEMP carries.
     */
    String CMP_EMP = "cmpemp";

    /** 日期格式 */
    String YYYY_MM_DD = "yyyy-MM-dd";

    /**
     * Far-future date written in the YYYY_MM_DD pattern, with no time part. Parse it with
     * YYYY_MM_DD. TIME_STD_FORMAT expects hours, minutes and seconds, so parsing this value with
     * it fails.
     */
    String LONG_TIME = "2199-12-31";

    /**
     * Dotted property path into the referenced labor-relation type, selecting its number.
     * LABOR_REL_TYPE is the reference field itself. Use this form in select or filter strings, not
     * as a plain field name.
     */
    String LABOR_REL_TYPE_NUMBER = "laborreltype.number";

    /**
     * Dotted path to the referenced type's id. Note the dot, unlike the underscore form used by
     * JOB_LEVEL_ID and similar constants.
     */
    String LABOR_REL_TYPE_ID = "laborreltype.id";

    /**
     * Dotted path to the referenced labor-relation status's number. Pairs with LABOR_REL_STATUS.
     */
    String LABOR_REL_STATUS_NUMBER = "laborrelstatus.number";

    /**
     * Dotted path to the referenced status's id.
     */
    String LABOR_REL_STATUS_ID = "laborrelstatus.id";

    /**
     * Field name for the appointment date.
     */
    String APPOINT_DATE = "appointdate";

    /**
     * Field name for the join date.
     */
    String JOIN_DATE = "joindate";

    /**
     * Order clause on the start-date field (same name as START_DATE), newest first. The first row
     * returned is therefore the record with the latest start date. Dropping "desc" makes it the
     * earliest.
     */
    String EMP_POS_ORG_ORDER_BY = "startdate desc";

    /**
     * Mixed-case control key, unlike the lowercase keys such as TlmgMetaCommonConstants.NAME_AP.
     * Keep the case exactly as written.
     */
    String SEX_IMAGE_AP = "genderAp";

    /**
     * Cache key written with a dot and no "tlmg_" prefix, unlike the generation cache keys defined
     * below.
     */
    String CACHE_INIT_TIME_KEY = "init.time";

    /** 在职标识 */
    String S_1010 = "1010_S";
    /**
     * Same code as S_1010 without its "_S" suffix. Change both together.
     */
    String ID_1010 = "1010";

    String ID_1020 = "1020";

    /** 初始历史版本号 */
    String HIS_VERSION_INIT = "V001";

    /** 构造事务时主事务 */
    String MAIN = "main";

    /** 构造事务时子事务 */
    String SUB = "sub";

    /** 雇佣关系表 员工字段 */
    String EMPLOYEE_ID = "employee.id";

    /** 参数一次插入数据最大参数量 */
    int PARAM_MAX_LENGTH = 10000;

    /** 参数一次需插入数据最大参数量 */
    int PARAM_INSERT_DATA_LENGTH = 5000;

    /** 本次生成人才档案是否已经生成完成 */
    String PRODUCT_FINISH = "tlmg_talentfile_is_product_finish";

    /** 本次生成人才档案插入是否已经插入完成 */
    String INSERT_FINISH = "tlmg_talentfile_is_insert_finish";

    /** 本次生成人才档案插入是否异常结束 */
    String INSERT_EXCEPTION = "tlmg_talentfile_is_insert_exception";

    /** 本次插入的时间戳 */
    String INSERT_TIME = "tlmg_talentfile_insert_time";

    /** 本次生成人才档案员工信息已经处理完成 */
    String SUCCESS_GENE_TALENTFILE_EMPID_SET = "tlmg_talentfile_success_gene_talentfile_empid_set";

    /** 本次生成人才档案需要处理的员工信息 */
    String DEALT_EMPID_SET = "tlmg_talentfile_dealt_empid_set";

    /** 若插入异常则存放到缓存中 */
    String INSERT_EXCEPTION_REASON = "tlmg_talentfile_is_insert_exception_reason";

    /** 构建线程池默认存入核心线程数量 */
    int MAX_CORE = Runtime.getRuntime().availableProcessors() > 5 ? 2 : Runtime.getRuntime().availableProcessors();

    /** 员工分批次数 */
    String EMPID_BATCH_COUNT_REDIS_KEY = "tlmg_empId_Batch_count";

    /** 人员信息分批次数 */
    String PERSON_INFO_BATCH_COUNT_REDIS_KEY = "tlmg_person_info_batch_count";

    /** 作为ID，标识页面入口 年龄分布 */
    String TLMG_AGEDISTRIBUTION = "tlmg_agedistribution";

    /** 作为ID，标识页面入口 人才流失 */
    String TLMG_BRAINDRAIN = "tlmg_braindrain";

    /** 作为ID，标识页面入口 学历分布 */
    String TLMG_EDUCATIODISTRIBUTION = "tlmg_educatiodistribution";

    /** 作为ID，标识页面入口 职序分布 */
    String TLMG_POSITIONSEQ = "tlmg_positionseq";

    /** 作为ID，标识页面入口 人才缺口 */
    String TLMG_TALENTGAP = "tlmg_talentgap";

    /** 作为ID，标识页面入口 人才总览 */
    String TLMG_TALENTOVERVIEW = "tlmg_talentoverview";


    /** 人才分析预置数据 key 全部员工Id */
    String PRE_DATA_ALL_EMP_IDS = "PRE_DATA_ALL_EMP_IDS";

    /** 人才分析预置数据 key 预置员工Id */
    String PRE_DATA_EMP_IDS = "PRE_DATA_EMP_IDS";

    /** 人才分析预置数据 key 预置人员id */
    String PRE_DATA_PER_IDS = "PRE_DATA_PER_IDS";

    /** 人才分析预置数据 key 全部管理员工Id */
    String PRE_DATA_ALL_MANAGE_EMP_IDS = "PRE_DATA_ALL_MANAGE_EMP_IDS";

    /** 人才分析预置数据 key 预置管理员工Id */
    String PRE_DATA_MANAGE_EMP_IDS = "PRE_DATA_MANAGE_EMP_IDS";

    /** 人才分析预置数据 key 预置管理人员id */
    String PRE_DATA_MANAGE_PER_IDS = "PRE_DATA_MANAGE_PER_IDS";

    /** 人才分析预置数据 前端回调标识  */
    String AFTER_CLIENT_CALL_BACK = "after_client_call_back";


    /**
     * Lowercase control key ending in "ap", like the other *_AP control keys.
     */
    String ADVCONAP = "advconap";

}
