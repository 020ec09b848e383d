package com.netease.nim.uikit.session;

import com.netease.nim.uikit.session.actions.BaseAction;

import java.util.ArrayList;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
/** What a chat screen adds: the actions of its input panel. */
public class SessionCustomization implements java.io.Serializable {
    public ArrayList<BaseAction> actions;
}
