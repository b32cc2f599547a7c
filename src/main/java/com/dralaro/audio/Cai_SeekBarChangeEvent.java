/*
 * Remembers the seek bar's latest progress and max while it changes. When the user lets go, it
 * broadcasts both values as MUSIC_SEEKBAR, and CaiPlayerService's receiver turns them into a seek.
 */
package com.dralaro.audio;

import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

public class Cai_SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener{

	private Context context;
	private int progress;
	private int max;
	public Cai_SeekBarChangeEvent(Context context){
		this.context=context;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This also runs for changes made from code, so release sends the last value set either
		// way.
		this.progress=progress;
		max=seekBar.getMax();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		Intent intent=new Intent();
		intent.setAction(PlayerMsg.MUSIC_SEEKBAR);
		intent.putExtra("progress",progress);
		intent.putExtra("seekBarMax",max);
		context.sendBroadcast(intent);
	}

}
