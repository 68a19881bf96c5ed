package com.fentadex.mg.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: pays as a caller app would, with Robolectric as Android. Run it with
 * mvn -q test -Dtest=ChargeExample -Dwechat='&lt;order JSON&gt;'
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeExample {
	@Test
	public void pay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The extra comes from -Dwechat; without that property the extra is null.
		WeChatCharge charge = Robolectric.buildActivity(WeChatCharge.class,
				new Intent(app, WeChatCharge.class).putExtra("wechat", System.getProperty("wechat")))
				.setup().get();
		// Android's part: launch each activity that gets started, such as WeChat's answer.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			Class<? extends Activity> type = Class.forName(started.getComponent().getClassName())
					.asSubclass(Activity.class);
			Robolectric.buildActivity(type, started).setup();
			// Idling the main looper delivers the broadcast the entry activity sends, so
			// WeChatCharge can finish before the next started activity is read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Toasts carry WeChatCharge's refusals, such as a refused order or a JSON error.
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent result = shadowOf(charge).getResultIntent();
		// Finishing without a result intent, or a result without finishing, is reported as no
		// result.
		if (!charge.isFinishing() || result == null) {
			System.out.println("no result came back; WeChatCharge is "
					+ (charge.isFinishing() ? "finished" : "still open"));
		} else {
			System.out.println("result code: " + shadowOf(charge).getResultCode());
			System.out.println("return: " + result.getSerializableExtra("return"));
		}
	}
}
