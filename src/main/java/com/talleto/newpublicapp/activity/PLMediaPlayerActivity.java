/*
 * Plays a local video file, described by a VideoInfo passed in the launch intent, through a
 * PLMediaPlayer drawn on a SurfaceView, with play/pause, seeking, speed cycling, an orientation
 * toggle, sharing and deletion. onCreate wires the views, player options and seek bar, while the
 * surface callback creates the player on the first surface and reattaches it on later ones. Once
 * prepared, playback starts along with a one-second Timer that drives the seek bar and
 * elapsed-time label. That timer is cancelled on pause, seek, completion, back and destroy, and
 * rebuilt by startProgressTimer. The control bar hides itself eight seconds after the last
 * interaction through a Handler message.
 */
package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.talleto.newpublicapp.R;
import com.talleto.p2p.entity.VideoInfo;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;

import app.config.AppConstants;
import app.store.VideoDao;
import app.util.TaskExecutor;
import app.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PLMediaPlayerActivity extends BaseActivity {
    private static final String TAG = "PLMediaPlayerActivity";

    private RelativeLayout textureLayout;
    private SurfaceView surfaceView;
    private View backgroundView;
    private LinearLayout playControlLayout;
    private ImageView shareButton;
    private ImageView deleteButton;

    private AVOptions options;
    /**
     * Stays null until the first surfaceCreated calls openVideo, and returns to null in
     * releasePlayer; the progress task checks for null before each read.
     */
    private PLMediaPlayer player;

    private String videoPath = null;

    private ProgressBar loadingProgressBar;
    private ImageView playButton;
    private TextView currentTimeView;
    private TextView lengthTimeView;
    private SeekBar seekBar;
    private TextView speedView;

    /**
     * Wall-clock millis of the last stats log, used to throttle logging from buffering updates;
     * starting at 0 makes the first update always log.
     */
    private long lastBufferUpdate = 0;
    private boolean ready = false;

    private final int portraitMode = 0;
    private final int landscapeMode = 1;
    /**
     * Mirrors the orientation last reported to onConfigurationChanged; toggleOrientation and
     * onBackPressed read it but never write it.
     */
    private int orientationMode = portraitMode;

    private ControlsHandler controlsHandler;
    /**
     * True while playControlLayout is shown; message 1 clears it and a tap on the surface sets it
     * again.
     */
    private boolean controlsVisible;
    /**
     * Last progress the user dragged to, in the same milliseconds the seek bar max is set from; it
     * is applied with seekTo when the drag ends.
     */
    private int seekPosition;
    /**
     * Cycles 1, 2, 3, 4 and back to 1 on each tap of the speed view.
     */
    private float playSpeed = 1.0f;

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so startProgressTimer builds a fresh
     * Timer and task on every call.
     */
    private Timer progressTimer;
    private TimerTask progressTask;

    private int screenWidth;

    private VideoInfo videoInfo;

    private VideoDao recordRepository = null;

    /**
     * Surface creation either builds the player or gives it the new surface; destruction only
     * detaches the display, so the player and its position survive the surface being torn down and
     * recreated.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            openVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            detachDisplay();
        }
    };

    private PLOnPreparedListener preparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int prepareTime) {
            Log.i(TAG, "On Prepared ! prepared time = " + prepareTime + " ms");
            // Playback starts before the timer so the first tick already reads a running position.
            player.start();
            startProgressTimer();
            // The seek bar range equals the duration in milliseconds, so progress and player
            // position share one unit and need no scaling.
            seekBar.setMax((int) player.getDuration());
            lengthTimeView.setText(formatDuration(player.getDuration()));
        }
    };

    private PLOnInfoListener infoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            Log.i(TAG, "OnInfo, what = " + what + ", extra = " + extra);
            switch (what) {
                // Code 701 shows the spinner and dark background; 3, 702 and 10002 hide both
                // again. The other listed codes only log, and unlisted codes are ignored.
                case 701:
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                case 702:
                case 10002:
                    loadingProgressBar.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.GONE);
                    break;
                case 200:
                    Log.i(TAG, "Connected !");
                    break;
                case 340:
                    Log.i(TAG, player.getMetadata().toString());
                    break;
                case 20001:
                case 20002:
                    logVideoStats();
                    break;
                case 10001:
                    Log.i(TAG, "Rotation changed: " + extra);
                    break;
                case 10003:
                    Log.i(TAG, "Gop Time: " + extra);
                    break;
                case 802:
                    Log.i(TAG, "Hardware decoding failure, switching software decoding!");
                    break;
            }
        }
    };

    private PLOnBufferingUpdateListener bufferingListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent + "%");
            long current = System.currentTimeMillis();
            // Throttles to one stats log per three seconds: with updates at 1000, 2500 and 4200
            // ms, the first logs (1000 − 0 > 3000 fails only after the first stamp), 2500 is
            // skipped (1500 elapsed), and 4200 logs (3200 elapsed).
            if (current - lastBufferUpdate > 3 * 1000) {
                lastBufferUpdate = current;
                logVideoStats();
            }
        }
    };

    private PLOnSeekCompleteListener seekCompleteListener =
            new PLOnSeekCompleteListener() {
                @Override
                public void onSeekComplete() {
                    Log.d("", "qiehuan1");
                }
            };

    private PLOnCompletionListener completionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            ToastUtil.showToast(PLMediaPlayerActivity.this, R.string.video_finished_playing);
            // A selected play button marks the paused state, so the next tap on it takes the
            // resume branch of the click listener.
            playButton.setSelected(true);
            progressTimer.cancel();
            player.pause(); // not stop: play starts it again
        }
    };

    private PLOnErrorListener errorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            // Code -3 returns false straight away without closing the screen; every other code,
            // known or not, falls through to finish() and returns true.
            switch (errorCode) {
                case -2:
                    Log.d("视频播放错误", "failed to open player !");
                    break;
                case -3:
                    Log.d("视频播放错误", "IO Error !");
                    return false;
                case -4:
                    Log.d("视频播放错误", "failed to seek !");
                    break;
                default:
                    Log.d("视频播放错误", "unknown error !");
                    break;
            }
            finish();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_media_player);

        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the system bars; the width is captured once here and reused as the
        // base for both portrait and landscape sizes later.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;

        controlsHandler = new ControlsHandler();
        controlsVisible = true;
        // The control bar starts visible and hides eight seconds after creation unless an
        // interaction reschedules the hide.
        scheduleHideControls();

        Intent intent = getIntent();
        // The extra is read without a null check, and the path is taken from it straight away, so
        // callers must supply it, as start() does.
        videoInfo = (VideoInfo) intent.getSerializableExtra("VIDEO_INFO");
        recordRepository = new VideoDao(this);

        videoPath = videoInfo.getPath();

        surfaceView = findViewById(R.id.SurfaceView);
        surfaceView.setOnClickListener(clickListener);

        surfaceView.getHolder().addCallback(surfaceCallback);

        loadingProgressBar = findViewById(R.id.cloud_video_progress_bar);
        backgroundView = findViewById(R.id.view_video_background);
        playControlLayout = findViewById(R.id.ly_video_play_control);
        ImageView backIView = findViewById(R.id.iv_back);
        ImageView fullScreenSelect = findViewById(R.id.iv_video_play_full_screen_select);
        textureLayout = findViewById(R.id.rl_texture);
        playButton = findViewById(R.id.iv_video_play);
        currentTimeView = findViewById(R.id.tv_video_current_time);
        lengthTimeView = findViewById(R.id.tv_video_length_time);
        seekBar = findViewById(R.id.cloud_video_seekbar);
        speedView = findViewById(R.id.cloud_video_speed);
        speedView.setVisibility(View.GONE);
        shareButton = findViewById(R.id.iv_video_record_share);
        deleteButton = findViewById(R.id.iv_video_record_del);

        backIView.setOnClickListener(clickListener);
        fullScreenSelect.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        speedView.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        options = new AVOptions();
        // Sets a 10 000 ms timeout and a cache directory; these options are passed to the player
        // constructor in openVideo.
        options.setInteger("timeout", 10 * 1000);
        options.setString("cache-dir", AppConstants.rootPath);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The null listener here matches the null passed to abandonAudioFocus in onDestroy.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Portrait height is the width divided by 1.8; for a 1080 px wide screen this gives (int)
        // 600.0 = 600 px, vertically centred.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        textureLayout.setLayoutParams(params);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are recorded, because the progress timer also calls setProgress
                // and those changes must not overwrite the seek target.
                if (fromUser) {
                    Log.d("progress", String.valueOf(progress));
                    seekPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stopping the timer keeps its ticks from moving the thumb under the user's
                // finger; the pending hide is cancelled so the bar stays up during the drag.
                if (progressTimer != null) {
                    progressTimer.cancel();
                }
                cancelHideControls();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The timer restarts one second after release, while seekTo is issued at once
                // below, so progress updates resume only after the seek has been requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startProgressTimer();
                    }
                }, 1000);
                scheduleHideControls();
                player.seekTo(seekPosition);
            }
        });
    }

    /** Formats a position in seconds as mm:ss. */
    private String formatTime(int time) {
        StringBuilder realTime = new StringBuilder();
        int minute;
        if (time >= 60) {
            minute = time / 60;
            time %= 60;
        } else {
            minute = 0;
        }
        if (minute < 10) {
            realTime.append("0");
        }
        realTime.append(minute);
        realTime.append(":");
        if (time < 10) {
            realTime.append("0");
        }
        realTime.append(time);
        return realTime.toString();
    }

    /** Formats a duration in milliseconds as mm:ss. */
    public static String formatDuration(long time) {
        String actualTime = "";
        long minute = (time / (60 * 1000));
        float value = ((time % (60 * 1000)) / (float) 1000);
        long second = Math.round(value);
        if (minute < 10) {
            actualTime = actualTime + "0";
        }
        actualTime = actualTime + minute + ":";
        if (second < 10) {
            actualTime = actualTime + "0";
        }
        actualTime = actualTime + second;
        return actualTime;
    }

    /**
     * Reads bitrate and fps on the calling thread, converting bits per second to kbps by integer
     * division by 1024, then posts only the log call to the UI thread.
     */
    private void logVideoStats() {
        long bitrate = player.getVideoBitrate();
        String stats = bitrate / 1024 + "kbps" + ", " + player.getVideoFps() + "fps";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("kbps,fps", stats);
            }
        });
    }

    /**
     * Created in onCreate without an explicit Looper, so it runs on the main thread, which the
     * view changes below require.
     */
    private class ControlsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 1 marks the bar hidden and slides it down by twice its own height over
                // 350 ms while setting it GONE.
                case 1:
                    controlsVisible = false;
                    final Animation hide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.0f,
                            Animation.RELATIVE_TO_SELF,
                            2.0f);
                    hide.setDuration(350);

                    playControlLayout.setVisibility(View.GONE);
                    playControlLayout.setAnimation(hide);
                    break;
            }
        }
    }

    public void cancelHideControls() {
        // Removing the pending runnable stops the delayed hide; a message 1 already in the queue
        // is not affected.
        controlsHandler.removeCallbacks(hideControlsTask);
    }

    public void scheduleHideControls() {
        // Removing before posting keeps at most one pending hide, so each call restarts the full
        // eight-second countdown instead of stacking hides.
        controlsHandler.removeCallbacks(hideControlsTask);
        controlsHandler.postDelayed(hideControlsTask, 8 * 1000);
    }

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // Hiding goes through the handler's message 1 so that the timed hide and the
            // tap-to-hide path share one code path.
            controlsHandler.obtainMessage(1).sendToTarget();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_video_play:
                    // Selected means paused: resume playback and restart the progress timer one
                    // second later. Otherwise cancel the timer and pause.
                    if (playButton.isSelected()) {
                        playButton.setSelected(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startProgressTimer();
                            }
                        }, 1000);
                        player.start();
                    } else {
                        playButton.setSelected(true);
                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }
                        player.pause();
                    }
                    break;
                case R.id.SurfaceView:
                    // When the bar is visible, any pending timed hide is dropped and the bar is
                    // hidden at once. Otherwise it slides up from two heights below and a new
                    // eight-second hide is scheduled.
                    if (controlsVisible) {
                        cancelHideControls();
                        controlsHandler.obtainMessage(1).sendToTarget();
                    } else {
                        Animation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                0.0f,
                                Animation.RELATIVE_TO_SELF,
                                0.0f,
                                Animation.RELATIVE_TO_SELF,
                                2.0f,
                                Animation.RELATIVE_TO_SELF,
                                0.0f);
                        show.setDuration(350);
                        playControlLayout.setVisibility(View.VISIBLE);
                        playControlLayout.setAnimation(show);
                        scheduleHideControls();
                        controlsVisible = true;

                    }
                    break;
                case R.id.cloud_video_speed:
                    // With a start of 1.0 the label reads x2.0, x3.0, x4.0 and then x1.0 again,
                    // and each value is applied to the player immediately.
                    if (playSpeed < 4f) {
                        playSpeed = playSpeed + 1f;
                    } else {
                        playSpeed = 1f;
                    }
                    speedView.setText("x" + playSpeed);
                    player.setPlaySpeed(playSpeed);
                    break;
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.iv_video_play_full_screen_select:
                    toggleOrientation();
                    break;
                case R.id.iv_video_record_share:
                    File savePath = new File(videoPath);
                    if (!savePath.exists()) {
                        savePath.mkdirs();
                    }
                    // Wraps the video file in a content URI through the app's FileProvider
                    // authority so the receiving app can read it under the granted URI
                    // permissions.
                    Uri videoURI = FileProvider.getUriForFile(PLMediaPlayerActivity.this, "com.talleto.newpublicapp.FileProvider", savePath);
                    Intent videoIntent = new Intent();
                    videoIntent.setType("video/*");
                    videoIntent.setAction(Intent.ACTION_SEND);
                    videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    videoIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                    startActivity(Intent.createChooser(videoIntent, getString(R.string.share)));
                    break;
                case R.id.iv_video_record_del:
                    // The dialog does not block, so playback is paused while it is on screen; a
                    // video that is already paused is left as it is.
                    showDeleteDialog();

                    if (!playButton.isSelected()) {
                        playButton.setSelected(true);
                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }
                        player.pause();
                    }

                    break;
            }
        }
    };

    /**
     * On confirm, the database record is removed and then the file is deleted on the shared
     * executor, off the UI thread. Only the file deletion result is posted back: success shows a
     * toast and closes the screen, failure shows a toast and stays. The record is removed in
     * either case.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(PLMediaPlayerActivity.this)
                .setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TaskExecutor.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                recordRepository.deleteByUidAndFileName(videoInfo.getUid(), videoInfo.getFileName());
                                final boolean deleted = new File(videoInfo.getPath()).delete();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (deleted) {
                                            ToastUtil.showToast(PLMediaPlayerActivity.this, getString(R.string.str_del_success));
                                            PLMediaPlayerActivity.this.finish();
                                        } else {
                                            ToastUtil.showToast(PLMediaPlayerActivity.this, getString(R.string.str_del_failure));
                                        }
                                    }
                                });
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Requests the orientation opposite to orientationMode; the mode itself changes only when
     * onConfigurationChanged reports the new configuration.
     */
    private void toggleOrientation() {
        if (orientationMode == portraitMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = landscapeMode;
        } else {
            orientationMode = portraitMode;
        }
        // Portrait restores light, transparent system bars and the width/1.8 height centred on
        // screen. Landscape goes immersive full screen, restarts the hide countdown, and sets the
        // height to the width captured at creation; for a 1080 px device that is 1080 px.
        if (orientationMode == portraitMode) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            surfaceView.setLayoutParams(params);
            textureLayout.setLayoutParams(params);
            backgroundView.setLayoutParams(params);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            scheduleHideControls();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, screenWidth);
            surfaceView.setLayoutParams(params);
            textureLayout.setLayoutParams(params);
            backgroundView.setLayoutParams(params);
        }
    }

    private void openVideo() {
        // On later surfaces the existing player only gets the new holder, keeping its position. On
        // the first surface it is built, given the listeners and source, and prepared
        // asynchronously; onPrepared then starts playback.
        if (player != null) {
            player.setDisplay(surfaceView.getHolder());
        } else {
            try {
                player = new PLMediaPlayer(this, options);
                // Looping is read from an optional "loop" extra that defaults to false; start()
                // does not set it.
                player.setLooping(getIntent().getBooleanExtra("loop", false));
                player.setOnPreparedListener(preparedListener);
                player.setOnCompletionListener(completionListener);
                player.setOnErrorListener(errorListener);
                player.setOnInfoListener(infoListener);
                player.setOnBufferingUpdateListener(bufferingListener);
                player.setOnSeekCompleteListener(seekCompleteListener);
                // Holds a partial wake lock while playing so the CPU keeps running if the screen
                // dims.
                player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                player.setDataSource(videoPath);
                player.setDisplay(surfaceView.getHolder());
                player.prepareAsync();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The task runs on the Timer thread immediately and then every 1000 ms. The seek bar gets the
     * position in milliseconds, and the label gets it divided by 1000 as whole seconds for
     * formatTime, through runOnUiThread.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (player != null) {
                    seekBar.setProgress((int) player.getCurrentPosition());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            currentTimeView.setText(formatTime((int) player.getCurrentPosition() / 1000));
                        }
                    }
                });
            }
        };
        progressTimer.schedule(progressTask, 0, 1000);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first rotates to portrait; only a back press in portrait stops the
        // timer and closes the screen.
        if (orientationMode == landscapeMode) {
            toggleOrientation();
        } else {
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            finish();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the player is released so no further tick polls it; audio
        // focus is then given back.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        releasePlayer();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
    }

    public void releasePlayer() {
        if (player != null) {
            // Stop comes before release, and the field is cleared so repeated calls and the
            // timer's null checks see no player.
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Called when the surface is destroyed; the player keeps its state and gets a new holder in
     * openVideo when a surface is created again.
     */
    public void detachDisplay() {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    /**
     * Launch helper that puts the VideoInfo under the same key onCreate reads. CLEAR_TOP with
     * SINGLE_TOP reuses an instance already on top of the task instead of stacking a new one.
     */
    public static void start(Context context, VideoInfo videoInfo) {
        Intent intent = new Intent(context, PLMediaPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("VIDEO_INFO", videoInfo);
        context.startActivity(intent);
    }
}
