package com.welvoto.mir.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welvoto.mir.PacketUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Reads the app's assets and drawables; copies its songs to the myMusic folder of the external
 * storage, and a ringtone to the media store.
 */
public class FileUtility {
	private static final String TAG = "FileUtility";
	private static final String MUSIC_FOLDER = "myMusic";

	/**
	 * The whole text of an asset, or an empty string when it cannot be read.
	 */
	public String readFileTextfromAsset(Context context, String fileName) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(fileName), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			CheckLog.log(TAG, "cannot read asset " + fileName);
		}
		return text.toString();
	}

	/**
	 * The id of the app's drawable with this name, 0 when there is none.
	 */
	public int getImageIdFromName(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "drawable",
				new PacketUtility().getPackageName());
	}

	public Bitmap getBitmapFromAssets(Context context, String fileName) throws IOException {
		InputStream in = context.getAssets().open(fileName);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	private static File getMusicFile(String fileName) {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ MUSIC_FOLDER, fileName);
	}

	/**
	 * Whether the song asset with this name is already saved in the myMusic folder.
	 */
	public static boolean check_exits_file(Context context, String fileName) {
		return getMusicFile(fileName).exists();
	}

	/**
	 * Copies the song asset with this name into the myMusic folder; false when that fails.
	 */
	public static boolean storeMusictoSDcard(Context context, String fileName) {
		File file = getMusicFile(fileName);
		file.getParentFile().mkdirs();
		try {
			copyAsset(context, fileName, new FileOutputStream(file));
			return true;
		} catch (IOException e) {
			CheckLog.log(TAG, "cannot save " + fileName);
			return false;
		}
	}

	/**
	 * Stores the song asset in the media store as a ringtone and makes it the default one.
	 */
	public static boolean setRingtone(Context context, String fileName) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		Uri ringtone = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (ringtone == null) {
			return false;
		}
		try {
			copyAsset(context, fileName, resolver.openOutputStream(ringtone));
		} catch (IOException e) {
			CheckLog.log(TAG, "cannot store " + fileName);
			return false;
		}
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
				ringtone);
		return true;
	}

	private static void copyAsset(Context context, String fileName, OutputStream out)
			throws IOException {
		InputStream in = context.getAssets().open(fileName);
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
		out.close();
	}
}
