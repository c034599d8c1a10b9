/*
 * Receives WeChat SDK results for an in-app WeChat Pay request and reports them to the pay
 * callback. The IWXAPI is built with the app id from the TFPayFactory singleton and is fed each
 * incoming intent. Its onResp callback maps resp.errCode to a retCode of success, fail, cancel or
 * unknown with a matching string resource. It passes that intent to the factory's callback, then
 * finishes and sends a local EXIT_PAY_SDK broadcast. The back key and request code 2 results also
 * close the activity without reporting a pay result.
 */
package com.jalbenex.pay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jalbenex.pay.R;
import com.jalbenex.pay.api.imp.TFPayFactory;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAppId is read each time the activity is created, so the factory must hold the app id
        // before WeChat returns here.
        api = WXAPIFactory.createWXAPI(this, TFPayFactory.getInstance().getAppId());
        try{
            Intent intent = getIntent();
            // If handleIntent throws, the exception is only printed and no pay result is reported.
            api.handleIntent(intent, this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without any pay callback. super is not called, so the default back
        // handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled: the activity reports RESULT_OK to its own caller and
        // closes.
        if (requestCode == 2) {
            this.setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the running instance receives a new intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        LogUtils.dTag(TAG, "onResp: " + resp.errCode + ", " + resp.getType());
        // Only pay responses are handled; other response types leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode comes straight from the SDK. For example, 0 (ERR_OK) maps to "success", and
            // codes without a case fall to default.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Without a registered callback the result is dropped, but the activity still
                    // finishes and sends the exit broadcast.
                    if(TFPayFactory.getInstance().getCallback() != null){
                        Intent intent = new Intent();
                        intent.putExtra("retCode", "success");
                        intent.putExtra("retMsg", StringUtils.getString(R.string.sdk_pay_wx_success));
                        TFPayFactory.getInstance().getCallback().onPayResult(intent);
                    }
                    finish();
                    sendExitBroadcast();
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    if(TFPayFactory.getInstance().getCallback() != null){
                        Intent intent = new Intent();
                        intent.putExtra("retCode", "fail");
                        intent.putExtra("retMsg", StringUtils.getString(R.string.sdk_pay_wx_fail));
                        TFPayFactory.getInstance().getCallback().onPayResult(intent);
                    }
                    finish();
                    sendExitBroadcast();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if(TFPayFactory.getInstance().getCallback() != null){
                        Intent intent = new Intent();
                        intent.putExtra("retCode", "cancel");
                        intent.putExtra("retMsg", StringUtils.getString(R.string.sdk_pay_wx_cancel));
                        TFPayFactory.getInstance().getCallback().onPayResult(intent);
                    }
                    finish();
                    sendExitBroadcast();
                    break;
                // Unlisted codes report "unknown" with the failure text.
                default:
                    if(TFPayFactory.getInstance().getCallback() != null){
                        Intent intent = new Intent();
                        intent.putExtra("retCode", "unknown");
                        intent.putExtra("retMsg", StringUtils.getString(R.string.sdk_pay_wx_fail));
                        TFPayFactory.getInstance().getCallback().onPayResult(intent);
                    }
                    finish();
                    sendExitBroadcast();
                    break;
            }
        }
    }

    /**
     * This is the same local exit broadcast as the mini-program entry, limited to this process.
     */
    private void sendExitBroadcast() {
        Intent exitIntent = new Intent();
        exitIntent.setAction("android.intent.action.EXIT_PAY_SDK");
        LocalBroadcastManager.getInstance(this).sendBroadcast(exitIntent);
    }
}
