/*
 * Click listener for ContactsFragment that covers the plus button, the new-friends and group-list
 * entries, and the three plus-menu items. Unlike the activity listeners, the constructor takes the
 * kind first. The kind selects the fragment method to call.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import android.view.View;

public final class ContactsFragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final ContactsFragment fragment;

    public ContactsFragmentClickListener(int kind, ContactsFragment contactsFragment) {
        this.kind = kind;
        this.fragment = contactsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Only this branch passes the clicked view, presumably so the menu can anchor to
                // it.
                this.fragment.showPlusMenu(view);
                return;
            case 1:
                this.fragment.openNewFriends();
                return;
            case 2:
                this.fragment.openGroupGroupingList();
                return;
            case 3:
                this.fragment.onCreateGroupMenuClick();
                return;
            case 4:
                this.fragment.onAddFriendMenuClick();
                return;
            // Kind 5 and any unlisted value start scanning.
            default:
                this.fragment.onScanMenuClick();
                return;
        }
    }
}
