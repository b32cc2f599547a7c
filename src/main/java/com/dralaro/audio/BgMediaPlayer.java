/*
 * Plays a site's background audio files one after another in an endless loop, at low volume. The
 * constructor reads the site's serialized download record and builds the list of mp3 paths. It
 * creates the MediaPlayer only when that list is non-empty, and the other control methods check
 * hasData before touching the player. The completion listener feeds getindex into startPlayer to
 * choose the next file, and onPrepared starts each file once it is prepared.
 */
package com.dralaro.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dralaro.cai_lib.tolls.Cai_Serializable_File;
import com.dralaro.values.AudioBean;
import com.dralaro.values.DldataBean;
import com.dralaro.values.Values;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放景点背景音乐、下载进展提示音乐播放器
 */
public class BgMediaPlayer implements MediaPlayer.OnPreparedListener{

	private Context context;
	private MediaPlayer mp;
	private boolean hasData;					//是否有音频数据
	/**
	 * Position of the next file to play; only getindex reads or advances it.
	 */
	private int index=0;
	
	private List<String> mp3Paths;
	
	public BgMediaPlayer(Context context,String site){
		this.context=context;
		hasData=initData(site);
		initMp();
	}
	
	private boolean initData(String site){
		
		String dataPath=Values.SDCARD_FILE(".JqData")+site+"/dldata";
		
		DldataBean dldataBean=(DldataBean)Cai_Serializable_File.readFile2(dataPath);
		
		if(dldataBean!=null&&dldataBean.getBackgroundAudioes()!=null&&dldataBean.getBackgroundAudioes().size()>0){
			String path=Values.SDCARD_FILE(".JqData")+site+"/backgroundAudioes";
			mp3Paths=new ArrayList<String>();
			for(AudioBean audio:dldataBean.getBackgroundAudioes()){
				mp3Paths.add(path+"/"+audio.getId()+".mp3");
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Lets callers skip background playback when the site has no background audio.
	 */
	public boolean isHasData(){
		return hasData;
	}
	
	private void initMp(){
		if(hasData){
			AudioManager mAudioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mp=new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// A tenth of the stream's volume for both channels (the gain runs from 0 to 1).
			mp.setVolume(0.1f, 0.1f);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			            public void onCompletion(MediaPlayer mp) {
			            	// When a file ends, the next one in the list is started, so playback
			            	// never stops by itself.
			            	startPlayer(getindex());
			            }
			        });
			mp.setOnPreparedListener(this);
		}
	}
	
	/**获取播放列表中当前播放音频下标，到末尾后从头循环
	 */
	private int getindex(){
		// With 3 paths: index 3 becomes 0, 0 is returned and index becomes 1, so the list wraps
		// around.
		if(index>=mp3Paths.size()){
			index=0;
		}
		return index++;
	}
	
	public void startPlayer(int index){
		if(hasData){
			try {
				mp.reset();
				mp.setDataSource(mp3Paths.get(index));
				mp.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void pause(){
		// Pauses only when the player is actually playing, so calling pause in any other state
		// does nothing.
		if(hasData&&mp.isPlaying()){
			mp.pause();
		}
	}
	
	public void restart(){
		if(hasData){
			mp.start();
		}
	}
	
	public void stop(){
		if(hasData){
			mp.stop();
		}
	}
	
	public void exit(){
		if(mp!=null){
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}
	
}
