package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

/**
 * ContactsFragment task. Kind 0 reads the contacts from the local database and 1 refreshes the
 * badge. Any other value hides the pending friend request count from the fallback load.
 */
public final class ContactsFragmentTaskRunnable implements Runnable {
    public final int kind;
    public final ContactsFragment fragment;

    public ContactsFragmentTaskRunnable(int kind, ContactsFragment contactsFragment) {
        this.kind = kind;
        this.fragment = contactsFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.readContactsFromDatabase();
                return;
            case 1:
                this.fragment.loadPendingFriendRequestsCount();
                return;
            default:
                this.fragment.hideBadge();
                return;
        }
    }
}
