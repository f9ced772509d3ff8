/*
 * Shows a two-step picker. Tapping the server row opens a ServerOrRoleListDialog over the server
 * list, and tapping the role row opens one over the role list, which is allowed only after a
 * server is chosen. Picking a server calls onServerChanged and clears any chosen role, so the
 * caller can load that server's roles and pass them in through updateRoles. Confirm checks that a
 * server with an id and a role with an id are chosen, then hands both to onConfirm and closes. A
 * server and role given to the constructor are shown as already chosen.
 */
package com.DraleVik.wight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.dialog.ToastUtils;
import com.DraleVik.remote.bean.RoleInfo;
import com.DraleVik.remote.bean.ServerInfo;
import com.DraleVik.sdk.JoySdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包区服角色弹框
 **/
public class GiftBagRoleSelectDialog extends Dialog implements View.OnClickListener{

    private SelectionCallback listener;
    private Context context;
    /**
     * Themed with the style resource looked up by name; the lists are kept as the same objects,
     * not copied.
     */
    public GiftBagRoleSelectDialog(@NonNull Context context, @NonNull SelectionCallback listener,List<ServerInfo> serverArr, List<RoleInfo> roleArr) {
        this(context, ResourceUtils.getResourceId(context,"JoyGame_Dialog_theme","style"),listener);
        this.servers = serverArr;
        this.roles = roleArr;
    }

    /**
     * Preselected values are only read in onCreate, so they must be given here, before the dialog
     * is shown.
     */
    public GiftBagRoleSelectDialog(@NonNull Context context, @NonNull SelectionCallback listener,List<ServerInfo> serverArr, List<RoleInfo> roleArr,ServerInfo selectedServer,RoleInfo selectedRole) {
        this(context, ResourceUtils.getResourceId(context,"JoyGame_Dialog_theme","style"),listener);
        this.servers = serverArr;
        this.roles = roleArr;
        this.selectedServer = selectedServer;
        this.selectedRole = selectedRole;
    }

    public GiftBagRoleSelectDialog(@NonNull Context context, int themeResId, SelectionCallback listener) {
        super(context, themeResId);
        this.listener = listener;
        this.context = context;
    }

    private TextView serverText;
    private TextView roleText;
    private TextView cancelButton;
    private TextView ensureButton;
    private List<ServerInfo> servers;
    private List<RoleInfo> roles;
    private ServerInfo selectedServer;
    private RoleInfo selectedRole;
    private RelativeLayout serverLayout, roleLayout;
    /**
     * serverSelected gates opening the role list; roleSelected tells a server change that a chosen
     * role must be cleared.
     */
    private boolean serverSelected = false;
    private boolean roleSelected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "l_dialog_gift_bag_role_select_k", "layout"), null);
        serverText = view.findViewById(ResourceUtils.getId(context, "k_dialog_gift_bag_select_server"));
        roleText = view.findViewById(ResourceUtils.getId(context, "k_dialog_gift_bag_select_role"));
        // A preselected server or role is drawn in the theme blue and counts as chosen, so the
        // role row opens at once.
        if (selectedServer != null){
            serverText.setText(selectedServer.getName());
            serverText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"joygame_theme_blue")));
            serverSelected = true;
        }
        if (selectedRole != null){
            roleText.setText(selectedRole.getName());
            roleText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"joygame_theme_blue")));
            roleSelected = true;
        }
        serverLayout = view.findViewById(ResourceUtils.getId(context, "k_dialog_gift_bag_select_sever_rl"));
        roleLayout = view.findViewById(ResourceUtils.getId(context, "k_dialog_gift_bag_select_role_rl"));
        serverLayout.setOnClickListener(this);
        roleLayout.setOnClickListener(this);
        cancelButton = view.findViewById(ResourceUtils.getId(context, "k_dialog_gift_bag_select_cancel"));
        ensureButton = view.findViewById(ResourceUtils.getId(context, "k_dialog_gift_bag_select_ensure"));
        cancelButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
