package kd.tdc.tlmg.common.constants;

/**
* @description 标准表配置标识常量
*/

public interface HrpiConstants {

   //人员任职经历扩展模型
   String HRPI_PERNONTSPROP = "hrpi_pernontsprop";

   //员工任职经历维护动态表单
   String HRPI_EMPJOBREL = "hrpi_empjobrel";

   //人员花名册
   String HRPI_EMPLOYEE = "hrpi_employee";

   //工作地点
   String HRPI_BASELOCATION = "hrpi_baselocation";

   //人员任职记录模型
   String HRPI_EMPENTREL = "hrpi_empentrel";

   //区域信息动态表单
   String HRPI_PERREGION = "hrpi_perregion";

   //人员岗位信息扩展模型
   String HRPI_EMPPOSORGREL = "hrpi_empposorgrel";

   //职称信息动态表单
   String HRPI_PEROCPQUAL = "hrpi_perocpqual";

   //人员奖惩记录动态表单
   String HRPI_PERRPRECORD = "hrpi_perrprecord";

   //人员家庭成员信息表单
   String HRPI_FAMILYMEMB = "hrpi_familymemb";

   //人员教育经历信息表单
   String HRPI_PEREDUEXP = "hrpi_pereduexp";

   //是否最高学历
   String IS_HIGHEST_DEGREE = "ishighestdegree";

   //学历
   String EDUCATION = "education";

   //企业任职标准表
   String HRPI_CMPEMP = "hrpi_cmpemp";

   //岗位表
   String HBPM_POSITIONHR = "hbpm_positionhr";

   //岗位类别
   String HBPM_POSITION_TYPE = "hbpm_positiontype";

   //职务表
   String HBJM_JOBHR = "hbjm_jobhr";

   //BU信息表
   String HAOS_ADMINORGHR = "haos_adminorghr";

   //个人信息表
   String HRPI_PERSON = "hrpi_person";

   //部门任职标准表
   String HRPI_DEPEMP = "hrpi_depemp";

   //组织表
   String BOS_ORG = "bos_org";

   //审批操作结果
   String BOS_OPERATION_RESULT = "bos_operationresult";

   //应用实例
   String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";

   //元数据对象
   String BOS_OBJECTTYPE = "bos_objecttype";

   //年龄
   String AGE = "age";

   //任职序列
   String JOB_SEQ = "jobseq";

   //任职序列名称
   String JOB_SEQ_NAME = "jobseq.name";

   //业务状态
   String BUSINESS_STATUS = "businessstatus";

   //开始日期
   String START_DATE = "startdate";

}
