package com.norsavik.android.reader.readerview;

/**
 * 阅读器配置类
 *
 */

public class ReaderSettingParams {
}
