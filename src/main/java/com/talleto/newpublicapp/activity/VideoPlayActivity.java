/*
 * Plays a live camera stream over a peer-to-peer session and drives the camera's controls from one
 * screen. Connecting starts in initData, and the result arrives in connectListener. On success,
 * startConnect queries the resolution, starts the stream and then chains background queries for
 * night vision, indicator light and flip state. Video frames arrive on frameCallback, are copied
 * for local recording and queued in frameQueue, and FrameThread drains that queue into a
 * MediaCodec decoder drawing on the SurfaceView. Callbacks hand UI work to the main thread through
 * MainHandler message codes or runOnUiThread, while shared flags such as sessionReady, soundOpen,
 * recording and waitingFirstFrame coordinate the threads.
 */
package com.talleto.newpublicapp.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.newpublicapp.view.CustomSurfaceView;
import com.talleto.p2p.entity.ConnectionInfo;
import com.talleto.p2p.entity.SnapshotInfo;
import com.talleto.p2p.entity.VideoInfo;
import com.tutk.IOTC.LocalRecording;

import app.callback.ByteStatusListener;
import app.callback.FrameCallback;
import app.callback.IdListener;
import app.callback.LevelListener;
import app.callback.LoginListener;
import app.callback.PageListener;
import app.callback.PairListener;
import app.callback.ModeListener;
import app.callback.RectListener;
import app.callback.PositionListener;
import app.callback.BoundsListener;
import app.callback.StringIntListener;
import app.callback.ProgressListener;
import app.callback.SelectionListener;
import app.callback.TimeListener;
import app.config.AppConstants;
import dialog.LoadingDialog;
import frame.FrameHeader;
import androidx.core.content.PermissionChecker;
import ap.session.AbstractP2pSession;
import ap.session.P2pSession;
import ap.session.AbstractVideoStream;
import app.store.SnapshotDao;
import app.store.VideoDao;
import app.util.AppSettings;
import app.util.CameraConnectionFactory;
import app.util.DeviceStore;
import app.util.PermissionHelper;
import app.util.SdkHolder;
import app.util.PreferencesUtil;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import app.util.WeakReferenceHandler;
import app.util.WifiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The views are bound in initViews, which runs again on every orientation change, so the view
 * fields can point at new objects after a rotation while the stream state fields keep their
 * values.
 */
public class VideoPlayActivity extends BaseActivity {
    public static final String TAG = "VideoPlayActivity";

    /**
     * Static, so MainHandler and other screens can read it through getCurrentDevice. It is
     * replaced from the launch intent in initData and from a settings result in onActivityResult.
     */
    public static DeviceInfomationBean currentDevice = new DeviceInfomationBean();

    /**
     * A cached pool, so each AsyncTask started with executeOnExecutor runs at once instead of
     * waiting behind the others in the default serial executor.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    public static List<String> modelIds = new ArrayList<String>() {
        {
            add("65002000");
            add("65002003");
            add("65002001");
            add("65002004");
            add("65002005");
            add("65002002");
        }
    };

    public CustomSurfaceView surfaceView;
    public ImageView videoRedIcon;
    public ImageView quickScreenshotView;
    public TextView recordTimeView;
    public ProgressBar progressBar;
    public ImageView zoomIcon;
    public LottieAnimationView loadingView;
    public LinearLayout czLayout;//控制布局
    public SurfaceHolder surfaceHolder;
    public RelativeLayout voiceLayout;//语音
    public RelativeLayout videoLayout;//video
    /*竖屏底部布局*/
    public LinearLayout bottomLayout;
    /*横屏控制布局*/
    public LinearLayout hpControlLayout;
    public RelativeLayout hpLeftControlLayout;
    public RelativeLayout hpCenterControlLayout;
    public TextView titleView;
    public TextView resolutionView;
    public RelativeLayout playLayout;//play含有play和暂停图标两个
    public ImageView voiceIcon;
    public ImageView hpSoundIcon;
    public ImageView hpSnapshotIcon;
    /**
     * Filled lazily and refreshed periodically by statsListener, which reads its mode to label the
     * network type.
     */
    public ConnectionInfo connectionInfo;
    public ImageView hpRecordIcon;
    public ImageView hpPlayIcon;
    public ImageView fullscreenZoomIcon;
    public RelativeLayout topLayout;
    /**
     * Full path of the current recording, recordDir plus recordFileName. toggleRecording sets it
     * and stopStream reads it.
     */
    public String recordPath;
    public ImageView hpVoiceIcon;
    /**
     * Time in milliseconds of the last accepted snapshot request, which captureSnapshot uses to
     * ignore taps less than one second apart.
     */
    public long lastSnapshotTime;
    public String recordDir;//录像路径
    public ImageView finishIcon;
    /**
     * Counts the elapsed recording seconds. Message 1010 adds one per tick, saveRecordInfo resets
     * it to zero, and toggleRecording refuses to stop while it is below 5.
     */
    public int recordSeconds;
    public String recordFileName;//录像文件名称
    /**
     * Created on the frame thread by createDecoder and released in surfaceDestroyed. FrameThread
     * skips frames while it is null.
     */
    public MediaCodec decoder;
    public LayoutInflater inflater;
    /**
     * Portrait video size cached by initViews as screenWidth by screenWidth / 1.8, for example
     * 1080 by 600.
     */
    public int cachedHeight;
    public int cachedWidth;
    /**
     * Set by showCapturedIcon to 1 after a recording and 0 after a snapshot. The quick preview
     * click uses it to decide whether to open the player or the snapshot viewer.
     */
    public int captureType;
    /**
     * Stays false until the first thumbnail snapshot callback returns. Until then every incoming
     * video frame calls takePicture again.
     */
    public boolean pictureReady;
    /**
     * Holds the password last typed in either dialog, which connectListener and passwordListener
     * then store on the device.
     */
    public String password;
    public boolean apMode;
    public LinearLayout signalLayout;
    public ImageView voiceAnimationIcon;
    public TextView signalView;
    public TextView networkModeView;
    public ImageView batteryIcon;
    public CountDownTimer hideTimer;
    public LinearLayout resolutionLayout;
    public LinearLayout bottomButtonLayout;
    public LinearLayout nightVisionLayout;
    public CheckBox indicatorLightCheck;
    public RelativeLayout nightVisionButton;
    public int lightState;
    public ImageView nightVisionIcon;
    public CheckBox flipUpDownCheck;
    public TextView nightVisionText;
    public CheckBox flipLeftRightCheck;
    public ImageView nightCloseButton;
    public ImageView nightAutoButton;
    public VideoInfo lastVideo;//上次录像
    public ImageView nightForceButton;
    public ArrayList<SnapshotInfo> snapshots;//快照的list
    public LinearLayout hpResolutionLayout;
    public RelativeLayout offlineCoverLayout;
    public RelativeLayout sharpnessLayout;
    public TextView offlineText;
    public ImageView sharpnessIcon;
    public TextView reconnectButton;
    public TextView sharpnessText;
    /**
     * Last state reported by connectListener. stopStream only restores the paused controls when it
     * is at least 2.
     */
    public int connectResult;
    public TextView superResButton;
    public TextView snapshotText;
    public TextView highResButton;
    public TextView recordText;
    public TextView standardResButton;
    public TextView videoText;
    public TextView hpSuperResButton;
    public TextView alarmText;
    public TextView hpHighResButton;
    public TextView indicatorText;
    public int screenWidth;
    public TextView hpStandardResButton;
    public TextView flipLeftRightText;
    public int screenHeight;
    public LinearLayout videoRedLayout;
    public TextView flipUpDownText;
    /**
     * Values for orientationMode. onCreate derives the first value from the display size, and
     * onConfigurationChanged updates it on every rotation.
     */
    public final int M_PORTRAIT = 0;
    public final int M_LANDSCAPE = 1;
    public int orientationMode = M_PORTRAIT;//横竖切换标志
    /**
     * Volatile because FrameThread reads it in its loop condition while onDestroy sets it on the
     * main thread.
     */
    public volatile boolean destroyed = false;
    /**
     * Set to TRUE when the surface is created and back to FALSE once a decoder has started.
     * createDecoder does nothing while it is FALSE.
     */
    public Boolean decoderPending = Boolean.FALSE;
    public ImageView alarmIcon = null;
    public ImageView videoIcon = null;
    public ImageView soundIcon = null;
    public ImageView recordIcon = null;
    public ImageView snapshotIcon = null;
    /**
     * Decoder MIME type. createDecoder switches it between the AVC and HEVC constants according to
     * the stream's codec id.
     */
    public String mimeType = "video/avc";
    public final String avcMime = "video/avc";
    public final String hevcMime = "video/hevc";
    /**
     * Size handed to MediaFormat when the decoder is created. applyVideoSize replaces it from the
     * resolution the device reports before each stream start.
     */
    public int videoWidth = 352;
    public int videoHeight = 198;
    public boolean recording = false;
    public boolean intercomActive = false;
    public boolean soundOpen = false;
    /**
     * Remembers whether sound was on before a pause or an intercom session, so it can be restored
     * afterwards.
     */
    public boolean soundWasOpen = false;
    /**
     * Becomes true at the first video frame after recording starts. Audio frames are only written
     * once it is set, so a recording does not start with audio ahead of any video.
     */
    public boolean firstFrameSeen = false;
    public AbstractVideoStream videoStream = null;
    /**
     * True only between a successful stream start in startConnect and stopStream. Recording,
     * snapshots, intercom and audio toggles are ignored while it is false.
     */
    public boolean sessionReady = false;
    /**
     * Unbounded queue linking the SDK frame callback, which produces, to FrameThread, which
     * consumes. Clearing it before a resume or reconnect drops stale frames.
     */
    public BlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<>();
    public int audioSampleRate = 8000;
    public int audioChannels = 1;
    public int audioBitsPerSample = 16;
    /**
     * Lets the first wrong-password report open the password dialog silently. Later reports also
     * show an error toast.
     */
    public boolean firstAttemptFlag = true;
    /**
     * While true, each status reply starts the next query in the chain: night vision, then
     * indicator light, then flip state. IndicatorStateTask clears it, so the full chain runs only
     * once.
     */
    public boolean autoRefresh = true;
    public MainHandler uiHandler = new MainHandler(this);
    public FrameThread frameThread = new FrameThread();

