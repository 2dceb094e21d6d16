package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import android.view.View;

/**
 * Click handler for ContactsFragment. Kind 0 is the plus button, 1 new friends, 2 the group
 * grouping list, 3 the create-group menu item and 4 the add-friend menu item.
 */
public final class ContactsFragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final ContactsFragment fragment;

    public ContactsFragmentClickListener(int i, ContactsFragment contactsFragment) {
        this.kind = i;
        this.fragment = contactsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ContactsFragment.onPlusButtonClick(this.fragment, view);
                return;
            case 1:
                ContactsFragment.openNewFriends(this.fragment, view);
                return;
            case 2:
                ContactsFragment.openGroupGroupingList(this.fragment, view);
                return;
            case 3:
                ContactsFragment.onCreateGroupMenuClick(this.fragment, view);
                return;
            case 4:
                ContactsFragment.onAddFriendMenuClick(this.fragment, view);
                return;
            // Every other kind is treated as the scan menu item.
            default:
                ContactsFragment.onScanMenuClick(this.fragment, view);
                return;
        }
    }
}
