/*
 * Plays a video in a VideoView with a media controller, taking the source from the intent's data
 * uri or, without one, from the rawPath extra, plus an optional download extra as a second uri.
 * Once the player is prepared, listeners hide the progress bar on the first buffering or size
 * update, log info events, and on XT916 models switch playback to the download uri when the first
 * frame renders. A dead media server stops playback and relaunches this activity with the same
 * uri, and completion finishes the activity.
 */
package com.drabeza.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.drabeza.android.concursos.R;
import com.drabeza.android.utility.Utils;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.io.File;
import java.io.IOException;

public class VideoActivity extends FragmentActivity {

	private Uri uri;
	private Uri downloadUri;
	private boolean alternativeUri =false;
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	
	public static Context _context;
	
	@SuppressLint("NewApi")
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String deviceModel = Build.MODEL;
		
		setContentView(R.layout.layout_videoview_activity);

		final VideoView videoView = (VideoView) findViewById(R.id.video_view);
		
		final ProgressBar _progressBar = (ProgressBar) this.findViewById(R.id.videoProgressBar);
		
		MediaController mediaController = new MediaController(this, true);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();

		uri = null;
		downloadUri = null;
		
		// The download extra is optional; without it downloadUri stays null and the XT916 switch
		// below never happens.
		if((getIntent().getExtras()!=null) && (getIntent().getExtras().getString("download")!=null)){
			downloadUri = Uri.parse(getIntent().getExtras().getString("download"));
		}
		
		if(getIntent().getData() != null){
			uri = getIntent().getData();
			
			// alternativeUri is set once playback has switched to the download uri
			if(!alternativeUri){
				videoView.setVideoURI(uri);
			}
			
			// Only http sources need a network; finish() takes effect after onCreate returns, so
			// the listeners below are still set.
			if (uri.toString().startsWith("http")){
				if(!Utils.isNetworkAvailable(getApplicationContext())){
					finish();
				}
			}
			else{
				//hide progress bar if it is a local video
				_progressBar.setVisibility(View.GONE);
				Log.i("videoview","uri: "+uri.toString());
			}
		}
		else if(getIntent().getExtras()!=null){
			// Reached only when there is no data uri; the same path serves as the playback uri and
			// as the file opened up for reading.
			String path = getIntent().getExtras().getString("rawPath");
			uri = Uri.parse(path);
			
			File file = new File(path);
            if (file.exists()) {
                if (Build.VERSION.SDK_INT > 8) {
                    // With ownerOnly false the file becomes readable by all users, not just this
                    // app, so the media player can open it.
                    file.setReadable(true, false);
                } else {
                    try {
                        // older APIs lack setReadable(boolean, boolean)
                        Runtime.getRuntime().exec(new String[] { "chmod", "777", file.getAbsolutePath() });
                    } catch (IOException e) {
                            e.printStackTrace();
                    }
                }
            }
			
			// alternativeUri is set once playback has switched to the download uri
			if(!alternativeUri){
				videoView.setVideoURI(uri);
			}
			
			// A local file needs no network buffering, so the bar is hidden at once.
			_progressBar.setVisibility(View.GONE);
		}
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				
				// Set on the prepared player, the buffering and size callbacks each hide the bar
				// on their first call.
				mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						
						if(_progressBar.isShown()){
							_progressBar.setVisibility(View.GONE);
						}
					}
				});
				 
				mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					
					@Override
					public void onVideoSizeChanged(MediaPlayer sizeMediaPlayer, int width, int height) {
						_progressBar.setVisibility(View.GONE);
					}
				});
				
				mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						Log.i("videoActivity","seek complete");
					}
				});
				
				mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					
					@Override
					public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
						if(what==MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
							Log.i("videoview", "The player just pushed the very first video frame for rendering.");
							
							
							// alternativeUri turns true before the switch, so the next first-frame
							// event, from the download uri, does not switch again.
							if(deviceModel.contains("XT916") && (!alternativeUri) && (downloadUri != null)){
								
								// switch XT916 devices to the download uri, only once
								alternativeUri = true;
								videoView.stopPlayback();
								videoView.requestFocus();
								videoView.setVideoURI(downloadUri);
								videoView.resume();
							}
						}
						else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
							Log.i("videoview", "MediaPlayer is resuming playback after filling buffers");
							
						}
						else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
							Log.i("videoview", "MediaPlayer is temporarily pausing playback internally in order to buffer more data.");
						}
						
						return false;
					}
				});
				
				
				// Set on the player itself, this takes the place of the error listener VideoView
				// installed there, so errors after preparation come here rather than to the
				// VideoView listener below; returning false lets the player go on to its
				// completion callback.
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
					@Override
					public boolean onError(MediaPlayer erroMp, int what, int extra) {
						if(what==100){
							videoView.stopPlayback();
							Log.i("mediaplayer", "Media server died. In this case, the application must release the MediaPlayer object and instantiate a new one.");
							// The relaunch carries only the playback uri, not the download extra,
							// so the new instance goes through the data-uri branch.
							Intent videoIntent = new Intent(VideoActivity.this, VideoActivity.class);
							videoIntent.setData(uri);
							startActivity(videoIntent);
							finish();
								
						}
						
						return false;
					}
				});
				
                // Below API 11 the bar is hidden as soon as the player is prepared instead of
                // waiting for a buffering or size update.
                if(_progressBar.isShown() && (Build.VERSION.SDK_INT<11)){
                        _progressBar.setVisibility(View.GONE);
                }

                mediaPlayer.start();
			
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer onError, int what, int extra) {
				// 100 is MediaPlayer's code for a dead media server, which this handler answers by
				// restarting the activity.
				if(what==100){
					videoView.stopPlayback();
					Log.i("videoview", "server died. Media server died. In this case, the application must release the MediaPlayer object and instantiate a new one.");
					Intent videoIntent = new Intent(VideoActivity.this, VideoActivity.class);
					videoIntent.setData(uri);
					startActivity(videoIntent);
					finish();
				}
				//What 1 error is a unknown error
				else if(what==1){
					Log.i("videoview", "unknown error");
				}
				
				return false;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediapPlayer) {
				// Finishing on completion returns the user to the previous screen once the video
				// ends.
				VideoActivity.this.finish();
			}
		});

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
	}
}
