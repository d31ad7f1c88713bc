/*
 * Static helpers that the pay code shares: they read the device id and the stored openid, check
 * for WeChat through the IWXAPI kept by initCommPay, pick the APP or NATIVE trade type from that
 * check, and for a NATIVE order turn the server's codeUrl into a QR dialog whose buttons answer
 * through a Handler. Several of them read or show through the activity given to setContext, so it
 * must be set first; before that they throw NullPointerException.
 */
package org.guixian.wxpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pp.sdk.MtUInfoActivity;
import com.pp.sdk.WindPPUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

public class CommPay {
    /** The pay server's base URL. */
    public static String WEB_HOST = "http://localhost:8080/";
    /** Whether paying needs a logged-in user. */
    public static boolean loginBeforePay = true;

    public enum D_VERSION { DV_DEVICEID }

    private static Activity context;
    private static IWXAPI wxApi;
    private static D_VERSION deviceVersion = D_VERSION.DV_DEVICEID;

    public static void setContext(Activity activity) {
        context = activity;
    }

    public static void initCommPay(Activity activity, IWXAPI api) {
        wxApi = api;
    }

    public static void setDeviceVersion(D_VERSION version) {
        deviceVersion = version;
    }

    /**
     * Reads the system's ANDROID_ID through the setContext activity's resolver while the version
     * is DV_DEVICEID, which is the default.
     */
    public static String getDeviceID() {
        if (deviceVersion == D_VERSION.DV_DEVICEID) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return "";
    }

    public static String getStorageOpenid() {
        // Empty when no user was saved or after MtUInfoActivity.unRegClear wiped the file;
        // isLoginOut relies on exactly that.
        return context.getSharedPreferences(MtUInfoActivity.PREFS, Context.MODE_PRIVATE).getString(MtUInfoActivity.KEY_ID, "");
    }

    public static boolean isLoginOut() {
        return getStorageOpenid().length() == 0;
    }

    public static boolean getLoginBeforePay() {
        return loginBeforePay;
    }

    public static void ShowLogingMsg() {
        Toast.makeText(context, "请先使用微信登录！", Toast.LENGTH_LONG).show();
    }

    /**
     * Consent here is the stored privacy acceptance as cached by WindPPUtil, not the agreement
     * status kept by XieYiActivity.
     */
    public static boolean checkSdkPermission() {
        return WindPPUtil.isReceiveYinsi();
    }

    public static boolean checkWx(boolean showTip) {
        // A null wxApi, before initCommPay, counts as not installed.
        if (wxApi != null && wxApi.isWXAppInstalled()) return true;
        if (showTip) {
            // The toast is posted to the UI thread, so this may be called from a background
            // thread; false is returned at once, before the toast shows.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "您设备未安装微信，不能完成本次操作！", Toast.LENGTH_LONG).show();
                }
            });
        }
        return false;
    }

    /** APP when WeChat is installed; else NATIVE, an order paid by scanning a QR code. */
    public static String getTradeType() {
        // The result is a ready query fragment with its leading &, meant to be appended to a URL
        // that already has parameters.
        return checkWx(false) ? "&tradeType=APP" : "&tradeType=NATIVE";
    }

    /** Shows the order's QR code when it has one; the buttons send 6001 (paid) or 6002 (cancelled) to handler. */
    public static boolean isGoQr(JSONObject json, final Handler handler) {
        JSONObject data = json.optJSONObject("data");
        // A missing data object or codeUrl gives "", and then false with no dialog.
        final String codeUrl = data == null ? "" : data.optString("codeUrl");
        if (codeUrl.length() == 0) return false;
        // True is returned as soon as the dialog is posted, before it shows; the outcome comes
        // later as a handler message.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView qr = new ImageView(context);
                // 480 pixels square; if encoding fails qrBitmap gives null and the view shows no
                // image.
                qr.setImageBitmap(qrBitmap(codeUrl, 480));
                // Not cancelable, so back or an outside tap cannot close it; only the two buttons
                // do, each sending its message.
                new AlertDialog.Builder(context).setTitle("请用微信扫码支付").setView(qr).setCancelable(false)
                        .setPositiveButton("已完成支付", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(6001);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(6002);
                            }
                        }).show();
            }
        });
        return true;
    }

    private static Bitmap qrBitmap(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // get takes column then row, so the pixel at row y, column x goes to index
                    // y*size + x; with size 480, x 3 and y 2 land at 963.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // ARGB_8888 takes each int as one colour, so BLACK and WHITE come out opaque.
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // Any encoding failure, such as text too long for a QR code, gives null instead of an
            // exception.
            return null;
        }
    }
}
