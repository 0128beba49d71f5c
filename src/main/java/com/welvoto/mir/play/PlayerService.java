/*
 * Plays song assets bundled with the app in the background, drives the playback screen through
 * widgets that PlayMusic exposes as static fields, and posts an ongoing notification.
 * onStartCommand reads an optional notification action and song index, initUI binds weak
 * references to the screen's views and (unless the action is SHOW) rebuilds the shared static
 * MediaPlayer, then playSong loads the track and starts a once-per-second progress loop. Button
 * clicks and track completion move currentSongIndex with wraparound and call playSong again, while
 * a phone-state listener pauses and resumes around calls. The song lists are taken by reference
 * from PlayMusic in onCreate, so PlayMusic must fill them before the service starts.
 */
package com.welvoto.mir.play;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvoto.mir.MainScreen;
import com.welvoto.mir.R;
import com.welvoto.mir.config.GlobalValue;
import com.welvoto.mir.model.Song;
import com.welvoto.mir.utils.CheckLog;
import com.welvoto.mir.utils.FileUtility;
import com.welvoto.mir.utils.StringUtility;
import com.welvoto.mir.widget.AutoBgButton;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class PlayerService extends Service implements MediaPlayer.OnCompletionListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Static, so the one player outlives any single service instance; initUI releases and replaces
	 * it on each ordinary start, and onDestroy releases it.
	 */
	public static MediaPlayer mp;
	/**
	 * True only while onStartCommand handles a start whose action is SHOW; then the running player
	 * is kept and playSong only refreshes the screen, without reloading the track.
	 */
	private boolean isshow = false;
	/**
	 * Weak references keep the service from holding the activity's views alive; get() returns null
	 * once a view has been collected.
	 */
	private WeakReference<TextView> lblindexSong, lblSonglyric;
	private WeakReference<ImageView> imgSong;
	private WeakReference<TextView> lblToptitle;
	private WeakReference<TextView> songCurrentDurationLabel;
	private WeakReference<TextView> songTotalDurationLabel;
	private WeakReference<AutoBgButton> btnPlayStop;
	private WeakReference<AutoBgButton> btnBackplay;
	private WeakReference<AutoBgButton> btnNextplay;
	private WeakReference<SeekBar> songProgressBar;

	private Handler progressBarHandler = new Handler();
	public static int currentSongIndex = -1;
	/**
	 * Maps with the keys "songTitle" and "songPath", matched to arrSong by position, so index n in
	 * one list must describe the same song as index n in the other.
	 */
	private ArrayList<HashMap<String, String>> songsListingSD = new ArrayList<HashMap<String, String>>();
	private ArrayList<Song> arrSong = new ArrayList<Song>();
	public static Song song;
	/**
	 * Remembers that the pause came from the play/stop button, so the call listener does not
	 * resume music the user stopped.
	 */
	private boolean pausedByUser = false;
	private PowerManager.WakeLock wakeLock;
	private PhoneStateListener callStateListener;

	@Override
	public void onCreate() {
		// A partial wake lock keeps the CPU running with the screen off; it is held from creation
		// until onDestroy.
		PowerManager devicePowerManager = (PowerManager) 
				this.getSystemService(Context.POWER_SERVICE);
		this.wakeLock = devicePowerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		this.wakeLock.acquire();
		songsListingSD = PlayMusic.listMapSong;
		arrSong = PlayMusic.arrSong;
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart brings no intent, and the screen and song lists it plays into are gone.
		if (intent == null || intent.getExtras() == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		Bundle b = intent.getExtras();
		if (b.containsKey(GlobalValue.KEY_NOTIFICATION_ACTION)) {
			String action = b.getString(GlobalValue.KEY_NOTIFICATION_ACTION);
			if (action
					.equalsIgnoreCase(GlobalValue.KEY_NOTIFICATION_ACTION_SHOW))
				isshow = true;
		}

		if (b.containsKey(GlobalValue.KEY_SONG_INDEX)) {
			// The index arrives as a long and is narrowed to int.
			int songIndex = (int) b.getLong(GlobalValue.KEY_SONG_INDEX);
			currentSongIndex = songIndex;
			CheckLog.log("abc", "abc : " + songIndex);
		}

		// initUI must come first: playSong uses the player and the view references that it sets
		// up.
		initUI();
		playSong(currentSongIndex);
		// Cleared here so the next start without SHOW builds a new player again.
		isshow = false;
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through start intents and its own
		// listeners.
		return null;
	}

	private void initUI() {
		lblindexSong = new WeakReference<TextView>(PlayMusic.lblIndexSong);
		lblSonglyric = new WeakReference<TextView>(PlayMusic.lblSonglyric);
		imgSong = new WeakReference<ImageView>(PlayMusic.imgSong);
		lblToptitle = new WeakReference<TextView>(PlayMusic.lblToptitle);
		songCurrentDurationLabel = new WeakReference<TextView>(
				PlayMusic.lblCurrentTime);
		songTotalDurationLabel = new WeakReference<TextView>(
				PlayMusic.lblTotalTime);
		btnPlayStop = new WeakReference<AutoBgButton>(PlayMusic.btnPlayStop);
		btnBackplay = new WeakReference<AutoBgButton>(PlayMusic.btnBackplay);
		btnNextplay = new WeakReference<AutoBgButton>(PlayMusic.btnNextplay);
		songProgressBar = new WeakReference<SeekBar>(PlayMusic.seekBar);
		try {
			btnPlayStop.get().setOnClickListener(this);
			btnBackplay.get().setOnClickListener(this);
			btnNextplay.get().setOnClickListener(this);
		} catch (Exception e) {
		}
		// On any start other than SHOW, the old player is released and a fresh one is built before
		// listeners are attached.
		if (isshow == false) {
			if (mp != null) {
				mp.release();
				mp = null;
			}
			mp = new MediaPlayer();
		}

		// Listeners and stream type are set on every start, including SHOW starts that reuse the
		// existing player.
		mp.setOnCompletionListener(this);
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		songProgressBar.get().setOnSeekBarChangeListener(this);
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				// pausedByUser is true when the user paused with the button. Ringing pauses
				// playback only if it was not already paused by the user.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					if (!pausedByUser) {
						mp.pause();
						pausedByUser = false;
					} else {
						pausedByUser = true;
					}
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// When the call ends, playback resumes unless the user had paused it.
					if (pausedByUser)
						mp.pause();
					else
						mp.start();
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					// Answering or placing a call always pauses, whatever pausedByUser holds.
					mp.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			// The listener of an earlier start is replaced; onDestroy removes the last one.
			stopCallListener();
			callStateListener = phoneStateListener;
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared with the current referents of the weak references to tell
		// the three buttons apart.
		if (v == btnPlayStop.get()) {
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.pause();
					btnPlayStop.get().setBackgroundResource(R.drawable.btnplay);
					pausedByUser = true;
					Log.d("Player Service", "Pause");
				} else {
					// Resume song
					mp.start();
					btnPlayStop.get().setBackgroundResource(R.drawable.btnstop);
					pausedByUser = false;
				}
			}
		} else if (v == btnNextplay.get()) {
			// Next wraps around: with 5 songs, index 4 goes to 0; Back from index 0 goes to 4.
			if (currentSongIndex < (songsListingSD.size() - 1)) {
				currentSongIndex = currentSongIndex + 1;
				playSong(currentSongIndex);
			} else {
				currentSongIndex = 0;
				playSong(currentSongIndex);
			}
		} else if (v == btnBackplay.get()) {
			if (currentSongIndex > 0) {
				currentSongIndex = currentSongIndex - 1;
				playSong(currentSongIndex);
			} else {
				currentSongIndex = songsListingSD.size() - 1;
				playSong(currentSongIndex);
			}
		}
	}

	/**
	 * The title and path come from songsListingSD and the lyric and images from arrSong, both at
	 * songIndex; callers set currentSongIndex first, because the counter label reads it.
	 */
	public void playSong(int songIndex) {
		try {
			song = new Song();
			song = arrSong.get(songIndex);
			String songTitle = songsListingSD.get(songIndex).get("songTitle");
			lblToptitle.get().setText(songTitle);
			CheckLog.log("abc", "abc : " + songsListingSD.get(songIndex));
			String urlSong = songsListingSD.get(songIndex).get("songPath");

			CheckLog.log("abc", "abc : " + urlSong);
			lblSonglyric.get().setText(song.getSongLyric());
			imgSong.get().setImageBitmap(new FileUtility().getBitmapFromAssets(
					this, song.getSongImage()));
			// With currentSongIndex 2 and 10 songs, the label reads "3/10".
			lblindexSong.get().setText((currentSongIndex + 1) + "/" + arrSong.size());
			if (isshow == false) {
				// reset returns the player to its idle state so a new data source can be set.
				mp.reset();
				// The asset sits inside the package file, so the descriptor together with its
				// start offset and length select the song's bytes.
				AssetFileDescriptor afd = this.getAssets().openFd(urlSong);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				afd.close();
				// prepare blocks until the track is ready, so start can follow at once.
				mp.prepare();
				mp.start();
			}
			showNotification();
			if (mp != null) {
				if (mp.isPlaying()) {
					btnPlayStop.get().setBackgroundResource(R.drawable.btnstop);
				} else {
					btnPlayStop.get().setBackgroundResource(R.drawable.btnplay);
				}
			}
			// Displaying Total Duration Time
			long totalDuration = mp.getDuration();
			songTotalDurationLabel.get().setText(
					StringUtility.milliSecondsToTimer(totalDuration));
			// Updating progress bar
			songProgressBar.get().setProgress(0);
			// A maximum of 100 makes the seek bar's position a percentage of the track.
			songProgressBar.get().setMax(100);
			updateProgressBar();
		} catch (IOException e) {
			// Only I/O failures are caught here; any other exception leaves playSong.
			e.printStackTrace();
		}

	}
	
	public void updateProgressBar() {
		// The first tick comes after one second; the task then posts itself again each second.
		progressBarHandler.postDelayed(mUpdateTimeTask, 1000);
	}

	/**
	 * Shows elapsed time and percent played each second; if the player has reached an illegal
	 * state, it is released, call listening stops and MainScreen opens as a new task, because a
	 * service has no activity task of its own.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			try {
				long currentDuration = mp.getCurrentPosition();
				songCurrentDurationLabel.get().setText(
						"" + StringUtility.milliSecondsToTimer(currentDuration));
				int progress = (int) (StringUtility.getProgressPercentage(
						currentDuration, mp.getDuration()));
				songProgressBar.get().setProgress(progress);
				progressBarHandler.postDelayed(this, 1000);
			} catch (IllegalStateException e) {
				mp.release();
				mp = null;
				// With no player left, calls have nothing to pause; the next start listens again.
				stopCallListener();
				Intent intent = new Intent(getApplicationContext(),
						MainScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the updates so the loop does not move the thumb while the user drags it.
		progressBarHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		progressBarHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		// Turns the 0 to 100 position back into a time within the track, then seeks there and
		// restarts the updates.
		int currentPosition = StringUtility.progressToTimer(
				seekBar.getProgress(), totalDuration);
		mp.seekTo(currentPosition);
		updateProgressBar();
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Auto-advance also wraps: after the last song, or when the index is still -1, playback
		// goes to index 0.
		if (currentSongIndex < (songsListingSD.size() - 1)
				&& currentSongIndex >= 0) {
			currentSongIndex = currentSongIndex + 1;
			playSong(currentSongIndex);
		} else {
			currentSongIndex = 0;
			playSong(currentSongIndex);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the shared index, then stops the update loop before releasing the player, since
		// the loop reads the player.
		currentSongIndex = 0;
		progressBarHandler.removeCallbacks(mUpdateTimeTask);
		Log.d("Player Service", "Player Service Stopped");
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}
		if (this.wakeLock != null && this.wakeLock.isHeld()) {
			this.wakeLock.release();
			this.wakeLock = null;
		}
		stopCallListener();
	}

	/**
	 * LISTEN_NONE unregisters the stored listener; when no listener was ever stored, nothing
	 * happens.
	 */
	private void stopCallListener() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null && callStateListener != null) {
			mgr.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	public void showNotification() {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		String tickertext = "Mir Hasan Mir";
		Notification notification = new Notification(icon, tickertext, when);
		NotificationManager mNotificationManager = (NotificationManager) 
				getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews contentView;
		// Custom layout on API level 11 and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			contentView = new RemoteViews(getPackageName(),
					R.layout.layout_notification_player);
			// Showing the song name and icon while the media player is playing.
			if (mp != null && mp.isPlaying()) {
				contentView
						.setTextViewText(R.id.lblSongname, songsListingSD
								.get(currentSongIndex).get("songTitle"));
				try {
					contentView.setImageViewBitmap(R.id.imgSong,
							new FileUtility().getBitmapFromAssets(this,
									song.getSongIcon()));
				} catch (IOException e) {
				}
				// Tapping the notification opens PlayMusic with the SHOW action, which keeps the
				// current playback going.
				contentView
						.setOnClickPendingIntent(
								R.id.layout_notification,
								setPendingintent(
										R.layout.layout_notification_player,
										GlobalValue.KEY_NOTIFICATION_ACTION_SHOW,
										0));
			}
			notification.contentView = contentView;
		} else {
			notification
					.setLatestEventInfo(
							getApplicationContext(),
							"Mp3 Music",
							songsListingSD.get(currentSongIndex).get(
									"songTitle"),
							setPendingintent(
									R.layout.layout_notification_player,
									GlobalValue.KEY_NOTIFICATION_ACTION_SHOW,
									0));
		}
		// Posting under the same ID replaces the previous notification instead of adding another.
		notification.flags |= Notification.FLAG_ONGOING_EVENT; // Keep the
																// notification
																// ongoing
		mNotificationManager.notify(GlobalValue.KEY_NOTIFICATION_ID,
				notification);
	}

	/**
	 * controlId is used as the request code; with flag 0 a matching existing PendingIntent is
	 * reused, keeping its original extras.
	 */
	private PendingIntent setPendingintent(int controlId, String action,
			int Pendingflag) {
		Intent intent = new Intent(getApplicationContext(), PlayMusic.class);
		Bundle b = new Bundle();
		b.putString(GlobalValue.KEY_NOTIFICATION_ACTION, action);
		intent.putExtras(b);
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), controlId, intent, Pendingflag);
		return contentIntent;
	}
}
