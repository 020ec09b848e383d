package com.norsavik.android.reader.readerview.element;

/**
 * 绘制元素集合
 */
public interface BookData {
}
