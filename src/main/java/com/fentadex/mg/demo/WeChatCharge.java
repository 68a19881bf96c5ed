/*
 * Hidden activity that launches a WeChat payment and hands its outcome back to the caller.
 * onCreate registers a receiver for WXPayEntryActivity.action, builds the WeChat client and, when
 * the intent carries a "wechat" extra, parses it through PayUtil and sends a PayReq. The result
 * comes back as a broadcast from WXPayEntryActivity.onResp; the receiver maps its code into
 * mPaymentCallbackInfo and finishWithResult returns that object through setResult.
 */
package com.fentadex.mg.demo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentadex.mg.demo.wxapi.WXPayEntryActivity;
import com.fentadex.sdk.PaymentCallbackInfo;
import com.fentadex.util.PayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeChatCharge extends Activity implements IWXAPIEventHandler {
	private PaymentCallbackInfo mPaymentCallbackInfo = null;
	private Context mContext;
	private IWXAPI api = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// An invisible full-screen layout is the content, so the activity shows nothing of its own
		// while the payment runs.
		LinearLayout mainlayouts = new LinearLayout(this);
		mainlayouts.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainlayouts.setOrientation(LinearLayout.VERTICAL);
		mainlayouts.setVisibility(View.GONE);
		setContentView(mainlayouts);
		// 注册广播
		IntentFilter filter = new IntentFilter(WXPayEntryActivity.action);
		// Registered before the request below is sent, so the result broadcast has a listener;
		// onDestroy unregisters it.
		registerReceiver(broadcastReceiver, filter);
		mPaymentCallbackInfo = new PaymentCallbackInfo();
		api = WXAPIFactory.createWXAPI(mContext, PayUtil.APPID);
		api.handleIntent(getIntent(), this);
		// Without a "wechat" extra no request is sent and the activity waits for a broadcast or
		// the back key.
		String wechat = getIntent().getStringExtra("wechat");
		if (wechat != null) {
			try {
				// getString and getInt throw JSONException when "prepay" or "statusCode" is
				// absent; the catch shows that message and leaves the activity open.
				JSONObject jsonObject = PayUtil.getParameters(wechat);
				String payinfo = jsonObject.getString("prepay");
				if (payinfo != null && !payinfo.equals("")) {
					int codeInt = jsonObject.getInt("statusCode");
					jsonObject.getString("desc");
					PayReq payReq = PayUtil.getReqEntity(payinfo);
					// A second client, with a third argument of false, is built only if the first
					// createWXAPI call gave null.
					if (api == null) {
						api = WXAPIFactory.createWXAPI(mContext,
								PayUtil.APPID, false);
					}
					api.registerApp(PayUtil.APPID);

					// statusCode 1 sends the request, but only if registering the request's own
					// appId succeeds; any other value, e.g. 0, toasts and finishes without a
					// result.
					switch (codeInt) {
					case 1:
						if (api != null && api.registerApp(payReq.appId)) {
							api.sendReq(payReq);
						}
						break;

					default:
						Toast.makeText(mContext, "订单提交失败请重试", Toast.LENGTH_LONG).show();
						this.finish();
						break;
					}
				}

			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this intent; handleIntent dispatches to
		// onReq/onResp, which are empty here.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// 接收到发回的广播
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts whose "key" differs from WXPayEntryActivity.resultKey are ignored; a
			// missing "code" defaults to -2, i.e. cancel.
			if (!WXPayEntryActivity.resultKey.equals(intent.getStringExtra("key"))) {
				return;
			}
			setPaymentCallbackInfo(intent.getIntExtra("code", -2));
			System.out.println("WebCharge BroadcastReceiver"
					+ intent.getIntExtra("code", -2));
			finishWithResult();
		}

	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
		System.out.println("WebCharge onDestroy");
	}

	/**
	 * Result code 1 equals RESULT_FIRST_USER, not RESULT_OK; the activity finishes even when no
	 * info object exists.
	 */
	protected void finishWithResult() {
		if (null != mPaymentCallbackInfo) {
			Intent i = new Intent();
			Bundle mBundle = new Bundle();

			mBundle.putSerializable("return", mPaymentCallbackInfo);
			i.putExtras(mBundle);
			setResult(1, i);
		}
		this.finish();

	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {

	}

	/**
	 * An existing info object is replaced by a fresh one, then 0, -1 and -2 map to success,
	 * failure and cancel with a toast; other codes leave it as constructed.
	 */
	public void setPaymentCallbackInfo(int code) {
		if (mPaymentCallbackInfo != null)
			mPaymentCallbackInfo = new PaymentCallbackInfo();

		if (code == 0) {
			mPaymentCallbackInfo.statusCode = PaymentCallbackInfo.STATUS_SUCCESS;
			mPaymentCallbackInfo.desc = "支付成功";
			Toast.makeText(mContext, "支付成功", Toast.LENGTH_LONG).show();
		}
		if (code == -1) {
			mPaymentCallbackInfo.statusCode = PaymentCallbackInfo.STATUS_FAILURE;
			mPaymentCallbackInfo.desc = "支付失败";
			Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
		}
		if (code == -2) {
			mPaymentCallbackInfo.statusCode = PaymentCallbackInfo.STATUS_CANCEL;
			mPaymentCallbackInfo.desc = "取消支付";
			Toast.makeText(mContext, "取消支付", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is consumed and finishes with the current result; other keys
		// return false.
		boolean has = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finishWithResult();
			has = true;
		}
		return has;
	}

	/**
	 * These lifecycle overrides only call the superclass and log.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("WebCharge onStop");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("WebCharge onStart");

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("WebCharge onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("WebCharge onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("WebCharge onResume");
	}
}
