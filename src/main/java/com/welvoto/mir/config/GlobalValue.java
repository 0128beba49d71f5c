/*
 * Shared constants: activity request codes, bundle keys and their expected values for song index,
 * exit dialog result and notification action. Fields without final, such as requestcode and
 * responsecode, can be reassigned by any code.
 */
package com.welvoto.mir.config;

public class GlobalValue {


	public static final int REQUEST_ENABLE_BT = 1;
	public static final int REQUEST_PAIRED_DEVICE = 2;


	
	/* data key */
	public static String KEY_SONG_INDEX = "index";
	
	public static int requestcode = 0;
	public static int responsecode = 3;
	
	//dialog result
	public static String KEY_RESULT_EXIT_DIALOG = "result";
	public static String KEY_RESULT_EXIT_DIALOG_YES = "yes";
	public static String KEY_RESULT_EXIT_DIALOG_NO = "no";
	public static String KEY_RESULT_EXIT_DIALOG_PLAY_IN_BACKGROUND = "playinbackground";
	
	//STATUS NOTIFICATION
	public static int KEY_NOTIFICATION_ID = 1;
	public static String KEY_NOTIFICATION_ACTION = "action";
	public static String KEY_NOTIFICATION_ACTION_SHOW = "show";
}
