package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import java.util.List;

/**
 * Hands a list to ContactsFragment. Kind 0 shows friends, 1 saves them to the local database and
 * 2 shows the pending request count; any other value shows friends filtered by the blacklist.
 */
public final class ContactsListTaskRunnable implements Runnable {
    public final int kind;
    public final List data;
    public final ContactsFragment fragment;

    /**
     * The two-argument constructor always uses kind 2, the pending count from the fallback load.
     */
    public ContactsListTaskRunnable(ContactsFragment contactsFragment, List list) {
        this.kind = 2;
        this.data = list;
        this.fragment = contactsFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.showFriends(this.data);
                return;
            case 1:
                this.fragment.syncFriends(this.data);
                return;
            case 2:
                this.fragment.showBadgeFromRequests(this.data);
                return;
            default:
                this.fragment.updateList(this.data);
                return;
        }
    }

    public ContactsListTaskRunnable(ContactsFragment contactsFragment, List list, int kind) {
        this.kind = kind;
        this.fragment = contactsFragment;
        this.data = list;
    }
}
