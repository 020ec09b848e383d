package com.quavivex.android.sfreader.net.parser;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 内容详情中属性变更部分的解析，由 ContentInfoHandler 转发 SAX 事件
 */
public class PropertyChangeHandler extends DefaultHandler {
}
