/*
 * Checks that ParseXmlUtil.getSongList keeps complete Song elements in order with trimmed text and
 * drops incomplete ones, and that StringUtility converts milliseconds to clock strings and maps
 * between progress percentages and positions.
 */
package com.welvoto.mir.utils;

import static org.junit.Assert.assertEquals;

import com.androidquery.util.XmlDom;
import com.welvoto.mir.model.Song;

import java.util.List;

import org.junit.Test;

public class UtilityRulesTest {

	/**
	 * Puts the given field markup after the SongId, so the test songs differ only in id and
	 * fields.
	 */
	private static String song(String id, String fields) {
		return "<Song><SongId>" + id + "</SongId>" + fields + "</Song>";
	}

	@Test
	public void aSongMissingAFieldIsLeftOut() throws Exception {
		String all = "<SongTitle> A </SongTitle><SongIcon>icon1</SongIcon><SongImage>image1.png</SongImage>"
				+ "<SongLyric>la</SongLyric><SongUrl>song1.mp3</SongUrl>";
		// Song 2 lacks only SongUrl, so its exclusion shows one missing field suffices.
		String noUrl = all.replace("<SongUrl>song1.mp3</SongUrl>", "");
		List<Song> songs = new ParseXmlUtil().getSongList(new XmlDom(
				"<Songs>" + song("1", all) + song("2", noUrl) + song("3", all) + "</Songs>"));
		assertEquals(2, songs.size());
		assertEquals("1", songs.get(0).getSongId());
		assertEquals("A", songs.get(0).getSongTitle());
		assertEquals("3", songs.get(1).getSongId());
	}

	@Test
	public void timesAndPercentagesConvert() {
		// 999 ms truncates to 0:00, and an hours part appears only from 3600000 ms.
		assertEquals("0:00", StringUtility.milliSecondsToTimer(999));
		assertEquals("1:05", StringUtility.milliSecondsToTimer(65000));
		assertEquals("59:59", StringUtility.milliSecondsToTimer(3599000));
		assertEquals("1:00:00", StringUtility.milliSecondsToTimer(3600000));
		assertEquals("2:03:04", StringUtility.milliSecondsToTimer(7384000));
		assertEquals(25.0, StringUtility.getProgressPercentage(2500, 10000), 1e-9);
		assertEquals(100.0, StringUtility.getProgressPercentage(10000, 10000), 1e-9);
		assertEquals(0, StringUtility.progressToTimer(0, 10000));
		assertEquals(4000, StringUtility.progressToTimer(40, 10000));
		// 50 times 50000000 exceeds the int range, so this checks large totals still give
		// 25000000.
		assertEquals(25000000, StringUtility.progressToTimer(50, 50000000));
	}
}
