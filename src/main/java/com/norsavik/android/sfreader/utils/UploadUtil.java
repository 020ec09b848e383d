package com.norsavik.android.sfreader.utils;

import com.google.gson.Gson;
import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.ApiResponse;
import com.norsavik.android.core.model.http.ApiException;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传：以 multipart 表单把文件连同用户 token 同步上传，须在子线程调用
 */
public class UploadUtil {

    /**
     * @return 服务器的应答内容
     * @throws IOException 网络失败或应答不成功；服务器拒绝时为 ApiException
     */
    public static String uploadFile(File file, String url) throws IOException {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("token", UserManager.getInstance().getUserToken())
                .post(body)
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: " + response.code());
            }
            String text = response.body() == null ? "" : response.body().string();
            ApiResponse<?> result = new Gson().fromJson(text, ApiResponse.class);
            if (result != null && result.getStatus() != 200) {
                throw new ApiException(String.valueOf(result.getMessage()));
            }
            return text;
        }
    }
}
