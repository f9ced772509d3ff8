/*
 * Streams a GET of any URL; @Streaming leaves the body unbuffered, so the caller must read and
 * close it.
 */
package com.DraleVik.remote.service;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 下载文件：地址可以是完整的，也可以是相对服务器地址的。
 */
public interface DownloadService {

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
