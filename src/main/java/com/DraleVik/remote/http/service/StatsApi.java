/*
 * Posts a caller-built map, such as ReportDataUtil.build's, as form fields; Retrofit throws on a
 * null key or value.
 */
package com.DraleVik.remote.http.service;

import com.DraleVik.remote.bean.BaseResponse;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 下载统计的接口。
 */
public interface StatsApi {

    @FormUrlEncoded
    @POST("sdk/downloadReport")
    Observable<BaseResponse<Object>> reportDownload(@FieldMap Map<String, String> params);
}
