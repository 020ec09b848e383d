package com.netease.nim.uikit.contact.core.item;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
public interface ContactItemFilter extends java.io.Serializable {
    /** True leaves the item out. */
    boolean filter(AbsContactItem item);
}
