package com.beltenor.transferlib.enums;

/**
 * 目标文件已存在时: ReWrite 覆盖, Append 追加到末尾
 */
public enum CoverStrategy {
    ReWrite,
    Append
}
