/*
 * Finds the app's entry activity the way the home screen does, by querying the package manager for
 * MAIN/LAUNCHER activities in this package, then starts it and checks that it is the title screen
 * with its four buttons in place.
 */
package au.com.norlenex.minedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does: the activity that the manifest marks MAIN/LAUNCHER.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherEntryOpensTheTitleScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// Limiting the intent to this package keeps other apps' launcher entries out, and exactly
		// one match is required, so a second launcher activity in the manifest fails the test.
		List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(1, entries.size());

		// asSubclass throws ClassCastException if the manifest names a class that is not an
		// Activity.
		Class<? extends Activity> entry = Class.forName(entries.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity title = Robolectric.buildActivity(entry, launcher).setup().get();

		assertTrue(title instanceof EntryPoint);
		for (int button : new int[] { R.id.playgame, R.id.challengesbutton, R.id.optionsbutton, R.id.promobutton }) {
			assertNotNull(title.findViewById(button));
		}
		System.out.println("Started " + entry.getName() + " from the launcher entry: the title screen is showing.");
	}
}
