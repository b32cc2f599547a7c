/*
 * Plays one of a site's brief audio clips, picked by an integer key, and reports the end of each
 * clip through BfMediaPlayerIF. The constructor reads the site's serialized download record from
 * the SD card, maps each brief audio's attach type to its mp3 path, and creates the MediaPlayer
 * only when at least one clip exists. While hasData is false, every control method except exit
 * does nothing. startPlayer resets the player, sets the source and prepares it, and onPrepared
 * then starts playback.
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
import java.util.HashMap;
import java.util.Map;

/**
 * 播放景点音频、收听结束音频播放器
 */
public class BfMediaPlayer implements MediaPlayer.OnPreparedListener{

	private BfMediaPlayerIF bfMediaPlayerIF;
	
	private MediaPlayer mp;
	private boolean hasData;					//是否有音频数据
	private Context context;
	
	private Map<Integer,String> mp3Paths;
	
	public BfMediaPlayer(Context context,String site,BfMediaPlayerIF bfMediaPlayerIF){
		this.context=context;
		// initData must run before initMp, because initMp reads hasData to decide whether to build
		// a player at all.
		hasData=initData(site);
		initMp();
		this.bfMediaPlayerIF=bfMediaPlayerIF;
	}
	
	private boolean initData(String site){

		String dataPath=Values.SDCARD_FILE(".JqData")+site+"/dldata";
		DldataBean dldataBean=(DldataBean)Cai_Serializable_File.readFile2(dataPath);
		
		if(dldataBean!=null&&dldataBean.getBriefAudioes()!=null&&dldataBean.getBriefAudioes().size()>0){
			String path=Values.SDCARD_FILE(".JqData")+site+"/briefAudioes";
			// Keys are attach types, so two clips with the same attach type leave only the later
			// path in the map.
			mp3Paths=new HashMap<Integer, String>();
			for(AudioBean audio:dldataBean.getBriefAudioes()){
				mp3Paths.put(audio.getAttachType(), path+"/"+audio.getId()+".mp3");
			}
			return true;
		}else{
			return false;
		}
	}
	
	private void initMp(){
		if(hasData){
			mp=new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			            public void onCompletion(MediaPlayer mp) {
							bfMediaPlayerIF.isStop();
			            }
			        });
			mp.setOnPreparedListener(this);
		}
	}
	
	public void startPlayer(Integer key){
		if(hasData){
			try {
				mp.reset();
				mp.setDataSource(mp3Paths.get(key));
				mp.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void pause(){
		if(hasData){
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
	
	/**
	 * Unlike the other controls, this checks mp rather than hasData, so it is harmless to call
	 * when no player was ever built.
	 */
	public void exit(){
		if(mp!=null){
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	public boolean isPlayer(){
		if(hasData){
			return mp.isPlaying();
		}else{
			return false;
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
	}
	
	/**
	 * 音频播放结束接口
	 */
	public interface BfMediaPlayerIF{
		void isStop();
	}
}
