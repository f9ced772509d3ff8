/*
 * Keeps one floating button over whichever activity is in front and routes its menu to the
 * account, gift-bag, customer-service and hide actions. init registers lifecycle callbacks that
 * track the resumed activity in frontActivity. attach moves the single view into an activity's
 * decor view and records that activity as hostActivity, which every menu action then uses. Tapping
 * hides the button and opens the menu; onFloatMenuDismiss calls show, which first reattaches to
 * the current front activity. The gift bag chains three requests: servers, then roles for the
 * chosen server, then the claim.
 */
package com.DraleVik.module.point;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.AppUtils;
import com.DraleVik.dialog.DialogManager;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.dialog.ToastUtils;
import com.DraleVik.module.user.fragment.account.BaseAccountActivity;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.bean.RoleInfo;
import com.DraleVik.remote.bean.ServerInfo;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.GiftApi;
import com.DraleVik.user.UserManager;
import com.DraleVik.wight.GiftBagRoleSelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating point shown over the game after login. It lives in the decor view of one activity
 * (the host); refresh() moves it to the activity now in front, which the application's lifecycle
 * callbacks track. Tapping it hides it and opens the float menu, and the menu's dismissal shows it
 * again. These are view calls, so they belong on the UI thread.
 */
public class PointManager {

    /**
     * Created on the first getInstance call; the method is synchronized, so two first calls still
     * make only one instance.
     */
    private static PointManager instance;

    private ImageView pointView;
    /**
     * The activity whose decor view holds pointView now; menu actions open their screens and
     * dialogs on it.
     */
    private Activity hostActivity;
    /**
     * The last resumed activity, cleared when that activity is destroyed; refresh follows it.
     */
    private Activity frontActivity;
    private Application application;
    private GiftBagRoleSelectDialog giftBagDialog;

    public static synchronized PointManager getInstance() {
        if (instance == null) {
            instance = new PointManager();
        }
        return instance;
    }

