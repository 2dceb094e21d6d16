/*
 * Runs one of three file actions for ChatRoomActivity, and the constructor's parameter order
 * decides which. Mode 0 hands a local copy into Downloads to
 * ChatRoomActivity.copyLocalFileToDownloads2. Mode 1 downloads a URL into the public Downloads
 * directory with a blocking OkHttp call, so it belongs on a background thread. Any other mode,
 * built as 2, opens a URL in a viewer app typed by a file name's MIME type. Download outcomes go
 * back to the UI thread as Runnables: FileSavedRunnable mode 1 on success, ToastErrorRunnable mode
 * 1 on exceptions, and DispatchRunnable or ChatRoomAction codes otherwise.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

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

/**
 * ChatRoomActivity 内部线程 / 后台或主线程调度的 Runnable 实现。
 */
public final class FileTaskRunnable implements Runnable {
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Passes primary and secondary on in constructor order.
                ChatRoomActivity.copyLocalFileToDownloads2(this.activity, primary, secondary);
                break;
            case 1: {
                ChatRoomActivity activity = this.activity;
                // In mode 1, primary is the file name and secondary is the URL.
                String fileUrl = secondary;
                String fileName = primary;
                try {
                    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }
                    File file = new File(downloadDir, fileName);
                    // Containment check: a name such as ../x.txt resolves outside Downloads and
                    // fails the prefix test, so it throws into the catch below, which toasts it.
                    // The trailing separator stops a sibling directory like Download2 from
                    // matching.
                    if (!file.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }

                    // Connecting may take up to 30 s, and each read may wait up to 60 s.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();

                    Request request = new Request.Builder()
                            .url(fileUrl)
                            .build();

                    Response response = client.newCall(request).execute();
                    AppLogger.INSTANCE.d("A1a1", "downloadFile: response code=" + response.code() + ", contentLength=" + 
                        (response.body() != null ? response.body().contentLength() : null));
                    // Codes outside 200 to 299 go to DispatchRunnable code 5, which receives the
                    // response object itself.
                    if (!response.isSuccessful()) {
                        AppLogger.INSTANCE.e("A1a1", "downloadFile: failed with code=" + response.code());
                        activity.runOnUiThread(new DispatchRunnable(5, activity, response));
                        return;
                    }

                    ResponseBody body = response.body();
                    if (body == null) {
                        // A null body and, below, an empty saved file are reported through
                        // ChatRoomAction codes 16 and 17.
                        activity.runOnUiThread(new ChatRoomAction(activity, 16));
                        return;
                    }

                    AppLogger.INSTANCE.d("A1a1", "downloadFile: contentLength=" + body.contentLength());
                    // Copies in 8192-byte chunks; a 20000-byte body read in full chunks takes
                    // 8192, then 8192, then 3616.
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
                            AppLogger.INSTANCE.d("A1a1", "downloadFile: totalRead=" + totalRead + " bytes");
                        } catch (Throwable t) {
                            // closeFinally closes the stream and records any close failure as
                            // suppressed on t. The rethrow passes t on, so both streams are closed
                            // on every path.
                            CloseableKt.closeFinally(outputStream, t);
                            throw t;
                        }
                        CloseableKt.closeFinally(outputStream, (Throwable)null);
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(inputStream, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(inputStream, (Throwable)null);

                    // The size is measured only after both streams are closed. A zero-length file
                    // stays on disk.
                    long fileSize = file.length();
                    AppLogger.INSTANCE.d("A1a1", "downloadFile: savedSize=" + fileSize + " bytes");
                    if (fileSize == 0) {
                        activity.runOnUiThread(new ChatRoomAction(activity, 17));
                        return;
                    }

                    // FileSavedRunnable mode 1 shows the saved path in a toast and runs the media
                    // scan.
                    activity.runOnUiThread(new FileSavedRunnable(activity, file, 1));

                } catch (Exception e) {
                    AppLogger.INSTANCE.e("A1a1", "downloadFile: exception", e);
                    // ToastErrorRunnable mode 1 puts the exception message in a download-failed
                    // toast. Errors are not caught and escape run.
                    activity.runOnUiThread(new ToastErrorRunnable(activity, e, 1));
                }
                break;
            }
            default: {
                ChatRoomActivity activity = this.activity;
                // Reached for mode 2 and for any other value. primary is the URL, and secondary is
                // the file name whose MIME type types the intent.
                String url = primary;
                String fileName = secondary;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    android.net.Uri uriForIntent = android.net.Uri.parse(url);
                    String mimeType = activity.getMimeType(fileName);
                    intent.setDataAndType(uriForIntent, mimeType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // If no app can handle, try opening with generic intent
                    try {
                        // The untyped retry lets any handler for the URI match. If it fails too,
                        // the error is only logged.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                    } catch (Exception e2) {
                        AppLogger.INSTANCE.e("A1a1", "openFile: no app can open url", e2);
                    }
                }
                break;
            }
        }
    }

    public final int mode;
    public final ChatRoomActivity activity;
    public final String primary;
    public final String secondary;

    // Opens primary as a URI, typed by the MIME type of secondary.
    public FileTaskRunnable(ChatRoomActivity activity, String primary, String secondary) {
        this.mode = 2;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Putting the activity between the two strings selects mode 0, the local copy.
     */
    public FileTaskRunnable(String primary, ChatRoomActivity activity, String secondary) {
        this.mode = 0;
        this.primary = primary;
        this.activity = activity;
        this.secondary = secondary;
    }

    // Downloads the URL secondary into the Downloads folder as file primary.
    public FileTaskRunnable(String primary, String secondary, ChatRoomActivity activity) {
        this.mode = 1;
        this.primary = primary;
        this.secondary = secondary;
        this.activity = activity;
    }
}
