/*
 * Starts DocPreviewActivity with the file URL and name in the file_url and file_name Intent
 * extras. Renaming either key breaks any reader of that key.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.content.Intent;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity;

public final class DocPreviewLauncher {
    public static void openDocPreview(BaseActivity baseActivity, String fileUrl, String fileName) {
        Intent intent = new Intent(baseActivity, DocPreviewActivity.class);
        intent.putExtra("file_url", fileUrl);
        intent.putExtra("file_name", fileName);
        baseActivity.startActivity(intent);
    }
}
