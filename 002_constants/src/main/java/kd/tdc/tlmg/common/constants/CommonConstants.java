package kd.tdc.tlmg.common.constants;

/**
* @description 任职记录常量
*/

public interface CommonConstants {

   // 是否当前版本
   String IS_CURR_VERSION = "iscurrentversion";

   // 是否主任职
   String IS_PRIMARY = "isprimary";

   // 任职类型字段
   String A_POSITION_TYPE = "apositiontype";

   // 数据状态
   String DATA_STATUS = "datastatus";

   // 主键Id
   String BOID = "boid";

}
