/*
 * Shows a carousel of "more game" entries and, for the selected entry, its title, a description, a
 * cached picture or looping video, and a button that opens its download address. Items and
 * thumbnail paths both come from MoreGameManager. mShowingCurrentPosition is the shared selection
 * index, used directly as an index into the item list, so the two lists are expected to line up by
 * position. A tap on an item or the carousel settling after a scroll changes the index, and each
 * change calls showPicOrVideo to refresh the views. Media is read only from the local file cache.
 * Playback pauses in onStop and resumes in onResume through isVideoTypePlaying, and while the
 * close button is hidden the back key is swallowed.
 */
package com.DraleVik.module.user.fragment.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.DraleVik.common.JoyApplication;
import com.DraleVik.dialog.ActivityHelper;
import com.DraleVik.dialog.AppUtils;
import com.DraleVik.dialog.FileCacheUtil;
import com.DraleVik.dialog.MoreGameManager;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.dialog.ToastUtils;
import com.DraleVik.module.BaseActivity;
import com.DraleVik.remote.bean.MoreGameItem;
import com.DraleVik.wight.recyclerview.CarouselLayoutManager;
import com.DraleVik.wight.recyclerview.MoreGameAdapter;
import com.DraleVik.wight.recyclerview.ScrollHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多游戏渲染的地方
 */

