package com.beltenor.transferlib.enums;

/**
 * 接收端对传输请求的答复
 */
public enum ResponseType {
    confirming,
    reject
}
