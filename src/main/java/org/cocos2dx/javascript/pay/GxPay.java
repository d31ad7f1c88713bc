/*
 * Connects the Cocos2d-x JavaScript layer to the WeChat open SDK for login, payment, sharing and
 * account unbinding, and reports the outcomes back to JS with strings evaluated through
 * Cocos2dxJavascriptJavaBridge. DoInit must run first: it stores the activity and, once privacy
 * consent exists, creates and registers the shared wxApi that the login, pay and share paths all
 * use. Payment asks the server for a prepay order, signs it locally with createSign, and hands it
 * to WeChat; QR-style payments are instead confirmed by polling getUserStatus from background
 * threads driven by mainHandler messages. The handlers run on the main looper, and JS callbacks
 * are posted to the GL thread.
 */
package org.cocos2dx.javascript.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dting.comm.GxUtil;
import com.mizhong.programa.Constants;
import com.mizhong.programa.R;
import com.pp.sdk.MtUInfoActivity;
import com.pp.sdk.PPLogUtil;
import com.pp.sdk.PrivActivity;
import com.pp.sdk.PrivUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.guixian.wxpay.AgreeActivity;
import org.guixian.wxpay.CommPay;
import org.guixian.wxpay.Util;
import org.json.JSONObject;

public class GxPay {
    /**
     * Set only by the first DoInit call; every later UI, handler and JS-bridge call goes through
     * this one stored activity.
     */
    private static AppActivity activity;

    /**
     * Becomes true only after privacy consent has been given and the WeChat API has been created
     * and registered.
     */
    public static boolean isInit = false;
    private static IWXAPI wxApi;
    public static int loginResult = -1;
    public static String playerInfo = "";

    /**
     * Calls that arrive before consent keep the first context and rerun the config steps, but
     * return before isInit is set, so a later call after consent still finishes the SDK setup.
     */
    public static void DoInit(AppActivity context){
        try{
            PPLogUtil.i("gxPay.DoInit");
            Util.isLogDebug = PPLogUtil.isIsdebug();
            if (activity == null){
                activity = context;
                CommPay.setContext(activity);
                XieYiActivity.getYH_XY_sts(activity);
            }
            PrivActivity.PRIV_SDK_TYPE = "WX";
            CommPay.setDeviceVersion(CommPay.D_VERSION.DV_DEVICEID);
            checkAppParams();
            // Returning here before isInit is touched is what lets the next call try again once
            // consent is given.
            if(!WindPPUtil.isReceiveYinsi()){
                PPLogUtil.i("GxPay.DoInit return .isReceiveYinsi false");
                return;
            }
            if (isInit) return;
            isInit = true;
            // Runs once per process because of the isInit guard; wxApi stays null until this
            // point, so login, pay and share all call DoInit first.
            wxApi = WXAPIFactory.createWXAPI(activity, "wx_app_id_placeholder",true);
            wxApi.registerApp("wx_app_id_placeholder");
            CommPay.initCommPay(GxPay.activity,wxApi);
            GxUtil.SetUnregHandler(unregHandler,GxPay.activity);
            PPLogUtil.i("GxPay.DoInit .init over>>");
        }catch (Exception e){
            PPLogUtil.e("Gxpay.err:"+e.getMessage());
        }
    }
    /**
     * isOperAllowed returns true for every value, so this always goes on to sendWxAuth unless an
     * exception is thrown.
     */
    public static void DoLogin(){
        try{

            if(isOperAllowed(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal())){
                sendWxAuth();
            }
        }catch (Exception e){
            PPLogUtil.e("Gxpay.err:"+e.getMessage());
        }
    }