public class MoreGameActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private CarouselLayoutManager mCarouselLayoutManager;
    private TextView mTvContentDescription;
    private TextView mTvTitle;
    private TextView mTvOpenToDownLoad;
    private ImageView mIvClose;
    private ImageView mIvShowResource;
    private int mShowingCurrentPosition = 0;
    private List<MoreGameItem> mMoreGameItemList = new ArrayList<>();
    private VideoView mVideoView;
    private boolean isVideoTypePlaying = false;

    public static final String ICON_LIST = "icon_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.register(this);
        // Replaces the empty default list; the result may be null, which onClick and
        // showPicOrVideo check before indexing.
        mMoreGameItemList = MoreGameManager.getInstance(this).getItemList();
        mVideoView = findViewById(ResourceUtils.getId(this, "id_more_game_video"));
        mTvContentDescription = findViewById(ResourceUtils.getId(this, "id_more_game_description"));
        mTvTitle = findViewById(ResourceUtils.getId(this, "id_more_game_title"));
        mTvOpenToDownLoad = findViewById(ResourceUtils.getId(this, "id_more_game_open"));
        mTvOpenToDownLoad.setOnClickListener(this);
        mIvClose = findViewById(ResourceUtils.getId(this, "id_more_game_close"));
        mIvShowResource = findViewById(ResourceUtils.getId(this, "id_more_game_picture"));
        mRecyclerView = findViewById(ResourceUtils.getId(getApplicationContext(), "id_more_game_recyclerView"));
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 获取到需要渲染的文件路径
        List<String> pictures = MoreGameManager.getInstance(this).getPictures();


        // With no pictures there is no adapter and no first display, so the title, media and
        // button keep their layout defaults.
        if (pictures != null && pictures.size() > 0) {
            setDataToRecyclerView(pictures);
        }

    }

    private void setDataToRecyclerView(List<String> recycleViewFilePathList) {

        // 80 dp is converted to pixels for the carousel layout manager, e.g. 160 px on a screen of
        // density 2.0.
        mCarouselLayoutManager = new CarouselLayoutManager(MoreGameActivity.this, AppUtils.dipToPx(this, 80.0F));
        mCarouselLayoutManager.setMoveSpeed(0.6f);
        MoreGameAdapter moreGameAdapter = new MoreGameAdapter(recycleViewFilePathList);
        moreGameAdapter.setOnItemClickListener(new MoreGameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped view is always scrolled toward. The display refreshes only when the
                // position changes, so tapping the current item just scrolls.
                ScrollHelper.smoothScrollToTargetView(mRecyclerView, view);
                if (position != mShowingCurrentPosition) {
                    mShowingCurrentPosition = position;
                    showPicOrVideo();
                }
            }
        });
        mRecyclerView.setAdapter(moreGameAdapter);
        mRecyclerView.setLayoutManager(mCarouselLayoutManager);
        mRecyclerView.addOnScrollListener(new OnScrollStateChangedListener(MoreGameActivity.this));
        // First display, for position 0.
        showPicOrVideo();
    }


    @Keep
    public class OnScrollStateChangedListener extends RecyclerView.OnScrollListener {

        private WeakReference<Activity> mActivityWeakReference;

        public OnScrollStateChangedListener(Activity activity) {
            mActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only when scrolling has stopped, the last completely visible item becomes the
            // selection, and the views refresh if it differs.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastCompletelyVisibleItemPosition = mCarouselLayoutManager.findLastCompletelyVisibleItemPosition();
                if (mShowingCurrentPosition != lastCompletelyVisibleItemPosition) {
                    mShowingCurrentPosition = lastCompletelyVisibleItemPosition;
                    showPicOrVideo();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the open button uses this listener.
        if (mMoreGameItemList == null || mMoreGameItemList.size() <= 0) {
            return;
        }
        MoreGameItem moreGameItem = mMoreGameItemList.get(mShowingCurrentPosition);
        if (moreGameItem == null) {
            return;
        }
        String downloadUrl = moreGameItem.getDownloadUrl();
        if (!TextUtils.isEmpty(downloadUrl)) {
            // 如果url是http开头的 跳转到浏览器
            if (downloadUrl.startsWith("http")) {
                Uri uri = Uri.parse(downloadUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                ToastUtils.show(this, downloadUrl);
            }
        } else {
            ToastUtils.show(this, "暂无下载");
        }
    }

    public void showPicOrVideo() {
        if (mMoreGameItemList == null || mMoreGameItemList.size() <= 0) {
            return;
        }
        MoreGameItem moreGameItem = mMoreGameItemList.get(mShowingCurrentPosition);
        if (moreGameItem == null) {
            return;
        }
        // A value of 0 shows the close button, and any other value hides it. Hiding it also makes
        // onKeyDown swallow back.
        if (moreGameItem.getShowClose() == 0) {
            mIvClose.setVisibility(View.VISIBLE);
        } else {
            mIvClose.setVisibility(View.GONE);
        }
        String description = moreGameItem.getDescription();
        // An empty description or title leaves the previous item's text on screen.
        if (!TextUtils.isEmpty(description)) {
            mTvContentDescription.setText(description);
        }
        String title = moreGameItem.getTitle();
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        String fileUrl = moreGameItem.getFileUrl();
        // Returns before the media and the download button are updated, so the previous item's
        // media stays visible.
        if (fileUrl == null) {
            return;
        }
        String cachePath = FileCacheUtil.getCachePath(this.getApplicationContext(), fileUrl, "");
        // An empty path means the file is not cached yet. Both media views are hidden, and the
        // download button keeps its old state.
        if (TextUtils.isEmpty(cachePath)) {
            ToastUtils.show(this, "文件正在加载中，请稍后再试");
            mVideoView.setVisibility(View.GONE);
            mIvShowResource.setVisibility(View.GONE);
        } else {
            MoreGameItem.MoreGameItemType itemType = moreGameItem.getItemType();
            // The button shows only when the item has a non-empty download address.
            updateDownloadButton(moreGameItem);
            if (itemType == MoreGameItem.MoreGameItemType.VIDEO_TYPE) {
                File file = new File(cachePath);
                // If the cache record points at a missing file, the record is deleted and the
                // views are left as they were.
                if (file.exists()) {
                    mIvShowResource.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    Uri localVideo = Uri.parse(cachePath);
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        // Restarting on completion makes the video loop.
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // 循环播放
                            mVideoView.start();
                        }
                    });
                    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning false reports the error as unhandled, so VideoView's
                            // default error handling still applies.
                            return false;
                        }
                    });
                    mVideoView.setVideoURI(localVideo);
                    mVideoView.start();
                    // Read by onResume and onStop to decide whether to resume or pause.
                    isVideoTypePlaying = true;
                } else {
                    FileCacheUtil.delete(this.getApplicationContext(), fileUrl, "");
                    ToastUtils.show(this, "视频文件不存在");
                }
            } else {
                Bitmap bitmap;

                // A playing video is paused before the picture replaces it.
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mVideoView.pause();
                }
                bitmap = getLocalBitmap(fileUrl, cachePath);
                // A null bitmap leaves the previous media visible, but the flag below is still
                // cleared.
                if (bitmap != null) {
                    mIvShowResource.setImageBitmap(bitmap);
                    mIvShowResource.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.GONE);
                }
                isVideoTypePlaying = false;
            }
        }
    }

    private void updateDownloadButton(MoreGameItem moreGameItem) {
        if (moreGameItem != null) {
            if (TextUtils.isEmpty(moreGameItem.getDownloadUrl())) {
                mTvOpenToDownLoad.setVisibility(View.GONE);
            } else {
                mTvOpenToDownLoad.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 加载本地图片
     *
     * @param fileUrl   资源地址，本地文件不存在时清除其缓存记录
     * @param cachePath 本地文件路径
     * @return 图片，文件不存在时为 null
     */
    public static Bitmap getLocalBitmap(String fileUrl, String cachePath) {
        // The stream is closed by try-with-resources. BitmapFactory returns null for undecodable
        // data. A missing file also clears its cache record through the application context,
        // because this method is static. Other I/O errors return null and keep the record.
        try (FileInputStream fis = new FileInputStream(cachePath)) {
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            if (!TextUtils.isEmpty(fileUrl)) {
                FileCacheUtil.delete(JoyApplication.getAppContext().getApplicationContext(), fileUrl, "");
            }
            return null;
        } catch (IOException e) {
            return null;
        }

    }


    @Override
    public int getContentViewId() {
        String layout = "joy_activity_more_game";
        // Portrait orientation uses the default layout, and landscape uses the landscape variant.
        if (JoyApplication.isPortraitOrientation()) {
            layout = "joy_activity_more_game";
        } else {
            layout = "joy_activity_more_game_landscape";
        }

        return ResourceUtils.getIdentifier(this, layout, "layout");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRecyclerView.setFocusable(true);
        mRecyclerView.setFocusableInTouchMode(true);
        // Resumes a video that onStop paused; a picture item leaves the flag false, so nothing
        // starts.
        if (isVideoTypePlaying && mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isVideoTypePlaying && mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    @Keep
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the close button is hidden, back is consumed, so the user can leave only by
            // other means. Otherwise the activity finishes and the event still goes on to the
            // superclass.
            if (mIvClose.getVisibility() != View.VISIBLE) {
                return true;
            } else {
                this.finish();
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}
