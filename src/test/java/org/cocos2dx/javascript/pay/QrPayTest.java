/*
 * Both tests reach the QR dialog the same way and differ only in whether the server has the device
 * paid before a button is pressed.
 */
package org.cocos2dx.javascript.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

/** Without WeChat, DoPay orders a NATIVE payment and shows its QR code. */
public class QrPayTest extends GxPayTestBase {
    private AlertDialog payByQr() {
        AppActivity game = launchAndAgree();
        GxPay.saveUserInfo("unionid-42", "悟空", "", "1");
        GxPay.DoPay(game);
        // The first order the server received; NATIVE because no WeChat app was installed in these
        // tests.
        assertEquals("NATIVE", server.orders.get(0).get("tradeType"));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void paidThenDoneAnswersPaid() throws Exception {
        AlertDialog dialog = payByQr();
        // Marked paid by the device id set in the base class, before the done button is pressed.
        server.markPaid(DEVICE_ID);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the game's pay callback reports 1, the paid answer.
        awaitScript("cc.onPayBack(1);");
    }

    @Test
    public void cancelWhileUnpaidAnswersUnpaid() throws Exception {
        payByQr().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitScript("cc.onPayBack(0);");
    }
}
