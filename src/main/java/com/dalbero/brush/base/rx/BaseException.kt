package com.dalbero.brush.base.rx

/**
 * 请求异常类
 */
class BaseException(val status: Int, val msg: String) : Throwable()
