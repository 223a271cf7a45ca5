/*
 * Plays the stream named by the "VideoAddress" extra in a VideoView with a MediaController,
 * holding audio focus from onStart until onStop. A progress bar stays visible until the player
 * reports it is prepared. The video view's layout is refitted to the current orientation by a
 * checker that is posted at 0.5, 2 and 5 seconds after creation, after each configuration change
 * and after preparation.
 */
package com.elrorex.hispantv.PageLive;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.b.Tracker;

public class PLive extends Activity {
	/**
	 * The player being shown; cleared when it is destroyed.
	 */
	protected static PLive instance;
	/**
	 * Read once in onCreate; spaces are turned into %20 only when it is handed to the player.
	 */
	private String videoAddress;
	/**
	 * Assigned in onStart and resized by orientationChecker.
	 */
	VideoView videoView;
	/**
	 * Built on the thread that constructs the activity, so posted checkers run on that thread's
	 * looper.
	 */
	Handler handler = new Handler();
	
    /**
     * Ignores every focus change. The same instance must be passed to both requestAudioFocus and
     * abandonAudioFocus so that the release matches the request.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Any runs still pending are removed first, so repeated calls replace the earlier schedule
     * instead of stacking up to three more runs each time.
     */
    private void refreshOrientation() {
		handler.removeCallbacks(orientationChecker);
		handler.postDelayed(orientationChecker, 500);
		handler.postDelayed(orientationChecker, 2000);
		handler.postDelayed(orientationChecker, 5000);
    }
    
	Runnable orientationChecker = new Runnable() {
		
	    @Override
	    public void run() {
	        // runOnUiThread runs the block at once when it is already called on the UI thread, as
	        // it is from this handler.
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
			        Configuration configuration = getResources().getConfiguration();
			        // In landscape the view fills the parent and is pinned to all four edges.
			        if (configuration.orientation==Configuration.ORIENTATION_LANDSCAPE) {
			            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			            videoView.setLayoutParams(params);
			        }
			        // In portrait the edge rules are cleared (a value of 0 removes a rule) and the
			        // view is centered both ways.
			        if (configuration.orientation==Configuration.ORIENTATION_PORTRAIT) {
			            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			            params.addRule(RelativeLayout.CENTER_VERTICAL);
			            videoView.setLayoutParams(params);
			        }
	            }
	        });
	       };
	};

    @Override 
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		refreshOrientation();
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	instance = this;
		super.onCreate(savedInstanceState);
        // Requires extras that hold "VideoAddress"; without them this line throws before the
        // layout is set.
        videoAddress = getIntent().getExtras().getString("VideoAddress");
        setContentView(R.layout.layout_live);

		refreshOrientation();
        
		MyApp.services.tracker.track(Tracker.pageLiveOrClipEvent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        
        try {
	        // Request audio focus for playback
	        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

	        am.requestAudioFocus(audioFocusListener,
	                // Use the music stream.
	                AudioManager.STREAM_MUSIC,
	                // Request permanent focus.
	                AudioManager.AUDIOFOCUS_GAIN);
	        
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);

			videoView = (VideoView) findViewById(R.id.videoView1);
			videoView.setVideoPath(videoAddress.replaceAll(" ", "%20"));

	        MediaController mediaController = new MediaController(this) {
				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					// Back on the controller closes the player, yet the event is still passed on
					// to the controller.
					if (event.getKeyCode()==KeyEvent.KEYCODE_BACK)
					{
						PLive.this.finish();
					}
					return super.dispatchKeyEvent(event);
				}};

	        videoView.setMediaController(mediaController);
	        videoView.start();
	        
            // Once prepared, the spinner is hidden and the layout is fitted again to the video's
            // real size.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					findViewById(R.id.progressBar1).setVisibility(View.GONE);
					refreshOrientation();
				}
			});
		}  catch (Exception e) {
			// Any failure in setting up playback closes the screen rather than leaving a blank
			// player.
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Gives back the audio focus that onStart requested.
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only if it still refers to this activity, so a newer player created
		// before this one is destroyed keeps its reference.
		if (instance == this)
			instance = null;
	}
}
