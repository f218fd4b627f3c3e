/*
 * Copies plain text to the system clipboard and reads it back, using the ClipData API on Honeycomb
 * and later and the older text methods below it. Each method looks up the ClipboardManager from
 * the given Context on every call and keeps no state.
 */
package com.prirevik.ur.browser.urwebview;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {
    private ClipboardUtils() {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyText(Context context, String string) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The clip gets an empty label; only the text is read back here.
            ClipData clip = ClipData.newPlainText("", string);
            cm.setPrimaryClip(clip);
        } else {
            cm.setText(string);
        }
    }


    public static boolean hasText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipDescription description = cm.getPrimaryClipDescription();
            ClipData clipData = cm.getPrimaryClip();
            // Reports text only when a clip exists and its description lists the plain-text MIME
            // type; a clip holding only HTML or a URI gives false.
            result = (clipData != null) && (description != null) && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
        } else {
            result = cm.hasText();
        }
        return result;
    }

    public static CharSequence getText(Context context) {
        CharSequence result;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipDescription description = cm.getPrimaryClipDescription();
            ClipData clipData = cm.getPrimaryClip();
            if (clipData != null && description != null
                    && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // Takes only the first item; if that item holds no text, getText returns null
                // rather than an empty string.
                result = clipData.getItemAt(0).getText();
            } else {
                result = "";
            }
        } else {
            result = cm.getText();
        }
        return result;
    }
}