//        关闭列表对话框
        if (listDialog != null){
            listDialog.dismiss();
            listDialog = null;
        }
    }

    /**
     * Works in place on the same list object that the role list dialog reads. A null or empty
     * argument empties it, and the next tap on the role row then shows the no-role toast.
     */
    public void updateRoles(List<RoleInfo> roleArr){
        if (roleArr != null && roleArr.size() > 0){
            if (roles == null){
                roles = new ArrayList<>();
            }
            roles.clear();
            roles.addAll(roleArr);
        }else {
            if (roles == null){
                roles = new ArrayList<>();
            }
            roles.clear();
        }
    }

    private ServerOrRoleListDialog listDialog;

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId(getContext(),"k_dialog_gift_bag_select_cancel")){
            if (listener != null){
                // Cancel and confirm only act when a callback is set; without one the dialog stays
                // open.
                listener.onCancel();
                dismiss();
            }
        }else if (v.getId() == ResourceUtils.getId(getContext(),"k_dialog_gift_bag_select_ensure")){
            if (listener != null){
                // Checks run in order: server missing or without an id, then role missing, then
                // role without an id. Each failure shows a toast and keeps the dialog open.
                if (selectedServer != null){
                    if (TextUtils.isEmpty(selectedServer.getId())){
                        ToastUtils.show(JoySdk.getInstance().activity,"请选择区服",false);
                        return;
                    }

                    if (selectedRole == null){
                        ToastUtils.show(JoySdk.getInstance().activity,"请选择角色",false);
                        return;
                    }

                    if (TextUtils.isEmpty(selectedRole.getId())){
                        ToastUtils.show(JoySdk.getInstance().activity,"请选择角色",false);
                        return;
                    }
                    listener.onConfirm(selectedServer,selectedRole);
                    dismiss();
                }else {
                    ToastUtils.show(JoySdk.getInstance().activity,"请选择区服",false);
                }
            }
        }else if (v.getId() == ResourceUtils.getId(getContext(),"k_dialog_gift_bag_select_sever_rl")){
            if (servers != null && servers.size() > 0){
                // Each tap builds a fresh list dialog and keeps it in listDialog so
                // onDetachedFromWindow can close it.
                listDialog = new ServerOrRoleListDialog(context, new ServerOrRoleListDialog.SelectionListener() {
                    @Override
                    public void onRoleSelected(RoleInfo role) {

                    }

                    @Override
                    public void onServerSelected(ServerInfo server) {
                        selectedServer = server;

                        if (listener != null){
                            // The callback hears of the new server before the role is cleared, so
                            // roles the caller passes to updateRoles here are used by the next
                            // role tap.
                            listener.onServerChanged(server);
                        }
                        serverText.setText(selectedServer.getName());
                        serverText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"joygame_theme_blue")));
                        serverSelected = true;
                        // Example: with server A and a role chosen, picking server B sets the role
                        // text back to the grey prompt and nulls selectedRole, so confirm then
                        // asks for a role.
                        if (roleSelected){
                            roleText.setText("请选择角色");
                            roleText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"joygame_light_grey")));
                            selectedRole = null;
                        }
                    }
                },servers,null);
                // Nothing is shown when the activity is finishing or the context is not an
                // Activity.
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()){
                    listDialog.show();
                }
            }else {
                ToastUtils.show(JoySdk.getInstance().activity,"没有区服信息",false);
            }
        }else if (v.getId() == ResourceUtils.getId(getContext(),"k_dialog_gift_bag_select_role_rl")){
            // Roles depend on the server, so the role row is blocked until a server is chosen.
            if (!serverSelected){
                ToastUtils.show(JoySdk.getInstance().activity,"请选择区服",false);
                return;
            }
            if (roles != null && roles.size() > 0){
                listDialog = new ServerOrRoleListDialog(context, new ServerOrRoleListDialog.SelectionListener() {
                    @Override
                    public void onRoleSelected(RoleInfo role) {
                        selectedRole = role;
                        roleText.setText(selectedRole.getName());
                        roleText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"joygame_theme_blue")));
                        roleSelected = true;
                    }

                    @Override
                    public void onServerSelected(ServerInfo server) {

                    }
                },null,roles);
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()){
                    listDialog.show();
                }
            }else {
                // A null or empty role list shows this toast instead of an empty picker.
                ToastUtils.show(JoySdk.getInstance().activity,"当前区服无角色",false);
            }
        }
    }


    public interface SelectionCallback {
        void onServerChanged(ServerInfo serverInfo);
        void onConfirm(ServerInfo serverInfo, RoleInfo roleInfo);
        void onCancel();
    }
}
