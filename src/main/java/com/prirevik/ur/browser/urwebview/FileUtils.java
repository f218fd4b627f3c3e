package com.prirevik.ur.browser.urwebview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

/**
 * Static helpers for downloads
 */
public class FileUtils {
    private FileUtils() {
    }

    /**
     * Queues the download of url into the public Downloads folder, with a notification
     * @return the DownloadManager id
     */
    public static long downloadFile(Activity activity, String url, String mimeType) {
        String fileName = URLUtil.guessFileName(url, null, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }
}
