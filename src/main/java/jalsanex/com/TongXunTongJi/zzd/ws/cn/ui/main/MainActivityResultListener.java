package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main;

import E1.n_2;

public final class MainActivityResultListener implements n_2, androidx.activity.result.b_2 {
    public final MainActivity activity;

    public MainActivityResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(Object obj) {
        // The result is cast to Boolean, so a result of any other type throws ClassCastException.
        MainActivity.onPermissionResult(this.activity, (Boolean) obj);
    }
}
