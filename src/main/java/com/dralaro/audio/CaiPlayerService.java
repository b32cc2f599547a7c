/*
 * Android service that plays the narration clips for a viewpoint, taking its commands from start
 * intents. The int "MSG" extra chooses play, pause, stop or continue. For play, the clip list is
 * loaded from the audio table in data.db, and when a routeId is given the route's cross_audio rows
 * are appended. The completion listener steps through that list. The service broadcasts
 * MUSIC_START, MUSIC_STOP and once-a-second MUSIC_CURRENT progress, and a receiver registered in
 * onCreate turns MUSIC_SEEKBAR broadcasts into seeks.
 */
package com.dralaro.audio;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.daolantianxia.maps.New_DataBaseOperate;
import com.dralaro.values.Values;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CaiPlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{

	private Context context;
	private MediaPlayer mediaPlayer;
	private boolean isPause=false;
	/**
	 * The command code from the latest start intent.
	 */
	private int msg;
	private String AllTime;
	private int currentTime;
	/**
	 * Position in mp3List of the clip now playing; it is reset to 0 whenever a new viewpoint is
	 * loaded.
	 */
	private int index=0;
	private PlayerBC playerBc;
	/**
	 * The viewpoint and route last loaded; playerData compares against id so that a repeated
	 * request does not reload or restart the list.
	 */
	private String id,routeId;
	private List<HashMap<String, String>> mp3List;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		context=this;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	// With 3 clips, indexes 0 and 1 move on to the next clip, and finishing index 2
            	// broadcasts MUSIC_STOP instead.
            	if(index<mp3List.size()-1){
            		index++;
            		play(mp3List.get(index).get("file_name"));
            	}else{
            		Intent intent=new Intent();
        			intent.setAction(PlayerMsg.MUSIC_STOP);
        			sendBroadcast(intent);
            	}
            }
        });
		registerReceiver();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra, or no intent (a sticky restart), reads as 0, which matches no case and
		// does nothing.
		msg=intent==null?0:intent.getIntExtra("MSG", 0);
		switch (msg) {
		case PlayerMsg.PLAY_MSG: 						//播放
			String id=intent.getStringExtra("id");
			String routeId=intent.getStringExtra("routeId");
			
			Mlog.d("id = "+id+"  routeId = "+routeId);
			playerData(id, routeId);
			break;
		case PlayerMsg.PAUSE_MSG:						//暂停
			pause();
			break;
		case PlayerMsg.STOP_MSG:						//停止
			stop();
			break;
		case PlayerMsg.CONTINUE_MSG:					//继续播放
			restart();
			break;

		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**开始播放
	 * @param id
	 * @param routeId
	 */
	private void playerData(String id,String routeId){
		// A play request for the viewpoint already loaded skips the query and only resumes if
		// paused, so the current clip keeps its position.
		if(id!=null&&!id.equals(this.id)){
			index=0;
			Intent intent=new Intent();
			intent.setAction(PlayerMsg.MUSIC_START);
			sendBroadcast(intent);
			SQLiteDatabase db = openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
			// Each row map holds the selected columns by name, and play later reads its
			// "file_name".
			mp3List=New_DataBaseOperate.SelectList(db, "audio", new String[]{"view_point_id","file_name","length","delay_time"}, "view_point_id=?",new String[]{id},null);
			if(routeId!=null){
				// Route clips come after the viewpoint's own clips, ordered by their sequence
				// column.
				mp3List.addAll(setCross_audioInfo(id, routeId));
			}
			if(mp3List!=null&&mp3List.size()>0){
				play(mp3List.get(index).get("file_name"));
			}else{
				// Resetting here silences any clip left from the previous viewpoint when the new
				// one has no audio.
				mediaPlayer.reset();
				Toast.makeText(context, "暂无语音", Toast.LENGTH_LONG).show();
			}
			// Stored even when the list is empty, so asking again for the same viewpoint does not
			// query the database again.
			this.id=id;
			this.routeId=routeId;
		}
		// A paused player is resumed on any play request, whether or not a new list was loaded.
		if(isPause){
			restart();
		}
			
	}
	/**
	 * 获取跨界导游语音信息
	 */
	private List<HashMap<String, String>> setCross_audioInfo(String id,String routeId) {
		SQLiteDatabase db = openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
		return New_DataBaseOperate.SelectList(db, "cross_audio", 
				new String[] { "route_id", "oviewpoint_id", "dviewpoint_id","file_name", "sequence","delay_time"},
				"route_id=? and oviewpoint_id=?", new String[]{routeId,id}, "sequence");
	}
	/**播放语音
	 * @param map3Path
	 */
	private void play(String map3Path) {
		Mlog.d("map3Path Name =  " + map3Path);
		// The file names in the database are relative to the audio folder under the current
		// JD_PATH on the SD card.
		String audioPath = Values.SDCARD_FILE(".JqData/"+Values.JD_PATH+"/audio") + map3Path;
		Mlog.d("audioPath =  "+audioPath);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
			if (mediaPlayer.getDuration() > 0) {
				// 获取需要播放的音频的时长
				AllTime = millisecondsToString(mediaPlayer.getDuration());
			}
			// Starts the handler's once-a-second progress loop.
			handler.sendEmptyMessage(1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Pausing broadcasts MUSIC_STOP, so listeners see a pause and a stop alike.
	 */
	private void pause(){
		isPause=true;
		
		Intent intent=new Intent();
		intent.setAction(PlayerMsg.MUSIC_STOP);
		sendBroadcast(intent);
		
		mediaPlayer.pause();
		
		
	}
	private void restart(){
		isPause=false;
		
		Intent intent=new Intent();
		intent.setAction(PlayerMsg.MUSIC_START);
		sendBroadcast(intent);
		
		mediaPlayer.start();
		
	}
	private void stop(){
		isPause=false;

		Intent intent=new Intent();
		intent.setAction(PlayerMsg.MUSIC_STOP);
		sendBroadcast(intent);
		
		// Reset leaves the player idle, so only a later play can start sound again; restart
		// cannot.
		mediaPlayer.reset();
	}
	
	@Override
	public void onDestroy() {
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(playerBc);
		super.onDestroy();
	}
	
	private void registerReceiver(){
		playerBc=new PlayerBC();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(PlayerMsg.MUSIC_SEEKBAR);
		registerReceiver(playerBc, intentFilter);
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		Mlog.d("bufferingProgress = " + bufferingProgress);
	}

	/**
	 * Not the player's completion listener: onCreate replaces it with the anonymous one that
	 * advances the list.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}
	
	// 每秒广播一次播放进度
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The loop re-posts itself every second for as long as mediaPlayer exists, even while
			// paused, and ends once onDestroy nulls the player.
			if(msg.what==1&&mediaPlayer!=null){
				if (mediaPlayer.isPlaying()) {
					currentTime = mediaPlayer.getCurrentPosition();
					int duration=mediaPlayer.getDuration();
					// Percent played: at 30000 ms of a 120000 ms clip this gives 25.
					long progress = (currentTime * 100) / duration;
					Intent intent=new Intent();
					intent.setAction(PlayerMsg.MUSIC_CURRENT);
					intent.putExtra("currentTime", (int)progress);
					sendBroadcast(intent);
				}
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		};
	};
	
	private class PlayerBC extends BroadcastReceiver{

			@Override
			public void onReceive(Context arg0, Intent intent) {
				if(intent.getAction().equals(PlayerMsg.MUSIC_SEEKBAR)){
					int progress=intent.getIntExtra("progress", 0);
					
					int max=intent.getIntExtra("seekBarMax", 100);
					
					// Maps the seek bar fraction onto the clip: progress 50 of max 100 on a 200000
					// ms clip seeks to 100000 ms.
					mediaPlayer.seekTo((mediaPlayer.getDuration()*progress)/max);
				}
			}
		
	}
	
	/**
	 * Builds hours, minutes and seconds, leaving out any zero part: 3725000 ms gives "1时2分5秒",
	 * 60000 gives "1分", and anything under 1000 ms gives an empty string.
	 */
	public String millisecondsToString(int milliseconds){
		int yushu=0;
		int hour;
		int minute;
		int seconds;
		int rant_hour=1000*3600;
		int rant_minute=1000*60;
		int rant_seconds=1000;
		String result="";
		
		yushu=milliseconds;
		
		hour=yushu/rant_hour;
		yushu=yushu%rant_hour;
		if(hour!=0){
			result+=(hour+"时");
		}
		
		minute=yushu/rant_minute;
		yushu=yushu%rant_minute;
		if(minute!=0){
			result+=(minute+"分");
		}
		
		seconds=yushu/rant_seconds;
		if(seconds!=0){
			result+=(seconds+"秒");
		}
		
		
		return result;
	}
}
