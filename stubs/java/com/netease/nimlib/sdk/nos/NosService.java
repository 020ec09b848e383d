package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.LocalServer;
import com.netease.nimlib.sdk.InvocationFuture;

import java.io.File;
import java.io.IOException;

// Stand-in for the NetEase IM SDK, which the registry does not serve and whose service is not here: a small working replacement, in memory on this machine (see com.netease.nimlib.LocalServer).
public class NosService {
    /** Stores the file on the server and gives back its address: 400 if it can't be read. */
    public InvocationFuture<String> upload(File file, String mimeType) {
        try {
            return InvocationFuture.success(LocalServer.get().upload(file));
        } catch (IOException e) {
            return InvocationFuture.failed(400);
        }
    }
}
