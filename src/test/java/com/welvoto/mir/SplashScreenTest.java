/*
 * Launches SplashScreen and follows it to MainScreen. The splash window must be fullscreen and
 * start nothing at once; once its thread ends it must have started MainScreen, finished itself and
 * set the slide transitions. The started intent then builds a MainScreen whose list holds three
 * songs.
 */
package com.welvoto.mir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.ListView;

import com.welvoto.mir.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void launchShowsSplashThenOpensMainScreen() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue((splash.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ShadowActivity shadow = shadowOf(splash);
		assertNull(shadow.peekNextStartedActivity());
		// join waits at most 5000 ms; if the thread is still running then, no activity has been
		// started and the next line fails on a null intent.
		splash.splashTread.join(5000);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(R.anim.slide_in_left, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.push_left_out, shadow.getPendingTransitionExitAnimationResourceId());

		MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
		ListView songs = main.findViewById(R.id.lsvSong);
		assertEquals(3, songs.getAdapter().getCount());
		System.out.println("MainScreen lists " + songs.getAdapter().getCount() + " songs, first: "
				+ ((Song) songs.getAdapter().getItem(0)).getSongTitle());
	}
}
