/*
 * Runs one of two file actions for ChatHistoryFileActivity, and which constructor built it decides
 * the action. Mode 0 asks the system to open a URL in a viewer app, and it types the intent with
 * the MIME type the activity derives from a file name. Mode 1 downloads a URL into the public
 * Downloads directory with a blocking OkHttp call, so it belongs on a background thread. It
 * reports each outcome back through activity.runOnUiThread. primary and secondary swap roles
 * between the modes: mode 0 takes the URL then the file name, and mode 1 takes the file name then
 * the URL.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import kotlin.io.CloseableKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ChatHistoryFileRunnable implements Runnable {
    @Override
    public final void run() {
        // The constructors only ever set 0 or 1, so the default branch is the download.
        switch (this.mode) {
            case 0: {
                ChatHistoryFileActivity activity = this.activity;
                String url = primary;
                String fileName = secondary;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    android.net.Uri uriForIntent = android.net.Uri.parse(url);
                    String mimeType = activity.getMimeType(fileName);
                    intent.setDataAndType(uriForIntent, mimeType);
                    // NEW_TASK starts the viewer as its own task rather than inside this
                    // activity's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // If no app can handle, try opening with generic intent
                    try {
                        // Retries without a MIME type, so any app that views the URI can match
                        // when none accepted the typed intent. If that also fails, the error is
                        // only logged and the user sees no toast.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                    } catch (Exception e2) {
                        AppLogger.INSTANCE.e("ChatHistoryFile", "openFile: no app can open the file", e2);
                    }
                }
                break;
            }
            default: {
                // In this mode the roles are reversed: primary is the target file name and
                // secondary is the URL.
                String fileName = primary;
                String url = secondary;
                ChatHistoryFileActivity activity = this.activity;

                try {
                    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }

                    File file = new File(downloadDir, fileName);
                    // Rejects names that escape Downloads. If Downloads is /sdcard/Download, the
                    // name ../x.txt resolves to /sdcard/x.txt, which lacks the /sdcard/Download/
                    // prefix, so an IOException is thrown and the outer catch toasts it. The
                    // appended separator keeps a sibling directory such as /sdcard/Download2 from
                    // passing the prefix test.
                    if (!file.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }

                    // Builds a new client for each download. Connecting may take up to 30 s, and
                    // each read may wait up to 60 s, so a stalled stream fails instead of hanging
                    // forever.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();

                    Request request = new Request.Builder()
                            .url(url)
                            .build();

                    // execute() blocks until the headers arrive; a network failure throws
                    // IOException into the outer catch.
                    Response response = client.newCall(request).execute();
                    // OkHttp reports contentLength as -1 when the server sends no length.
                    AppLogger.INSTANCE.d("ChatHistoryFile", "saveFile: response code=" + response.code() + ", contentLength=" + 
                        (response.body() != null ? response.body().contentLength() : null));
                    // isSuccessful holds only for codes 200 to 299. Any other code, such as 404,
                    // is logged, the response is closed, and the code is shown in a toast.
                    if (!response.isSuccessful()) {
                        AppLogger.INSTANCE.e("ChatHistoryFile", "saveFile: failed with code=" + response.code());
                        response.close();
                        activity.runOnUiThread(() -> ToastUtils.INSTANCE.showText(activity, "下载失败: " + response.code()));
                        return;
                    }

                    ResponseBody body = response.body();
                    if (body == null) {
                        response.close();
                        // A missing body is reported through ChatHistoryFileTask mode 3 instead of
                        // the code toast.
                        activity.runOnUiThread(new ChatHistoryFileTask(activity, 3));
                        return;
                    }

                    // Copies in 8192-byte chunks and counts the bytes for the log. A 20000-byte
                    // body read in full chunks takes 8192, then 8192, then 3616.
                    InputStream inputStream = body.byteStream();
                    try {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int bytesRead;
                            long totalRead = 0;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);
                                totalRead += bytesRead;
                            }
                            outputStream.flush();
                            AppLogger.INSTANCE.d("ChatHistoryFile", "saveFile: totalRead=" + totalRead + " bytes");
                        } catch (Throwable t) {
                            // closeFinally closes the stream and attaches any close failure to t
                            // as a suppressed exception, then t is rethrown. Together with the
                            // outer catch, this closes both streams on every path.
                            CloseableKt.closeFinally(outputStream, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(outputStream, (Throwable)null);
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(inputStream, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(inputStream, (Throwable)null);

                    // The length is read only after both streams are closed, so it counts
                    // everything written. An empty result is reported via task mode 4, and the
                    // file stays on disk.
                    long fileSize = file.length();
                    AppLogger.INSTANCE.d("ChatHistoryFile", "saveFile: savedSize=" + fileSize + " bytes");
                    if (fileSize == 0) {
                        activity.runOnUiThread(new ChatHistoryFileTask(activity, 4));
                        return;
                    }

                    // The media scan makes the new file appear in the system's media index.
                    activity.runOnUiThread(() -> {
                        ToastUtils.INSTANCE.showSuccess(activity, "已保存到: " + file.getAbsolutePath());
                        android.media.MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                    });

                } catch (Exception e) {
                    // Catches the IOException from the path check, the network and the copy. Only
                    // Exceptions are caught, so an Error escapes run.
                    AppLogger.INSTANCE.e("ChatHistoryFile", "下载文件失败", e);
                    activity.runOnUiThread(() -> ToastUtils.INSTANCE.showText(activity, "下载失败: " + e.getMessage()));
                }
                break;
            }
        }
    }

    public final int mode;
    public final ChatHistoryFileActivity activity;
    public final String primary;
    public final String secondary;

    // Opens primary as a URI, typed by the MIME type of secondary.
    public ChatHistoryFileRunnable(ChatHistoryFileActivity activity, String primary, String secondary) {
        this.mode = 0;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    // Downloads the URL secondary into the Downloads folder as file primary.
    public ChatHistoryFileRunnable(String primary, String secondary, ChatHistoryFileActivity activity) {
        // The two constructors differ only in parameter order: passing the activity last selects
        // the download.
        this.mode = 1;
        this.primary = primary;
        this.secondary = secondary;
        this.activity = activity;
    }
}
