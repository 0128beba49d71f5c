package com.welvoto.mir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvoto.mir.R;
import com.welvoto.mir.model.Song;
import com.welvoto.mir.play.PlayerService;
import com.welvoto.mir.utils.CheckLog;
import com.welvoto.mir.utils.FileUtility;
import com.welvoto.mir.widget.AutoBgLinearLayout;

import java.util.List;

/**
 * Builds one row per Song. Only the row at PlayerService.currentSongIndex gets the selected
 * background, and only while PlayerService.mp is not null.
 */
public class SongAdapter extends ArrayAdapter<Song> {
	private Activity activity;
	private List<Song> listSongs;
	private LayoutInflater inflater;
	private String Tag = "SongAdapter";

	public SongAdapter(Activity act, int textViewResourceId,
			List<Song> objects) {
		super(act, textViewResourceId, objects);
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = act;
		listSongs = objects;
	}

	/** Holds per row data to improve performance for views re-use */
	private class ViewHolder {
		private ImageView imgSong;
		private TextView lblSongTitle;
		private AutoBgLinearLayout layoutItemSong;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		/* initialize */
		ViewHolder holder = new ViewHolder();

		/* check current row exist or not ? */
		if (row == null) {
			/* row doesn't exist, then create new one */
			row = inflater.inflate(R.layout.row_song_list, null);

			holder.imgSong = (ImageView) row.findViewById(R.id.imgSong);
			holder.lblSongTitle = (TextView) row
					.findViewById(R.id.lblSongTitle);
			holder.layoutItemSong = (AutoBgLinearLayout) row.findViewById(R.id.layoutItemSong);
			/* hang on tag of rows into view */
			row.setTag(holder);

		} else {
			/* get views from row and hang on holder */
			holder = (ViewHolder) row.getTag();
		}

		// position indexes the same list given to the super constructor, so it matches the rows
		// the ArrayAdapter reports.
		Song song = listSongs.get(position);
		// Reset to the default background first: rows are recycled, so a row that showed the
		// playing song earlier would otherwise keep the selected background at another position.
		holder.layoutItemSong.setBackgroundResource(R.drawable.bg_item_song);
		if (song != null) {

			// highlight song, who is playing
			if (PlayerService.mp != null
					&& PlayerService.currentSongIndex == position)
			{
				CheckLog.log(Tag, "abc" + position);
				holder.layoutItemSong.setBackgroundResource(R.drawable.bg_item_song_selected);
			}

			/* set data for views */
			holder.imgSong.setImageResource(new FileUtility()
					.getImageIdFromName(activity, song.getSongIcon()));

			holder.lblSongTitle.setText(song.getSongTitle());
		}
		
		return row;
	}
}
