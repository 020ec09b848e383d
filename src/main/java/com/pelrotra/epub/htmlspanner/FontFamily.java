package com.pelrotra.epub.htmlspanner;

/**
 * 一组字体（常规、粗体、斜体）的名称，Configuration 按名称缓存
 */
public class FontFamily {
}
