package com.pelrotra.sfreader.utils;

/**
 * 通过 EventBus 发给界面的事件：事件名与附带对象
 */
public class UIEvent {
	private String event;
	private Object object;

	public UIEvent(String event, Object object) {
		this.event = event;
		this.object = object;
	}

	public String getEvent() {
		return event;
	}

	public Object getObject() {
		return object;
	}
}
