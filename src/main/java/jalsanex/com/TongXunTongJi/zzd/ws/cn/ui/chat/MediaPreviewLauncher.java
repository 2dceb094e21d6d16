/*
 * Starts MediaPreviewActivity from the given context, passing the media list under "media_list"
 * and the starting position under "index".
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class MediaPreviewLauncher {

    public static void startPreview(Context context, int start, ArrayList mediaList) {
        Intent it = new Intent(context, MediaPreviewActivity.class);
        it.putParcelableArrayListExtra("media_list", mediaList);
        it.putExtra("index", start);
        context.startActivity(it);
    }
}
