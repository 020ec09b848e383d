/*
 * Plain data holder for a persisted property change, kept as raw strings.
 */
package com.pelrotra.sfreader.utils;

/**
 * 持久化的属性变更，例如需要更新等。
 * 
 */
public class PropertyChange {

	public String rawId; // 持久化的属性id
	public String msg;
	public String rawIsForceShow; // 是否强制显示状态

}
