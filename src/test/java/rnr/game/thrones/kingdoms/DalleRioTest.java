/*
 * Tests DalleRio's init and payment answers. The listeners append each answer as text to answers,
 * which the assertions compare in order.
 */
package rnr.game.thrones.kingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dallerio.android.DalleRio;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The platform SDK's init and purchase answers.
 */
public class DalleRioTest extends AppCase {
	private final List<String> answers = new ArrayList<String>();

	private final DalleRio.IInitCallbackListener init = new DalleRio.IInitCallbackListener() {
		public void onComplete(int state, String msg) {
			answers.add("complete " + state + " " + msg);
		}

		public void onFailed(int code, String msg) {
			answers.add("failed " + code + " " + msg);
		}
	};

	@Test
	public void initRefusedIsCompleteWithTheCodeAndUnansweredIsFailed() {
		launch();
		// OTHER_GAME is unknown to the server, so the refusal still arrives through onComplete,
		// with 1001.
		DalleRio.init(activity, "en", "OTHER_GAME", "1.12", "", "", "Dallerio_ZHEN_Android", false, init);
		await(() -> answers.size() == 1);
		// With the server down the second init cannot connect and goes to onFailed with -2.
		server.stop();
		DalleRio.init(activity, "en", "GAEA_GAME_ID", "1.12", "", "", "Dallerio_ZHEN_Android", false, init);
		await(() -> answers.size() == 2);
		assertEquals("complete 1001 unknown game", answers.get(0));
		assertTrue(answers.get(1), answers.get(1).startsWith("failed -2 java.net.ConnectException"));
	}

	@Test
	public void purchaseCancelledPendingOrOfAnUnknownItemIsNotDelivered() {
		launch();
		DalleRio.gaeaPay(activity, "gem_100", "100 Gems", "0", 0, "s1", "", (state, result) -> answers.add(state + " " + result));
		// Request code 9001 is not PAY_REQUEST_CODE, so this result adds no answer; the await for
		// three proves it.
		DalleRio.gaeaOnActivityResult(activity, 9001, Activity.RESULT_OK, null);
		DalleRio.gaeaOnActivityResult(activity, DalleRio.PAY_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		DalleRio.gaeaPay(activity, "gem_100", "100 Gems", "0", 0, "s1", "", (state, result) -> answers.add(state + " " + result));
		// purchaseState 2 gives -1 not paid; the next pay uses an item the list lacks and gets
		// 1004 with state 0.
		DalleRio.gaeaOnActivityResult(activity, DalleRio.PAY_REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_100\",\"purchaseState\":2}"));
		DalleRio.gaeaPay(activity, "gem_999", "?", "0", 0, "s1", "", (state, result) -> answers.add(state + " " + result));
		DalleRio.gaeaOnActivityResult(activity, DalleRio.PAY_REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_999\",\"purchaseState\":0}"));
		await(() -> answers.size() == 3);
		assertEquals("[1 purchase canceled, -1 not paid, 1004 unknown item]", answers.toString());
		// None of the three outcomes reaches the server as an order.
		assertTrue(server.orders().isEmpty());
	}
}
