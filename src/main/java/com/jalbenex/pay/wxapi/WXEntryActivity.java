/*
 * Receives WeChat SDK callbacks after a mini-program launch and turns them into a pay result.
 * onCreate and onNewIntent hand the incoming intent to the IWXAPI, which calls back onResp. onResp
 * parses the mini program's extMsg as an error code and maps it to a retCode/retMsg intent, which
 * goes to the callback held by the TFPayFactory singleton. Every handled result finishes this
 * activity and sends a local EXIT_PAY_SDK broadcast for listeners elsewhere in the pay code.
 */
package com.jalbenex.pay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jalbenex.pay.R;
import com.jalbenex.pay.api.imp.TFPayFactory;
import com.jalbenex.pay.utils.wx.WeChatUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off signature checking in createWXAPI.
        api = WXAPIFactory.createWXAPI(this, WeChatUtils.APP_ID, false); //APP_ID微信开放平台申请的app_id
        try {
            Intent intent = getIntent();
            // If handleIntent throws, the exception is only printed and no pay result is reported.
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.d("respType" + baseResp.getType() + ";resp:" + GsonUtils.toJson(baseResp));
        // Only mini-program launch responses are handled; other response types are ignored and do
        // not finish the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProgramResp.extMsg;
            LogUtils.d("extraData: "+extraData);
            // 未返回数据时按发送失败处理
            int errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
            if(!TextUtils.isEmpty(extraData)){
                // The mini program is expected to return a numeric string. For example, "0"
                // matches ERR_OK, and a code with no case, such as "-1", falls to default as
                // unknown. A non-numeric value throws NumberFormatException out of onResp.
                errCode = Integer.parseInt(extraData);
            }
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The callback may be absent; the activity still finishes and sends the exit
                    // broadcast.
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
                // Any other code reports "unknown" but reuses the failure message.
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
     * A local broadcast stays inside this app's process.
     */
    private void sendExitBroadcast() {
        Intent exitIntent = new Intent();
        exitIntent.setAction("android.intent.action.EXIT_PAY_SDK");
        LocalBroadcastManager.getInstance(this).sendBroadcast(exitIntent);
    }
}
