/*
 * Single shared player that runs a list of narration clips and reports progress to one
 * PlayerProgress listener. getPlayer builds the instance once and installs the caller's listener
 * on every call. player loads a list and starts a Timer that polls every second from a background
 * thread. The Timer posts to handleProgress, which either reports progress or, when playback has
 * ended without a pause, moves on to the next clip. exit releases everything and clears the
 * singleton, so the next getPlayer call builds a fresh player.
 */
package com.dralaro.audio;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.values.Values;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Cai_MediaPlayer implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{
	
	public MediaPlayer mediaPlayer;
	private PlayerProgress progress;
	private Timer mTimer;
	private List<HashMap<String, String>> mp3List;
	private int index=0;
	private boolean isPause=false;
	private String AllTime;
	private String progressTime="0秒";
	
	/**
	 * Kept until exit sets it back to null.
	 */
	private static Cai_MediaPlayer cai_MediaPlayer;
	
	private Cai_MediaPlayer(){}

	
	private Cai_MediaPlayer(PlayerProgress progress) {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Cai_MediaPlayer getPlayer(PlayerProgress progress){
		if(cai_MediaPlayer==null){
			cai_MediaPlayer=new Cai_MediaPlayer(progress);
		}
		// Replaced on every call, so only the latest caller gets the callbacks.
		cai_MediaPlayer.progress=progress;
		return cai_MediaPlayer;
	}
	

	public void player(List<HashMap<String, String>> mp3List) {
		this.mp3List=mp3List;
		index=0;
		playUrl(mp3List.get(index).get("file_name"));
		// Cancelling the old timer keeps a second list from adding another polling loop.
		if(mTimer!=null)mTimer.cancel();
		mTimer=new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(mediaPlayer!=null||Cai_MediaPlayer.this.mp3List!=null){
					// What 0 means playing, so only progress is reported; what 1 means stopped
					// without a pause, which is taken as the end of the clip.
					if(mediaPlayer.isPlaying()){
						handleProgress.sendEmptyMessage(0);
					}else if(!mediaPlayer.isPlaying()&&!isPause){
						handleProgress.sendEmptyMessage(1);
					}
				}
			}
		}, 1000, 1000);
	}
	
	@SuppressLint("HandlerLeak") Handler handleProgress = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mediaPlayer!=null&&mp3List!=null){
				if(msg.what==1){					//播放完成，自动播放下一个音频
					// With 2 clips, finishing index 0 plays index 1, and finishing index 1 calls
					// isStop(true) and reports nothing more.
					if(index>=mp3List.size()-1){
						progress.isStop(true);
						return;
					}else{
						index++;
					}
					playUrl(mp3List.get(index).get("file_name"));
				}
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				
				if (position > 0) {
					// 获取当前播放的位置
					progressTime = millisecondsToString(position);
				}
				if(duration>0){
					// At 45000 ms of 180000 ms this gives 25, and the text reads "45秒/3分".
					long pos = position * 100 / duration;
					progress.progress((int)pos);
					progress.shijianText(progressTime+"/"+AllTime);
				}
			}
		};
	};
	private void playUrl(String map3Path) {
		Mlog.d("map3Path Name =  " + map3Path);
		String audioPath = Values.SDCARD_FILE(".JqData/"+Values.JD_PATH+"/audio") + map3Path;
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
			if (mediaPlayer.getDuration() > 0) {
				// 获取需要播放的音频的时长
				AllTime = millisecondsToString(mediaPlayer.getDuration());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isPleyer(){
		return mediaPlayer.isPlaying();
	}
	
	public void pause(){
		// This flag keeps the timer from reading the paused player as a finished clip.
		isPause=true;
		mediaPlayer.pause();
	}
	
	public void restart(){
		isPause=false;
		mediaPlayer.start();
	}
	
	public void stop(){
		isPause=false;
		// Nulling the list makes handleProgress ignore any message still queued.
		mp3List=null;
		if(mTimer!=null)
			mTimer.cancel();
		mediaPlayer.reset();
	}
	
	public void exit(){
		if(mediaPlayer!=null){
			stop();
			mediaPlayer.release();
			mediaPlayer = null;
			mp3List=null;
			cai_MediaPlayer=null;
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}
	
	@Override
	public void onCompletion(MediaPlayer player) {
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer player, int bufferingProgress) {
		Mlog.d("bufferingProgress = " + bufferingProgress);
	}
	
	/**
	 * 音乐播放进度
	 */
	public interface PlayerProgress {
		/**
		 * Percent played, from 0 to 100.
		 */
		void progress(int progress);
		/**
		 * Elapsed and total time, such as "45秒/3分".
		 */
		void shijianText(String progress);
		void isStop(boolean isStop);
	}
	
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
