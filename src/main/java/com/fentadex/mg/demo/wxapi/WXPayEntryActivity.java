/*
 * Entry activity that receives WeChat SDK callbacks and relays payment results to WeChatCharge.
 * onCreate builds the client and passes its intent to handleIntent, which calls onReq or onResp;
 * onResp broadcasts resp.errCode under action, tagged with resultKey and limited to this app's
 * package, then finishes. Given a "wechat" extra, it parses and sends a payment request the same
 * way WeChatCharge does. finishWithResult and onNewIntent attach a result only once
 * setPaymentCallbackInfo has filled mPaymentCallbackInfo.
 */
package com.fentadex.mg.demo.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentadex.sdk.PaymentCallbackInfo;
import com.fentadex.util.PayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.UUID;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private PaymentCallbackInfo mPaymentCallbackInfo = null;
	private Context mContext;
	private IWXAPI api = null;
	/**
	 * WeChatCharge's IntentFilter uses this same string, so both sides must match exactly.
	 */
	public static final String action = "jason.broadcast.action";
	/**
	 * A random UUID chosen once per process when the class initializes; WeChatCharge drops
	 * broadcasts with any other "key", so only those built in onResp in the same process are acted
	 * on.
	 */
	public static final String resultKey = UUID.randomUUID().toString();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		System.out.println("WXPayEntryActivity onCreate");
		LinearLayout mainlayouts = new LinearLayout(this);
		mainlayouts.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainlayouts.setOrientation(LinearLayout.VERTICAL);
		mainlayouts.setVisibility(View.GONE);
		setContentView(mainlayouts);
		api = WXAPIFactory.createWXAPI(mContext, PayUtil.APPID);
		api.handleIntent(getIntent(), this);
		String wechat = getIntent().getStringExtra("wechat");
		if (wechat != null) {
			try {
				JSONObject jsonObject = PayUtil.getParameters(wechat);
				String payinfo = jsonObject.getString("prepay");
				if (payinfo != null && !payinfo.equals("")) {
					// As in WeChatCharge: statusCode 1 registers and sends the PayReq, other
					// values toast and finish, and a missing key throws and is shown as a toast.
					int codeInt = jsonObject.getInt("statusCode");
					PayReq payReq = PayUtil.getReqEntity(payinfo);
					if (api == null) {
						api = WXAPIFactory.createWXAPI(mContext,
								PayUtil.APPID, false);
					}
					api.registerApp(PayUtil.APPID);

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
		setIntent(intent);
		// handleIntent may reach onResp, which broadcasts and finishes; any existing info object
		// is then attached to this intent with RESULT_OK.
		api.handleIntent(intent, this);
		if (null != mPaymentCallbackInfo) {
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("return", mPaymentCallbackInfo);
			intent.putExtras(mBundle);
			setResult(RESULT_OK, intent);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("WXPayEntryActivity onDestroy");
	}

	/**
	 * Returns mPaymentCallbackInfo under "return" with RESULT_OK (-1); without one the activity
	 * finishes with no result set.
	 */
	protected void finishWithResult() {
		if (null != mPaymentCallbackInfo) {
			Intent i = new Intent();
			Bundle mBundle = new Bundle();

			mBundle.putSerializable("return", mPaymentCallbackInfo);
			i.putExtras(mBundle);
			setResult(RESULT_OK, i);
		}
		this.finish();
	}

	/**
	 * The info object is created on first use, then 0, -1 and -2 map to success, failure and
	 * cancel with a toast; other codes leave its fields unchanged.
	 */
	public void setPaymentCallbackInfo(int code) {
		if (mPaymentCallbackInfo == null)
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
		// Only the first back press is consumed and finishes with the current result.
		boolean has = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finishWithResult();
			has = true;
		}
		return has;
	}

	/**
	 * Lifecycle overrides below only log after calling the superclass.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("WXPayEntryActivity onStop");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("WXPayEntryActivity onStart");

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("WXPayEntryActivity onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("WXPayEntryActivity onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("WXPayEntryActivity onResume");
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are only logged by openId and close the activity.
		System.out.println("支付结果：" + req.openId);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 将支付结果广播给发起支付的页面
		Intent intentBC = new Intent(WXPayEntryActivity.action);
		// setPackage keeps the broadcast inside this app; "code" carries errCode, which
		// WeChatCharge maps as 0 success, -1 failure, -2 cancel.
		intentBC.setPackage(getPackageName());
		intentBC.putExtra("key", resultKey);
		intentBC.putExtra("code", resp.errCode);
		sendBroadcast(intentBC);
		finish();

	}
}
