/*
 * Builds a list of Song objects from an XmlDom, one per Song element, by reading six child text
 * fields for each.
 */
package com.welvoto.mir.utils;

import com.welvoto.mir.model.Song;
import com.androidquery.util.XmlDom;

import java.util.ArrayList;
import java.util.List;

public class ParseXmlUtil {
	public List<Song> getSongList(XmlDom xmlDom){
		List<Song> songList=new ArrayList<Song>();
		List<XmlDom> songXml = xmlDom.tags("Song");
		for (XmlDom song : songXml) {
			try {
				Song songItem =new Song();
				// If any of the six reads throws, the catch drops this song and keeps parsing the
				// rest.
				songItem.setSongId(song.text("SongId").trim());
				songItem.setSongTitle(song.text("SongTitle").trim());
				songItem.setSongIcon(song.text("SongIcon").trim());
				songItem.setSongImage(song.text("SongImage").trim());
				songItem.setSongLyric(song.text("SongLyric").trim());
				songItem.setSongUrl(song.text("SongUrl").trim());
				// Only fully built songs are added, in document order.
				songList.add(songItem);
			} catch (Exception e) {
				// skip entries with missing fields
				continue;
			}
		}

		// Empty when there are no Song elements or every one fails.
		return songList;
	}
}
