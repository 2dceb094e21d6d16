package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts;

import java.util.List;

/**
 * Hands a list to ContactsFragment. Kind 0 shows friends, 1 groups and 2 the pending request
 * count; any other value shows the blacklist.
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
                ContactsFragment$loadData$1.showFriends(this.fragment, this.data);
                return;
            case 1:
                ContactsFragment$loadData$1.showGroups(this.fragment, this.data);
                return;
            case 2:
                ContactsFragment$loadPendingFriendRequestsCountFallback$1.showPendingCount(this.fragment, this.data);
                return;
            default:
                ContactsFragment$refreshBlacklist$1.showList(this.fragment, this.data);
                return;
        }
    }

    public ContactsListTaskRunnable(ContactsFragment contactsFragment, List list, int i) {
        this.kind = i;
        this.fragment = contactsFragment;
        this.data = list;
    }
}