    /**
     * Puts the point over the activity's window and shows it. The view is built once, with the
     * application context, so that it can move between activities.
     */
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }
        // Registers once per Application object, so a later init from another activity of the same
        // application does not add the callbacks twice.
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // Callbacks registered now miss any resume this activity already had, so it is taken as
        // the front activity until the next resume is reported.
        if (frontActivity == null) {
            frontActivity = activity;
        }
        // Only the first init, or the first after release, builds the view; later calls reuse it
        // and just reattach it.
        if (pointView == null) {
            Context context = activity.getApplicationContext();
            pointView = new ImageView(context);
            pointView.setImageResource(ResourceUtils.getIdentifier(context, "joy_point_float", "drawable"));
            pointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMenu();
                }
            });
        }
        attach(activity);
        pointView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the point over the activity now in front. Does nothing before init.
     */
    public void show() {
        if (pointView == null) {
            return;
        }
        refresh();
        pointView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (pointView != null) {
            pointView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the point to the activity now in front, unless that one is finishing.
     */
    public void refresh() {
        // A finishing front activity is skipped, so the point stays on its current host instead of
        // moving into a window that is going away.
        if (pointView == null || frontActivity == null || frontActivity.isFinishing()) {
            return;
        }
        attach(frontActivity);
    }

    /**
     * Removes the point when it is over this activity; a later init builds it again.
     */
    public void release(Activity activity) {
        // A release from any activity other than the host is ignored, so an activity closing
        // behind the point does not remove it. After release, show and refresh return early until
        // init runs again.
        if (pointView != null && activity != null && activity == hostActivity) {
            detach();
            pointView = null;
            hostActivity = null;
        }
    }

    private void attach(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // When the view is already in this decor view nothing is re-added and only hostActivity is
        // set again. Otherwise the view leaves its old parent first, because a view that still has
        // a parent cannot be added to another.
        if (pointView.getParent() != decorView) {
            detach();
            // The button is a 48 dp square pinned to the left edge and centred vertically; the dp
            // value is converted with the new host activity.
            int size = AppUtils.dipToPx(activity, 48);
            decorView.addView(pointView, new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        }
        hostActivity = activity;
    }

    private void detach() {
        if (pointView.getParent() != null) {
            ((ViewGroup) pointView.getParent()).removeView(pointView);
        }
    }

    private void openMenu() {
        // The point is hidden first so it does not show under the menu; onFloatMenuDismiss brings
        // it back.
        hide();
        DialogManager.showFloatMenu(hostActivity, menuListener);
    }

    /**
     * One listener for good, handed to each menu that DialogManager builds. Each entry closes the
     * menu and works on the activity holding the point at the time of the click.
     */
    private final DialogManager.FloatMenuListener menuListener = new DialogManager.FloatMenuListener() {
        @Override
        public void onAccountClick() {
            DialogManager.dismissFloatMenu();
            Intent intent = new Intent(hostActivity, BaseAccountActivity.class);
            intent.putExtra("showingType", 0);
            hostActivity.startActivity(intent);
        }

        @Override
        public void onGiftBagClick() {
            DialogManager.dismissFloatMenu();
            openGiftBag(hostActivity);
        }

        @Override
        public void onCustomServiceClick() {
            DialogManager.dismissFloatMenu();
            // The customer-service picture is a drawable looked up by name, decoded into a bitmap
            // and handed to the dialog.
            Bitmap bitmap = BitmapFactory.decodeResource(hostActivity.getResources(),
                    ResourceUtils.getIdentifier(hostActivity, "joy_point_public_account", "drawable"));
            DialogManager.showPublicAccountDialog(hostActivity, bitmap);
        }

        @Override
        public void onExitClick() {
            DialogManager.dismissFloatMenu();
            DialogManager.showHideFloat(hostActivity, hideFloatListener);
        }

        @Override
        public void onFloatMenuDismiss() {
            // show refreshes first, so the point reappears on whatever activity is in front when
            // the menu closes, which need not be the one it left.
            show();
        }
    };

    /**
     * Ensure hides the point until a shake or the next resume brings it back; cancel leaves it.
     */
    private final DialogManager.HideFloatListener hideFloatListener = new DialogManager.HideFloatListener() {
        @Override
        public void onHideFloatCancel() {
        }

        @Override
        public void onHideFloatEnsure() {
            hide();
        }
    };

    /**
     * Asks the server for the servers on which this user reported roles, and opens the gift bag
     * with them. Picking a server fetches its roles into the dialog.
     */
    private void openGiftBag(final Activity activity) {
        ApiService api = ApiService.getInstance();
        // The request carries the logged-in user's uid and the configured game id. The dialog is
        // built only after the server list arrives, so a failed request ends with the error toast
        // alone.
        api.request(api.create(GiftApi.class).servers(UserManager.getInstance().getUser().getUid(), GlobalConfig.gameId),
                new HttpCallbackWrapper<>(true, activity, new RequestCallback<BaseResponse<List<ServerInfo>>>() {
            @Override
            public void onError(String message) {
                ToastUtils.show(activity, message);
            }

            @Override
            public void onNext(BaseResponse<List<ServerInfo>> response) {
                // The dialog starts with the server list and an empty role list. Its callback
                // reads giftBagDialog only when a server changes, so roles go to whatever dialog
                // the field holds at that moment.
                giftBagDialog = new GiftBagRoleSelectDialog(activity, new GiftBagRoleSelectDialog.SelectionCallback() {
                    @Override
                    public void onServerChanged(ServerInfo serverInfo) {
                        loadRoles(activity, giftBagDialog, serverInfo);
                    }

                    @Override
                    public void onConfirm(ServerInfo serverInfo, RoleInfo roleInfo) {
                        claimGift(activity, serverInfo, roleInfo);
                    }

                    @Override
                    public void onCancel() {
                    }
                }, response.getData(), new ArrayList<RoleInfo>());
                // The request can outlive the activity, so no dialog is shown over one that is
                // finishing.
                if (!activity.isFinishing()) {
                    giftBagDialog.show();
                }
            }
        }));
    }

    private void loadRoles(final Activity activity, final GiftBagRoleSelectDialog dialog, ServerInfo serverInfo) {
        ApiService api = ApiService.getInstance();
        // Sent on every server change, and each answer goes to the dialog passed in here, not to
        // the giftBagDialog field.
        api.request(api.create(GiftApi.class).roles(UserManager.getInstance().getUser().getUid(), GlobalConfig.gameId, serverInfo.getId()),
                new HttpCallbackWrapper<>(false, activity, new RequestCallback<BaseResponse<List<RoleInfo>>>() {
            @Override
            public void onError(String message) {
                ToastUtils.show(activity, message);
            }

            @Override
            public void onNext(BaseResponse<List<RoleInfo>> response) {
                dialog.updateRoles(response.getData());
            }
        }));
    }

    /**
     * The server sends the role's gift once; its answer, or its refusal, is shown to the user.
     */
    private void claimGift(final Activity activity, ServerInfo serverInfo, RoleInfo roleInfo) {
        ApiService api = ApiService.getInstance();
        // The claim names the user, the game, and the server and role chosen in the dialog; the
        // success text and the error are both toasted with the same extra flag.
        api.request(api.create(GiftApi.class).claim(UserManager.getInstance().getUser().getUid(), GlobalConfig.gameId,
                serverInfo.getId(), roleInfo.getId()),
                new HttpCallbackWrapper<>(true, activity, new RequestCallback<BaseResponse<String>>() {
            @Override
            public void onError(String message) {
                ToastUtils.show(activity, message, true);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                ToastUtils.show(activity, response.getData(), true);
            }
        }));
    }

    /**
     * Keeps the activity now in front, the one refresh() moves the point to.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Every resume overwrites the front activity, including activities that never hold the
            // point; refresh moves the point there on its next call.
            frontActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the current front activity is forgotten, so a destroyed background activity
            // does not erase the one in front; hostActivity is left to release.
            if (activity == frontActivity) {
                frontActivity = null;
            }
        }
    };
}
