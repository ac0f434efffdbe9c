package com.dalrozo.propertymanagement.network.result.repair;

import com.dalrozo.propertymanagement.network.result.BaseResult;

/**
 * 添加保障备注结果
 */
public class DtbBzRemarkResult extends BaseResult {

}
