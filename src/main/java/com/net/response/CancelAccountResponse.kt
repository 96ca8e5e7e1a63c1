package com.net.response

/** The API's answer: {"code":200,"message":"...","data":...}; 200 is success. */
class CancelAccountResponse<T>(val code: Int, val message: String?, val data: T)
