/*
 * Drives MainScreen under Robolectric: the song list and its row backgrounds, what a row tap
 * starts, the three quit dialog buttons, and the About menu through to WebViewActivity. The static
 * player fields of PlayerService and PlayMusic outlive each test and decide which row is selected
 * and what a tap or quit does, so setUp clears them before building a fresh screen. Results are
 * read from Robolectric shadows.
 */
package com.welvoto.mir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvoto.mir.config.GlobalValue;
import com.welvoto.mir.play.PlayMusic;
import com.welvoto.mir.play.PlayerService;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private MainScreen screen;
	private ListView list;

	@Before
	public void setUp() {
		PlayerService.mp = null;
		PlayerService.currentSongIndex = -1;
		PlayMusic.playerIntent = null;
		screen = Robolectric.buildActivity(MainScreen.class).setup().get();
		list = screen.findViewById(R.id.lsvSong);
	}

	/**
	 * Asks the adapter for a new row on each call, with no view to recycle, so a row taken after
	 * the static state changes shows the new state.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Rows wear an AutoBgDrawable, a LayerDrawable holding the set background as layer 0; that
	 * layer's shadow names the resource it came from.
	 */
	private static int backgroundId(View view) {
		return shadowOf(((LayerDrawable) view.getBackground()).getDrawable(0)).getCreatedFromResId();
	}

	@Test
	public void songListShowsEachSongWithItsIconAndMarksThePlayingOne() {
		assertEquals(3, list.getAdapter().getCount());
		View row = row(1);
		assertEquals("Evening Road", ((TextView) row.findViewById(R.id.lblSongTitle)).getText().toString());
		assertEquals(screen.getResources().getIdentifier("icon2", "drawable", screen.getPackageName()),
				shadowOf(((ImageView) row.findViewById(R.id.imgSong)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.bg_item_song, backgroundId(row));

		// Setting a player and index 1 must mark row 1 selected and leave row 0 plain.
		PlayerService.mp = new MediaPlayer();
		PlayerService.currentSongIndex = 1;
		assertEquals(R.drawable.bg_item_song_selected, backgroundId(row(1)));
		assertEquals(R.drawable.bg_item_song, backgroundId(row(0)));
	}

	@Test
	public void rowTapSendsTheIndexOrShowsTheLivePlayer() {
		shadowOf(list).performItemClick(2);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayMusic.class.getName(), play.getComponent().getClassName());
		// Bundle.getLong returns the default when the value has another type, so this passes only
		// if the index was put as a long.
		assertEquals(2L, play.getLongExtra(GlobalValue.KEY_SONG_INDEX, -1));
		assertTrue(screen.isFinishing());

		// The playing song's row, with a live player, only brings the player back.
		PlayerService.mp = new MediaPlayer();
		PlayerService.currentSongIndex = 2;
		shadowOf(list).performItemClick(2);
		play = shadowOf(screen).getNextStartedActivity();
		assertEquals(GlobalValue.KEY_NOTIFICATION_ACTION_SHOW,
				play.getStringExtra(GlobalValue.KEY_NOTIFICATION_ACTION));
		assertFalse(play.hasExtra(GlobalValue.KEY_SONG_INDEX));

		// The same row with no live player plays it again.
		PlayerService.mp = null;
		shadowOf(list).performItemClick(2);
		assertEquals(2L, shadowOf(screen).getNextStartedActivity()
				.getLongExtra(GlobalValue.KEY_SONG_INDEX, -1));
	}

	/**
	 * Back opens the quit dialog rather than leaving; the helper fails at once if none shows, so
	 * each button is tried on a new dialog.
	 */
	private Dialog openQuitDialog() {
		screen.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void quitDialogNoAndPlayInBackground() {
		Dialog dialog = openQuitDialog();
		dialog.findViewById(R.id.btnNo).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(screen.isFinishing());

		// With playerIntent set, background play must close the dialog and finish the screen yet
		// stop no service.
		PlayMusic.playerIntent = new Intent(screen, PlayerService.class);
		dialog = openQuitDialog();
		dialog.findViewById(R.id.btnPlayinBackGround).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	@Test
	public void quitDialogYesStopsTheServiceAndEndsTheProcess() {
		PlayMusic.playerIntent = new Intent(screen, PlayerService.class);
		NotificationManager notifications = (NotificationManager) screen
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(GlobalValue.KEY_NOTIFICATION_ID, new android.app.Notification());
		View yes = openQuitDialog().findViewById(R.id.btnYes);
		SecurityManager before = System.getSecurityManager();
		// System.exit would end the test JVM, so this manager turns it into a SecurityException
		// naming the status; the empty checkPermission lets every other check pass, including
		// restoring the old manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The click ends in that exception, so the stopped service, cancelled notification and
			// finishing asserted below must all happen before System.exit(0).
			assertEquals("exit 0", assertThrows(SecurityException.class, yes::performClick).getMessage());
		} finally {
			// Restored even when the assertion fails, so no later test runs under this manager.
			System.setSecurityManager(before);
		}
		assertEquals(PlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(notifications).getNotification(GlobalValue.KEY_NOTIFICATION_ID));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aboutMenuOpensTheAboutPage() {
		// A PopupMenu is built only for its empty Menu, which onCreateOptionsMenu must fill with
		// About first.
		Menu menu = new PopupMenu(screen, list).getMenu();
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertEquals("About", menu.getItem(0).getTitle().toString());
		// onMenuItemSelected with FEATURE_OPTIONS_PANEL hands the item to onOptionsItemSelected,
		// the path a tap in the options menu takes.
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		Intent about = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();
		WebView web = page.findViewById(R.id.webView1);
		View progress = page.findViewById(R.id.progressBarWeb);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
		assertNotNull(((TextView) page.findViewById(R.id.lblabout)).getText());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The device's part: the engine tells the page's client that the page has loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, progress.getVisibility());
	}
}
