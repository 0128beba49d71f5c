/*
 * Plain data holder for one song's id, title, image, lyric, url, icon name and a selection flag,
 * read and written only through getters and setters. The no-argument constructor leaves every
 * string null and isSelect false.
 */
package com.welvoto.mir.model;

public class Song {

	private String songId;
	private String songTitle;
	private String songImage;
	private String songLyric;
	private String songUrl;
	/**
	 * Icon name that the list adapter turns into a drawable id for each row.
	 */
	private String songIcon;
	/**
	 * Not set by either constructor, so it starts false until setSelect is called.
	 */
	private boolean isSelect;
	
		public String getSongIcon() {
		return songIcon;
	}

	public void setSongIcon(String songIcon) {
		this.songIcon = songIcon;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public Song() {
		super();
	}

	public String getSongId() {
		return songId;
	}

	public void setSongId(String songId) {
		this.songId = songId;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public String getSongImage() {
		return songImage;
	}

	public void setSongImage(String songImage) {
		this.songImage = songImage;
	}

	public String getSongLyric() {
		return songLyric;
	}

	public void setSongLyric(String songLyric) {
		this.songLyric = songLyric;
	}

	public String getSongUrl() {
		return songUrl;
	}

	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}

	/**
	 * Sets five fields; songIcon stays null and isSelect false, so callers that need an icon must
	 * also call setSongIcon.
	 */
	public Song(String songId, String songTitle, String songImage,
			String songLyric, String songUrl) {
		super();
		this.songId = songId;
		this.songTitle = songTitle;
		this.songImage = songImage;
		this.songLyric = songLyric;
		this.songUrl = songUrl;
	}

	
}
