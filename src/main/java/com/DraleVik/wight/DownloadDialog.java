/*
 * Downloads an APK from a URL, shows its progress in a dialog the user cannot cancel, and then
 * hands the file to the system installer. The dialog starts the download from onCreate, so it
 * begins when the dialog is first shown. writeApkFile saves the response body and reports each
 * chunk as a message to DownloadHandler, which passes it to handleProgressMessage to update the
 * views. Any failure posts a toast and dismisses the dialog. On completion the installer is
 * launched and the whole process exits.
 */
package com.DraleVik.wight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.DraleVik.stats.StatsReporter;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.dialog.Logger;
import com.DraleVik.dialog.AppUtils;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.dialog.ToastUtils;
import com.DraleVik.util.ReportDataUtil;
import com.DraleVik.remote.bean.DownloadProgress;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.service.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 更新版本的dialog
 */
public class DownloadDialog extends Dialog {

    private View contentView;
    private TextView nameText;
    private DownLoadSeekBar progressBar;
    private TextView progressText;
    private TextView installButton;
    private Context context;
    /**
     * Total byte count from the first progress message. On completion it is used to fill the bar,
     * because the completion message is built without a max size.
     */
    private int maxSize;
    private DownloadHandler handler;
    private String apkUrl;

    /**
     * The layout is inflated here, but its child views are looked up only in onCreate. The handler
     * created here is bound to the looper of the thread that constructs the dialog.
     */
    public DownloadDialog(Context context, int themeResId, String apkurl) {
        super(context, themeResId);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(ResourceUtils.getResId(context, "joy_dialog_down_load_k", "layout"), null);
        handler = new DownloadHandler(this);
        apkUrl = apkurl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        if (context != null){
            nameText = contentView.findViewById(ResourceUtils.getId(context,"k_dialog_down_load_name"));
            progressBar = contentView.findViewById(ResourceUtils.getId(context,"k_dialog_down_load_seekBar"));
            progressText = contentView.findViewById(ResourceUtils.getId(context,"k_dialog_down_load_progress"));
            installButton = contentView.findViewById(ResourceUtils.getId(context,"k_dialog_down_load_install"));
            // An empty URL leaves the dialog showing with no download. Since it can't be
            // cancelled, only code can close it.
            if (!TextUtils.isEmpty(apkUrl)){
                startDownload(context,apkUrl);
            }
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }



    /**
     * Lets the bar's maximum be set once. If reading the size throws, the flag stays true and the
     * next progress message tries again.
     */
    private boolean sizeUnset = true;
    public void handleProgressMessage(Message msg){
        // 处理进度更新消息
        DownloadProgress progress = (DownloadProgress) msg.obj;
        if (progress != null) {
            switch (msg.what){
                // 65552 is the progress code sent by writeApkFile for each chunk written.
                case 65552:
                    //更新进度
                    if (sizeUnset){
                        try {
                            maxSize = progress.getMaxSize();
                            progressBar.setMaxProgressSize(maxSize);
                            sizeUnset = false;
                        } catch (Exception e) {
                            Logger.error("转换下载文件大小出错  ");
                        }
                    }
                    progressText.setText(progress.getMaxText()+"/"+progress.getCurrentText());
                    try {
                        int prog = progress.getProgressSize();
                        if (progressBar != null){
                            progressBar.setProgressSize(prog);
                        }
                    } catch (Exception e) {
                        Logger.error("转换下载进度出错 ");
                    }
                    break;
                // 65553 is sent once, after the stream ends and the file has been flushed.
                case 65553:
                    //下载完成，提示安装
                    progressText.setText(progress.getMaxText()+"/"+progress.getCurrentText());
                    if (maxSize != 0){
                        progressBar.setProgressSize(maxSize);
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    File file = getApkFile(JoySdk.getInstance().activity);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(JoySdk.getInstance().activity, JoySdk.getInstance().activity.getPackageName()+".fileProvider",file);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // The host activity is finished and the process is killed right after the
                    // installer starts, so nothing after this call runs.
                    JoySdk.getInstance().activity.startActivity(intent);
                    JoySdk.getInstance().activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    break;
                default:
                    break;
            }
        }
    }



    /**
     * Holds the dialog only through a weak reference, so queued messages do not keep it reachable.
     * Messages with no obj are dropped before reaching handleProgressMessage.
     */
    private class DownloadHandler extends Handler{
        private WeakReference<DownloadDialog> dialogWeakReference;
        public DownloadHandler(DownloadDialog dialog) {
            dialogWeakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 处理进度更新消息
            if (dialogWeakReference.get() != null &&msg.obj != null) {
                dialogWeakReference.get().handleProgressMessage(msg);
            }
        }
    }

    /**
     * Success means an HTTP 2xx response whose body was fully written. Only then are stats
     * reported. A non-2xx status, a write failure or a network error all end in
     * showDownloadFailed.
     */
    public void startDownload(final Context context, String url){
        ApiService.getInstance().getRetrofit().create(DownloadService.class).download(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (writeApkFile(context,response.body())) {
                        StatsReporter.report( ReportDataUtil.build(context));
                    } else {
                        showDownloadFailed();
                    }
                } else {
                    Logger.error("RetrofitUtil -> 下载apk文件失败 ,onResponse is failed!");
                    showDownloadFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.error("RetrofitUtil -> 下载apk文件失败。");
                showDownloadFailed();
            }
        });
    }

