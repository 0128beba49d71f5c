/*
 * Shows the song list read from an asset XML file and sends the user to the player screen or the
 * web view screen. InitUI finds the list view and attaches the click listener before InitData
 * parses the asset and installs a fresh SongAdapter, and InitData runs again on every onResume. A
 * tap compares the row with PlayerService.currentSongIndex to decide what bundle PlayMusic
 * receives. The back button opens a dialog that can quit the app, keep playing in the background,
 * or stay.
 */
package com.welvoto.mir;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvoto.mir.adapter.SongAdapter;
import com.welvoto.mir.config.GlobalValue;
import com.welvoto.mir.model.Song;
import com.welvoto.mir.play.PlayMusic;
import com.welvoto.mir.play.PlayerService;
import com.welvoto.mir.utils.CheckLog;
import com.welvoto.mir.utils.FileUtility;
import com.welvoto.mir.utils.ParseXmlUtil;
import com.welvoto.mir.widget.AutoBgButton;
import com.androidquery.util.XmlDom;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class MainScreen extends BaseActivity {

	ListView lsvSong;
	ArrayList<Song> arrSong;
	SongAdapter adapter;
	public static MediaPlayer mp;
	public String selectSongId = "";// just get
	// song
	// id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_main_app);
		InitUI();
		InitData();
	}

	/**
	 * Parses DataFile.xml from assets into arrSong and replaces the list's adapter. If parsing
	 * throws SAXException, only a log line is written and arrSong keeps its earlier contents, such
	 * as the empty list from InitUI.
	 */
	private void InitData() {
		FileUtility fUtil = new FileUtility();
		String str = fUtil.readFileTextfromAsset(self, "DataFile.xml");
		XmlDom obj = null;
		try {
			obj = new XmlDom(str);
			ParseXmlUtil pUtil = new ParseXmlUtil();
			arrSong = (ArrayList<Song>) pUtil.getSongList(obj);
		} catch (SAXException e) {
			CheckLog.log(TAG, "read xml is false !");
		}

		// A new adapter is built on every call, so each resume reloads the list from the asset.
		adapter = new SongAdapter(self, R.id.lsvSong, arrSong);
		lsvSong.setAdapter(adapter);
	}

	private void InitUI() {
		lsvSong = (ListView) findViewById(R.id.lsvSong);
		// Starts as an empty list so the first adapter has data even when the XML fails to parse.
		arrSong = new ArrayList<Song>();
		lsvSong.setOnItemClickListener(lsvSong_itemclick);
	}

	AdapterView.OnItemClickListener lsvSong_itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			// A row other than the current song sends its position as a long under KEY_SONG_INDEX
			// so the player starts it. Tapping the current row while PlayerService.mp exists sends
			// only the show-notification action; for example, tapping row 2 while song 2 plays
			// does not restart it.
			if (position != PlayerService.currentSongIndex) {
				bundle.putLong(GlobalValue.KEY_SONG_INDEX, position);
			} else {
				// show notification
				if (PlayerService.mp != null) {
					bundle.putString(GlobalValue.KEY_NOTIFICATION_ACTION,
							GlobalValue.KEY_NOTIFICATION_ACTION_SHOW);
				} else {
					// No player exists yet, so the tapped song is started just as for any other
					// row.
					bundle.putLong(GlobalValue.KEY_SONG_INDEX, position);
				}
			}
			gotoActivity(self, PlayMusic.class, bundle);
			// This screen is finished, so it leaves the back stack once the player screen opens.
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.push_left_out);

		}
	};

	
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; the quit dialog decides what happens.
		showDialog();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void cancelNotification(int notifyId) {

		if (Context.NOTIFICATION_SERVICE != null) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) getApplicationContext()
					.getSystemService(ns);
			nMgr.cancel(notifyId);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// any menu item opens the web view screen
		gotoActivity(self, WebViewActivity.class);
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.push_left_out);
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onResume() {
		super.onResume();
		InitData();
	}

	/**
	 * Builds a title-less dialog with a transparent background over the quit layout, and each of
	 * its three buttons dismisses it first.
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(self);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new android.graphics.drawable.ColorDrawable(
						android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.page_dialog_quit_app);
		AutoBgButton btnYes = (AutoBgButton) dialog.findViewById(R.id.btnYes);
		AutoBgButton btnNo = (AutoBgButton) dialog.findViewById(R.id.btnNo);
		AutoBgButton btnPlayinBackGround = (AutoBgButton) dialog
				.findViewById(R.id.btnPlayinBackGround);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Yes stops the player service only if PlayMusic has started one and removes its
				// notification, then finishes and ends the whole process with System.exit.
				if (PlayMusic.playerIntent != null) {
					stopService(PlayMusic.playerIntent);
					cancelNotification(GlobalValue.KEY_NOTIFICATION_ID);
				}
				self.finish();
				System.exit(0);
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnPlayinBackGround.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Finishing only this activity leaves the player service running, so music goes on
				// in the background.
				self.finish();
			}
		});
		dialog.show();
	}
}
