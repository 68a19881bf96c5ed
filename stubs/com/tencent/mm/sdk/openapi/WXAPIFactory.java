// Stand-in for the WeChat SDK and app, which this machine lacks: it plays WeChat taking an order
// and answering the app's <package>.wxapi.WXPayEntryActivity with the int extra "errCode".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/**
	 * WeChat's answer to an order: -2 (the user cancelled, unpaid) unless a test sets another.
	 */
	public static int answer = -2;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return id != null && !id.isEmpty();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				System.out.println("WeChat stand-in got " + req);
				String pkg = context.getPackageName();
				context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
						.putExtra("errCode", answer));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.hasExtra("errCode")) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra("errCode", 0);
					handler.onResp(resp);
					return true;
				}
				if (intent.getStringExtra("openId") != null) {
					BaseReq req = new BaseReq();
					req.openId = intent.getStringExtra("openId");
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
