/*
 * Forwards the Boolean result of an activity-result request to MainActivity.onPermissionResult,
 * along with the activity captured at construction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main;


public final class MainActivityResultListener implements androidx.activity.result.ActivityResultCallback<Boolean> {
    public final MainActivity activity;

    public MainActivityResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean obj) {
        MainActivity.onPermissionResult(this.activity, obj);
    }
}
