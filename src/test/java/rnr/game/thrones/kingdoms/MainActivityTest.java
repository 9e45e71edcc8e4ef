/*
 * Checks MainActivity in the launched app. The private GetCompatibleSDKLanguage, reached by
 * reflection, is run under several default locales. CheckObbWithError is run with external storage
 * removed and then mounted. The static gaeadataDispatcher is given an unknown event name and a
 * level that is not a number. popupNativeConfirmation opens two dialog styles, whose cancelability
 * and hidden buttons are checked through Robolectric's shadows.
 */
package rnr.game.thrones.kingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;

import com.quadatix.android.gatasdkbase.db.DBEventDao;

import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MainActivityTest extends AppCase {

	@Test
	public void deviceLanguageMapsToTheSdkLanguage() throws Exception {
		launch();
		// The method is private, so it is looked up by name and opened with setAccessible before
		// invoke can call it.
		Method language = MainActivity.class.getDeclaredMethod("GetCompatibleSDKLanguage");
		language.setAccessible(true);
		// The default locale is JVM-wide, so it is saved here and restored in finally for later
		// tests.
		Locale device = Locale.getDefault();
		StringBuilder sdk = new StringBuilder();
		try {
			for (Locale locale : new Locale[] { Locale.US, Locale.KOREA, Locale.JAPAN, Locale.TAIWAN, Locale.CHINA, Locale.FRANCE }) {
				Locale.setDefault(locale);
				// Each result is followed by a space, so the locale order here must match the
				// expected string.
				sdk.append(language.invoke(activity)).append(' ');
			}
		} finally {
			Locale.setDefault(device);
		}
		// US and FRANCE both give en, so French falls back to English; Korea and Japan give a
		// language-region pair, while both Chinese locales give lower-case zh-tw and zh-cn.
		assertEquals("en ko-KR ja-JP zh-tw zh-cn en ", sdk.toString());
	}

	@Test
	public void expansionFileCheckNamesWhatIsMissing() {
		launch();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The mount check comes first; once storage is mounted, the message moves on to the
		// expansion file.
		assertEquals("SDcard not successful mounted!", activity.CheckObbWithError());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("Obb not exist!", activity.CheckObbWithError());
	}

	@Test
	public void dispatcherIgnoresUnknownNamesAndRejectsANonNumericLevel() {
		launch();
		// The stored count before the call shows that an unknown name adds no event.
		int stored = DBEventDao.getinstall(activity).SelectAllData().size();
		MainActivity.gaeadataDispatcher(new String[] { "unknown_event", "x" });
		assertEquals(stored, DBEventDao.getinstall(activity).SelectAllData().size());
		try {
			// "high" cannot be parsed as a number, so NumberFormatException must escape; reaching
			// fail() means it did not.
			MainActivity.gaeadataDispatcher(new String[] { "set_level", "r1", "high" });
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void confirmationStylesSetButtonsAndCancelling() {
		launch();
		// The first element picks the style: "one" gives a dialog that cannot be cancelled and has
		// its negative button hidden.
		MainActivity.popupNativeConfirmation(new String[] { "one", "t", "c", "OK", "No", "type", "ok", "no" });
		AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(one).isCancelable());
		assertEquals(View.GONE, one.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// Any other first element gives a cancelable dialog whose positive button is hidden
		// instead.
		MainActivity.popupNativeConfirmation(new String[] { "other", "t", "c", "OK", "No", "type", "ok", "no" });
		AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(other).isCancelable());
		assertEquals(View.GONE, other.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}
}
