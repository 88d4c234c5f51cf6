package com.welbenex.vision.app.network

/** 未授权异常 */
class UnauthorizedException(message: String) : Exception(message)
