/*
 * Exercises the player screen PlayMusic together with PlayerService under Robolectric, with
 * ShadowMediaPlayer as the media player. A test opens PlayMusic with a song index as a row tap
 * would, then starts the service with the intent that screen sent. From there it drives buttons,
 * the seek bar, call states and the main looper's clock. Assertions read the static view and
 * player fields, shadows of system services, and the latest dialog, toast and started activity or
 * service.
 */
package com.welvoto.mir.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.welvoto.mir.MainScreen;
import com.welvoto.mir.R;
import com.welvoto.mir.config.GlobalValue;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayMusicTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private PlayMusic screen;
	private PlayerService service;

	/**
	 * The player and index are static and outlive each test, so they are cleared before any screen
	 * or service is built.
	 */
	@Before
	public void setUp() {
		PlayerService.mp = null;
		PlayerService.currentSongIndex = -1;
		// The device's part: every song is 10 s long and prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/** Opens the player for a song as a row tap on MainScreen does. */
	private PlayMusic open(long index) {
		Intent intent = new Intent(app, PlayMusic.class);
		intent.putExtra(GlobalValue.KEY_SONG_INDEX, index);
		return Robolectric.buildActivity(PlayMusic.class, intent).setup().get();
	}

	/** Opens the player, then starts the service with the intent it sent. */
	private void play(long index) {
		screen = open(index);
		// The service is built from the intent PlayMusic asked to start and given startId 1;
		// getNextStartedService also removes that intent from the queue, so later reads see only
		// newer ones.
		service = Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
	}

	/** Opens the player for another song from the list while the service runs. */
	private void startAgain(long index) {
		open(index);
		// The running service gets the new intent with startId 2, as a second start of a live
		// service arrives, instead of a new service being built.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	/**
	 * Buttons are AutoBgButtons, so the background is an AutoBgDrawable with the set drawable as
	 * layer 0; its resource tells btnplay from btnstop.
	 */
	private static int backgroundId(View view) {
		return shadowOf(((LayerDrawable) view.getBackground()).getDrawable(0)).getCreatedFromResId();
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(GlobalValue.KEY_NOTIFICATION_ID);
	}

	@Test
	public void playFillsTheScreenTicksAndPostsTheNotification() {
		play(1);
		assertEquals("Evening Road", text(PlayMusic.lblToptitle));
		assertTrue(text(PlayMusic.lblSonglyric).startsWith("Down the evening road"));
		assertEquals(240, ((BitmapDrawable) PlayMusic.imgSong.getDrawable()).getBitmap().getWidth());
		assertEquals("2/3", text(PlayMusic.lblIndexSong));
		// milliSecondsToTimer(10000) is 10 s with no hours, so the short form gives 0:10.
		assertEquals("0:10", text(PlayMusic.lblTotalTime));
		assertTrue(PlayerService.mp.isPlaying());
		assertEquals(R.drawable.btnstop, backgroundId(PlayMusic.btnPlayStop));

		// After 3500 ms both values fit a 3000 ms position: milliSecondsToTimer(3000) is 0:03 and
		// getProgressPercentage(3000, 10000) is 30, where 3500 ms would give 35.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("0:03", text(PlayMusic.lblCurrentTime));
		assertEquals(30, PlayMusic.seekBar.getProgress());

		Notification notification = notification();
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// contentView is a RemoteViews; applying it inflates real views, so its title, image and
		// click can be checked.
		View content = notification.contentView.apply(app, null);
		assertEquals("Evening Road", text(content.findViewById(R.id.lblSongname)));
		assertNotNull(((android.widget.ImageView) content.findViewById(R.id.imgSong)).getDrawable());
		content.findViewById(R.id.layout_notification).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayMusic.class.getName(), tap.getComponent().getClassName());
		assertEquals(GlobalValue.KEY_NOTIFICATION_ACTION_SHOW,
				tap.getStringExtra(GlobalValue.KEY_NOTIFICATION_ACTION));
	}

	@Test
	public void playStopButtonPausesAndResumes() {
		play(0);
		// The same button pauses and then resumes, its background switching from btnstop to
		// btnplay and back.
		PlayMusic.btnPlayStop.performClick();
		assertFalse(PlayerService.mp.isPlaying());
		assertEquals(R.drawable.btnplay, backgroundId(PlayMusic.btnPlayStop));
		PlayMusic.btnPlayStop.performClick();
		assertTrue(PlayerService.mp.isPlaying());
		assertEquals(R.drawable.btnstop, backgroundId(PlayMusic.btnPlayStop));
	}

	@Test
	public void nextAndBackWrapAtBothEnds() {
		play(2);
		// From the last of three songs, next wraps to the first and back wraps to the last; after
		// that the two step normally, so the label reads 3/3, 1/3, 3/3, 2/3 and 3/3.
		PlayMusic.btnNextplay.performClick();
		assertEquals("1/3", text(PlayMusic.lblIndexSong));
		assertEquals("Morning Light", text(PlayMusic.lblToptitle));
		assertTrue(PlayerService.mp.isPlaying());
		PlayMusic.btnBackplay.performClick();
		assertEquals("3/3", text(PlayMusic.lblIndexSong));
		PlayMusic.btnBackplay.performClick();
		assertEquals("2/3", text(PlayMusic.lblIndexSong));
		PlayMusic.btnNextplay.performClick();
		assertEquals("3/3", text(PlayMusic.lblIndexSong));
	}

	@Test
	public void aFinishedSongIsFollowedByTheNextAndTheLastByTheFirst() {
		play(1);
		// 10500 ms passes the 10000 ms end of each song, so completion must start the next: index
		// 1 goes to 2, then 2 wraps to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals("Night Rain", text(PlayMusic.lblToptitle));
		assertTrue(PlayerService.mp.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
		assertEquals("Morning Light", text(PlayMusic.lblToptitle));
		assertEquals("1/3", text(PlayMusic.lblIndexSong));
	}

	@Test
	public void lettingGoOfTheSeekBarMovesPlayback() {
		play(0);
		// progressToTimer(40, 10000) = 40 * 10000 / 100 = 4000 ms, the position expected once the
		// handle is let go; idling the looper runs any work this posts.
		PlayMusic.seekBar.setProgress(40);
		shadowOf(PlayMusic.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(PlayMusic.seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4000, PlayerService.mp.getCurrentPosition());
		assertTrue(PlayerService.mp.isPlaying());
	}

	@Test
	public void callsPauseAndIdleResumesUnlessTheUserPaused() {
		play(0);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing and off-hook both pause; idle resumes here because the pause came from the call.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(PlayerService.mp.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(PlayerService.mp.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(PlayerService.mp.isPlaying());

		// After a pause by the user, a call that comes and goes must leave the player paused.
		PlayMusic.btnPlayStop.performClick();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(PlayerService.mp.isPlaying());

		// A second start, then the service's end: no listener is left to reach the released player.
		startAgain(2);
		service.onDestroy();
		// The test needs this change to throw nothing and mp to stay null after onDestroy.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(null, PlayerService.mp);
	}

	@Test
	public void anotherSongFromTheListReplacesThePlayingOne() {
		play(0);
		// Kept to check that the first player was released: ShadowMediaPlayer puts a released
		// player in END.
		MediaPlayer first = PlayerService.mp;
		startAgain(2);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(PlayerService.mp.isPlaying());
		assertEquals("Night Rain", text(PlayMusic.lblToptitle));
	}

	@Test
	public void aStickyRestartWithNoIntentEndsTheService() {
		// Created but never started with an intent; a null intent, as in a sticky restart, must
		// make the service stop itself.
		service = Robolectric.buildService(PlayerService.class).create().get();
		service.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aPlayerThatFailsSendsTheUserToTheSongList() {
		play(0);
		// A player the device no longer takes: its calls throw IllegalStateException.
		shadowOf(PlayerService.mp).setState(ShadowMediaPlayer.State.END);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Within 1000 ms of looper time the failure must open MainScreen; FLAG_ACTIVITY_NEW_TASK
		// is needed because the start comes from the application, not from an activity.
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(MainScreen.class.getName(), list.getComponent().getClassName());
		assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(null, PlayerService.mp);
		// A call afterwards reaches no listener.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
	}

	@Test
	public void lyricButtonSwitchesBetweenPictureAndLyric() {
		play(0);
		// The picture shows first; each click on btnLyric swaps picture and lyric, the button's
		// label, and the content background between the two xml drawables.
		assertEquals(View.GONE, PlayMusic.lblSonglyric.getVisibility());
		assertEquals("Lyric", text(PlayMusic.btnLyric));
		PlayMusic.btnLyric.performClick();
		assertEquals(View.VISIBLE, PlayMusic.lblSonglyric.getVisibility());
		assertEquals(View.VISIBLE, PlayMusic.lblHeaderLyric.getVisibility());
		assertEquals(View.GONE, PlayMusic.imgSong.getVisibility());
		assertEquals("Hide lyric", text(PlayMusic.btnLyric));
		assertEquals(R.xml.layout_content_player_lyric,
				shadowOf(PlayMusic.layout_content_player.getBackground()).getCreatedFromResId());
		PlayMusic.btnLyric.performClick();
		assertEquals(View.VISIBLE, PlayMusic.imgSong.getVisibility());
		assertEquals(View.GONE, PlayMusic.lblSonglyric.getVisibility());
		assertEquals(R.xml.layout_content_player,
				shadowOf(PlayMusic.layout_content_player.getBackground()).getCreatedFromResId());
	}

	@Test
	public void longPressOnTheLyricVibratesAndSharesIt() {
		play(2);
		// A long press must vibrate for 50 ms and open a chooser whose inner intent shares the
		// lyric as text, with the song title as subject.
		PlayMusic.lblSonglyric.performLongClick();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Night rain on the window"));
		assertEquals("Night Rain", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void longPressOnThePictureSetsItAsWallpaperOnYes() {
		play(0);
		PlayMusic.imgSong.performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No only closes the dialog; the second long press is answered Yes.
		dialog.findViewById(R.id.btnNo).performClick();
		assertFalse(dialog.isShowing());

		PlayMusic.imgSong.performLongClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnYes).performClick();
		assertFalse(dialog.isShowing());
		// The wallpaper must match the full size of the window manager's default display, and a
		// toast must confirm it.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		android.graphics.Rect display = new android.graphics.Rect();
		screen.getWindowManager().getDefaultDisplay().getRectSize(display);
		assertEquals(display.width(), wallpaper.getWidth());
		assertEquals(display.height(), wallpaper.getHeight());
		assertEquals("Set as wallpaper successful !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveCopiesTheSongOnceAndNeedsStorage() throws Exception {
		play(1);
		// song2.mp3 is the file for index 1; a successful Save copies it into myMusic on external
		// storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "myMusic/song2.mp3");
		// With storage removed, Save must only show the musicExistss string and write nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PlayMusic.btnSave.performClick();
		assertEquals(app.getString(R.string.musicExistss), ShadowToast.getTextOfLatestToast());
		assertFalse(saved.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A file where the myMusic folder should be: the copy fails and the dialog must not stay.
		assertTrue(saved.getParentFile().createNewFile());
		PlayMusic.btnSave.performClick();
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertTrue(saved.getParentFile().delete());

		PlayMusic.btnSave.performClick();
		// A good copy has the asset's full length, and its progress dialog stays until 3000 ms of
		// looper time have passed.
		assertEquals(app.getAssets().openFd("song2.mp3").getLength(), saved.length());
		Dialog progress = ShadowProgressDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(progress.isShowing());

		PlayMusic.btnSave.performClick();
		// A second Save finds the file through check_exits_file and shows musicExists, a different
		// string from musicExistss.
		assertEquals(app.getString(R.string.musicExists), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringtoneYesSavesTheSongAndMakesItTheDefault() throws Exception {
		play(0);
		PlayMusic.btnRingtone.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnRingtonNo).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

		PlayMusic.btnRingtone.performClick();
		// Yes runs setRingtone: it adds a media store row marked IS_RINGTONE, writes the asset
		// through its uri and makes that uri the default; the query reads the row back through it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRingtonYes).performClick();
		assertEquals("Morning Light has ringtone !", ShadowToast.getTextOfLatestToast());
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		Cursor entry = app.getContentResolver().query(ringtone, new String[] {
				MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.IS_RINGTONE }, null, null, null);
		assertTrue(entry.moveToFirst());
		assertEquals(1, entry.getInt(1));
		// DATA is the stored file's path; its length must equal the song1.mp3 asset, the file for
		// index 0.
		assertEquals(app.getAssets().openFd("song1.mp3").getLength(), new File(entry.getString(0)).length());
	}

	@Test
	public void shareSendsTheSavedSongFile() {
		play(2);
		// Sharing sends the copy in myMusic: the stream uri's path must be that file, and the file
		// must exist after the click.
		PlayMusic.btnShare.performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/mp3", share.getType());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		File saved = new File(Environment.getExternalStorageDirectory(), "myMusic/song3.mp3");
		assertEquals(saved, new File(stream.getPath()));
		assertTrue(saved.exists());
	}

	@Test
	public void showActionRefreshesANewScreenWithoutRestartingTheTrack() {
		play(1);
		// 2500 ms in, the song is mid-play, so a restarted or replaced player would show in the
		// checks below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		MediaPlayer player = PlayerService.mp;
		Intent show = new Intent(app, PlayMusic.class);
		show.putExtra(GlobalValue.KEY_NOTIFICATION_ACTION, GlobalValue.KEY_NOTIFICATION_ACTION_SHOW);
		// A second PlayMusic opened with only the show action, as from the notification, must
		// start the service with that same action.
		PlayMusic again = Robolectric.buildActivity(PlayMusic.class, show).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GlobalValue.KEY_NOTIFICATION_ACTION_SHOW,
				started.getStringExtra(GlobalValue.KEY_NOTIFICATION_ACTION));
		// A device accepts setAudioStreamType with the type a playing player already has; the
		// shadow's EMULATE mode (pom.xml) would put the player in its error state for it.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
		service.onStartCommand(started, 0, 2);
		// The service must keep the same player playing and fill the new screen with the current
		// song, Evening Road at 2/3.
		assertSame(player, PlayerService.mp);
		assertTrue(player.isPlaying());
		assertEquals("Evening Road", text(again.findViewById(R.id.lblSongtitle)));
		assertEquals("2/3", text(again.findViewById(R.id.lblIndexSong)));
	}

	@Test
	public void withoutAnIndexOrALivePlayerTheAppGoesToMainScreen() {
		PlayMusic noExtras = Robolectric.buildActivity(PlayMusic.class).setup().get();
		assertEquals(MainScreen.class.getName(),
				shadowOf(noExtras).getNextStartedActivity().getComponent().getClassName());
		assertTrue(noExtras.isFinishing());

		Intent show = new Intent(app, PlayMusic.class);
		show.putExtra(GlobalValue.KEY_NOTIFICATION_ACTION, GlobalValue.KEY_NOTIFICATION_ACTION_SHOW);
		// The show action with no player must also fall back to MainScreen and start no service.
		PlayMusic noPlayer = Robolectric.buildActivity(PlayMusic.class, show).setup().get();
		assertEquals(MainScreen.class.getName(),
				shadowOf(noPlayer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(noPlayer.isFinishing());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void backReturnsToMainScreen() {
		play(0);
		// Back from the player opens MainScreen and finishes this screen, while the song keeps
		// playing.
		screen.onBackPressed();
		assertEquals(MainScreen.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(PlayerService.mp.isPlaying());
	}
}
