/*
 * Lazily created singleton that fetches the more-games list once per process and exposes it
 * through getters that callers poll. The constructor starts load, which asks MoreGameApi for the
 * list, downloads each item's file and picture inside the Rx map step, and only then reaches the
 * callback that fills itemList, pictures and loadState. The state moves from loading to ready or
 * none once and never reloads, because the instance is kept for good.
 */
package com.DraleVik.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.bean.MoreGameItem;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.MoreGameApi;
import com.DraleVik.remote.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Observable;
import rx.functions.Func1;

/**
 * 更多游戏：第一次取实例时从服务器加载列表，并把每一项的文件和轮播图下载到缓存。
 */
public class MoreGameManager {

    /** 加载中 */
    private static final int STATE_LOADING = 0;
    /** 已加载，有游戏 */
    private static final int STATE_READY = 1;
    /** 没有游戏或加载失败 */
    private static final int STATE_NONE = 2;

    private static MoreGameManager instance;

    /**
     * Starts at loading, so a caller polling right after getInstance sees 0 until the request
     * finishes.
     */
    private int loadState = STATE_LOADING;
    private List<MoreGameItem> itemList = new ArrayList<>();
    private List<String> pictures = new ArrayList<>();

    private MoreGameManager(Context context) {
        // The application context is used because the request and downloads can outlive the
        // activity that asked.
        load(context.getApplicationContext());
    }

    /**
     * synchronized ensures two first callers on different threads create one instance and start
     * one load.
     */
    public static synchronized MoreGameManager getInstance(Context context) {
        if (instance == null) {
            instance = new MoreGameManager(context);
        }
        return instance;
    }

    private void load(final Context context) {
        Observable<BaseResponse<List<MoreGameItem>>> observable = ApiService.getInstance().create(MoreGameApi.class)
                .moreGames(GlobalConfig.gameId, GlobalConfig.channel)
                .map(new Func1<BaseResponse<List<MoreGameItem>>, BaseResponse<List<MoreGameItem>>>() {
                    @Override
                    public BaseResponse<List<MoreGameItem>> call(BaseResponse<List<MoreGameItem>> response) {
                        // 文件在请求线程上下载，全部下完才算加载完成
                        if (response.getCode() == 0 && response.getData() != null) {
                            for (MoreGameItem item : response.getData()) {
                                cache(context, item.getFileUrl());
                                cache(context, item.getPictureUrl());
                            }
                        }
                        return response;
                    }
                });
        ApiService.getInstance().request(observable, new HttpCallbackWrapper<>(false, context, new RequestCallback<BaseResponse<List<MoreGameItem>>>() {
            @Override
            public void onError(String msg) {
                Logger.error("更多游戏加载失败：" + msg);
                loadState = STATE_NONE;
            }

            @Override
            public void onNext(BaseResponse<List<MoreGameItem>> response) {
                List<MoreGameItem> items = response.getData();
                // A missing or empty list, like an error, ends in the none state with the lists
                // left empty.
                if (items == null || items.isEmpty()) {
                    loadState = STATE_NONE;
                    return;
                }
                // Builds one picture path per item in the same order, "" for an item with no
                // picture URL or whose download failed, so pictures.get(i) belongs to
                // itemList.get(i).
                List<String> paths = new ArrayList<>();
                for (MoreGameItem item : items) {
                    paths.add(TextUtils.isEmpty(item.getPictureUrl()) ? "" : FileCacheUtil.getCachePath(context, item.getPictureUrl(), ""));
                }
                // The lists are assigned before the state turns ready, so code that reacts to
                // ready reads the new lists.
                itemList = items;
                pictures = paths;
                loadState = STATE_READY;
            }
        }));
    }

    /**
     * Skips an empty URL and a URL whose cached file still exists, so a later launch downloads
     * only what is missing; a key whose file has been deleted is downloaded again.
     */
    private static void cache(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String cached = FileCacheUtil.getCachePath(context, url, "");
        if (!TextUtils.isEmpty(cached) && new File(cached).exists()) {
            return;
        }
        try {
            // execute blocks until the whole response arrives, which happens on the thread running
            // the map step.
            Response<ResponseBody> response = ApiService.getInstance().getRetrofit().create(DownloadService.class).download(url).execute();
            if (response.isSuccessful() && response.body() != null) {
                FileCacheUtil.save(context, url, response.body().byteStream(), "");
            } else {
                // A failed download is only logged; the item stays in the list and its picture
                // path ends up as "".
                Logger.error("更多游戏文件下载失败：" + url);
            }
        } catch (Exception e) {
            Logger.error("更多游戏文件下载失败：" + url);
        }
    }

    /**
     * 0 加载中，1 有游戏，2 没有游戏或加载失败。
     */
    public int getLoadState() {
        return loadState;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up here too.
     */
    public List<MoreGameItem> getItemList() {
        return itemList;
    }

    /**
     * 轮播图的本地路径，与 getItemList 一一对应；没有缓存的为 ""。
     */
    public List<String> getPictures() {
        return pictures;
    }
}
