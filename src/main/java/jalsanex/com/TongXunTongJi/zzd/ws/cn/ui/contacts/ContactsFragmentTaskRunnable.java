package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

/**
 * ContactsFragment task. Kind 0 refreshes contacts and 1 refreshes the badge. Any other value
 * hides the pending friend request count from the fallback load.
 */
public final class ContactsFragmentTaskRunnable implements Runnable {
    public final int kind;
    public final ContactsFragment fragment;

    public ContactsFragmentTaskRunnable(int i, ContactsFragment contactsFragment) {
        this.kind = i;
        this.fragment = contactsFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ContactsFragment.refreshContacts(this.fragment);
                return;
            case 1:
                ContactsFragment.refreshBadge(this.fragment);
                return;
            default:
                ContactsFragment$loadPendingFriendRequestsCountFallback$1.hidePendingCount(this.fragment);
                return;
        }
    }
}
