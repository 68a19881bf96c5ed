/*
 * Runs getParameters and getReqEntity together: the nested "prepay" object is read back as text
 * and parsed, and each field's distinct letter makes "abcdefg" prove every field landed in its own
 * slot.
 */
package com.fentadex.util;

import static org.junit.Assert.assertEquals;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.junit.Test;

public class PayUtilTest {
	@Test
	public void getReqEntityFillsEachField() throws Exception {
		PayReq req = PayUtil.getReqEntity(PayUtil.getParameters("{\"prepay\":{\"appid\":\"a\","
				+ "\"partnerid\":\"b\",\"prepayid\":\"c\",\"package\":\"d\",\"noncestr\":\"e\","
				+ "\"timestamp\":\"f\",\"sign\":\"g\"}}").getString("prepay"));
		assertEquals("abcdefg", req.appId + req.partnerId + req.prepayId + req.packageValue
				+ req.nonceStr + req.timeStamp + req.sign);
	}
}
