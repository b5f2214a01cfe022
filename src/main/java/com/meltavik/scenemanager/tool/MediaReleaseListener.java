/*
 * Releases each MediaPlayer it is attached to once playback completes, freeing the player's native
 * resources.
 */
package com.meltavik.scenemanager.tool;

import android.media.MediaPlayer;

class MediaReleaseListener implements MediaPlayer.OnCompletionListener{

	final SceneDialView view;
	MediaReleaseListener(SceneDialView v){
		this.view =v;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		  mp.release();
	}
	
}