    /**
     * Makes blocking network calls through getUserStatus and doWxPay, so it is called from a
     * worker thread, as checkPremissionBack does; messages to mainHandler carry the UI feedback
     * back to the main thread.
     */
    public static void DoPay(AppActivity activity){
        try{
            // When login is required before paying, a missing or too-short stored openid (under 5
            // characters) or a logged-out state posts 3000 so the main thread shows the login
            // prompt, and no order is created.
            if (CommPay.getLoginBeforePay())
            {
                String openid = CommPay.getStorageOpenid();
                PPLogUtil.i("getLoginBeforePay:  openid == "+openid);
                if (CommPay.isLoginOut() || openid == null || openid.length()<5){
                    Message message = mainHandler.obtainMessage();
                    message.what = 3000;
                    message.sendToTarget();
                    PPLogUtil.i("getLoginBeforePay:  showTips ");
                    return;
                }
            }
            // A user the server already reports as VIP (status 1) gets toast 6007 and never
            // reaches doWxPay, so the same purchase is not made twice.
            int userStatus = getUserStatus();
            PPLogUtil.i("processQrResult.getUserStatus:"+userStatus);
            if(1 == userStatus){
                Message message = mainHandler.obtainMessage();
                message.what = 6007;
                message.sendToTarget();
                PPLogUtil.i("aready vip ");
                return;
            }
        }catch (Exception e){

        }
        // Exceptions from the checks above are swallowed, so a failed login or status check still
        // falls through to the payment request here.
        if(isOperAllowed(AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal())){
            doWxPay(activity);
        }
    }
    /**
     * The result is pasted into the script as written, so "1" becomes cc.onPayBack(1); and a
     * string value must already carry its own quotes.
     */
    public static void DoPayBackJs(String result){
        try{
            String jsCallStr = String
                    .format("cc.onPayBack("+result+");");
            // The Cocos JS engine has to be driven from the GL thread, so the call is posted there
            // instead of run on the caller's thread.
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    PPLogUtil.i("runOnGLThread: jsCallStr == "+jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }catch (Exception e){
            PPLogUtil.e("Gxpay.err:"+e.getMessage());
        }
    }
    /**
     * Shares the app's store page to the WeChat timeline, after init and a WeChat installation
     * check through CommPay.checkWx.
     */
    public static void DoShare(){
        try {
            WindPPUtil.setIsYinsiCheckInit(false);
            DoInit(activity);
            if(!CommPay.checkWx(true)){
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "https://android.myapp.com/myapp/detail.htm?apkName=com.mizhong.programa";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "儿童学编程！跟悟空一起学编程、西游取经；经典思维训练游戏：汉诺塔、青蛙过河、人鬼过河、水管工等！";
            msg.description = "儿童学编程！跟悟空一起学编程、西游取经；经典思维训练游戏：汉诺塔、青蛙过河、人鬼过河、水管工等！";

            Bitmap thumb = BitmapFactory.decodeResource(GxPay.activity.getResources(), R.drawable.icon);
            // The thumbnail is scaled to 150x150 pixels before it is encoded; the full-size
            // decoded bitmap is recycled right after scaling because only the scaled copy is used.
            Bitmap thumbScale = Bitmap.createScaledBitmap(thumb, 150, 150, true);
            thumb.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbScale, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Produces a tag such as webpage followed by the current epoch milliseconds, so each
            // share request gets its own transaction id.
            req.transaction = makeTransactionId("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        } catch (Exception e) {

        }
    }
    /**
     * Same GL-thread bridging as DoPayBackJs, but for cc.onUserBack, which reports login results.
     */
    public static void DoUserBackJs(String result){
        try{
            String jsCallStr = String
                    .format("cc.onUserBack("+result+");");
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    PPLogUtil.i("runOnGLThread: jsCallStr == "+jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        }catch (Exception e){
            PPLogUtil.e("Gxpay.err:"+e.getMessage());
        }
    }
    /**
     * Starts WeChat authorization; the reply arrives through the SDK's callback path rather than
     * as a return value from here.
     */
    private static void sendWxAuth() {
        try{
            DoInit(activity);
            if(!CommPay.checkWx(true)){
                return;
            }

            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
            req.state = "none";
            wxApi.sendReq(req);
        }catch (Exception e){
            PPLogUtil.e("Gxpay.err:"+e.getMessage());
        }
    }
    /**
     * Builds the prepay request, parses the server's order and, unless the server routes to QR
     * payment, sends a signed PayReq to WeChat.
     */
    private static void doWxPay(AppActivity mainActivity){
        PPLogUtil.i("DoPay pay begin.......");
        DoInit(activity);
        float totalFee = 32f;
        // totalFee is a float, so it appears as 32.0 in the URL; orderNum is the device id, a dash
        // and the epoch seconds, which keeps repeated orders from one device apart.
        String URL = CommPay.WEB_HOST+"wx_do.jsp?Action=wxprepayiii&totalPrice="+totalFee+ CommPay.getTradeType()+"&orderNum="+CommPay.getDeviceID()+"-"+(System.currentTimeMillis()/1000)+"&description=儿童编程启蒙-永久会员&partnerid=wx_partner_id_placeholder"+
                "&pkg="+getPackage()+"&comp="+Constants.comp_name+"&appid=wx_app_id_placeholder";
        PPLogUtil.i("pre pay url:",URL);
        PPLogUtil.i("DoPay  获取订单中...");
        try{
            byte[] buf = Util.sendWxPrePost(mainActivity,URL,Constants.pay_key);
            if (buf != null && buf.length > 0) {
                String content = new String(buf);

                // The server body may begin with a stray ':' that would stop JSONObject from
                // parsing, so it is removed first.
                if (content.startsWith(":")){
                    content = content.substring(1);
                }
                PPLogUtil.i( "get server pay params="+content);

                JSONObject json = new JSONObject(content);
                PPLogUtil.i( "get server pay json="+json);
                String header = json.getString("stateCode");
                PPLogUtil.i( "get server pay stateCode="+header);
                PPLogUtil.i( "get json.has(\"stateCode\")="+json.has("stateCode"));

                if(json.has("stateCode")){
                    // When CommPay.isGoQr returns true it has been given mainHandler to drive the
                    // QR flow, and the app-side WeChat payment is skipped.
                    if(CommPay.isGoQr(json,mainHandler)) return;
                    PayReq request = new PayReq();
                    JSONObject jsonObj = json.getJSONObject("data");
                    request.appId = jsonObj.getString("appId");
                    request.partnerId = jsonObj.getString("partnerId");
                    request.prepayId = jsonObj.getString("prepayId");
                    request.nonceStr = jsonObj.getString("nonceStr");
                    // The timestamp is made locally in seconds, not taken from the server, so it
                    // has to be part of the locally computed signature below.
                    request.timeStamp = System.currentTimeMillis()/1000+"";
                    request.packageValue = jsonObj.getString("packageValue");

                    // A TreeMap keeps the keys in alphabetical order, which is the order
                    // createSign joins them in.
                    SortedMap<String, Object> parameters = new TreeMap<String, Object>();
                    parameters.put("appid", request.appId);
                    parameters.put("partnerid", request.partnerId);
                    parameters.put("prepayid", request.prepayId);
                    parameters.put("package", request.packageValue);
                    parameters.put("noncestr", request.nonceStr);
                    parameters.put("timestamp", request.timeStamp);
                    // The signature covers exactly these six fields plus the pay key, so any
                    // change to a PayReq field after this line would no longer match it.
                    String sign = createSign(parameters);
                    PPLogUtil.i("DoPay  request.sign="+request.sign);
                    request.sign = sign;
                    PPLogUtil.i("DoPay  req.checkArgs():"+request.checkArgs());
                    PPLogUtil.i("DoPay  正常调起支付...");
                    wxApi.sendReq(request);

                }else {
                    PPLogUtil.i("DoPay  返回错误...");
                    PPLogUtil.d( "PAY_GET", "返回错误" + json.getString("desc"));
                }
            } else {
                PPLogUtil.d("PAY_GET", "服务器请求错误");
            }
        }catch (Exception e){
            e.printStackTrace();
            PPLogUtil.e("PAY_GET", "异常：" + e.getMessage());

        }
    }
    /**
     * Bound to the main looper so toasts and activity starts run on the UI thread even when the
     * message is posted from a worker thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            try{
                PPLogUtil.i("gxpay.aHandler...msg.what:"+msg.what);
                switch (msg.what)
                {
                    case 1000: {
                        activity.startActivity(new Intent(activity, PrivActivity.class));
                        break;
                    }
                    case 1002:{
                        activity.startActivity(new Intent(activity, XieYiActivity.class));
                        break;
                    }
                    case 2000:{
                        if (AgreeActivity.isReceiveXieYi){
                            XieYiActivity.saveYH_Xieyi(activity, "1");
                            PrivUtil.receiveXieyi(activity);
                        }
                        checkPremissionBack();
                        break;
                    }
                    case 3000: {
                        CommPay.ShowLogingMsg();
                        break;
                    }
                    case 7001:
                        Toast.makeText(activity,"您设备未安装微信，不能完成本次操作！",Toast.LENGTH_LONG).show();
                        break;
                    case 6007:
                        Toast.makeText(activity, "您已经是会员，不能重复支付，请返回首页刷新状态！", Toast.LENGTH_LONG).show();
                        break;
                    case 6006:
                        Toast.makeText(activity, "学习平板暂不支持登录,如有其他疑问，请首页右下角联系客服！", Toast.LENGTH_LONG).show();
                        break;
                    case 6001:
                        // 6001 starts a QR check with a budget of 2 queries: the first miss drops
                        // qrPayTimes to 1 and schedules 6003, the second drops it to 0 and reports
                        // failure, about 4 seconds later.
                        qrPayTimes = 2;
                        processQrPayResult(true);
                        break;
                    case 6002:
                        processQrPayResult(false);
                        break;
                    case 6003:
                        // 6003 is the retry posted by processQrPayResult itself; it does not reset
                        // qrPayTimes, so the remaining budget carries over.
                        processQrPayResult(true);
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                PPLogUtil.e("Gxpay.err:"+e.getMessage());
			}
        }

    };
    /**
     * Shared countdown of status queries left for one QR payment check; set by message 6001 and
     * decremented in processQrPayResult.
     */
    private static int qrPayTimes = 0;
    /*解绑回调*/
    public static Handler unregHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            try{
                PPLogUtil.i("gxpay.unregHandler...msg.what:"+msg.what);
                switch (msg.what)
                {
                    // Message 1 signals that unbinding succeeded; the handler is passed to GxUtil
                    // in DoInit, so it only receives messages after init is complete.
                    case 1:
                        unRegSucc();
                        break;
                    default:
                        break;

                }
            }catch (Exception e){
                PPLogUtil.e("Gxpay.err:"+e.getMessage());
            }
        }

    };

    /**
     * 用简单的字符串来表示不同的支付请求
     */
    private static String makeTransactionId(String type) {
        // The conditional binds looser than +, so a non-null type yields type plus the millisecond
        // count, and null yields just the millisecond count.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
    /**
     * 按键名排序拼接参数并附加支付密钥，生成 MD5 签名
     */
    public static String createSign(SortedMap<String, Object> parameters)
    {
        // Entries come in key order from the SortedMap; the order-building example gives
        // appid=..&noncestr=..&package=..&partnerid=..&prepayid=..&timestamp=..&key=pay_key.
        StringBuffer sb = new StringBuffer();
        Set set = parameters.entrySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
            String k = entry.getKey();
            Object v = entry.getValue();
            // Null or empty values are left out, along with any entries named sign or key, so the
            // only key part is the one appended at the end.
            if(null != v && !"".equals(v)
                    && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        // The key always comes last, after the sorted pairs, and the MD5 hex is upper-cased to
        // give a 32-character signature.
        sb.append("key=" + Constants.pay_key);
        return getMessageDigest(sb.toString()).toUpperCase();
    }
    /**
     * Returns the lowercase hex MD5 of the string's platform-default bytes, or null if MD5 is not
     * available.
     */
    public static final String getMessageDigest(String buffer) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buffer.getBytes());
            byte messageDigest[] = md.digest();
            StringBuffer messageDigest_sb = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                // Java bytes are signed, so negatives are shifted into 0..255; for example -1
                // becomes 255 and prints as ff.
                int value = messageDigest[i];
                if (value < 0)
                    value += 256;
                // Single-digit values get a leading zero, so 10 prints as 0a and every byte adds
                // exactly two characters.
                if (value < 16)
                    messageDigest_sb.append("0");
                messageDigest_sb.append(Integer.toHexString(value));
            }
            resultString = messageDigest_sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        return resultString;
    }
    /**
     * When no package name is cached yet, WindPPUtil.getUMengName is called with the activity to
     * fill WindPPUtil.pkgname, which is then read again.
     */
    public static String getPackage()
    {
        String resultPackage = WindPPUtil.pkgname;
        if(resultPackage == null || resultPackage.length() < 1)
        {
            WindPPUtil.getUMengName(activity);
            resultPackage = WindPPUtil.pkgname;
        }

        return resultPackage;
    }
    public static String getUserDevice() {
        PPLogUtil.i(" GxPay.getUserDevice2.");
        return CommPay.getDeviceID();
    }
    /**
     * 0,普通联网用户没核实，1已经通过核实确是vip
     * */
    public static int getUserStatus(){
        // Returns 0 right away without SDK permission; otherwise the status is looked up on the
        // server, so this blocks and must not run on the main thread.
        try{
            if(!CommPay.checkSdkPermission()){
                PPLogUtil.i(" GxPay.getUserStatus.CommPay.checkSdkPermission()=false");
                return 0;
            }
            String pkg = getPackage();
            String deviceId = CommPay.getDeviceID();
            String openId = CommPay.getStorageOpenid();
            String URL = CommPay.WEB_HOST + "miz_login.jsp?Action=getstatus&pkg=" + pkg + "&deviceid=" + deviceId+ "&openId=" + openId + "&deviceidnew=";
            PPLogUtil.i(" GxPay.getUserStatus.url=",URL);
            byte[] response = Util.sendGetToPostVI(activity, URL+"&comp="+Constants.comp_name,"getstatusVI",Constants.pay_key);
            if (response != null && response.length > 0) {
                String res = new String(response);
                PPLogUtil.i( " GxPay.getUserStatus.ret="+res);
                // Only a body of exactly "1" counts as VIP; any other body, an empty reply or an
                // exception gives 0.
                if (	"1".equals(res)) {
                    return 1;
                }
            }
        }
        catch(Exception e){
            PPLogUtil.e("Gxpay.err:"+e.getMessage());
        }
        return 0;
    }

    /**
     * Fixed result of 0 no matter the device.
     */
    public static int getIsHw()
    {
        return 0;
    }
    /**
     * Returns "1" for any uID, without looking it up.
     */
    public static String vipUserCheck(String uID)
    {
        return "1";
    }


    /**
     * Replays the operation that was waiting for the consent and permission flow; called when
     * message 2000 arrives.
     */
    public static boolean checkPremissionBack() {
        try {
            PPLogUtil.i("gxpay.checkPremissionBack...................AgreeActivity.OPER_TYPE:"+AgreeActivity.OPER_TYPE);
            // The pending operation is cleared before it is run, so a second 2000 message cannot
            // replay the same pay or login.
            if(AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal()==AgreeActivity.OPER_TYPE){
                AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
                // Pay runs on a new thread because DoPay makes network calls; when permission or
                // consent is missing, JS gets "0" instead.
                if(isPermissionReady()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DoPay(activity);
                        }
                    }).start();
                }	else {
                    DoPayBackJs("0");
                }
                return true;
            }
            else if(AgreeActivity.ENUM_OPER_TYPE.OP_LOGIN.getNumVal()==AgreeActivity.OPER_TYPE){
                AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
                if(isPermissionReady()){
                    DoLogin();
                }else {
                    DoUserBackJs("0");
                }
                return true;
            }
        } catch (Exception e) {
            PPLogUtil.e("Gxpay.err:"+e.getMessage());
        }
        return false;
    }

    /**
     * Needs both SDK permission and an accepted user agreement; any exception counts as not ready.
     */
    private static boolean isPermissionReady() {
        try{
            if(CommPay.checkSdkPermission() && XieYiActivity.receiveXieYi){
                return  true;
            }
        }catch (Exception e){
            PPLogUtil.e("Gxpay.err:"+e.getMessage());
        }
        return false;
    }
    /**
     * Every operation type is allowed; the argument is not used.
     */
    private static boolean isOperAllowed(int oper) {
        return true;
    }
    /**
     * When APP_secret or pay_key is 1 character or shorter, JS is told through cc.onNotePkey.
     */
    private static void checkAppParams() {
        try {
            // Both values have to be longer than one character for the check to pass quietly.
            if(Constants.APP_secret.length() > 1 && Constants.pay_key.length() > 1){
                PPLogUtil.i("GxPay.checkFacParm length >1 break;");
                return;
            }
            final String jsCallStr = String
                    .format("cc.onNotePkey();");
            PPLogUtil.i("gxpay.checkFacParm..jsCallStr:"+jsCallStr);
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    PPLogUtil.i("runOnGLThread: jsCallStr == "+jsCallStr);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });
        } catch (Exception e) {
            PPLogUtil.e("Gxpay checkFacParm.err:"+e.getMessage());
        }
    }

    /**
     * Sends the account unbind request for the current openid and package.
     */
    private static void sendUnRegMsg() {

        String openId = GxUtil.OID;
        if(null==openId || openId.length()<1){
            openId = CommPay.getStorageOpenid();
        }
        // An openid of "-1" is treated as no bound account, so no request is sent.
        if("-1".equals(openId)){
            Util.LogInfo("GxUtil.sendUnRegMsg.OID IS -1:RETURN");
            return;
        }
        // The package fallback here works the same way as in getPackage.
        String WEB_QRY = CommPay.WEB_HOST+"test/unreg/accunregii.jsp";
        String pkg = WindPPUtil.pkgname;
        if(pkg==null||pkg.length()<1){
            WindPPUtil.getUMengName(activity);
            pkg =  WindPPUtil.pkgname;
        }
        GxUtil.DoUnReg(WEB_QRY, openId, pkg, Constants.wx_pay_pkg, Constants.comp_name, Constants.pay_key);
    }
    /**
     * Uses AppActivity._activity rather than the stored activity, and clears user info on the UI
     * thread.
     */
    public static void nativeLoginout(){
        try {
            final Activity act = AppActivity._activity;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MtUInfoActivity.unRegClear(act);
                }
            });
        } catch (Exception e) {
            PPLogUtil.e("Gxpay nativeLoginout.err:"+e.getMessage());
        }
    }

    /**
     * Checks the VIP status on a background thread; isOnceQry false means a single check, while
     * true spends the qrPayTimes budget with a retry 4 seconds apart.
     */
    public static void processQrPayResult(final boolean isOnceQry) {
        try {
            new Thread(new Runnable()
            {
                @Override
                public void run() {

                    try {
                        PPLogUtil.i("processQrResult.times:"+qrPayTimes);
                        int status = getUserStatus();
                        PPLogUtil.i("processQrResult.getUserStatus:"+status);
                        if(status == 1){
                            PPLogUtil.i("processQrResult.get status ok");
                            DoPayBackJs("1");
                            return;
                        }
                        else{
                            if(!isOnceQry){
                                DoPayBackJs("0");
                                return;
                            }
                            // With the budget at 2 this reaches 1 and a retry is scheduled; on the
                            // retry it reaches 0 and failure is reported.
                            qrPayTimes--;
                            if(qrPayTimes == 0){
                                PPLogUtil.i("processQrResult.get status failed");
                                DoPayBackJs("0");
                                return;
                            }
                            // The sleep is on this worker thread, and the retry goes back through
                            // mainHandler, which starts a fresh thread for the next query.
                            Thread.sleep(4000);
                            Message msg = mainHandler.obtainMessage();
                            msg.what = 6003;
                            msg.sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called after login to store the user's profile; the storing itself runs on the UI thread.
     */
    public static void saveUserInfo(String unionid,String nickname,String imgUrl,String sex){
        try{
            PPLogUtil.i("gxpay.saveUserInfo("+unionid+","+nickname+")");
            final Activity act = AppActivity._activity;
            // Null fields become empty strings, so MtUInfoActivity.saveUserInfo never receives
            // null.
            final String idText= (unionid==null)?"":unionid;
            final String nameText=(nickname==null)?"":nickname;
            final String headText=(imgUrl==null)?"":imgUrl;
            final String sexText=(sex==null)?"":sex;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MtUInfoActivity.saveUserInfo(act, idText,nameText,headText,sexText);
                }
            });
        }catch (Exception e) {
            PPLogUtil.e("Gxpay saveUserInfo.err:"+e.getMessage());
        }
    }
    /*解绑成功处理*/
    protected static void unRegSucc() {
        try{
            // The unbind request goes out first; the local user data is then cleared on the GL
            // thread, just before JS gets cc.onUnregAccBack, so the script sees the cleared state.
            sendUnRegMsg();
            final String jsCallStr = String
                    .format("cc.onUnregAccBack();");
            Util.LogInfo("GxUtil.unRegSucc..jsCallStr:"+jsCallStr);
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Util.LogInfo("runOnGLThread: jsCallStr == "+jsCallStr);
                    MtUInfoActivity.unRegClear(activity);
                    Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                }
            });

        }catch(Exception e){
            Util.LogInfo("GxUtil.err:"+e.getMessage());
        }
    }
}
