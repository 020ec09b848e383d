package com.netease.nim.uikit.contact.core.item;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** A row of a contact list: its item type picks the view holder, its group the section it sorts into. */
public abstract class AbsContactItem {
    public abstract int getItemType();

    public abstract String belongsGroup();
}
