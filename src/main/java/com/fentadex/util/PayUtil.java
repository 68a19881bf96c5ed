package com.fentadex.util;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

	/**
	 * The app's WeChat app id, the same one that the activities pass to createWXAPI.
	 */
	public static final String APPID = "YOUR_WECHAT_APP_ID";

	/**
	 * Reads the "wechat" extra: a JSON object with "statusCode" (1 = order accepted), "desc" and
	 * "prepay".
	 */
	public static JSONObject getParameters(String wechat) throws JSONException {
		// Throws JSONException when the text is not a JSON object.
		return new JSONObject(wechat);
	}

	/**
	 * Reads the "prepay" value, WeChat's app-pay keys, into a PayReq.
	 */
	public static PayReq getReqEntity(String prepay) throws JSONException {
		JSONObject json = new JSONObject(prepay);
		PayReq req = new PayReq();
		// Each getString throws JSONException if its key is absent, so all seven keys must be
		// present.
		req.appId = json.getString("appid");
		req.partnerId = json.getString("partnerid");
		req.prepayId = json.getString("prepayid");
		req.packageValue = json.getString("package");
		req.nonceStr = json.getString("noncestr");
		req.timeStamp = json.getString("timestamp");
		req.sign = json.getString("sign");
		return req;
	}
}
