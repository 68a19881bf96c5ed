/*
 * Robolectric tests of the payment flow: WeChatCharge starts with a "wechat" order extra,
 * WXAPIFactory.answer picks the errCode sent to the WXPayEntryActivity it starts, and each test
 * launches that activity itself and idles the main looper so its broadcast reaches WeChatCharge.
 * Outcomes are read from WeChatCharge's result through returned().
 */
package com.fentadex.mg.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.fentadex.mg.demo.wxapi.WXPayEntryActivity;
import com.fentadex.sdk.PaymentCallbackInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * Holds every key getReqEntity reads, so parsing this order never fails on a missing key.
	 */
	static final String PREPAY = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
			+ "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"123\",\"sign\":\"s1\"}";

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void resetAnswer() {
		// answer is static, so a value set in one test would otherwise carry into the next.
		WXAPIFactory.answer = -2;
	}

	/**
	 * prepay is passed either as a nested JSONObject or as a String holding JSON text; the tests
	 * below use both forms.
	 */
	private static String order(int statusCode, Object prepay) throws Exception {
		return new JSONObject().put("statusCode", statusCode).put("desc", "").put("prepay", prepay)
				.toString();
	}

	private ActivityController<WeChatCharge> charge(String order) {
		return Robolectric.buildActivity(WeChatCharge.class,
				new Intent(app, WeChatCharge.class).putExtra("wechat", order)).setup();
	}

	/**
	 * A returned result means the activity is finishing with result code 1 and a
	 * PaymentCallbackInfo under "return".
	 */
	private PaymentCallbackInfo returned(WeChatCharge charge) {
		assertTrue(charge.isFinishing());
		assertEquals(1, shadowOf(charge).getResultCode());
		return (PaymentCallbackInfo) shadowOf(charge).getResultIntent().getSerializableExtra("return");
	}

	private static void idle() {
		// Runs queued main-looper work, which is where sent broadcasts get delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void payReturnsWeChatsAnswerToTheCaller() throws Exception {
		// Parallel arrays: WeChat's answer i should yield statuses[i], with descs[i] as both the
		// info's desc and the latest toast.
		int[] answers = {0, -1, -2};
		int[] statuses = {1, -1, 0};
		String[] descs = {"支付成功", "支付失败", "取消支付"};
		for (int i = 0; i < answers.length; i++) {
			WXAPIFactory.answer = answers[i];
			ActivityController<WeChatCharge> charge = charge(order(1, new JSONObject(PREPAY)));
			// Pops the intent sendReq started, aimed at <package>.wxapi.WXPayEntryActivity with
			// errCode set to answer.
			Intent answer = shadowOf(app).getNextStartedActivity();
			assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
			Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
			idle();
			PaymentCallbackInfo info = returned(charge.get());
			assertEquals(statuses[i], info.statusCode);
			assertEquals(descs[i], info.desc);
			assertEquals(descs[i], ShadowToast.getTextOfLatestToast());
			charge.destroy();
		}
	}

	@Test
	public void refusedOrdersHandNothingOn() throws Exception {
		// A statusCode other than 1 finishes the activity at once and shows a toast.
		assertTrue(charge(order(0, PREPAY)).get().isFinishing());
		assertEquals("订单提交失败请重试", ShadowToast.getTextOfLatestToast());
		// Without "prepay" the activity stays open and the toast carries the JSONException's
		// message.
		assertFalse(charge("{\"statusCode\":1}").get().isFinishing());
		assertEquals("No value for prepay", ShadowToast.getTextOfLatestToast());
		assertFalse(charge(order(1, "")).get().isFinishing());
		// Nothing popped the started-activity queue in this test, so this proves none of the three
		// orders reached WeChat.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backKeyReturnsTheInfoAsItStands() {
		// Even with no order extra, the back key is consumed and hands back status 0 and an empty
		// desc.
		WeChatCharge charge = charge(null).get();
		assertTrue(charge.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		PaymentCallbackInfo info = returned(charge);
		assertEquals(0, info.statusCode);
		assertEquals("", info.desc);
	}

	@Test
	public void onlyBroadcastsWithTheResultKeyAreTaken() {
		WeChatCharge charge = charge(null).get();
		Intent result = new Intent(WXPayEntryActivity.action).setPackage(app.getPackageName())
				.putExtra("code", 0);
		// Sends a copy carrying key "other"; that broadcast must be ignored.
		app.sendBroadcast(new Intent(result).putExtra("key", "other"));
		idle();
		assertFalse(charge.isFinishing());
		// putExtra changes the original, which still lacks the copy's key, so only this broadcast
		// carries resultKey.
		app.sendBroadcast(result.putExtra("key", WXPayEntryActivity.resultKey));
		idle();
		assertEquals(1, returned(charge).statusCode);
	}

	@Test
	public void entryActivityRelaysAnswersAndSendsOrders() throws Exception {
		// An "openId" extra takes handleIntent's request path; the activity finishes but
		// broadcasts nothing.
		Intent request = new Intent(app, WXPayEntryActivity.class).putExtra("openId", "o1");
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, request).setup().get()
				.isFinishing());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		ActivityController<WXPayEntryActivity> entry =
				Robolectric.buildActivity(WXPayEntryActivity.class).setup();
		// An errCode extra takes the response path, relayed as a broadcast with resultKey and the
		// code.
		entry.newIntent(new Intent().putExtra("errCode", -1));
		assertTrue(entry.get().isFinishing());
		Intent relayed = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(WXPayEntryActivity.resultKey, relayed.getStringExtra("key"));
		assertEquals(-1, relayed.getIntExtra("code", 0));

		// Given an order, the entry activity itself sends it to WeChat, which answers with the
		// default -2.
		Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent(app, WXPayEntryActivity.class).putExtra("wechat", order(1, PREPAY))).setup();
		assertEquals(-2, shadowOf(app).getNextStartedActivity().getIntExtra("errCode", 0));
	}
}
