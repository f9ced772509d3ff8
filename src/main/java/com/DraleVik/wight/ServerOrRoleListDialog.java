/*
 * Shows one list, of servers or of roles, in a dialog and reports the tapped item to a
 * SelectionListener before closing. The constructor stores both lists, and setupList, run from
 * onCreate, picks the title, adapter and click handler from whichever list is not null. Two
 * adapters share one row layout and show each item's name, reusing rows through a view-holder tag.
 * The close button dismisses without any callback.
 */
package com.DraleVik.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.remote.bean.RoleInfo;
import com.DraleVik.remote.bean.ServerInfo;

import java.util.List;

/**
 * 服务器/角色列表弹框
 **/
public class ServerOrRoleListDialog extends Dialog{

    private SelectionListener listener;
    private Context context;

    /**
     * Callers pass one list and null for the other. If both are non-null, the role setup runs
     * second, so its title wins, and its adapter too when roles is not empty.
     */
    public ServerOrRoleListDialog(@NonNull Context context, @NonNull SelectionListener listener,List<ServerInfo> serverArr, List<RoleInfo> roleArr) {
        this(context, ResourceUtils.getResourceId(context,"JoyGame_Dialog_theme","style"),listener);
        this.servers = serverArr;
        this.roles = roleArr;
    }

    /**
     * Lists stay null unless the four-argument constructor sets them.
     */
    public ServerOrRoleListDialog(@NonNull Context context, int themeResId,SelectionListener listener) {
        super(context, themeResId);
        this.listener = listener;
        this.context = context;
    }

    private ListView listView;
    private ServerAdapter serverAdapter;
    private RoleAdapter roleAdapter;
    private List<ServerInfo> servers;
    private List<RoleInfo> roles;
    private TextView titleText;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "l_dialog_server_or_role_list_k", "layout"), null);
        listView = view.findViewById(ResourceUtils.getId(context, "k_dialog_server_or_role_listView"));
        titleText = view.findViewById(ResourceUtils.getId(context, "k_dialog_server_or_role_text"));
        closeButton = view.findViewById(ResourceUtils.getId(context, "k_dialog_server_or_role_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setupList();
        setContentView(view);
    }

    private void setupList(){
        // A null list skips its block. An empty one still sets the title but attaches no adapter,
        // so there is nothing to tap.
        if (servers != null){
            titleText.setText("选择区服");
            // The null-adapter check keeps a repeated call from replacing an adapter already
            // attached.
            if (serverAdapter == null && servers.size() > 0){
                serverAdapter = new ServerAdapter(servers);
                listView.setAdapter(serverAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null){
                            // position indexes the same list the adapter shows, so
                            // servers.get(position) is the tapped row.
                            listener.onServerSelected(servers.get(position));
                        }
                        // Closes after every tap, even when there is no listener.
                        dismiss();
                    }
                });
            }
        }

        if (roles != null){
            titleText.setText("选择角色");
            if (roleAdapter == null && roles.size() > 0){
                roleAdapter = new RoleAdapter(roles);
                listView.setAdapter(roleAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null){
                            // Same pattern as the server list: report the tapped role, then close.
                            listener.onRoleSelected(roles.get(position));
                        }
                        dismiss();
                    }
                });
            }
        }
    }

    private class ServerAdapter extends BaseAdapter{

        /**
         * Holds the dialog's own list object, not a copy.
         */
        private List<ServerInfo> servers;

        public ServerAdapter(List<ServerInfo> serverInfos){
            servers = serverInfos;
        }

        @Override
        public int getCount() {
            return servers.size();
        }

        public ServerInfo getServerAt(int position){
            return servers.get(position);
        }

        @Override
        public Object getItem(int position) {
            return  getServerAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServerViewHolder serverViewHolder = null;
            // A row is inflated only when the ListView has none to recycle; on reuse, the holder
            // cached in the tag skips the view lookup.
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getLayoutId(parent.getContext(),"l_item_server_and_role_select_k"), parent, false);
                serverViewHolder = new ServerViewHolder();
                serverViewHolder.text = convertView.findViewById(ResourceUtils.getId(parent.getContext(),"k_item_server_role_select_text"));
                convertView.setTag(serverViewHolder);
            }else {
                serverViewHolder = (ServerViewHolder) convertView.getTag();
            }
            ServerInfo serverInfo = servers.get(position);
            // A null entry skips setText, so the row keeps whatever text it already had.
            if (serverInfo != null){
                serverViewHolder.text.setText(serverInfo.getName());
            }
            return convertView;
        }

        class ServerViewHolder{
            TextView text;
        }
    }

    /**
     * Mirrors ServerAdapter for roles, using the same row layout and text id.
     */
    private class RoleAdapter extends BaseAdapter{

        private List<RoleInfo> roles;

        public RoleAdapter(List<RoleInfo> roleInfos){
            roles = roleInfos;
        }

        @Override
        public int getCount() {
            return roles.size();
        }

        public RoleInfo getRoleAt(int position){
            return roles.get(position);
        }

        @Override
        public Object getItem(int position) {
            return  getRoleAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoleViewHolder roleViewHolder = null;
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getLayoutId(parent.getContext(),"l_item_server_and_role_select_k"), parent, false);
                roleViewHolder = new RoleViewHolder();
                roleViewHolder.text = convertView.findViewById(ResourceUtils.getId(parent.getContext(),"k_item_server_role_select_text"));
                convertView.setTag(roleViewHolder);
            }else {
                roleViewHolder = (RoleViewHolder) convertView.getTag();
            }
            RoleInfo roleInfo = roles.get(position);
            if (roleInfo != null){
                roleViewHolder.text.setText(roleInfo.getName());
            }
            return convertView;
        }

        class RoleViewHolder{
            TextView text;
        }
    }

    /**
     * Only the callback that matches the shown list fires; callers leave the other one empty.
     */
    public interface SelectionListener{
        void onRoleSelected(RoleInfo role);
        void onServerSelected(ServerInfo server);
    }
}
