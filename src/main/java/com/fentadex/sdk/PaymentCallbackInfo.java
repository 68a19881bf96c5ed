/*
 * Carries a payment result as a status code and description, serialized by Gson as statusCode and
 * desc.
 */
package com.fentadex.sdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentCallbackInfo implements Serializable {

	/**
	 * Known statusCode values, not enforced; a new instance reads 0, meaning cancel.
	 */
	public static final int STATUS_CANCEL = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILURE = -1;
	
	@Expose
	@SerializedName("statusCode")
	public int statusCode;
	
	/**
	 * Starts empty rather than null.
	 */
	@Expose
	@SerializedName("desc")
	public String desc = "";
	
	@Override
	public String toString() {
		return "PaymentCallbackInfo [statusCode=" + statusCode + ", desc="
				+ desc + "]";
	}
	
}
