/*
 * Sends requests to the pay server: a URL built with a query string is split at its first '?', the
 * query becomes a form body carrying an upper-cased GxPay.getMessageDigest of the query followed
 * by "&key=" and the key, and the path receives it as a POST. sendGetToPostVI differs from
 * sendWxPrePost only by logging the tag and URL first.
 */
package org.guixian.wxpay;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import org.cocos2dx.javascript.pay.GxPay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
    private static final String TAG = "wxpay.Util";
    /**
     * Off by default, so LogInfo, and with it the failure message in signedPost, prints nothing
     * until this is set true.
     */
    public static boolean isLogDebug = false;

    public static void LogInfo(String msg) {
        if (isLogDebug) Log.i(TAG, msg);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycles only after compressing, since a recycled bitmap can no longer be read.
        if (needRecycle) bmp.recycle();
        return output.toByteArray();
    }

    public static byte[] sendWxPrePost(Context context, String url, String key) {
        return signedPost(url, key);
    }

    public static byte[] sendGetToPostVI(Context context, String url, String tag, String key) {
        LogInfo(tag + " " + url);
        return signedPost(url, key);
    }

    /** POSTs the url's query to its path, signed with key; the answer's bytes, or null when the request fails. */
    private static byte[] signedPost(String url, String key) {
        // A url without '?' gives -1: the whole url is then signed as the query, and substring(0,
        // -1) below throws, which the catch turns into null.
        int at = url.indexOf('?');
        String query = url.substring(at + 1);
        // For a url ending "wx_do.jsp?a=1&b=2" and key K, the digest is taken over "a=1&b=2&key=K"
        // and the body becomes "a=1&b=2&sign=" followed by that digest in upper case.
        String body = query + "&sign=" + GxPay.getMessageDigest(query + "&key=" + key).toUpperCase();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url.substring(0, at)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // Copies in 4096-byte chunks until read reports the end.
                for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
            }
            return answer.toByteArray();
        } catch (Exception e) {
            LogInfo("post failed: " + e.getMessage());
            return null;
        }
    }
}
