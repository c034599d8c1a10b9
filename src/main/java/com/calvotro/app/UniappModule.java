/*
 * Bridges uni-app script calls to native work: callPay starts PayActivity and later returns the
 * outcome to the script, while callDownloadSuccrss passes a file path to FileUtil for release. The
 * pay flow registers a broadcast receiver before launching the activity. When a
 * "com.calvotro.uniapp.data" broadcast arrives, its code and msg extras are wrapped in a
 * JsResponseEntity, serialized to JSON and passed to the saved callback, and then the receiver is
 * removed. mCallBack and mReceiver are shared fields, so only one pay request is tracked at a
 * time.
 */
package com.calvotro.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.dalrelor.util.FileUtil;
import com.dalrelor.util.HYLLog;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.json.JSONObject;

public class UniappModule extends UniModule {
    /**
     * Tracks whether mReceiver is registered, so unRegistReceiver never unregisters the same
     * receiver twice.
     */
    private boolean mIsRegisted = false;
    private UniJSCallback mCallBack;
    private BroadcastReceiver mReceiver;

    @UniJSMethod(uiThread = true)
    public void callPay(String pramas, UniJSCallback callback) {
        HYLLog.d("callPay:" + callback);
        if (callback != null) {
            try {
                // The receiver is registered before the activity starts, so a result broadcast
                // sent while it is open is not missed. A later call replaces the earlier receiver
                // and callback.
                registReceiver();
                mCallBack = callback;
                HYLLog.d("callPay options:" + pramas);
                JSONObject params = new JSONObject(pramas);
                HYLLog.d("callPay:" + params.has("fee")+"--"+params.has("channel")+"--"+params.length());
                // getString throws JSONException when fee or channel is missing. The catch then
                // unregisters the receiver and rethrows it as a RuntimeException.
                String fee = params.getString("fee");
                String channel = params.getString("channel");
                HYLLog.d("callPay fee:" + fee + "--" + channel + "--" + mUniSDKInstance.getContext());
                Intent intent = new Intent(mUniSDKInstance.getContext(), PayActivity.class);
                intent.putExtra("channel", channel);
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1001);
                HYLLog.d("----" + mUniSDKInstance);
            } catch (Exception e) {
                unRegistReceiver();
                throw new RuntimeException(e);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void callDownloadSuccrss(String file, UniJSCallback callback) {
        HYLLog.d("callDownloadSuccrss:" + file);
        if (callback != null) {
            try {
                HYLLog.d("callDownloadSuccrss start release file:");
                FileUtil.releaseUniPkg(file);
            } catch (Exception e) {
                HYLLog.d("callDownloadSuccrss start release file exception:"+e.getMessage());
                throw new RuntimeException(e);
            }
        }
    }

    private void registReceiver() {
        unRegistReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvotro.uniapp.data");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("code");
                String msg = intent.getStringExtra("msg");
                responseUnijsResult(code, msg);
            }
        };
        ContextCompat.registerReceiver(mUniSDKInstance.getContext(), mReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        mIsRegisted = true;
    }

    private void unRegistReceiver() {
        if (mIsRegisted) {
            mUniSDKInstance.getContext().unregisterReceiver(mReceiver);
        }
        mIsRegisted = false;
    }

    /**
     * The receiver is removed after every delivered result, so each callPay produces at most one
     * callback invocation.
     */
    private void responseUnijsResult(String code, String result) {
        if (mCallBack != null) {
            JsResponseEntity data = new JsResponseEntity(code, result);
            String ret = GsonUtils.toJson(data);
            mCallBack.invoke(ret);
        }
        unRegistReceiver();
    }
}
