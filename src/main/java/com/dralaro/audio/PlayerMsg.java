/*
 * Shared broadcast action names and command codes. The int codes go in the "MSG" extra of intents
 * sent to CaiPlayerService, and the action strings name the broadcasts that pass between the audio
 * classes.
 */
package com.dralaro.audio;

public class PlayerMsg {

	public static final String MUSIC_START="com.dralaro.action.MUSIC_START";
	public static final String MUSIC_STOP="com.dralaro.action.MUSIC_STOP";
	public static final String MUSIC_CURRENT="com.dralaro.action.MUSIC_CURRENT";
	
	public static final String MUSIC_SEEKBAR="com.dralaro.action.MUSIC_SEEKBAR";
	
	public static final int PLAY_MSG=1;
	public static final int PAUSE_MSG=2;
	public static final int STOP_MSG=3;
	public static final int CONTINUE_MSG=4;
}
