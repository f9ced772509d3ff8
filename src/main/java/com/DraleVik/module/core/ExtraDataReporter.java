/*
 * Sends one role report per call: the current user's uid, the game id and channel from
 * GlobalConfig, and the scene, role, server and wealth fields of the given ExtraDataInfo, in the
 * order of the RoleApi parameters. The outcome is only logged, success with the scene id and
 * failure with the server's message, and nothing goes back to the caller.
 */
package com.DraleVik.module.core;

import android.app.Activity;

import com.DraleVik.common.ExtraDataInfo;
import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.Logger;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.RoleApi;
import com.DraleVik.user.UserManager;

/**
 * 上报玩家的区服与角色信息
 */
public class ExtraDataReporter {

    public void report(Activity activity, final ExtraDataInfo info) {
        // Needs a logged-in user in UserManager, since the uid is read at once.
        String uid = UserManager.getInstance().getUser().getUid();
        RoleApi roleApi = ApiService.getInstance().create(RoleApi.class);
        ApiService.getInstance().request(roleApi.report(uid, GlobalConfig.gameId, GlobalConfig.channel, info.getScene_Id(),
                info.getUserCode(), info.getRoleId(), info.getRoleName(), info.getServerId(), info.getServerName(),
                info.getLevel(), info.getVip(), info.getCurrency(), info.getBalance(), info.getPower()),
                new HttpCallbackWrapper<BaseResponse<Object>>(false, activity, new RequestCallback<BaseResponse<Object>>() {
                    @Override
                    public void onError(String message) {
                        Logger.log("角色信息上报失败  === " + message);
                    }

                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        Logger.log("角色信息上报成功  " + info.getScene_Id());
                    }
                }));
    }
}
