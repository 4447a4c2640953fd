/*
 * Holds the form metadata entity key as a shared constant.
 */
package kd.tdc.tlmg.common.constants;

/**
 * @description 表单编码常量
 */

public interface FormNumConstants {

    String FORM_META = "bos_formmeta";

}
