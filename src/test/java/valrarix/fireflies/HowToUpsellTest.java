/*
 * Drives the how-to and upsell screens under Robolectric. Each test builds a set-up activity,
 * clicks its buttons, reads back from the shadow the intents those clicks started, and ends by
 * checking that the close button finishes the activity. The how-to tests cover the picker aimed at
 * this app's wallpaper service, the settings screen, and the fallback to the plain chooser; the
 * upsell test matches each text view to its string and checks the store intent.
 */
package valrarix.fireflies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HowToUpsellTest {
	@Test
	public void howToOpensThePickerOnThisWallpaperTheSettingsAndCloses() {
		HowToActivity howto = Robolectric.buildActivity(HowToActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(howto);
		// The check uses contains rather than equals because the description only has to mention
		// the paid app's name somewhere in its text.
		assertTrue(((TextView) howto.findViewById(R.id.howto_description)).getText().toString()
				.contains(howto.getString(R.string.app_name_paid)));

		howto.findViewById(R.id.button_takeme).performClick();
		// getNextStartedActivity hands out started intents in order and consumes each one, so
		// every click is followed by its own read.
		Intent picker = shadow.getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName("valrarix.fireflies", "valrarix.fireflies.WallpaperService"),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		howto.findViewById(R.id.button_settings).performClick();
		assertEquals(WallpaperSettings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		howto.findViewById(R.id.button_close).performClick();
		assertTrue(howto.isFinishing());
	}

	// A system without the picker on one wallpaper gets the plain live wallpaper chooser.
	@Test
	public void howToFallsBackToTheChooser() {
		HowToActivity howto = Robolectric.buildActivity(HowToActivity.class).setup().get();
		// With checkActivities on, Robolectric starts only intents that some activity resolves.
		// Only the chooser is registered, so the picker on this wallpaper has no target and the
		// chooser is what gets started.
		shadowOf(howto.getApplication()).checkActivities(true);
		shadowOf(howto.getPackageManager()).addResolveInfoForIntent(
				new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), new ResolveInfo());
		howto.findViewById(R.id.button_takeme).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(howto).getNextStartedActivity().getAction());
	}

	@Test
	public void upsellShowsItsTextsAndOpensTheStorePage() {
		UpsellActivity upsell = Robolectric.buildActivity(UpsellActivity.class).setup().get();
		int[] views = { R.id.upsell_desc, R.id.upsell_bullet1, R.id.upsell_bullet2, R.id.upsell_bullet3, R.id.upsell_bullet4, R.id.upsell_bullet5 };
		int[] texts = { R.string.upsell_text1, R.string.upsell_text2, R.string.upsell_text3, R.string.upsell_text4, R.string.upsell_text5, R.string.upsell_text6 };
		for (int i = 0; i < views.length; i++) {
			assertEquals(upsell.getString(texts[i]), ((TextView) upsell.findViewById(views[i])).getText().toString());
		}

		upsell.findViewById(R.id.button_upgrade).performClick();
		Intent store = shadowOf(upsell).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=valrarix.fireflies", store.getDataString());

		upsell.findViewById(R.id.button_close).performClick();
		assertTrue(upsell.isFinishing());
	}
}
