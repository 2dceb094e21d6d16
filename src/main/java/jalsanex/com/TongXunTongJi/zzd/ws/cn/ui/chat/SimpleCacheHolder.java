/*
 * Static holder for one media3 SimpleCache; the field is volatile, so other threads see its latest
 * value.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import androidx.media3.datasource.cache.SimpleCache;

public final class SimpleCacheHolder {

    public static volatile SimpleCache cache;

    public static final SimpleCacheHolder INSTANCE = new SimpleCacheHolder();
}
