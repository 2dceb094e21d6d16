/*
 * Builds an intent for the group management screen that carries the chat id, role, group name and
 * admin-only-modify flag as extras, and starts it from the group info screen, expecting a result
 * back.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.content.Intent;

public final class GroupManagementLauncher {
    public static void startGroupManagement(GroupInfoActivity activity, int chatId, int role, String groupName, boolean onlyAdminModify) {
        Intent intent = new Intent(activity, GroupManagementActivity.class);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("role", role);
        intent.putExtra("group_name", groupName);
        intent.putExtra("only_admin_modify", onlyAdminModify);
        if (activity != null) {
            // Request code 3001 must match the code the group info screen checks when the result
            // comes back.
            activity.startActivityForResult(intent, 3001);
            return;
        }
        activity.startActivity(intent);
    }
}