    //下载失败：提示用户并关闭不可取消的对话框
    private void showDownloadFailed() {
        // Posted to the handler so the toast and dismiss run on its looper thread, whichever
        // thread the callback arrives on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, "新版本下载失败");
                dismiss();
            }
        });
    }




    /**
     * Streams the body to the APK file in chunks of up to 4096 bytes and sends one progress
     * message per chunk. For example, a 10000-byte body gives at least three progress messages,
     * then one completion message. A read or write IOException returns false. The outer catch also
     * turns an IOException thrown while closing the streams into false.
     */
    public boolean writeApkFile(Context context, ResponseBody body) {
        try {
            File apkFile = getApkFile(context);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                // OkHttp returns -1 here when the response has no known length, and that value
                // goes into every progress message as the max size.
                long fileSize = body.contentLength();
                String total = formatSize(fileSize);
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(apkFile);
                // The completion message is sent before this method returns true. The dialog may
                // therefore start the installer while startDownload is still reporting stats.
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        outputStream.flush();
                        //文件下载完成
                        DownloadProgress completeProgress = new DownloadProgress(total, formatSize(fileSizeDownloaded));
                        Message completeMsg = Message.obtain();
                        completeMsg.what = 65553;
                        completeMsg.obj = completeProgress;
                        handler.sendMessage(completeMsg);
                        break;
                    } else {
                        outputStream.write(buffer, 0, read);
                        fileSizeDownloaded += read;
                        DownloadProgress nextProgress = new DownloadProgress(total, formatSize(fileSizeDownloaded), fileSize,fileSizeDownloaded);
                        Message progressMsg = Message.obtain();
                        progressMsg.what = 65552;
                        progressMsg.obj = nextProgress;
                        handler.sendMessage(progressMsg);
                    }
                }
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Formats using this dialog's context, not the one passed to writeApkFile. Without a context
     * the size text is empty.
     */
    private String formatSize(long fileSize){
        if (context != null)
            return Formatter.formatFileSize(context, fileSize);
        else
            return "";
    }

    /**
     * Returns null for a null context. The name comes from AppUtils.getApkName plus ".apk", so
     * each download overwrites the previous file of the same name.
     */
    public static File getApkFile(Context context) {
        if (context == null) return null;
        //存放在应用自己的目录中，不放在公共存储的根目录
        return new File(context.getExternalFilesDir(null), AppUtils.getApkName(context) + ".apk");
    }
}
