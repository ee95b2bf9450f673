/*
 * Reaches each screen from the title the way taps do, and holds the helpers other tests use to
 * navigate: title() builds the title screen from a launcher intent, tapStarts clicks a button and
 * returns the intent it started, and open builds the target activity from that intent. The tests
 * cover the title buttons, the options dialog, the promo's market search and the loading toast.
 */
package au.com.norlenex.minedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {

	/**
	 * the title screen, started as the launcher starts it
	 */
	static EntryPoint title() {
		return Robolectric.buildActivity(EntryPoint.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/**
	 * taps the button and starts the activity it asks for
	 */
	static <T extends Activity> T open(Activity from, int button, Class<T> to) {
		// Building from the started intent rather than a new one passes its extras, such as
		// saveSlot, to the new activity.
		return Robolectric.buildActivity(to, tapStarts(from, button, to)).setup().get();
	}

	/**
	 * taps the button and returns the intent it started, checking that it reaches the activity named
	 */
	static Intent tapStarts(Activity from, int button, Class<? extends Activity> to) {
		from.findViewById(button).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), started.getComponent().getClassName());
		// resolveActivity returns null for an activity the manifest does not declare, so this
		// catches a screen that exists as a class but is not registered.
		assertNotNull("declared in the manifest", from.getPackageManager().resolveActivity(started, 0));
		return started;
	}

	@Test
	public void titleButtonsReachTheirScreens() {
		EntryPoint title = title();
		tapStarts(title, R.id.playgame, MainMenu.class);
		tapStarts(title, R.id.challengesbutton, Challenges.class);
		tapStarts(title, R.id.promobutton, Promo.class);

		title.findViewById(R.id.optionsbutton).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options.isShowing());
		assertNotNull(options.findViewById(R.id.sound));
		assertNotNull(options.findViewById(R.id.vibration));
	}

	@Test
	public void promoSendsUserToTheFullVersion() {
		Promo promo = open(title(), R.id.promobutton, Promo.class);

		promo.findViewById(R.id.download).performClick();
		Intent market = shadowOf(promo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The download button opens a market search URI with the full game's name as the q
		// parameter.
		assertEquals("market", market.getData().getScheme());
		assertEquals("search", market.getData().getHost());
		assertEquals("Gem Miner: Dig Deeper", market.getData().getQueryParameter("q"));
	}

	@Test
	public void loadingToastShowsTheLoadingLayout() {
		ToastCreator.createLoadingToast(title());

		Toast toast = ShadowToast.getLatestToast();
		assertEquals(R.id.toast_layout_root, toast.getView().getId());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
	}
}