    /**
     * Tells taps from drags on the video surface. In landscape a tap shows or hides the overlay
     * panels.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public float downX;
        public float downY;
        public float upX;
        public float upY;
        public Boolean move = Boolean.FALSE;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = event.getX();
                    this.downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    this.upX = event.getX();
                    this.upY = event.getY();
                    // Any difference between the down and up coordinates, however small, counts as
                    // a move, so only a perfectly still tap toggles the panels.
                    if (downX != upX || downY != upY) {
                        move = Boolean.TRUE;
                    }
                    if (!move && orientationMode == M_LANDSCAPE) {
                        if (hpControlLayout.getVisibility() == View.VISIBLE) {
                            hideLandscapePanels();
                        } else {
                            // The center panel slides up from one height below, the right panel
                            // slides in from one width to the right, and the left panel slides in
                            // from one width to the left, each over 500 ms.
                            Animation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                            inAnimation.setDuration(500);

                            Animation rightInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                            rightInAnimation.setDuration(500);

                            Animation topInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                            topInAnimation.setDuration(500);
                            hpControlLayout.startAnimation(rightInAnimation);
                            hpControlLayout.setVisibility(View.VISIBLE);
                            hpLeftControlLayout.startAnimation(topInAnimation);
                            hpLeftControlLayout.setVisibility(View.VISIBLE);
                            hpCenterControlLayout.startAnimation(inAnimation);
                            hpCenterControlLayout.setVisibility(View.VISIBLE);
                        }
                        // Restarts the three-second auto-hide countdown, whether the panels were
                        // just shown or just hidden.
                        controlsTimer.onShown();
                    }
                    // Reset here so the flag never carries over from one gesture to the next.
                    move = Boolean.FALSE;
                    break;
            }
            // Returning false lets the event continue to any other handlers of the surface.
            return false;
        }
    };

    public PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
        }

        @Override
        public void onPermissionDenied(int requestCode) {
        }
    };

    public boolean waitingFirstFrame = true;
    public final int maxFps = 30;
    public boolean retryCancelled = false;

    /**
     * Receives the result of the password change sent from showSetPasswordDialog. A result of 0
     * saves the new password to the device store and the session login, then starts streaming. Any
     * other result only shows a failure toast.
     */
    public ModeListener passwordListener = new ModeListener() {
        @Override
        public void onMode(int result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    if (result == 0) {
                        getCurrentDevice().setPassword(password);
                        DeviceStore.updateDevice(getCurrentDevice());
                        AbstractP2pSession session = SdkHolder.session;
                        session.setLoginInfo(session.getDeviceUid(), SdkHolder.session.getUsername(), password);
                        startConnect();
                        return;
                    }
                    ToastUtil.showToast(VideoPlayActivity.this, R.string.str_modify_pwd_failure);
                }
            });
        }
    };

    public ControlsTimer controlsTimer = new ControlsTimer();

    /**
     * Press-to-talk for the portrait voice button. The audio permission is requested on every
     * touch, and touches are ignored until the session is ready and the permission is granted.
     */
    public View.OnTouchListener voiceOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            PermissionHelper.getInstance().requestPermissions(VideoPlayActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionCallback, 999);
            if (!sessionReady || PermissionChecker.checkSelfPermission(VideoPlayActivity.this, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_DENIED) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Down turns the intercom on and up or cancel turns it off, since toggleIntercom
                // flips intercomActive. Returning true claims the gesture so the matching up event
                // is delivered here.
                toggleIntercom();
                voiceIcon.setImageDrawable(getResources().getDrawable(R.mipmap.im_voice));
                voiceAnimationIcon.setVisibility(View.VISIBLE);
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                toggleIntercom();
                voiceIcon.setImageDrawable(getResources().getDrawable(R.mipmap.im_voice_normal));
                voiceAnimationIcon.setVisibility(View.GONE);
            }
            return true;
        }
    };

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.app_video_finish:
                case R.id.im_fullscreen_zoom:
                case R.id.iv_zoom:
                    toggleOrientation();
                    break;
                // Flip modes combine two bits: 1 for up-down and 2 for left-right, so 3 is both.
                // For example, tapping left-right while only up-down is selected sends 3, and
                // tapping it again sends 1. The checkboxes change only after the device confirms
                // in FlipIconTask.
                case R.id.cb_flip_left_right:
                    if (!flipLeftRightCheck.isSelected()) {
                        if (flipUpDownCheck.isSelected()) {
                            setFlipMode(3);
                        } else {
                            setFlipMode(2);
                        }
                    } else {
                        if (flipUpDownCheck.isSelected()) {
                            setFlipMode(1);
                        } else {
                            setFlipMode(0);
                        }
                    }
                    break;
                case R.id.cb_flip_up_down:
                    if (!flipUpDownCheck.isSelected()) {
                        if (flipLeftRightCheck.isSelected()) {
                            setFlipMode(3);
                        } else {
                            setFlipMode(1);
                        }
                    } else {
                        if (flipLeftRightCheck.isSelected()) {
                            setFlipMode(2);
                        } else {
                            setFlipMode(0);
                        }
                    }
                    break;
                case R.id.im_end:
                    openCameraSettings();
                    break;
                // Each night-vision button sends setting 15 with 1 for auto, 0 for off or 2 for
                // forced. These are the same values updateNightVisionUi maps back to icons.
                case R.id.im_night_vision_auto:
                    nightVisionLayout.setVisibility(View.GONE);
                    setNightVision(15, 1);
                    break;
                case R.id.im_night_vision_close:
                    nightVisionLayout.setVisibility(View.GONE);
                    setNightVision(15, 0);
                    break;
                case R.id.im_night_vision_force:
                    nightVisionLayout.setVisibility(View.GONE);
                    setNightVision(15, 2);
                    break;
                case R.id.im_start:
                    onBackPressed();
                    break;
                case R.id.iv_alarm:
                    // Alarm messages are unavailable for devices in AP mode, which get a toast
                    // instead.
                    if (getCurrentDevice() != null && !getCurrentDevice().isAp()) {
                        openAlarmMessages();
                    } else {
                        ToastUtil.showToast(VideoPlayActivity.this, R.string.str_device_ap_tips);
                    }
                    break;
                case R.id.iv_hp_record:
                case R.id.iv_record:
                    toggleRecording();
                    break;
                case R.id.iv_hp_snapshot:
                case R.id.iv_snapshot:
                    // A selected snapshot icon means a capture is in progress, because
                    // captureSnapshot selects it for 500 ms, or that playback is paused. Either
                    // way the tap is ignored.
                    if (snapshotIcon.isSelected()) {
                        break;
                    }
                    captureSnapshot();
                    break;
                case R.id.iv_hp_sound:
                case R.id.iv_sound:
                    toggleSound();
                    break;
                case R.id.iv_hp_start:
                case R.id.ly_play:
                    //视频流播放/暂停
                    if (playLayout.isSelected()) {
                        frameQueue.clear();
                        frameThread.resumeDecoding();
                        if (soundWasOpen) {
                            openSound();
                        } else {
                            closeSound();
                        }
                        soundIcon.setEnabled(true);
                        hpSoundIcon.setEnabled(true);
                        playLayout.setSelected(false);
                        hpPlayIcon.setSelected(false);
                        setPlaybackControls(true, getResources().getColor(R.color.clolor_49a9ff));
                    } else {
                        frameThread.pauseDecoding();
                        soundWasOpen = soundOpen;
                        playLayout.setSelected(true);
                        hpPlayIcon.setSelected(true);
                        soundIcon.setEnabled(false);
                        hpSoundIcon.setEnabled(false);
                        closeSound();
                        setPlaybackControls(false, getResources().getColor(R.color.color_dddddd));
                    }
                    // Runs after either branch. The snapshot icon is selected while paused, and
                    // the record icon's enabled state flips each time.
                    snapshotIcon.setSelected(snapshotIcon.isSelected() ? false : true);
                    snapshotIcon.setEnabled(playLayout.isSelected() ? false : true);
                    recordIcon.setEnabled(recordIcon.isEnabled() ? false : true);
                    break;
                case R.id.iv_indicator_light:
                    // Sends the opposite state: from 1 it sends 0, and from any other value it
                    // sends 1. MainHandler case 4 stores the confirmed state back in lightState.
                    if (lightState == 1) {
                        setIndicatorLight(0);
                    } else {
                        setIndicatorLight(1);
                    }
                    break;
                case R.id.iv_video:
                    openRecordLocal();
                    break;
                case R.id.ly_night_vision:
                    if (nightVisionLayout.getVisibility() == View.GONE) {
                        nightVisionLayout.setVisibility(View.VISIBLE);
                    } else {
                        nightVisionLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ly_sharpness_ld:
                    toggleResolutionPanel();
                    break;
                case R.id.quick_screenshot:
                    // Opens whatever was captured last, using captureType, and hides the preview
                    // either way.
                    if (captureType == 1) {
                        PLMediaPlayerActivity.start(VideoPlayActivity.this, lastVideo);
                    } else if (captureType == 0) {
                        SnapshotLocalActivity.start(VideoPlayActivity.this, snapshots, 0, 3, null);
                    }
                    quickScreenshotView.setVisibility(View.GONE);
                    break;
                case R.id.tv_device_reconnect:
                    // Restarts the session after an offline report. The connection result arrives
                    // again through connectListener.
                    SdkHolder.session.start();
                    offlineCoverLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_hp_resolution:
                    toggleResolutionPanel();
                    controlsTimer.onShown();
                    break;
                case R.id.tv_hp_resolution_high:
                case R.id.tv_resolution_high:
                    selectHighResolution();
                    break;
                case R.id.tv_hp_resolution_standard:
                case R.id.tv_resolution_standard:
                    selectStandardResolution();
                    break;
                case R.id.tv_hp_resolution_super:
                case R.id.tv_resolution_super:
                    selectSuperResolution();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the connection outcome: a state of 0 or more is success, -1 is a wrong password, -2
     * is offline, and any other negative value is an unknown error. Messages 303 and 302 update
     * the controls and the offline cover on the main thread.
     */
    public StringIntListener connectListener = new StringIntListener() {
        @Override
        public void onStringInt(String id, int state) {
            LoadingDialog.dismiss();
            Message message = Message.obtain();
            // Stored before branching so stopStream can later check whether a working connection
            // was made.
            connectResult = state;
            if (state >= 0) {
                message.what = 303;
                uiHandler.sendMessage(message);
                // The stream client is created here, so startConnect cannot start video before a
                // successful connection.
                videoStream = CameraConnectionFactory.createClient(id, SdkHolder.session, frameCallback);
                videoStream.setDataCallback(statsListener);
                // A device still holding the fixed default password, and not in AP mode, must get
                // a new password before streaming. Streaming then starts from passwordListener
                // once the change succeeds.
                if ("<DEFAULT_DEVICE_PASSWORD>".equals(getCurrentDevice().getPassword()) && !apMode) {
                    showSetPasswordDialog();
                } else {
                    startConnect();
                }
                // Saves the password typed in a dialog when it differs from the stored one, so
                // later launches connect with it.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(password)
                        && !org.apache.commons.lang3.StringUtils.equals(password, getCurrentDevice().getPassword())) {
                    getCurrentDevice().setPassword(password);
                    DeviceStore.updateDevice(getCurrentDevice());
                }
            } else if (state == -1) {
                message.what = 303;
                uiHandler.sendMessage(message);
                // The first wrong-password report opens the dialog without a toast, and later ones
                // add an error toast.
                if (firstAttemptFlag) {
                    firstAttemptFlag = false;
                } else {
                    ToastUtil.showToast(VideoPlayActivity.this, getString(R.string.password_error_again));
                }
                showSoundPasswordDialog();
            } else if (state == -2) {
                message.what = 302;
                message.arg1 = state;
                uiHandler.sendMessage(message);
            } else {
                message.what = 302;
                message.arg1 = state;
                uiHandler.sendMessage(message);
            }
        }
    };

    public int statsCount = 0;

    /**
     * Turns periodic stream statistics into message 301 for the signal and battery views. The
     * connection info is fetched again on every tenth report, or on any report while it is still
     * null. For example, reports 1 to 9 reuse the cached value, and report 10 refetches it and
     * resets the counter.
     */
    public BoundsListener statsListener = new BoundsListener() {
        @Override
        public void onBounds(int fps, int quality, int rssi, int electricity) {
            try {
                // refresh the connection info every 10 reports
                if (++statsCount >= 10) {
                    P2pSession session = SdkHolder.session;
                    if (session != null) {
                        connectionInfo = session.getConnectionInfo();
                    }
                    statsCount = 0;
                } else if (connectionInfo == null) {
                    P2pSession session = SdkHolder.session;
                    if (session != null) {
                        connectionInfo = session.getConnectionInfo();
                    }
                }
                JSONObject object = new JSONObject();
                object.put("quality", quality).put("rssi", rssi).put("fps", fps)
                        .put("model", connectionInfo.getMode()).put("electricity", electricity);
                Message message = Message.obtain();
                message.what = 301;
                message.obj = object;
                uiHandler.sendMessage(message);
            } catch (JSONException e) {
            }
        }
    };

    public FrameCallback frameCallback = new FrameCallback() {
        @Override
        public void onData(byte[] buffer) {
            // Audio is written only while recording and after the first video frame has been seen.
            if (recording && firstFrameSeen && buffer != null) {
                try {
                    localRecording.recodeAudioFrame(buffer, buffer.length, 40);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFrame(byte[] buffer, byte[] frameInfo, int codecId, int frmNo) {
            byte frameType = frameInfo[2];
            // Until a decoder exists, frames are dropped unless byte 4, the first byte after a
            // four-byte prefix, matches one of the two accepted values. The decoder is created
            // from that frame.
            if (waitingFirstFrame) {
                // wait for an SPS/VPS NAL before creating the decoder
                byte frameTypeFlag = buffer[4];
                if (frameTypeFlag != 0x67 && frameTypeFlag != 0x40) {
                    return;
                }
                createDecoder(codecId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
                // Cleared only after createDecoder runs. startConnect and stopStream set it again
                // so the next stream waits for a matching frame.
                waitingFirstFrame = false;
            }

            if (!pictureReady) {
                takePicture();
            }
            int size = buffer.length;
            // Recording gets its own copy, because the original array is the one handed to the
            // decoder queue.
            byte[] frameCopy = new byte[size];
            System.arraycopy(buffer, 0, frameCopy, 0, size);
            FrameHeader header = new FrameHeader(frameInfo);
            // Each key frame is handed to the recorder's parser buffer, whether or not a recording
            // is running.
            if (header.isKeyFrame()) {
                localRecording.setParserBuffer(frameCopy);
            }
            if (recording) {
                try {
                    if (!firstFrameSeen) {
                        firstFrameSeen = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (localRecording.isRecording()) {
                    localRecording.recordVideoFrame(frameCopy, size, header.isKeyFrame());
                }
            }

            try {
                // LinkedBlockingQueue is unbounded here, so put does not wait for space. The queue
                // holds the original buffer, not the copy.
                frameQueue.put(buffer);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public LocalRecording localRecording = new LocalRecording();
    public int codecType = 0;
    public MediaPlayer mShuttingPlayer = null;

    /**
     * SINGLE_TOP reuses an instance already at the top of the task. The device travels as the
     * EXTRA_DATA serializable extra that initData reads.
     */
    public static void launch(Context context, DeviceInfomationBean device) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", device);
        context.startActivity(intent);
    }

    public static DeviceInfomationBean getCurrentDevice() {
        return currentDevice;
    }

    /**
     * getFrameAtTime takes microseconds, so a recordSeconds of 10 asks for the frame closest to
     * 9000 microseconds.
     */
    public static Bitmap getVideoFrame(String uri, int seconds) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(uri);
        return retriever.getFrameAtTime((seconds - 1) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    /**
     * Asks the media scanner to index the file so it appears in gallery apps.
     */
    public static void scanFile(Context context, String path) {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Starts listening to device audio. A negative result reaches the UI as message 100, which
     * shows the error code in a toast.
     */
    private void startAudio() {
        int result = videoStream.startListening();
        if (result < 0) {
            Message message = Message.obtain();
            message.what = 100;
            message.arg1 = result;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Only requests the new orientation. onConfigurationChanged then updates orientationMode and
     * rebuilds the layout.
     */
    private void toggleOrientation() {
        if (orientationMode == M_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void startCheckStatusTask() {
        new StatusTask().executeOnExecutor(executor);
    }

    /**
     * Landscape gets the fullscreen window flag and portrait has it removed. initViews then
     * rebinds and resizes every view for the new orientation.
     */
    private void applyOrientation() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(lp);
        initViews();
    }

    /**
     * Shows the loading animation and, on an executor thread, asks the device for its current
     * resolution. Only a non-negative reply continues: it sizes the decoder, resets the frame
     * pipeline, starts the stream, marks the session ready, sets audio from the saved preference
     * and starts the status query chain. A stream that fails to start reaches the UI as message
     * 1001, which closes the screen.
     */
    private void startConnect() {
        if (!isFinishing()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (videoStream == null) {
            showMessage(R.string.str_connect_failure);
            return;
        }
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                P2pSession session = SdkHolder.session;
                if (session != null) {
                    session.getVideoQuality(new PositionListener() {
                        @Override
                        public void onPosition(int ret, int resolution) {
                            if (ret >= 0) {
                                // The decoder size has to be set before streaming, because
                                // createDecoder reads videoWidth and videoHeight when the first
                                // accepted frame arrives.
                                applyVideoSize(resolution);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateResolutionUi(resolution);
                                    }
                                });
                                // Clearing the queue and re-arming waitingFirstFrame drops frames
                                // from any earlier stream until an accepted frame arrives.
                                frameQueue.clear();
                                waitingFirstFrame = true;
                                if (!videoStream.startStream()) {
                                    uiHandler.sendEmptyMessage(1001);
                                    return;
                                }
                                // The audio format, 8000 Hz mono 16-bit by default, has to be
                                // given to the recorder before any recording starts.
                                localRecording.setAudioEnvironment(audioSampleRate, audioChannels, audioBitsPerSample);
                                sessionReady = true;
                                // Flips soundOpen and starts or stops device listening. The saved
                                // sound preference then decides the final open or closed state.
                                toggleAudio();
                                if (!org.apache.commons.lang3.StringUtils.isEmpty(AppSettings.getInstance().getVideoSound(VideoPlayActivity.this))) {
                                    openSound();
                                } else {
                                    closeSound();
                                }
                                startCheckStatusTask();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a progress dialog that MainHandler case 3, or the failure branch of VideoParamTask,
     * dismisses.
     */
    private void setNightVision(int mode, int value) {
        LoadingDialog.show(this, getString(R.string.setting));
        new VideoParamTask(mode, value).executeOnExecutor(executor);
    }

    /**
     * Sends the epoch time in seconds, cast to int, and the hour offset to the device. The reply
     * is ignored.
     */
    private void syncDeviceTime(long time, int offset) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                P2pSession session = SdkHolder.session;
                if (session != null) {
                    session.syncTime((int) time, offset, new SelectionListener() {
                        @Override
                        public void onSelect(int ret) {
                        }
                    });
                }
            }
        });
    }

    /**
     * codecType is 78 or 80 once a decoder has been created, so the recorder uses the stream's
     * codec.
     */
    public boolean startLocalRecording(String path, boolean withAudio) {
        return localRecording.startRecording(codecType, path, withAudio);
    }

    /**
     * Fades the view from opaque to transparent over one second and reverses forever, which makes
     * the recording dot blink.
     */
    public final void startBlink(View view) {
        if (view == null) {
            return;
        }
        Animation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(1000L);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * A negative result from the device reaches the UI as message 100, which shows a toast.
     */
    public final void startIntercom() {
        intercomActive = true;
        videoStream.startTalk(new ProgressListener() {
            @Override
            public void onProgress(int ret) {
                if (ret < 0) {
                    Message message = Message.obtain();
                    message.what = 100;
                    message.arg1 = ret;
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    public boolean stopLocalRecording() {
        return localRecording.stopRecording();
    }

    /**
     * Undoes the shrink from showCapturedIcon: scale returns to 1 and translation to 1 pixel
     * within 10 ms.
     */
    public final void resetAnimation(ImageView imageView) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0F);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", 1.0F);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", 1.0F);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(10L);
        set.play(scaleX).with(scaleY).before(translationX).before(translationY);
        set.start();
    }

    public final void stopIntercom() {
        intercomActive = false;
        videoStream.stopTalk(new ProgressListener() {
            @Override
            public void onProgress(int ret) {
            }
        });
    }

    /**
     * Shrinks the preview to 30 percent and moves it left by 33 percent of the surface width and
     * down by 31 percent of its height. For a 1080 by 600 surface that is about -356 and +186
     * pixels. After three seconds hideTimer resets and hides it, and captureSnapshot cancels that
     * timer if a new capture starts first.
     */
    public final void showCapturedIcon(ImageView imageView, int type) {
        captureType = type;
        imageView.setVisibility(View.VISIBLE);
        // shrink the preview into the lower left corner of the video
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.3F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.3F);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX",
                -(float) (surfaceView.getWidth() * 0.33));
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY",
                (float) (surfaceView.getHeight() * 0.31));
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY).before(translationX).before(translationY);
        set.setDuration(300L);
        set.start();
        hideTimer = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onFinish() {
                resetAnimation(imageView);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    public final void syncTimeZone() {
        try {
            // Integer division keeps whole hours only. For example, +8:00 is 28,800,000 ms, giving
            // 8, and +5:30 is 19,800,000 ms, giving 5.
            int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 3600;
            syncDeviceTime(Calendar.getInstance().getTime().getTime() / 1000L, offset);
        } catch (NumberFormatException e) {
        }
    }

    /**
     * The device reply is handled by PlayResultCallback, which also receives the requested
     * quality.
     */
    public final void setVideoQuality(int mode, byte quality) {
        P2pSession session = SdkHolder.session;
        if (session != null) {
            session.setVideoQuality(mode, quality, new PlayResultCallback(this, quality));
        }
    }

    public final void openCameraSettings() {
        CameraSettingActivity.launch(this, currentDevice);
    }

    /**
     * Stops the stream on an executor thread, then blocks the calling thread for 500 ms before
     * finishing, which gives the stop that much time to start.
     */
    public void closeSession() {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (videoStream != null) {
                    videoStream.stopStream();
                }
            }
        });
        SystemClock.sleep(500L);
        finish();
    }

    /**
     * Asks for a new device password, entered twice. Entries must be non-empty, must match, must
     * not be the literal 123456, and must be 6 to 12 characters after trimming. For example,
     * "abc12" fails with the length tip. The change runs on an executor thread and its result
     * comes back through passwordListener. Cancelling closes the screen.
     */
    public final void showSetPasswordDialog() {
        View passwordView = inflater.inflate(R.layout.camera_info_input, null);
        EditText pwdView = passwordView.findViewById(R.id.et_pwd_1);
        EditText pwdAgainView = passwordView.findViewById(R.id.et_pwd_2);
        CompoundButton eyeButton = passwordView.findViewById(R.id.im_pwd_1);
        CompoundButton eyeAgainButton = passwordView.findViewById(R.id.im_pwd_2);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_set_pwd)
                .setView(passwordView)
                .setPositiveButton(R.string.str_confirm, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        finish();
                    }
                }).create();
        dialog.show();
        eyeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordVisible(isChecked, pwdView);
            }
        });
        eyeAgainButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordVisible(isChecked, pwdAgainView);
            }
        });
        // The positive button gets its listener only after show, because AlertDialog creates its
        // buttons then. Using its own listener keeps the dialog open when validation fails,
        // instead of dismissing on every click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = pwdView.getText().toString().trim();
                String passwordAgain = pwdAgainView.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(VideoPlayActivity.this, R.string.str_pwd_hint);
                    return;
                }
                if (!password.equals(passwordAgain)) {
                    ToastUtil.showToast(VideoPlayActivity.this, R.string.str_new_pwd_and_again_new_pwd_not_same);
                    return;
                }
                if (password.equals("123456")) {
                    ToastUtil.showToast(VideoPlayActivity.this, R.string.str_pwd_easy);
                    return;
                }
                if (password.length() >= 6 && password.length() <= 12) {
                    TaskExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            String oldPassword = getCurrentDevice().getPassword();
                            SdkHolder.session.changePassword(oldPassword, password);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    dialog.dismiss();
                    return;
                }
                ToastUtil.showToast(VideoPlayActivity.this, R.string.str_pwd_tips);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // Back dismisses the dialog and closes the screen. Checking the repeat count keeps a held
        // key from acting more than once.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    di.dismiss();
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Ends streaming when the screen pauses. A running recording is stopped, and it is saved and
     * scanned only if at least one second was counted; otherwise the pending tick is cancelled. A
     * paused player on a working connection is set back to playing in the UI and in FrameThread.
     * The stream is then stopped on an executor thread after the queue is cleared and
     * waitingFirstFrame is re-armed.
     */
    public void stopStream() {
        if (recording) {
            stopLocalRecording();
            if (recordSeconds != 0) {
                saveRecordInfo(recordFileName);
                if (recordPath != null) {
                    scanFile(this, recordPath);
                }
                ToastUtil.showToast(this, R.string.str_video_recording_success_tips);
            } else {
                uiHandler.removeMessages(1010);
            }
        }
        if (playLayout.isSelected() && connectResult >= 2) {
            hpSnapshotIcon.setEnabled(true);
            hpRecordIcon.setEnabled(true);
            recordIcon.setEnabled(true);
            snapshotIcon.setEnabled(true);
            snapshotIcon.setSelected(false);
            playLayout.setSelected(false);
            hpPlayIcon.setSelected(false);
            frameThread.resumeDecoding();
        }
        intercomActive = false;
        recording = false;
        soundOpen = false;
        sessionReady = false;
        updateRecordViews();
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (videoStream != null) {
                    frameQueue.clear();
                    waitingFirstFrame = true;
                    videoStream.stopStream();
                }
            }
        });
    }

    public final void openRecordLocal() {
        RecordLocalActivity.start(this, currentDevice.getUid(), "1", 0);
    }

    /**
     * Starts from the stored AP flag. Being joined to a Wi-Fi network whose SSID contains either
     * of two fixed substrings forces AP mode and marks the device bean.
     */
    public void checkApMode() {
        String ssid = WifiUtils.getWifiSsid(this);
        apMode = currentDevice.isAp();
        if (!ssid.contains("HD-Camera") && !ssid.contains("HW-")) {
            return;
        }
        apMode = true;
        currentDevice.setAp(true);
    }

    /**
     * Enables or disables the controls that depend on live playback and greys or colours their
     * labels. Only the landscape snapshot and record icons are touched here; the click handler
     * sets the portrait ones.
     */
    public final void setPlaybackControls(boolean isEnable, int color) {
        hpSnapshotIcon.setEnabled(isEnable);
        hpRecordIcon.setEnabled(isEnable);
        flipUpDownCheck.setEnabled(isEnable);
        flipLeftRightCheck.setEnabled(isEnable);
        flipLeftRightText.setTextColor(color);
        flipUpDownText.setTextColor(color);
        snapshotText.setTextColor(color);
        recordText.setTextColor(color);
    }

    public final void stopAudio() {
        if (videoStream != null) {
            videoStream.stopListening();
        }
    }

    /**
     * Does nothing until the session is ready. Ending a talk restores sound from soundWasOpen.
     * Starting one remembers the current sound state first, then mutes if sound was on.
     */
    public final void toggleIntercom() {
        if (videoStream != null && sessionReady) {
            boolean wasActive = intercomActive;
            intercomActive = !wasActive;
            if (wasActive) {
                stopIntercom();
                if (soundWasOpen) {
                    openSound();
                    return;
                }
                closeSound();
                return;
            }
            startIntercom();
            // mute the speaker while talking, remembering its state
            soundWasOpen = soundOpen;
            if (soundWasOpen) {
                closeSound();
            }
        }
    }

    /**
     * Message 201, sent 100 ms later, marks both sound icons as muted and removes the saved sound
     * preference.
     */
    public final void closeSound() {
        if (videoStream == null) {
            return;
        }
        videoStream.closeSound();
        soundOpen = false;
        uiHandler.sendEmptyMessageDelayed(201, 100L);
    }

    /**
     * Retries the connection with a new password. The outcome comes back through connectListener
     * like the first attempt.
     */
    public final void connectWithPassword(String pwd) {
        loadingView.setVisibility(View.VISIBLE);
        SdkHolder.start(currentDevice.getUid(), pwd, currentDevice.getName(), connectListener);
    }

    /**
     * Saves a still under the device's folder in the app root, named after the device number,
     * which gives the device a thumbnail. The callback sets pictureReady on the main thread
     * whether or not it succeeded.
     */
    public final void takePicture() {
        if (SdkHolder.session == null) {
            return;
        }
        String dir = AppConstants.rootPath + SdkHolder.session.getDeviceUid() + File.separator;
        videoStream.takeSnapshot(dir, currentDevice.getDeviceNo(), new LoginListener() {
            @Override
            public void onLogin(boolean result, String path, String fileName) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pictureReady = true;
                        if (result) {
                            Log.d("截取路径", path + fileName);
                        }
                    }
                });
            }
        });
    }

    public final void startIndicatorStateTask() {
        new IndicatorStateTask().executeOnExecutor(executor);
    }

    public final void startFlipStateTask() {
        new FlipStateTask().executeOnExecutor(executor);
    }

    /**
     * Mirror of the show animations in touchListener: each panel slides back out the way it came
     * in, over 500 ms, and is then set to GONE.
     */
    public final void hideLandscapePanels() {
        Animation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        outAnimation.setDuration(500);

        Animation rightOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        rightOutAnimation.setDuration(500);

        TranslateAnimation topOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        topOutAnimation.setDuration(500);
        hpControlLayout.startAnimation(rightOutAnimation);
        hpControlLayout.setVisibility(View.GONE);
        hpLeftControlLayout.startAnimation(topOutAnimation);
        hpLeftControlLayout.setVisibility(View.GONE);
        hpCenterControlLayout.startAnimation(outAnimation);
        hpCenterControlLayout.setVisibility(View.GONE);
    }

    /**
     * Must run after applyOrientation, because it attaches the touch listener to the surfaceView
     * that initViews binds. The device is read from the intent before the AP check and the
     * connection attempt, since both use it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initData() {
        LoadingDialog.show(this, getString(R.string.str_video_loading_tips), false);
        currentDevice = (DeviceInfomationBean) getIntent().getSerializableExtra("EXTRA_DATA");
        checkApMode();
        SdkHolder.start(currentDevice.getUid(), currentDevice.getPassword(), currentDevice.getName(), connectListener);
        SdkHolder.session.setPasswordChangeListener(passwordListener);
        SdkHolder.session.setToken(PreferencesUtil.getString(this, "SYSTEM_WIFI_IPADDRESS"));
        inflater = LayoutInflater.from(this);
        surfaceView.setOnTouchListener(touchListener);
    }

    /**
     * Runs only while a surface exists without a started decoder. Codec id 80 selects HEVC and 78
     * AVC; any other id keeps the previous MIME type. The decoder renders to the surface at
     * videoWidth by videoHeight. If creation fails, the flag stays TRUE.
     */
    public final void createDecoder(int streamType) {
        if (decoderPending) {
            if (streamType == 80) {
                mimeType = hevcMime;
                codecType = 80;
            } else if (streamType == 78) {
                mimeType = avcMime;
                codecType = 78;
            }
            try {
                decoder = MediaCodec.createDecoderByType(mimeType);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, videoWidth, videoHeight);
                decoder.configure(mediaFormat, surfaceHolder.getSurface(), null, 0);
                decoder.start();
                decoderPending = Boolean.FALSE;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view and listener, then sizes the video for the current orientation. Portrait
     * shows the bottom panels and fits the video to the screen width. Landscape hides them, shows
     * the overlay panels and starts their auto-hide timer.
     */
    @SuppressLint({"WrongViewCast", "ClickableViewAccessibility"})
    public void initViews() {
        snapshotText = findViewById(R.id.tv_snapshot1);
        recordText = findViewById(R.id.tv_record1);
        videoText = findViewById(R.id.tv_video1);
        alarmText = findViewById(R.id.tv_alarm1);
        indicatorText = findViewById(R.id.tv_indicator_light1);
        flipLeftRightText = findViewById(R.id.tv_flip_left_right1);
        flipUpDownText = findViewById(R.id.tv_flip_up_down1);
        titleView = findView(R.id.tv_title);
        ImageView startIcon = findView(R.id.im_start);
        startIcon.setOnClickListener(mOnClickListener);
        ImageView quickSettingIcon = findView(R.id.im_end);
        quickSettingIcon.setImageResource(R.mipmap.ic_camera_setting);
        quickSettingIcon.setVisibility(View.VISIBLE);
        quickSettingIcon.setOnClickListener(mOnClickListener);
        signalLayout = findView(R.id.ly_tv_device_signal);
        batteryIcon = findView(R.id.im_electricity);
        batteryIcon.setVisibility(View.GONE);
        signalView = findView(R.id.tv_device_signal);
        //播放放大
        playLayout = findView(R.id.ly_play);
        playLayout.setOnClickListener(mOnClickListener);
        hpPlayIcon = findView(R.id.iv_hp_start);
        hpPlayIcon.setOnClickListener(mOnClickListener);
        fullscreenZoomIcon = findView(R.id.im_fullscreen_zoom);
        fullscreenZoomIcon.setOnClickListener(mOnClickListener);
        videoRedLayout = findView(R.id.ly_video_red);
        videoRedIcon = findView(R.id.im_video_red);
        startBlink(videoRedIcon);
        recordTimeView = findView(R.id.tv_record_time);
        //finish
        finishIcon = findView(R.id.app_video_finish);
        finishIcon.setOnClickListener(mOnClickListener);
        topLayout = findViewById(R.id.top_rll);
        hpControlLayout = findViewById(R.id.rly_hp_control);
        hpLeftControlLayout = findViewById(R.id.rly_hp_left_control);
        sharpnessLayout = findViewById(R.id.ly_sharpness_ld);
        sharpnessLayout.setOnClickListener(mOnClickListener);
        sharpnessIcon = findViewById(R.id.iv_sharpness_ld);
        sharpnessText = findViewById(R.id.tv_sharpness_ld);
        bottomLayout = findViewById(R.id.rly_bottom);
        resolutionView = findViewById(R.id.tv_hp_resolution);
        resolutionView.setOnClickListener(mOnClickListener);
        hpCenterControlLayout = findViewById(R.id.rly_hp_center_control);
        resolutionLayout = findViewById(R.id.lly_resolution);
        nightVisionLayout = findViewById(R.id.lly_night_vision);
        nightVisionButton = findViewById(R.id.ly_night_vision);
        nightVisionButton.setOnClickListener(mOnClickListener);
        nightVisionIcon = findViewById(R.id.iv_night_vision_close);
        nightVisionText = findViewById(R.id.tv_night_vision_close);
        nightCloseButton = findViewById(R.id.im_night_vision_close);
        nightCloseButton.setOnClickListener(mOnClickListener);
        nightAutoButton = findViewById(R.id.im_night_vision_auto);
        nightAutoButton.setOnClickListener(mOnClickListener);
        nightForceButton = findViewById(R.id.im_night_vision_force);
        nightForceButton.setOnClickListener(mOnClickListener);
        hpResolutionLayout = findViewById(R.id.lly_hp_resolution);
        superResButton = findViewById(R.id.tv_resolution_super);
        superResButton.setOnClickListener(mOnClickListener);
        highResButton = findViewById(R.id.tv_resolution_high);
        highResButton.setOnClickListener(mOnClickListener);
        standardResButton = findViewById(R.id.tv_resolution_standard);
        standardResButton.setOnClickListener(mOnClickListener);
        offlineCoverLayout = findViewById(R.id.rl_device_Offline_cover_layer);
        offlineText = findViewById(R.id.tv_device_Offline_context);
        reconnectButton = findViewById(R.id.tv_device_reconnect);
        reconnectButton.setOnClickListener(mOnClickListener);
        hpSuperResButton = findViewById(R.id.tv_hp_resolution_super);
        hpSuperResButton.setOnClickListener(mOnClickListener);
        hpHighResButton = findViewById(R.id.tv_hp_resolution_high);
        hpHighResButton.setOnClickListener(mOnClickListener);
        hpStandardResButton = findViewById(R.id.tv_hp_resolution_standard);
        hpStandardResButton.setOnClickListener(mOnClickListener);
        surfaceView = findViewById(R.id.surfaceView);
        progressBar = findViewById(R.id.video_progress_bar);
        loadingView = findViewById(R.id.lottie_animation_view);
        quickScreenshotView = findViewById(R.id.quick_screenshot);
        quickScreenshotView.setOnClickListener(mOnClickListener);
        networkModeView = findViewById(R.id.tv_network_mode);
        voiceAnimationIcon = findViewById(R.id.im_vioce_animation);
        voiceAnimationIcon.setBackgroundResource(R.drawable.vioce_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) voiceAnimationIcon.getBackground();
        frameAnimation.start();

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // A new surface, including one recreated after a rotation or resume, lets
                // createDecoder build a decoder on the next accepted frame.
                decoderPending = Boolean.TRUE;
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stops and releases the decoder bound to the old surface. Exceptions, such as a
                // decoder that was never created, are swallowed.
                try {
                    decoder.stop();
                    decoder.release();
                } catch (Exception e) {
                }
            }
        });
        /*竖屏*/
        zoomIcon = findViewById(R.id.iv_zoom);
        zoomIcon.setOnClickListener(mOnClickListener);
        soundIcon = findViewById(R.id.iv_sound);
        soundIcon.setOnClickListener(mOnClickListener);
        hpSoundIcon = findViewById(R.id.iv_hp_sound);
        hpSoundIcon.setOnClickListener(mOnClickListener);
        // A non-empty saved sound preference shows the sound icons as on through message 200;
        // otherwise message 201 shows them muted. A selected sound icon means muted.
        String sound = AppSettings.getInstance().getVideoSound(this);
        if (!org.apache.commons.lang3.StringUtils.isEmpty(sound)) {
            uiHandler.sendEmptyMessageDelayed(200, 100L);
        } else {
            uiHandler.sendEmptyMessageDelayed(201, 100L);
        }
        snapshotIcon = findViewById(R.id.iv_snapshot);
        snapshotIcon.setOnClickListener(mOnClickListener);
        hpSnapshotIcon = findViewById(R.id.iv_hp_snapshot);
        hpSnapshotIcon.setOnClickListener(mOnClickListener);
        recordIcon = findViewById(R.id.iv_record);
        recordIcon.setOnClickListener(mOnClickListener);
        hpRecordIcon = findViewById(R.id.iv_hp_record);
        hpRecordIcon.setOnClickListener(mOnClickListener);
        alarmIcon = findViewById(R.id.iv_alarm);
        alarmIcon.setOnClickListener(mOnClickListener);
        videoIcon = findViewById(R.id.iv_video);
        videoIcon.setOnClickListener(mOnClickListener);

        voiceIcon = findViewById(R.id.im_voice);
        voiceIcon.setOnTouchListener(voiceOnTouchListener);
        hpVoiceIcon = findViewById(R.id.im_hp_voice);
        // Landscape press-to-talk. While the button is held, the panel auto-hide timer is
        // cancelled, and it restarts on release.
        hpVoiceIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!sessionReady) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleIntercom();
                    controlsTimer.cancel();
                    voiceAnimationIcon.setVisibility(View.VISIBLE);
                    hpVoiceIcon.setImageDrawable(getResources().getDrawable(R.mipmap.im_fullscreen_voice_pressed));
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    toggleIntercom();
                    controlsTimer.onTouched();
                    voiceAnimationIcon.setVisibility(View.GONE);
                    hpVoiceIcon.setImageDrawable(getResources().getDrawable(R.mipmap.im_fullscreen_voice));
                }
                return true;
            }
        });
        czLayout = findViewById(R.id.rly_cz);
        voiceLayout = findViewById(R.id.ly_voice);
        videoLayout = findViewById(R.id.rly_video);
        // Portrait sets the video area height to screenWidth / 1.8, for example 600 for a
        // 1080-pixel width. Landscape uses the stored metrics swapped, so a 1080 by 2340 portrait
        // display gives a 2340 by 1080 surface.
        if (orientationMode == M_PORTRAIT) {
            surfaceView.getLayoutParams().height = screenWidth;
            quickScreenshotView.getLayoutParams().height = screenWidth;
            videoLayout.getLayoutParams().height = (int) (screenWidth / 1.8);

            if (cachedHeight > 0) {
                surfaceView.getLayoutParams().height = cachedHeight;
                quickScreenshotView.getLayoutParams().height = cachedHeight;
                surfaceView.getLayoutParams().width = cachedWidth;
                quickScreenshotView.getLayoutParams().width = cachedWidth;
            }

            bottomLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            czLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.VISIBLE);
            zoomIcon.setSelected(false);
            hpLeftControlLayout.setVisibility(View.GONE);
            hpControlLayout.setVisibility(View.GONE);
            hpResolutionLayout.setVisibility(View.GONE);
            hpCenterControlLayout.setVisibility(View.GONE);
            controlsTimer.cancel();
            surfaceView.setDisplaySize(screenWidth, (int) (screenWidth / 1.8));
        } else {
            surfaceView.getLayoutParams().width = screenHeight;
            quickScreenshotView.getLayoutParams().width = screenHeight;
            surfaceView.getLayoutParams().height = screenWidth;
            quickScreenshotView.getLayoutParams().height = screenWidth;

            videoLayout.getLayoutParams().height = screenWidth;
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            czLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            zoomIcon.setSelected(true);
            hpControlLayout.setVisibility(View.VISIBLE);
            hpLeftControlLayout.setVisibility(View.VISIBLE);
            hpCenterControlLayout.setVisibility(View.VISIBLE);
            resolutionLayout.setVisibility(View.GONE);
            controlsTimer.onTouched();
            surfaceView.setDisplaySize(screenHeight, screenWidth);
        }
        // Sets the final portrait size of the surface and preview and caches it for the next
        // rebuild.
        if (orientationMode == M_PORTRAIT) {
            cachedHeight = (int) (screenWidth / 1.8);
            cachedWidth = screenWidth;
            surfaceView.getLayoutParams().height = cachedHeight;
            quickScreenshotView.getLayoutParams().height = cachedHeight;
            surfaceView.getLayoutParams().width = cachedWidth;
            quickScreenshotView.getLayoutParams().width = cachedWidth;
        }
        bottomButtonLayout = findViewById(R.id.ly_bottom_btn);
        indicatorLightCheck = findViewById(R.id.iv_indicator_light);
        indicatorLightCheck.setOnClickListener(mOnClickListener);
        flipUpDownCheck = findViewById(R.id.cb_flip_up_down);
        flipUpDownCheck.setOnClickListener(mOnClickListener);
        flipLeftRightCheck = findViewById(R.id.cb_flip_left_right);
        flipLeftRightCheck.setOnClickListener(mOnClickListener);
    }

    /**
     * Shows the blinking recording bar only while recording. When sound is closed, the sound icon
     * is marked as muted.
     */
    public final void updateRecordViews() {
        if (recording) {
            videoRedLayout.setVisibility(View.VISIBLE);
        } else {
            videoRedLayout.setVisibility(View.GONE);
            recordIcon.setSelected(false);
            hpRecordIcon.setSelected(false);
        }
        if (soundOpen) {
            return;
        }
        soundIcon.setSelected(true);
    }

    public final void openAlarmMessages() {
        AlarmMessageActivity.launch(this, currentDevice.getDeviceNo(), currentDevice.getName());
    }

    /**
     * Returns false without decoding when no input buffer frees up within 100 microseconds, so the
     * caller can retry the same frame. Otherwise the whole frame is queued with a zero timestamp.
     * All ready output buffers are then released, rendering only those with data; the first wait
     * is 100 microseconds and later ones do not wait. A negative index, such as a format change
     * notice, ends the draining loop.
     */
    public boolean decodeFrame(byte[] frame, int offsetInBytes, int sizeInBytes) {
        long timeoutUs = 100L;
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        int inputBufferIndex = decoder.dequeueInputBuffer(timeoutUs);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(frame, offsetInBytes, sizeInBytes);
            decoder.queueInputBuffer(inputBufferIndex, 0, sizeInBytes, 0, 0);
        } else {
            return false;
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, timeoutUs);
        while (outputBufferIndex >= 0) {
            boolean render;
            if (bufferInfo.size != 0) {
                render = true;
            } else {
                render = false;
            }
            decoder.releaseOutputBuffer(outputBufferIndex, render);
            outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
        }
        return true;
    }

    /**
     * Turns all device controls on or off together. MainHandler uses it for connected (303) and
     * offline (302) states.
     */
    public final void setDeviceControls(boolean isEnable, int color) {
        playLayout.setEnabled(isEnable);
        soundIcon.setEnabled(isEnable);
        sharpnessLayout.setEnabled(isEnable);
        nightVisionButton.setEnabled(isEnable);
        zoomIcon.setEnabled(isEnable);
        snapshotIcon.setEnabled(isEnable);
        recordIcon.setEnabled(isEnable);
        voiceIcon.setEnabled(isEnable);
        indicatorLightCheck.setEnabled(isEnable);
        flipLeftRightCheck.setEnabled(isEnable);
        flipUpDownCheck.setEnabled(isEnable);
        snapshotText.setTextColor(color);
        recordText.setTextColor(color);
        indicatorText.setTextColor(color);
        flipLeftRightText.setTextColor(color);
        flipUpDownText.setTextColor(color);
    }

    /**
     * Message 200, sent 100 ms later, shows both sound icons as on and saves the preference.
     */
    public final void openSound() {
        if (videoStream == null) {
            return;
        }
        videoStream.openSound();
        soundOpen = true;
        uiHandler.sendEmptyMessageDelayed(200, 100L);
    }

    /**
     * Moves the cursor to the end, because changing the input type would otherwise leave it
     * elsewhere in the text.
     */
    public final void setPasswordVisible(boolean visible, EditText pwdView) {
        if (visible) {
            pwdView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        pwdView.setSelection(pwdView.getText().toString().length());
    }

    /**
     * openSound and closeSound set soundOpen again themselves, so the flip here only chooses which
     * one to call.
     */
    public final void toggleSound() {
        boolean wasOpen = soundOpen;
        soundOpen = !wasOpen;
        if (!wasOpen) {
            openSound();
        } else {
            closeSound();
        }
    }

    /**
     * Asks for the device password after a wrong-password report. The dialog cannot be cancelled
     * by back or an outside touch, and its cancel button closes the screen. The password is
     * trimmed before connectWithPassword, while the untrimmed text stays in the field.
     */
    public final void showSoundPasswordDialog() {
        View passwordView = inflater.inflate(R.layout.sound_info_input, null);
        EditText pwdView = passwordView.findViewById(R.id.et_pwd);
        CompoundButton eyeButton = passwordView.findViewById(R.id.im_pwd);

        pwdView.setHint(R.string.str_modify_pwd_tips);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.str_check_pwd)
                .setView(passwordView)
                .setPositiveButton(R.string.str_confirm, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        finish();
                        di.dismiss();
                    }
                }).create();

        eyeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordVisible(isChecked, pwdView);
            }
        });
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = pwdView.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(VideoPlayActivity.this, R.string.str_pwd_hint);
                    return;
                }
                connectWithPassword(password.trim());
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts or stops a local MP4 recording, but only with a ready stream. A recording shorter
     * than 5 counted seconds cannot be stopped. The record icons flip at the end in both branches.
     */
    public final void toggleRecording() {
        if (videoStream == null || !sessionReady) {
            return;
        }
        boolean wasRecording = recording;
        if (wasRecording && recordSeconds < 5) {
            ToastUtil.showToast(this, getString(R.string.srt_device_video_record));
            return;
        }
        recording = !wasRecording;
        if (!wasRecording) {
            recording = true;
            firstFrameSeen = false;
            // Recordings go to a Record folder under the device's directory and are named by the
            // current epoch milliseconds, for example 1700000000000.mp4.
            recordDir = AppConstants.rootPath + SdkHolder.session.getDeviceUid() + File.separator + "Record" + File.separator;
            File file = new File(recordDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            Log.e(TAG, recordDir);
            recordFileName = System.currentTimeMillis() + ".mp4";
            recordPath = recordDir + recordFileName;

            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Recording starts on an executor thread. On success, message 1005 shows the
                    // red indicator and starts the one-second 1010 ticks.
                    if (startLocalRecording(recordPath, true)) {
                        uiHandler.sendEmptyMessageDelayed(1005, 100L);
                    }
                }
            });
        } else {
            recording = false;
            videoRedLayout.setVisibility(View.GONE);
            if (recordPath != null) {
                scanFile(this, recordPath);
            }
            ToastUtil.showToast(this, R.string.str_video_recording_success_tips);
            try {
                // The recording is saved with its counted duration before the recorder stops. Then
                // the saved file gives a thumbnail for the three-second preview, and captureType
                // becomes 1.
                saveRecordInfo(recordFileName);
                stopLocalRecording();
                lastVideo = new VideoInfo();
                lastVideo.setPath(recordPath);
                lastVideo.setFileName(recordFileName);
                lastVideo.setUid(SdkHolder.session.getDeviceUid());
                quickScreenshotView.setImageBitmap(getVideoFrame(recordPath, recordSeconds));
                showCapturedIcon(quickScreenshotView, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recordIcon.setSelected(recordIcon.isSelected() ? false : true);
        hpRecordIcon.setSelected(hpRecordIcon.isSelected() ? false : true);
    }

    /**
     * Stores a database row for the recording with its path, device, date and counted duration.
     * The date pattern uses hh, a 12-hour clock. The image path is only built from the current
     * time here; no image is written. Resets the counter and stops the tick messages.
     */
    public void saveRecordInfo(String fileName) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String date = format.format(new Date());
        String imageFileName = "" + System.currentTimeMillis();
        imageFileName = imageFileName + ".jpg";
        imageFileName = recordDir + imageFileName;
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setPath(recordPath);
        videoInfo.setUid(SdkHolder.session.getDeviceUid());
        videoInfo.setCreateDate(date);
        videoInfo.setFileName(fileName);
        videoInfo.setDeviceName(currentDevice.getName());
        videoInfo.duration = recordSeconds;
        videoInfo.setImageFilePath(imageFileName);
        Log.e("录像时长:", String.valueOf(recordSeconds));
        new VideoDao(this).insert(videoInfo);
        recordSeconds = 0;
        uiHandler.removeMessages(1010);
    }

    /**
     * Quality 3 is the value updateResolutionUi shows as high and applyVideoSize maps to 640 by
     * 480. The panels close before the request is sent.
     */
    public void selectHighResolution() {
        resolutionLayout.setVisibility(View.GONE);
        hpResolutionLayout.setVisibility(View.GONE);
        setVideoQuality(0, (byte) 3);
    }

    /**
     * Shows a progress dialog that MainHandler case 4, or the failure branch of IndicatorTask,
     * dismisses.
     */
    public final void setIndicatorLight(int level) {
        LoadingDialog.show(this, getString(R.string.setting), false);
        new IndicatorTask(level).executeOnExecutor(executor);
    }

    /**
     * Highlights the matching button in both the portrait and landscape resolution lists: 5 is
     * standard, 3 high and 1 super. Any other value leaves the UI unchanged.
     */
    public final void updateResolutionUi(int resolution) {
        switch (resolution) {
            case 5:
                // standard
                resolutionView.setText(R.string.str_resolution_standard);
                superResButton.setSelected(false);
                superResButton.setTextColor(getResources().getColor(R.color.white));
                hpSuperResButton.setSelected(false);
                hpSuperResButton.setTextColor(getResources().getColor(R.color.white));
                highResButton.setSelected(false);
                highResButton.setTextColor(getResources().getColor(R.color.white));
                hpHighResButton.setSelected(false);
                hpHighResButton.setTextColor(getResources().getColor(R.color.white));
                standardResButton.setSelected(true);
                standardResButton.setTextColor(getResources().getColor(R.color.color_theme));
                hpStandardResButton.setSelected(true);
                hpStandardResButton.setTextColor(getResources().getColor(R.color.color_theme));
                sharpnessIcon.setImageDrawable(getDrawable(R.mipmap.im_sharpness_sd_normal));
                sharpnessText.setText(R.string.str_resolution_standard);
                break;
            case 3:
                // high
                resolutionView.setText(R.string.str_resolution_high);
                superResButton.setSelected(false);
                superResButton.setTextColor(getResources().getColor(R.color.white));
                hpSuperResButton.setSelected(false);
                hpSuperResButton.setTextColor(getResources().getColor(R.color.white));
                highResButton.setSelected(true);
                highResButton.setTextColor(getResources().getColor(R.color.color_theme));
                hpHighResButton.setSelected(true);
                hpHighResButton.setTextColor(getResources().getColor(R.color.color_theme));
                standardResButton.setSelected(false);
                standardResButton.setTextColor(getResources().getColor(R.color.white));
                hpStandardResButton.setTextColor(getResources().getColor(R.color.white));
                hpStandardResButton.setSelected(false);
                sharpnessIcon.setImageDrawable(getDrawable(R.mipmap.im_sharpness_hd_normal));
                sharpnessText.setText(R.string.str_resolution_high);
                break;
            case 1:
                //超清 super
                resolutionView.setText(R.string.str_resolution_super);
                superResButton.setSelected(true);
                superResButton.setTextColor(getResources().getColor(R.color.color_theme));
                hpSuperResButton.setSelected(true);
                hpSuperResButton.setTextColor(getResources().getColor(R.color.color_theme));
                highResButton.setSelected(false);
                highResButton.setTextColor(getResources().getColor(R.color.white));
                hpHighResButton.setSelected(false);
                hpHighResButton.setTextColor(getResources().getColor(R.color.white));
                standardResButton.setSelected(false);
                standardResButton.setTextColor(getResources().getColor(R.color.white));
                hpStandardResButton.setSelected(false);
                hpStandardResButton.setTextColor(getResources().getColor(R.color.white));
                sharpnessIcon.setImageDrawable(getDrawable(R.mipmap.im_sharpness_ld_normal));
                sharpnessText.setText(getString(R.string.str_resolution_super));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 with RESULT_OK carries an updated device bean back, and it replaces
        // currentDevice.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            currentDevice = (DeviceInfomationBean) data.getSerializableExtra("EXTRA_DATA");
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait. In portrait it closes the session and the
        // screen.
        if (orientationMode == M_LANDSCAPE) {
            toggleOrientation();
            return;
        }
        closeSession();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // orientationMode changes here, not in toggleOrientation, so every rotation path updates
        // it before applyOrientation rebuilds the views.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = M_LANDSCAPE;
            signalLayout.setVisibility(View.GONE);
            bottomButtonLayout.setVisibility(View.GONE);
        } else {
            orientationMode = M_PORTRAIT;
            signalLayout.setVisibility(View.VISIBLE);
            bottomButtonLayout.setVisibility(View.VISIBLE);
        }
        applyOrientation();
    }

    /**
     * Order matters: the layout must be set before applyOrientation binds views, and those views
     * must exist before initData attaches listeners. FrameThread starts last; a Thread can be
     * started only once, which holds because onCreate runs once per instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        if (screenHeight > screenWidth) {
            orientationMode = M_PORTRAIT;
        } else {
            orientationMode = M_LANDSCAPE;
        }
        applyOrientation();
        initData();
        frameThread.start();
    }

    @Override
    public void onDestroy() {
        // Ends the FrameThread loop at its next check before the SDK is stopped.
        destroyed = true;
        SdkHolder.stop();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // stopStream ends any recording and stops the stream. The play control is then shown as
        // paused until onResume.
        stopStream();
        playLayout.setSelected(true);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        // Clears frames queued before the pause. If a stream client already exists, playback
        // reconnects and every control returns to its playing state.
        if (frameQueue != null) {
            frameQueue.clear();
        }
        if (videoStream != null) {
            loadingView.setVisibility(View.VISIBLE);
            startConnect();
            frameThread.resumeDecoding();
            playLayout.setSelected(false);
            hpPlayIcon.setSelected(false);
            soundIcon.setEnabled(true);
            hpSoundIcon.setEnabled(true);
            snapshotIcon.setEnabled(true);
            snapshotIcon.setSelected(false);
            recordIcon.setEnabled(true);
            setPlaybackControls(true, getResources().getColor(R.color.clolor_49a9ff));
        }
        // The saved device name is used for non-AP devices when the store has one; AP devices and
        // devices without a stored name keep the bean's own name.
        if (currentDevice.isAp()) {
            titleView.setText(currentDevice.getName());
        } else if (DeviceStore.findDevice(currentDevice.getDeviceNo()).getName() != null) {
            titleView.setText(DeviceStore.findDevice(currentDevice.getDeviceNo()).getName());
        } else {
            titleView.setText(currentDevice.getName());
        }
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return super.onTouchEvent(motionEvent);
    }

    public void selectStandardResolution() {
        resolutionLayout.setVisibility(View.GONE);
        hpResolutionLayout.setVisibility(View.GONE);
        setVideoQuality(0, (byte) 5);
    }

    /**
     * Quality 1 is shown as super and applyVideoSize maps it to 1280 by 720.
     */
    public void selectSuperResolution() {
        resolutionLayout.setVisibility(View.GONE);
        hpResolutionLayout.setVisibility(View.GONE);
        setVideoQuality(0, (byte) 1);
    }

    /**
     * Shows a progress dialog that FlipIconTask dismisses when the device replies.
     */
    public final void setFlipMode(int mode) {
        LoadingDialog.show(this, getString(R.string.setting));
        new FlipIconTask(mode).executeOnExecutor(executor);
    }

    /**
     * Maps the device resolution code to the decoder size: 1 gives 1280 by 720, 3 gives 640 by
     * 480, and any other code gives 352 by 240.
     */
    public void applyVideoSize(int resolution) {
        if (resolution == 1) {
            videoWidth = 1280;
            videoHeight = 720;
            return;
        }
        if (resolution == 3) {
            videoWidth = 640;
            videoHeight = 480;
            return;
        }
        videoWidth = 352;
        videoHeight = 240;
    }

    /**
     * Mode 3 only changes the label text; 0, 1 and 2 also set the icon and select one of the three
     * night-vision buttons.
     */
    public final void updateNightVisionUi(int brightCmd) {
        switch (brightCmd) {
            case 3:
                nightVisionText.setText(getString(R.string.timing));
                break;
            case 2:
                nightVisionIcon.setImageDrawable(getResources().getDrawable(R.mipmap.im_night_vision_force_normal));
                nightVisionText.setText(getString(R.string.forced_night_vision1));
                nightCloseButton.setSelected(false);
                nightAutoButton.setSelected(false);
                nightForceButton.setSelected(true);
                break;
            case 1:
                nightVisionIcon.setImageDrawable(getResources().getDrawable(R.mipmap.im_night_vision_auto_normal));
                nightVisionText.setText(getString(R.string.automatic_night_vision1));
                nightCloseButton.setSelected(false);
                nightAutoButton.setSelected(true);
                nightForceButton.setSelected(false);
                break;
            case 0:
                nightVisionIcon.setImageDrawable(getResources().getDrawable(R.mipmap.im_night_vision_close_normal));
                nightVisionText.setText(getString(R.string.turn_off_night_vision1));
                nightCloseButton.setSelected(true);
                nightAutoButton.setSelected(false);
                nightForceButton.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Plays a shutter click only when notification volume is above zero. The player is created
     * once and reused, and any failure is ignored.
     */
    public void playShutterSound() {
        try {
            AudioManager audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (currentVolume != 0) {
                if (mShuttingPlayer == null) {
                    mShuttingPlayer = MediaPlayer.create(getApplication(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                }
                if (mShuttingPlayer != null) {
                    mShuttingPlayer.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Alert with one confirm button that cannot be dismissed by back or an outside touch.
     */
    public void showMessage(int strId) {
        new AlertDialog.Builder(this).setTitle(R.string.str_remind).setMessage(strId)
                .setCancelable(false).setPositiveButton(R.string.str_confirm, null).show();
    }

    /**
     * Toggles whichever resolution list belongs to the current orientation.
     */
    public void toggleResolutionPanel() {
        if (orientationMode == M_PORTRAIT) {
            if (resolutionLayout.getVisibility() == View.VISIBLE) {
                resolutionLayout.setVisibility(View.GONE);
            } else {
                resolutionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (hpResolutionLayout.getVisibility() == View.VISIBLE) {
                hpResolutionLayout.setVisibility(View.GONE);
            } else {
                hpResolutionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ignores taps before the session is ready and taps within one second of the last accepted
     * one; for example, a tap at 5600 ms after one at 5000 ms is dropped. Any visible preview and
     * its hide timer are reset first. The snapshot icon stays selected for 500 ms as a busy
     * marker.
     */
    public final void captureSnapshot() {
        if (videoStream == null || !sessionReady || System.currentTimeMillis() - lastSnapshotTime < 1000L) {
            return;
        }
        quickScreenshotView.setVisibility(View.GONE);
        if (hideTimer != null) {
            resetAnimation(quickScreenshotView);
            hideTimer.cancel();
            hideTimer = null;
        }
        snapshotIcon.setSelected(snapshotIcon.isSelected() ? false : true);
        lastSnapshotTime = System.currentTimeMillis();
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Each snapshot goes to a Snapshot folder under the device directory and is named
                // after the current epoch milliseconds.
                String dir = AppConstants.rootPath + SdkHolder.session.getDeviceUid() + File.separator + "Snapshot" + File.separator;
                videoStream.takeSnapshot(dir, String.valueOf(System.currentTimeMillis()), new LoginListener() {
                    @Override
                    public void onLogin(final boolean result, final String url, String displayName) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the snapshot is stored in the database, the shutter
                                // plays, and the image loads into the preview without disk
                                // caching. The snapshots list is then replaced by a one-item list
                                // for the viewer.
                                if (result) {
                                    String date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
                                    SnapshotInfo snapshot = new SnapshotInfo(displayName, url, SdkHolder.session.getDeviceUid(), date, SdkHolder.session.getDeviceName());
                                    new SnapshotDao(VideoPlayActivity.this).insert(snapshot);
                                    playShutterSound();
                                    Glide.with(VideoPlayActivity.this).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).error(R.color.transparent).placeholder(R.color.transparent)).load(url).into(quickScreenshotView);
                                    showCapturedIcon(quickScreenshotView, 0);
                                    snapshots = new ArrayList<>();
                                    snapshot.setPath(url);
                                    snapshots.add(snapshot);
                                    return;
                                }
                                ToastUtil.showToast(VideoPlayActivity.this, getString(R.string.str_device_videos_picture_error));
                            }
                        });
                    }
                });
            }
        });
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                snapshotIcon.setSelected(snapshotIcon.isSelected() ? false : true);
            }
        }, 500L);
    }

    /**
     * Ignored until the session is ready. A running intercom is stopped when sound is closed. In
     * both the recording and the non-recording branch, soundOpen flips and listening starts or
     * stops to match.
     */
    public final void toggleAudio() {
        if (videoStream == null || !sessionReady) {
            return;
        }
        if (!soundOpen && intercomActive) {
            stopIntercom();
        }
        if (recording) {
            boolean wasOpen = soundOpen;
            soundOpen = !wasOpen;
            if (!wasOpen) {
                startAudio();
                return;
            }
            stopAudio();
            return;
        }
        boolean wasOpen = soundOpen;
        soundOpen = !wasOpen;
        if (!wasOpen) {
            startAudio();
            return;
        }
        stopAudio();
    }

    /**
     * Holds the activity weakly and drops messages once it is finishing, so late background
     * replies never touch a closing screen.
     */
    public static class MainHandler extends WeakReferenceHandler<VideoPlayActivity> {
        public MainHandler(VideoPlayActivity activity) {
            super(activity);
        }

        @Override
        public void onMessage(VideoPlayActivity activity, Message message) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (message.what) {
                // Night-vision reply: arg1 is the device result and arg2 the mode that was sent.
                // On success the UI shows that mode.
                case 3:
                    LoadingDialog.dismiss();
                    if (message.arg1 >= 0) {
                        activity.updateNightVisionUi(message.arg2);
                        return;
                    }
                    ToastUtil.showToast(activity, R.string.str_submit_failure);
                    return;
                // Indicator reply: on success the sent level is stored. Level 1 shows the check
                // unselected and any other level shows it selected.
                case 4:
                    LoadingDialog.dismiss();
                    if (message.arg1 >= 0) {
                        activity.lightState = message.arg2;
                        if (message.arg2 == 1) {
                            activity.indicatorLightCheck.setSelected(false);
                            return;
                        }
                        activity.indicatorLightCheck.setSelected(true);
                        return;
                    }
                    ToastUtil.showToast(activity, R.string.str_submit_failure);
                    return;
                case 100:
                    ToastUtil.showToast(activity, "AudioTalkStart avSendIOCtrl fail!" + message.arg1);
                    return;
                // Recording clock that posts itself again every second until removeMessages(1010)
                // stops it. For example, 75 seconds shows 01:15.
                case 1010:
                    activity.recordSeconds = activity.recordSeconds + 1;
                    activity.recordTimeView.setText(String.format(Locale.getDefault(), "%02d:%02d",
                            activity.recordSeconds / 60,
                            activity.recordSeconds % 60));
                    activity.uiHandler.sendEmptyMessageDelayed(1010, 1000L);
                    return;
                case 200:
                    activity.soundIcon.setSelected(false);
                    activity.hpSoundIcon.setSelected(false);
                    AppSettings.getInstance().setVideoSound(activity, "1");
                    return;
                case 201:
                    activity.soundIcon.setSelected(true);
                    activity.hpSoundIcon.setSelected(true);
                    PreferencesUtil.remove(activity, "videoSound");
                    return;
                // Signal text includes quality and RSSI only when both are positive, and always
                // includes the fps. The battery icon is shown only for product ids containing one
                // of three fixed substrings. Network mode 0, 1 and 2 map to P2P, Relay and LAN.
                // The battery drawable changes only for the exact levels 0, 30, 50, 80 and 100.
                case 301: {
                    JSONObject obj = (JSONObject) message.obj;
                    try {
                        int quality = obj.getInt("quality");
                        int rssi = obj.getInt("rssi");
                        int fps = obj.getInt("fps");
                        int model = obj.getInt("model");
                        int electricity = obj.getInt("electricity");
                        String signal = (quality > 0 && rssi > 0
                                ? String.format(activity.getString(R.string.str_device_rssi),
                                String.valueOf(quality), String.valueOf(rssi)) : "") + "  "
                                + String.format(activity.getString(R.string.str_device_fps), String.valueOf(fps));
                        activity.signalView.setText(signal);
                        if (getCurrentDevice() != null && getCurrentDevice().getPid() != null) {
                            if (!getCurrentDevice().getPid().contains("640022")
                                    && !getCurrentDevice().getPid().contains("640023")
                                    && !getCurrentDevice().getPid().contains("6500")) {
                                activity.batteryIcon.setVisibility(View.GONE);
                            } else {
                                activity.batteryIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            activity.batteryIcon.setVisibility(View.GONE);
                        }
                        if (model == 0) {
                            activity.networkModeView.setText("P2P");
                        } else if (model == 1) {
                            activity.networkModeView.setText("Relay");
                        } else if (model == 2) {
                            activity.networkModeView.setText("LAN");
                        }
                        switch (electricity) {
                            case 0:
                                activity.batteryIcon.setBackground(activity.getDrawable(R.mipmap.im_electricity_0));
                                break;
                            case 30:
                                activity.batteryIcon.setBackground(activity.getDrawable(R.mipmap.im_electricity_30));
                                break;
                            case 50:
                                activity.batteryIcon.setBackground(activity.getDrawable(R.mipmap.im_electricity_50));
                                break;
                            case 80:
                                activity.batteryIcon.setBackground(activity.getDrawable(R.mipmap.im_electricity_80));
                                break;
                            case 100:
                                activity.batteryIcon.setBackground(activity.getDrawable(R.mipmap.im_electricity_100));
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                // Connection failure: stops the session, greys the controls and shows the offline
                // cover. An offline device (-2) gets its own text; any other code is shown after
                // the unknown-error text.
                case 302: {
                    int result = message.arg1;
                    P2pSession session = SdkHolder.session;
                    if (session != null) {
                        session.stop();
                    }
                    activity.setDeviceControls(false, activity.getResources().getColor(R.color.color_dddddd));
                    activity.loadingView.setVisibility(View.GONE);
                    activity.offlineCoverLayout.setVisibility(View.VISIBLE);
                    if (result == -2) {
                        ToastUtil.showToast(activity, R.string.device_online_no);
                        activity.offlineText.setText(activity.getString(R.string.device_online_not));
                        return;
                    }
                    activity.offlineText.setText(activity.getString(R.string.un_Known) + result);
                    return;
                }
                case 303:
                    activity.setDeviceControls(true, activity.getResources().getColor(R.color.clolor_49a9ff));
                    activity.offlineCoverLayout.setVisibility(View.GONE);
                    return;
                // Stream start failure: shows a toast and closes the screen.
                case 1001:
                    Toast.makeText(activity, activity.getString(R.string.play_error), Toast.LENGTH_SHORT).show();
                    activity.finish();
                    return;
                case 1002:
                    activity.finish();
                    return;
                case 1003:
                    Toast.makeText(activity, "AudioListStart avSendIOCtrl fail!" + message.arg1, Toast.LENGTH_LONG).show();
                    return;
                case 1004:
                    activity.recordIcon.setEnabled(true);
                    return;
                // Sent 100 ms after a recording starts successfully. Shows the red indicator and
                // schedules the first clock tick one second later.
                case 1005:
                    activity.videoRedLayout.setVisibility(View.VISIBLE);
                    activity.recordTimeView.setText(R.string.str_start_time);
                    activity.uiHandler.sendEmptyMessageDelayed(1010, 1000L);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Consumer side of frameQueue. It decodes queued frames until destroyed is set, and pauses and
     * resumes through a flag and a monitor lock.
     */
    public class FrameThread extends Thread {
        public final Object lock = new Object();
        public volatile boolean paused = false;

        public void awaitResume() {
            synchronized (lock) {
                try {
                    // Waits once per call. The while loop in run checks the flag again, so a
                    // wake-up while still paused just waits again.
                    if (paused) lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void pauseDecoding() {
            paused = true;
        }

        public void resumeDecoding() {
            // The flag is cleared before the notify, inside the lock, so a woken waiter sees it
            // false and leaves its loop.
            paused = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            super.run();
            while (!destroyed) {
                while (paused) {
                    awaitResume();
                }
                // An empty queue only costs a 10 ms sleep, so the loop does not spin.
                if (frameQueue.size() > 0) {
                    byte[] buffer;
                    try {
                        buffer = frameQueue.poll(10L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        buffer = null;
                    }
                    if (buffer == null) {
                        SystemClock.sleep(10L);
                        continue;
                    }
                    // Without a decoder, the frame just polled is discarded rather than put back.
                    if (decoder == null) {
                        SystemClock.sleep(10L);
                        continue;
                    }
                    boolean result = false;
                    try {
                        result = decodeFrame(buffer, 0, buffer.length);
                    } catch (Exception e) {
                    }
                    // Retries the same frame every 10 ms until the decoder accepts it. An
                    // exception ends the retries.
                    while (!result && !retryCancelled) {
                        try {
                            result = decodeFrame(buffer, 0, buffer.length);
                        } catch (Exception e) {
                            break;
                        }
                        SystemClock.sleep(10L);
                    }
                    // Hides the loading animation after the first frame is decoded, and after any
                    // frame decoded while it is shown again.
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                            }
                        });
                    }
                    continue;
                }
                SystemClock.sleep(10L);
            }
        }
    }

    /**
     * 自定义控制面板的自动隐藏业务逻辑
     */
    public class ControlsTimer {
        /**
         * Posted with a three-second delay. When it runs it sends message 1, which hides the
         * landscape panels.
         */
        public Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(1).sendToTarget();
            }
        };
        public TimerHandler handler = new TimerHandler();

        /**
         * 取消自动隐藏的计时
         */
        public void cancel() {
            handler.removeCallbacks(hideRunnable);
        }

        /**
         * 显示操作界面时的自动隐藏延迟
         */
        public void onShown() {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 3000L);
        }

        /**
         * 操作界面上的控件发生操作时的自动隐藏延迟
         */
        public void onTouched() {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 3000L);
        }

        /**
         * Created while the activity's fields are initialized, so it uses the looper of the thread
         * that builds the activity, and the hide animation runs there.
         */
        public class TimerHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != 1) {
                    return;
                }
                //隐藏面板
                hideLandscapePanels();
            }
        }
    }

    /**
     * Asks the device for its night-vision mode and shows it. While autoRefresh is set, the reply
     * also starts the indicator-light query. A negative immediate return is only logged.
     */
    @SuppressLint("StaticFieldLeak")
    public class StatusTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        public Integer doInBackground(Void... voids) {
            P2pSession mSession = SdkHolder.session;
            if (mSession != null) {
                int errCode = mSession.getNightVision(new RectListener() {
                    @Override
                    public void onRect(int ret, int state, int param3, int param4) {
                        if (autoRefresh) {
                            startIndicatorStateTask();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateNightVisionUi(state);
                            }
                        });
                    }
                });
                if (errCode < 0) {
                    Log.d("设备返回错误码----->", "" + errCode);
                }
            }
            return null;
        }
    }

    /**
     * Sends a night-vision setting. The device reply reaches MainHandler as message 3 with the
     * result and the sent value. A negative immediate return dismisses the progress dialog and
     * shows a failure toast at once.
     */
    @SuppressLint("StaticFieldLeak")
    public class VideoParamTask extends AsyncTask<Void, Integer, Boolean> {
        public int mode;
        public int value;

        public VideoParamTask(int mode, int value) {
            this.mode = mode;
            this.value = value;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            P2pSession mSession = SdkHolder.session;
            if (mSession != null) {
                int errCode = mSession.setNightVision(mode, value, 0, 0, new PageListener() {
                    @Override
                    public void onPage(int ret) {
                        Message message = Message.obtain();
                        message.what = 3;
                        message.arg1 = ret;
                        message.arg2 = value;
                        uiHandler.sendMessage(message);
                        Log.e("ttt", "设置红外夜视结果" + ret);
                    }
                });
                if (errCode < 0) {
                    Log.d("设备返回错误码----->", "" + errCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(VideoPlayActivity.this, R.string.str_submit_failure);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Reads the indicator state and updates the check on the main thread. The first reply clears
     * autoRefresh and starts the flip query, so later status refreshes stop after night vision.
     */
    public class IndicatorStateTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        public Integer doInBackground(Void... voids) {
            P2pSession mSession = SdkHolder.session;
            if (mSession != null) {
                mSession.getIndicatorLight(new IdListener() {
                    @Override
                    public void onId(int state) {
                        if (autoRefresh) {
                            autoRefresh = false;
                            startFlipStateTask();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lightState = state;
                                if (state == 1) {
                                    indicatorLightCheck.setSelected(false);
                                    return;
                                }
                                indicatorLightCheck.setSelected(true);
                            }
                        });
                    }
                });
            }
            return null;
        }
    }

    /**
     * Sends an indicator level. The reply reaches MainHandler as message 4 with the result and the
     * sent level. An immediate error dismisses the dialog and shows a toast.
     */
    public class IndicatorTask extends AsyncTask<Void, Integer, Boolean> {
        public int level;

        public IndicatorTask(int level) {
            this.level = level;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            P2pSession mSession = SdkHolder.session;
            if (mSession != null) {
                int errCode = mSession.setIndicatorLight((byte) level, new LevelListener() {
                    @Override
                    public void onLevel(int ret) {
                        Message message = Message.obtain();
                        message.what = 4;
                        message.arg1 = ret;
                        message.arg2 = level;
                        uiHandler.sendMessage(message);
                        Log.e("ttt", "设置电源灯结果" + ret);
                    }
                });
                if (errCode < 0) {
                    Log.d("设备返回错误码----->", "" + errCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(VideoPlayActivity.this, R.string.str_submit_failure);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Reads the flip mode. Each reply also syncs the device clock and time zone, then shows the
     * up-down and left-right bits of the mode on the two checks.
     */
    public class FlipStateTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            P2pSession mSession = SdkHolder.session;
            if (mSession != null) {
                mSession.getFlipMode(new PairListener() {
                    @Override
                    public void onPair(int ret, int mode) {
                        syncTimeZone();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (mode) {
                                    case 0:
                                        flipLeftRightCheck.setSelected(false);
                                        flipUpDownCheck.setSelected(false);
                                        break;
                                    case 1:
                                        flipLeftRightCheck.setSelected(false);
                                        flipUpDownCheck.setSelected(true);
                                        break;
                                    case 2:
                                        flipLeftRightCheck.setSelected(true);
                                        flipUpDownCheck.setSelected(false);
                                        break;
                                    case 3:
                                        flipLeftRightCheck.setSelected(true);
                                        flipUpDownCheck.setSelected(true);
                                        break;
                                }
                            }
                        });
                    }
                });
            }
            return null;
        }
    }

    /**
     * Sends a flip mode. The progress dialog is always dismissed on the reply, but the checks
     * change only when the result is 0.
     */
    public class FlipIconTask extends AsyncTask<Void, Integer, Boolean> {
        public int mode;

        public FlipIconTask(int mode) {
            this.mode = mode;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            P2pSession mSession = SdkHolder.session;
            if (mSession != null) {
                mSession.setFlipMode(mode, new ByteStatusListener() {
                    @Override
                    public void onByteStatus(final int result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                if (result == 0) {
                                    switch (mode) {
                                        case 0:
                                            flipLeftRightCheck.setSelected(false);
                                            flipUpDownCheck.setSelected(false);
                                            break;
                                        case 1:
                                            flipLeftRightCheck.setSelected(false);
                                            flipUpDownCheck.setSelected(true);
                                            break;
                                        case 2:
                                            flipLeftRightCheck.setSelected(true);
                                            flipUpDownCheck.setSelected(false);
                                            break;
                                        case 3:
                                            flipLeftRightCheck.setSelected(true);
                                            flipUpDownCheck.setSelected(true);
                                            break;
                                    }
                                }
                            }
                        });
                    }
                });
            }
            return null;
        }
    }
}
