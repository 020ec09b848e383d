package com.netease.nim.uikit.common.util.file;

import java.io.File;

// Stand-in for the NetEase IM UI kit, which the registry does not serve: a small working replacement written from the app's calls, on the SDK stand-in.
public class AttachmentStore {
    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }
}
