/*
 * Player screen that shows the current song and passes playback commands to PlayerService.
 * onCreate builds the views, loads the song list from the DataFile.xml asset, then reads its
 * extras: a notification "show" action is re-sent to the service when a player exists, a song
 * index is forwarded as a long, and no extras or no player sends the user back to MainScreen.
 * Views and song lists sit in public static fields so other code can reach them. The save,
 * ringtone and share buttons all act on PlayerService.song, the song the service currently holds.
 */
package com.welvoto.mir.play;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvoto.mir.BaseActivity;
import com.welvoto.mir.MainScreen;
import com.welvoto.mir.R;
import com.welvoto.mir.config.GlobalValue;
import com.welvoto.mir.model.Song;
import com.welvoto.mir.utils.CheckLog;
import com.welvoto.mir.utils.FileUtility;
import com.welvoto.mir.utils.ParseXmlUtil;
import com.welvoto.mir.widget.AutoBgButton;
import com.androidquery.util.XmlDom;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class PlayMusic extends BaseActivity implements View.OnClickListener{

	private Bundle bundle;
	/**
	 * Static, so each new PlayMusic overwrites these in initUI and they then point at the views of
	 * the latest instance.
	 */
	public static TextView lblIndexSong;
	public static TextView lblToptitle;
	public static TextView lblSonglyric;
	public static TextView lblHeaderLyric;
	
	public static TextView lblCurrentTime;
	public static TextView lblTotalTime;
	
	public static SeekBar seekBar;
	private Vibrator vibe;
	public static ImageView imgSong;
	
	public static AutoBgButton btnPlayStop;
	public static AutoBgButton btnRingtone;
	public static AutoBgButton btnSave;
	public static AutoBgButton btnNextplay;
	public static AutoBgButton btnBackplay;
	public static AutoBgButton btnShare;
	public static AutoBgButton btnLyric;
	public static Intent playerIntent;
	public static LinearLayout layout_content_player;
	
	/**
	 * Replaced on each initData; they keep their previous contents if parsing fails.
	 */
	public static ArrayList<Song> arrSong = new ArrayList<Song>();
	public static ArrayList<HashMap<String, String>> listMapSong = new ArrayList<HashMap<String,String>>();
	public static Song song = null;
	
	/**
	 * Toggled by btnLyric and reset to false in initUI, so every new instance starts with the
	 * lyric hidden.
	 */
	private boolean isShowLyric = false; 
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_play_music);

		// Views must exist before extras are handled, since the service started below may update
		// them through the static fields.
		initUI();
		initData();

		bundle = getIntent().getExtras();
		if (bundle != null) {


			// The notification action is checked first; when both keys are present the song index
			// is ignored.
			if (bundle.containsKey(GlobalValue.KEY_NOTIFICATION_ACTION)) {
				String action = bundle
						.getString(GlobalValue.KEY_NOTIFICATION_ACTION);

				CheckLog.log(TAG, action);

				if (action
						.equalsIgnoreCase(GlobalValue.KEY_NOTIFICATION_ACTION_SHOW)) {
					// back to activity which name is PlayMusic.class before
					if(PlayerService.mp != null){
						playerIntent = new Intent(self,
								PlayerService.class);
						Bundle b = new Bundle();
						b.putString(GlobalValue.KEY_NOTIFICATION_ACTION,
								action);
						playerIntent.putExtras(b);
						startService(playerIntent);
					}
					else{
						gotoActivity(self, MainScreen.class);
						finish();
					}
					
				}

			} else

			// start activity which name is PlayMusic.class from MainScreen
			if (bundle.containsKey(GlobalValue.KEY_SONG_INDEX)) {
				// The sender must store the index as a long; Bundle.getLong returns 0 for a value
				// of another type, which would select the first song.
				int indexSong = (int) bundle
						.getLong(GlobalValue.KEY_SONG_INDEX);
				CheckLog.log(TAG, "abc :" + indexSong);
				playerIntent = new Intent(self,
						PlayerService.class);
				Bundle b = new Bundle();
				b.putLong(GlobalValue.KEY_SONG_INDEX, indexSong);
				playerIntent.putExtras(b);
				startService(playerIntent);
			}

		} else {
			//other ways to back PlayMusic.class
			gotoActivity(self, MainScreen.class);
			finish();
		}

	}

	/**
	 * Reads the asset text, parses it into Song objects and derives the title/path maps from them.
	 * A SAXException is swallowed, leaving arrSong and listMapSong as they were before.
	 */
	private void initData() {

		String data = new FileUtility().readFileTextfromAsset(self,
				"DataFile.xml");
		try {
			// The cast requires getSongList to return an ArrayList instance.
			arrSong = (ArrayList<Song>) new ParseXmlUtil()
					.getSongList(new XmlDom(data));

			listMapSong = getPlayList(arrSong);

		} catch (SAXException e) {

		}

	}

	private void initUI() {

		isShowLyric = false;
		btnLyric = (AutoBgButton) findViewById(R.id.btnLyric);
		btnRingtone = (AutoBgButton) findViewById(R.id.btnsetRingtone);
		btnSave = (AutoBgButton) findViewById(R.id.btnSave);
		btnShare = (AutoBgButton) findViewById(R.id.btnShare);
		lblToptitle = (TextView) findViewById(R.id.lblSongtitle);
		lblHeaderLyric = (TextView) findViewById(R.id.lblHeaderLyric);
		lblSonglyric = (TextView) findViewById(R.id.lblSongLyric);
		layout_content_player = (LinearLayout) findViewById(R.id.layout_content_player);
		imgSong = (ImageView) findViewById(R.id.imgSong);

		btnPlayStop = (AutoBgButton) findViewById(R.id.btnPlaystop);
		btnNextplay = (AutoBgButton) findViewById(R.id.btnNext);
		btnBackplay = (AutoBgButton) findViewById(R.id.btnBack);
		lblIndexSong = (TextView) findViewById(R.id.lblIndexSong);
		lblCurrentTime = (TextView) findViewById(R.id.lblCurrenttime);
		lblTotalTime = (TextView) findViewById(R.id.lblTotaltime);
		seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		// Any exception here is swallowed, so a failure on one button leaves the buttons after it
		// without a listener.
		try {
			btnSave.setOnClickListener(this);
			btnRingtone.setOnClickListener(this);
			btnShare.setOnClickListener(this);
			btnLyric.setOnClickListener(this);
		} catch (Exception e) {

		}
		//lblSonglyric Long Click
		lblSonglyric.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// vibe is assigned at the end of initUI, before any long click can arrive, so it
				// is set here; 50 ms gives a short tap.
				vibe.vibrate(50);
				Intent shareLyric = new Intent(Intent.ACTION_SEND);
				shareLyric.setType("text/plain");
				shareLyric.putExtra(Intent.EXTRA_TEXT, lblSonglyric.getText());
				shareLyric.putExtra(Intent.EXTRA_SUBJECT, lblToptitle.getText());
				startActivity(Intent.createChooser(shareLyric, "Share Lyric"));
				
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
		
		//IMAGE SONG Long Click
				imgSong.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						showDialog();
						return false;
					}
				});
		// Applies the hidden-lyric layout at start, because isShowLyric was just reset to false.
		updateContentLyric(isShowLyric);
		
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

	}

	/**
	 * Builds one map per song, in list order, with "songTitle" from the title and "songPath" from
	 * the url; two songs give two maps, an empty list gives an empty result.
	 */
	public ArrayList<HashMap<String, String>> getPlayList(ArrayList<Song> listSong) {
		ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();			
		for(int i=0;i<listSong.size();i++)
		{
			HashMap<String, String> song = new HashMap<String, String>();
			song.put("songTitle", listSong.get(i).getSongTitle());
			song.put("songPath", listSong.get(i).getSongUrl());
			songsList.add(song);
			
		}
		return songsList;
		
	}

	@Override
	public void onBackPressed() {
		gotoActivity(self, MainScreen.class);
		// Called right after starting the next activity so the slide animation replaces the
		// default transition.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

		
	}

	
	
	/**
	 * True shows the lyric header and text, hides the image, swaps the background and labels the
	 * button to hide; false restores the image view.
	 */
	private void updateContentLyric(boolean lyric)
	{

		if (lyric) {
			layout_content_player.setBackgroundResource(R.xml.layout_content_player_lyric);
			lblHeaderLyric.setVisibility(View.VISIBLE);
			lblSonglyric.setVisibility(View.VISIBLE);
			btnLyric.setText(R.string.hideLyric);
			imgSong.setVisibility(View.GONE);
		}
		else
		{
			layout_content_player.setBackgroundResource(R.xml.layout_content_player);
			btnLyric.setText(R.string.lyric);
			lblHeaderLyric.setVisibility(View.GONE);
			lblSonglyric.setVisibility(View.GONE);
			imgSong.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	public void onClick(View v) {
		// Buttons are matched by identity against the static fields set in initUI.
		if (v == btnSave) {
			// Saving needs mounted external storage; otherwise only a toast is shown.
			Boolean isSDPresent = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (isSDPresent) {
				// PlayerService.song must be non-null here; its url doubles as the file name.
				String filename = PlayerService.song.getSongUrl();
				// Saving happens only when the file is not already present. The progress dialog is
				// closed 3000 ms after storeMusictoSDcard returns true, and at once when it fails.
				if (!FileUtility.check_exits_file(self, filename)) {
					showProgressDialog("Save in Forder : SdCard/myMusic");
					// create file and save to sdcard
					if (FileUtility.storeMusictoSDcard(this,
							PlayerService.song.getSongUrl())) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								closeProgressDialog();
							}
						}, 3000);
					} else {
						closeProgressDialog();
					}
				} else {
					// Display Toast
					Toast toast = Toast.makeText(this, R.string.musicExists, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast
						.makeText(this, R.string.musicExistss, Toast.LENGTH_LONG);
				toast.show();
			}
		} else if (v == btnRingtone) {
			// A yes/no confirmation dialog guards changing the ringtone.
			final Dialog dialog = new Dialog(self);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A transparent background leaves only the inflated layout visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_ringtone_layout);

			AutoBgButton btnYes = (AutoBgButton) dialog
					.findViewById(R.id.btnRingtonYes);
			AutoBgButton btnNo = (AutoBgButton) dialog
					.findViewById(R.id.btnRingtonNo);
			btnYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// The dialog is dismissed first; a toast appears only when setRingtone returns
					// true, a false result shows nothing.
					if (FileUtility.setRingtone(PlayMusic.this, PlayerService.song.getSongUrl())) {
						Toast toast = Toast.makeText(
								PlayMusic.this,
								PlayerService.song.getSongTitle() + " has ringtone !",
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
			btnNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();

				}
			});
			dialog.show();
		
		} else if (v == btnLyric) {
			
			// Flips the flag, then redraws the layout to match it.
			if (isShowLyric) {
				isShowLyric = false;
			}
			else
			{
				isShowLyric = true;
			}
			
			updateContentLyric(isShowLyric);
			
	
		} else if (v == btnShare) {
			// The file is stored first, and only a true result leads to the share chooser; the
			// shared File is looked up by the song url inside myMusic on external storage.
			if (FileUtility.storeMusictoSDcard(this,
					PlayerService.song.getSongUrl())) {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/myMusic/";
				CheckLog.log(TAG, "abc :" + path);
				Intent share = new Intent(Intent.ACTION_SEND);

				share.setType("audio/mp3");

				File f = new File(path + "/", PlayerService.song.getSongUrl());

				Uri uri = Uri.fromFile(f);
				share.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(share, "Share Sound File"));
			}

		}
	}
	
	/**
	 * Yes/no dialog that, on yes, sets the song image as wallpaper scaled to the wallpaper
	 * manager's desired size.
	 */
	private void showDialog() {

		final Dialog dialog = new Dialog(self);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_request_layout);

		AutoBgButton btnYes = (AutoBgButton) dialog.findViewById(R.id.btnYes);
		AutoBgButton btnNo = (AutoBgButton) dialog.findViewById(R.id.btnNo);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {

				
				// Stays true until a positive desired width is reported; then the display size
				// fills in only the missing dimension.
				boolean need_w = true;
				dialog.dismiss();
				try {

					  WallpaperManager myWallpaperManager
					   = WallpaperManager.getInstance(self);
					  // Requires the image view's drawable to be a BitmapDrawable, otherwise the
					  // cast throws.
					  Bitmap bitmapimage = ((BitmapDrawable)imgSong.getDrawable()).getBitmap();
					  int w = myWallpaperManager.getDesiredMinimumWidth();
					  int h = myWallpaperManager.getDesiredMinimumHeight();
					 
					  if (w > 0) {
						  need_w = false;
					  }
					  // For example, desired width 0 and height 1920 keep h at 1920 and take w
					  // from the display width; width 1440 and height 0 keep w and take h from the
					  // display height.
					  if (need_w || h <= 0) {
						  //No size supplied, default to the display size
						  Rect rect = new Rect();
						  getWindowManager().getDefaultDisplay().getRectSize(rect);
						  if (need_w) {
							  w = rect.width();
						  }
						  if (h <= 0) {
							  h = rect.height();
						  }
					  }
					  
					    // The last argument enables filtering, smoothing the image when it is
					    // scaled.
					    Bitmap bitmap = Bitmap.createScaledBitmap(
					    		bitmapimage, w, h, true);
					    myWallpaperManager.setBitmap(bitmap);
					    Toast.makeText(self, "Set as wallpaper successful !", Toast.LENGTH_SHORT).show();
					  
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}
	
}
