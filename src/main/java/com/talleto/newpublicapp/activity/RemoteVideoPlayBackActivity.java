/*
 * Plays back one recorded clip from a remote camera, and can also download it to local storage or
 * delete it on the device. onCreate builds the layout and starts PlaybackThread; initPlayer sends
 * command 16 once the main queue is idle, and PlayTask's reply posts message 1 to ActivityHandler,
 * which opens the media stream. If the device UID contains p2pMode, the stream runs on the shared
 * SdkHolder.session; otherwise it runs on a separate session whose connect callback starts it.
 * playCallback drops frames until a parameter-set frame arrives, configures MediaCodec on the
 * SurfaceView and queues frames, and PlaybackThread drains the queue into the decoder. Downloads
 * go through DownloadTask and downloadCallback, and network-thread results reach the UI through
 * numbered messages on messageHandler.
 */
package com.talleto.newpublicapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.view.DownLoadProgressbar;
import com.talleto.p2p.entity.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.util.ByteUtils;
import app.callback.CountListener;
import app.callback.FrameCallback;
import app.callback.LoginListener;
import app.callback.PlaybackListener;
import app.callback.SizeListener;
import app.callback.StringIntListener;
import app.config.AppConstants;
import dialog.LoadingDialog;
import app.p2p.CameraStreamer;
import app.p2p.P2PLink;
import ap.session.AbstractP2pSession;
import ap.session.AbstractVideoStream;
import ap.session.P2pSession;
import app.util.AppSettings;
import app.util.CameraConnectionFactory;
import app.util.SdkHolder;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import app.util.WeakReferenceHandler;

/**
 * 远程点播页面---视频
 */
public class RemoteVideoPlayBackActivity extends BaseActivity {
    /**
     * Default decoder MIME type (H.264); codecMime starts from it and setupDecoder may switch it
     * to HEVC.
     */
    public final String mimeType = "video/avc";
    public static final String TAG = "RemoteVideoPlayBackActivity";
    /**
     * Substring looked for in the device UID with indexOf. When present, media and downloads run
     * on the shared SdkHolder.session and header integers are read with ByteUtils.bytesToInt;
     * otherwise separate sessions are opened and bytesToIntBigEndian is used.
     */
    public static String p2pMode = "PPCS";
    public SurfaceView surfaceView;
    /**
     * Unbounded hand-off queue: playCallback puts frames on the network callback thread and
     * PlaybackThread polls them; stopPlayback clears it.
     */
    public LinkedBlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<byte[]>();

    /**
     * Only used to build the MediaFormat in setupDecoder; nothing in this class assigns them
     * again.
     */
    public int videoWidth = 352, videoHeight = 240;
    /**
     * Started once in onCreate and loops until finishing becomes true.
     */
    public PlaybackThread playbackThread = new PlaybackThread();
    /**
     * True while incoming frames are discarded until a parameter-set frame arrives; stopPlayback
     * sets it back so the next stream configures a fresh decoder.
     */
    public boolean waitingFrames = true;
    public MediaCodec decoder;
    public final int frameRate = 30;
    public boolean stopRequested = false;
    /**
     * Volatile because PlaybackThread reads it in its loop condition; set by onBackPressed and
     * onDestroy, and it also stops onPause from tearing the stream down a second time.
     */
    public volatile boolean finishing = false;
    public android.view.SurfaceHolder surfaceHolder;
    public VideoInfo videoInfo;

    //底部控制栏
    public LinearLayout llBottomBar;

    public LinearLayout llBottomControl;
    public ImageView ivDownload, ivDelete;
    public SeekBar seekBar;
    /**
     * Default is replaced in initPlayer by AppSettings.nextCycleIndex(); used as the playback
     * session channel and as the id in every PlayTask command. downloadId stays 23 and is the
     * download channel.
     */
    public int playbackId = 22;
    public int downloadId = 23;
    public int screenWidth, screenHeight;
    /**
     * Values stored in orientation; onConfigurationChanged keeps it in step with the real
     * configuration.
     */
    public final int portraitMode = 0;
    public final int landscapeMode = 1;
    //0 竖屏 1 横屏
    public int orientation = portraitMode;
    public BuildBean loadingDialog;
    //远程点播命令处理
    public AbstractP2pSession playSession, downloadSession;
    /**
     * Assigned in message 1 for p2pMode devices, or in commandCallback once playSession connects;
     * savePreview, startPlayback and stopPlayback do nothing while it is null.
     */
    public AbstractVideoStream videoStream;
    public LayoutInflater layoutInflater;
    public String userName = "admin";
    /**
     * Arms setupDecoder: it creates a decoder only while this is true, and clears it after a
     * successful start. bindViews sets it on every layout pass.
     */
    public Boolean decoderPending = false;
    public String codecMime = mimeType;
    public final String avcMime = mimeType;
    public final String hevcMime = "video/hevc";
    public boolean paused;
    public ImageView playButton;
    public TextView currentTimeView;
    public TextView endTimeView;
    public ImageView fullscreenButton;
    /**
     * Holds the activity weakly and runs the one-second FRAME_UPDATE progress tick. savePreview
     * also posts its cache update here, so that update runs on the thread that built this
     * activity.
     */
    public PlaybackHandler frameHandler = new PlaybackHandler(this);
    /**
     * Used only to time out the delete progress dialog after 3 s; onBackPressed removes the
     * pending task.
     */
    public Handler uiHandler = new Handler();
    /**
     * Playback position in whole seconds, taken from the frame timestamp in milliseconds; for
     * example 65432 gives 65. The PlayTask stop reply sets it to the full duration.
     */
    public int currentSecond;
    public BuildBean progressDialog;
    /**
     * Dismisses the delete progress dialog, in case the delete reply never arrives.
     */
    public Runnable hideDialogTask = new Runnable() {
        @Override
        public void run() {
            DialogUIUtils.dismiss(progressDialog);
        }
    };
    public AlertDialog downloadDialog;
    public DownLoadProgressbar progressBar;
    /**
     * Starting values for the download dialog; after that currentValue holds downloaded megabytes,
     * as computed in message 8.
     */
    public float maxValue = 100.0f;
    public float currentValue = 0;
    public File tempFile;
    public FileOutputStream tempOutputStream;
    public boolean playing;
    public TextView sizeView;
    public TextView speedView;
    /**
     * Fixed value written into the speed label, which showDownloadProgressDialog hides.
     */
    public int speedKb = 100;
    /**
     * totalBytes sums the payload bytes written so far; allSize is the total size carried in each
     * packet header. Both are reset in message 5.
     */
    public float totalBytes;
    public float allSize;
    /**
     * Built when the activity is constructed, so its messages run on the UI thread even when
     * posted from network callbacks. Message codes: 1 open stream, 2 playback failed, 3 channel
     * busy, 4 deleted, 5 download start reply, 6 play/pause state, 7 download complete, 8
     * progress, 9 download failure.
     */
    public ActivityHandler messageHandler = new ActivityHandler();
    public String downloadPath;
    /**
     * Index expected for the next download packet; each packet must carry exactly this value.
     */
    public int sequenceNumber;
    public double packetCount;
    //-1 表示通道被占用
    public int channelState = 0;
    /**
     * Set once back has sent the stop command; the stop reply (command 1) or a second back press
     * then calls finish.
     */
    public boolean finishPending;
    /**
     * Receives download packets and status from either the shared session or downloadSession, and
     * turns them into messages 5, 7, 8 and 9.
     */
    public PlaybackListener downloadCallback = new PlaybackListener() {
        // Posts the completion message 7 whatever state value arrives; onData calls it after
        // writing the last packet.
        @Override
        public void onState(int state) {
            Message message = messageHandler.obtainMessage();
            message.what = 7;
            message.sendToTarget();
        }

        // Packet layout: bytes 0-3 are the total file size, 4-7 the packet index, 8-11 the payload
        // length, byte 14 the end flag, and the payload starts at byte 16. Each integer is decoded
        // with the byte order chosen by p2pMode.
        @Override
        public void onData(byte[] data) {
            // Any exception, including arraycopy failing on a packet shorter than 12 bytes or a
            // write error, goes through onEnd(-1) to the failure message 9.
            try {
                byte[] tempAllSize = new byte[4];
                System.arraycopy(data, 0, tempAllSize, 0, 4);
                if (SdkHolder.session.getDeviceUid().indexOf(p2pMode) != -1) {
                    allSize = ByteUtils.bytesToInt(tempAllSize);
                } else {
                    allSize = ByteUtils.bytesToIntBigEndian(tempAllSize);
                }
                byte[] mBytes = new byte[4];
                System.arraycopy(data, 4, mBytes, 0, 4);
                int dataIndex;
                if (SdkHolder.session.getDeviceUid().indexOf(p2pMode) != -1) {
                    dataIndex = ByteUtils.bytesToInt(mBytes);
                } else {
                    dataIndex = ByteUtils.bytesToIntBigEndian(mBytes);
                }
                // A gap or a repeat aborts the whole download; for example, while expecting 5, an
                // index of 6 reports failure.
                if (dataIndex != sequenceNumber) {
                    Log.e(TAG, "丢包:" + dataIndex);
                    downloadCallback.onEnd(-1);
                } else {
                    // After index 5 arrives, the next expected index is 6.
                    sequenceNumber = dataIndex;
                    sequenceNumber++;
                    byte[] packetCountByte = new byte[4];
                    System.arraycopy(data, 8, packetCountByte, 0, 4);

                    if (SdkHolder.session.getDeviceUid().indexOf(p2pMode) != -1) {
                        packetCount = ByteUtils.bytesToInt(packetCountByte);
                    } else {
                        packetCount = ByteUtils.bytesToIntBigEndian(packetCountByte);
                    }
                    // The payload must fit after the 16-byte header; a 1040-byte packet can carry
                    // at most 1024 bytes, so a declared length of 1030 fails.
                    if (data.length < 16 || packetCount < 0 || packetCount > data.length - 16) {
                        Log.e(TAG, "包长度错误:" + packetCount + " data:" + data.length);
                        downloadCallback.onEnd(-1);
                        return;
                    }
                    // Each accepted packet posts message 8, which redraws the progress from
                    // totalBytes and allSize.
                    totalBytes += packetCount;
                    Message message = messageHandler.obtainMessage();
                    message.what = 8;
                    message.sendToTarget();
                    // The flag is read as unsigned. A value of 1 marks the last packet: the file
                    // is closed and onState triggers the completion message 7.
                    int endFlag = ByteUtils.toUnsigned(data[14]);
                    Log.e("count", packetCount + " allSize:" + allSize + " sumData :" + totalBytes + " data:" + data.length + " endflag:" + endFlag);
                    byte[] packetDatas = new byte[(int) packetCount];
                    System.arraycopy(data, 16, packetDatas, 0, (int) packetCount);
                    // tempOutputStream was opened in message 5 before the device started sending.
                    tempOutputStream.write(packetDatas);
                    if (endFlag == 1) {
                        tempOutputStream.close();
                        downloadCallback.onState(endFlag);
                    }
                }
            } catch (Exception e) {
                downloadCallback.onEnd(-1);
                e.printStackTrace();
            }
        }

        // Flag 0 is the reply to the download start request, forwarded to message 5 with size as
        // arg1 (a negative size means failure). Flag 1 goes to the failure message 9. Other flags
        // are ignored.
        @Override
        public void onSize(int size, int flag) {
            Log.e("videoDownload", size + " flag " + flag);
            switch (flag) {
                case 0:
                    Message message = messageHandler.obtainMessage();
                    message.what = 5;
                    message.arg1 = size;
                    message.sendToTarget();
                    break;
                case 1:
                    Message message1 = messageHandler.obtainMessage();
                    message1.what = 9;
                    message1.arg1 = size;
                    message1.sendToTarget();
                    break;
            }
        }

        // Ignores code and posts the failure message 9.
        @Override
        public void onEnd(int code) {
            messageHandler.obtainMessage(9).sendToTarget();
        }
    };
    /**
     * Feeds decoded-to-be frames from the stream into frameQueue; onData does nothing.
     */
    public FrameCallback playCallback = new FrameCallback() {
        @Override
        public void onData(byte[] data) {


        }

        // Called on the stream's thread for every frame; the timestamp is in milliseconds.
        @Override
        public void onFrame(byte[] frame, byte[] keyFrame, int keyFrameLength, int timeStamp) {
            currentSecond = timeStamp / 1000;
            if (waitingFrames) {
                // Byte 4 is the first byte after a 4-byte start code: 0x67 is an H.264 SPS header
                // and 0x40 an HEVC VPS header. Frames before one of these are dropped because the
                // decoder cannot start without the parameter sets.
                int type = frame[4];
                //等待 SPS 帧，之前的帧丢弃
                if (type != 0x67 && type != 0x40) {
                    return;
                }
                waitingFrames = false;
                // The decoder is set up from keyFrame, and the triggering frame is still queued
                // below as the first input.
                setupDecoder(keyFrame);
                boolean isExist = false;
                // Preview cache entries are keyed "uid_id"; a snapshot is taken only if the clip
                // has no entry and none was saved during this screen.
                Map<String, String> cacheMap = AppSettings.getInstance().getVideoPreview(getApplicationContext());
                if (cacheMap != null) {
                    if (cacheMap.containsKey(videoInfo.getUid() + "_" + videoInfo.getId())) {
                        isExist = true;
                    }
                }
                if (!isExist && !previewSaved) {
                    savePreview();
                }
            }
            try {
                // put does not wait on this unbounded queue; an interrupt just drops the frame.
                frameQueue.put(frame);
            } catch (InterruptedException ignored) {
            }
        }
    };

    public final void savePreview() {
        if (videoStream == null) {
            return;
        }
        String downloadPath = AppConstants.rootPath + SdkHolder.session.getDeviceUid() + File.separator + "DownLoad" + File.separator;
        videoStream.takeSnapshot(downloadPath, String.valueOf(System.currentTimeMillis()), new LoginListener() {
            @Override
            public void onLogin(final boolean success, final String filename, final String filePath) {
                frameHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Map<String, String> cacheMap = AppSettings.getInstance().getVideoPreview(getApplicationContext());
                            if (cacheMap == null) {
                                cacheMap = new HashMap<>();
                            }
                            cacheMap.put(videoInfo.getUid() + "_" + videoInfo.getId(), ("file://" + filename));
                            AppSettings.getInstance().saveVideoPreview(getApplicationContext(), cacheMap);
                            // Keeps later parameter-set frames, after a stream restart, from
                            // taking more snapshots.
                            previewSaved = true;
                        }
                    }
                });
            }
        });
    }

    public boolean previewSaved = false;
    /**
     * Connect result of playSession: code 0 or above wraps the session in a CameraStreamer fed by
     * playCallback and starts playback; a negative code is ignored.
     */
    public StringIntListener commandCallback = new StringIntListener() {
        @Override
        public void onStringInt(String cmd, int code) {
            if (code >= 0) {
                videoStream = new CameraStreamer(
                        (P2PLink) playSession,
                        playCallback);
                startPlayback();
            }
        }
    };
    public MediaScannerConnection mediaScanner;
    public boolean deleteRequested;

    /**
     * Runs only while decoderPending is true. The first byte of keyFrame chooses the codec: 'P'
     * gives HEVC, 'N' gives H.264, and anything else or an empty array keeps the previous
     * codecMime. Output renders straight onto the surface from bindViews. If creation throws, the
     * error is printed and decoderPending stays true.
     */
    public final void setupDecoder(byte[] keyFrame) {
        if (decoderPending) {
            if (keyFrame.length > 0) {
                if ((keyFrame[0]) == 'P') {
                    codecMime = hevcMime;
                } else if ((keyFrame[0]) == 'N') {
                    codecMime = avcMime;
                }
            }
            try {
                decoder = MediaCodec.createDecoderByType(codecMime);
                MediaFormat format = MediaFormat.createVideoFormat(codecMime, videoWidth, videoHeight);
                decoder.configure(format, surfaceHolder.getSurface(), null, 0);
                decoder.start();
                decoderPending = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes every control click; the play, delete and seek actions all go through startPlayTask
     * with the current clip's identifying fields.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_video_fullscreen:
                    toggleScreenOrientation();
                    break;
                case R.id.app_video_play:
                    // Sends command 0; PlayTask forwards the reply code to message 6, which sets
                    // the paused state and icon from it.
                    startPlayTask(0, playbackId, videoInfo.getCreateDate(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);
                    break;
                case R.id.iv_del:
                    // A busy channel makes delete impossible, so only a toast is shown.
                    if (channelState == -1) {
                        ToastUtil.showToast(RemoteVideoPlayBackActivity.this, R.string.str_channel_busy_del_tips);
                        break;
                    }
                    new AlertDialog.Builder(RemoteVideoPlayBackActivity.this).setTitle(R.string.str_remind).setMessage(R.string.str_confirm_del_select_record).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Delete is done in two steps: stop (command 1) is sent first, and its
                            // reply sees deleteRequested and runs DeleteTask, whose success
                            // finishes the screen through message 4.
                            deleteRequested = true;
                            startPlayTask(1, playbackId, videoInfo.getCreateDate(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);
                            progressDialog = DialogUIUtils.showLoading(RemoteVideoPlayBackActivity.this, getResources().getString(R.string.str_del_tips), false, true, false, true);
                            progressDialog.show();
                            uiHandler.postDelayed(hideDialogTask, 3000L);
                        }
                    }).setNegativeButton(R.string.str_cancel, null).show();
                    break;
                case R.id.iv_download:
                    // A download is started only while playback is paused, that is after message 3
                    // or message 6 with a non-positive code.
                    if (!paused) {
                        ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_download_pause_tips));
                        break;
                    }
                    showDownloadProgressDialog();
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Runs from updateLayoutOrientation at creation and on every configuration change, so views
     * are looked up and listeners attached again each time. It also sizes the video and bottom bar
     * for the current orientation field.
     */
    public void bindViews() {
        surfaceView = findViewById(R.id.video_view);
        surfaceHolder = surfaceView.getHolder();
        //退出
        ((ImageView) findView(R.id.tv_left)).setOnClickListener(clickListener);
        llBottomControl = findViewById(R.id.video_bottom_control);
        llBottomBar = findViewById(R.id.ll_bottom_bar);
        //下载
        ivDownload = findViewById(R.id.iv_download);
        ivDownload.setOnClickListener(clickListener);
        ivDelete = findViewById(R.id.iv_del);
        ivDelete.setOnClickListener(clickListener);
        endTimeView = findViewById(R.id.app_video_endTime);
        currentTimeView = findViewById(R.id.app_video_currentTime);
        //拖动
        seekBar = findViewById(R.id.app_video_seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the seek position in seconds goes out as command 6; the command 6
                // reply dismisses this loading dialog.
                LoadingDialog.show(RemoteVideoPlayBackActivity.this, getString(R.string.str_submitting));
                Log.i(TAG, "onProgressChanged=" + seekBar.getProgress());
                startPlayTask(6, playbackId, videoInfo.getCreateDate(), videoInfo.getByte_6(), videoInfo.getByte_7(), seekBar.getProgress());
            }
        });
        playButton = findViewById(R.id.app_video_play);
        playButton.setOnClickListener(clickListener);
        fullscreenButton = findViewById(R.id.app_video_fullscreen);
        fullscreenButton.setOnClickListener(clickListener);
        // Portrait puts the bar under the video container and shows the extra controls; landscape
        // pins the bar to the bottom and hides them.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llBottomBar.getLayoutParams();
        if (orientation == portraitMode) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ly_video);
            llBottomControl.setVisibility(View.VISIBLE);
            surfaceView.getLayoutParams().width = screenWidth;
            // Portrait keeps a 3:2 video area; for example a 1080-pixel width gives a height of
            // 720.
            surfaceView.getLayoutParams().height = (int) (screenWidth / 1.5);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.removeRule(RelativeLayout.BELOW);
            llBottomControl.setVisibility(View.GONE);
            // The screen sizes were captured in onCreate, so the landscape branch swaps them to
            // fill the rotated screen.
            surfaceView.getLayoutParams().width = screenHeight;
            surfaceView.getLayoutParams().height = screenWidth;
        }
        llBottomBar.setLayoutParams(layoutParams);
        // Re-arms setupDecoder so the next call can build a decoder.
        decoderPending = true;

    }

    /**
     * Sets or clears the fullscreen window flag from the actual configuration, then rebuilds the
     * view bindings.
     */
    public final void updateLayoutOrientation() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setAttributes(params);
        //绑定视图
        bindViews();
    }

    /**
     * Shows a loading dialog that dismisses itself after 30 s at most, reads the clip from the
     * "EXTRA_DATA" extra, prepares the download directory, takes a fresh playback id and schedules
     * the start command. It needs bindViews to have run first, because it fills endTimeView and
     * seekBar.
     */
    public void initPlayer() {
        loadingDialog = DialogUIUtils.showLoading(this, getResources().getString(R.string.str_video_loading_tips), false, true, false, true);
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUIUtils.dismiss(loadingDialog);
            }
        }, 30000);
        layoutInflater = LayoutInflater.from(this);
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("EXTRA_DATA");
        Log.d("视频播放需要的数据", "点击" + videoInfo);
        // The UID has its dashes removed to form the folder name, for example "AB-12" becomes
        // "AB12".
        downloadPath = AppConstants.rootPath + videoInfo.getUid().replace("-", "").trim() + File.separator + "DownLoad" + File.separator;
        createDirectory(downloadPath);
        playbackId = AppSettings.getInstance().nextCycleIndex();
        // Returning false removes the idle handler after one run, so command 16 is sent once,
        // after onCreate's queued work has drained.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                //创建完消息队列开始回放流程
                startPlayTask(16, playbackId, videoInfo.getCreateDate(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);
                return false;
            }
        });
        // Duration is in seconds and is shown as minutes and seconds; 125 gives 2 and 5, and 45
        // gives 0 and 45.
        if (videoInfo.getDuration() / 60 != 0) {
            endTimeView.setText(String.format(getString(R.string.str_time_format), (videoInfo.getDuration() / 60), videoInfo.getDuration() % 60));
        } else {
            endTimeView.setText(String.format(getString(R.string.str_time_format), 0, videoInfo.getDuration()));

        }
        // Seek bar units are seconds, the same as currentSecond and the seek command.
        seekBar.setMax(videoInfo.getDuration());
    }

    /**
     * Runs on the UI thread and turns network results into UI changes and session actions, keyed
     * by the codes listed at messageHandler.
     */
    public class ActivityHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent after command 16 succeeds. A p2pMode device streams on the shared session
                // and is marked playing at once. Other devices open a separate playback session on
                // channel playbackId, reusing the shared sid, and start the stream in
                // commandCallback after it connects.
                case 1:
                    Log.e(TAG, "开始播放 playBackId " + playbackId);
                    if (SdkHolder.session.getDeviceUid().indexOf(p2pMode) != -1) {
                        videoStream = CameraConnectionFactory.createClient(SdkHolder.session.getDeviceUid(),
                                SdkHolder.session,
                                playCallback);
                        SdkHolder.session.startMedia(videoStream, playCallback);
                        // hasMessages keeps a second one-second tick chain from starting if one is
                        // already scheduled.
                        if (!frameHandler.hasMessages(FRAME_UPDATE)) {
                            frameHandler.sendEmptyMessageDelayed(FRAME_UPDATE, 1000);
                        }
                        Message message = messageHandler.obtainMessage();
                        message.what = 6;
                        message.arg1 = 1;
                        message.sendToTarget();
                    } else {
                        playSession = CameraConnectionFactory.createSession(SdkHolder.session.getDeviceUid(),
                                SdkHolder.session.getUsername(), SdkHolder.session.getAccessCode(), getString(R.string.play_back));
                        playSession.setChannel(playbackId);
                        playSession.setConnected(true);
                        playSession.setSid(SdkHolder.session.getSid());
                        playSession.setConnectListener(commandCallback);
                        playSession.start();
                    }
                    break;
                // Command 16 returned -1.
                case 2:
                    DialogUIUtils.dismiss(loadingDialog);
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_playback_failed));
                    break;
                // Command 16 returned -2: playback does not start, paused becomes true so
                // downloading is allowed, and channelState marks the channel busy.
                case 3:
                    DialogUIUtils.dismiss(loadingDialog);
                    paused = true;
                    channelState = -1;
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, R.string.str_channel_busy_occupy_tips);

                    break;
                // Returns the deleted clip to the caller with RESULT_OK before finishing.
                case 4:
                    DialogUIUtils.dismiss(progressDialog);
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, R.string.str_del_success);
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", videoInfo);
                    RemoteVideoPlayBackActivity.this.setResult(RESULT_OK, intent);
                    RemoteVideoPlayBackActivity.this.finish();
                    break;
                // A non-negative arg1 means the device accepted the download: counters reset, the
                // target file is created and the receiver is attached. The file is named
                // id_epochSeconds.mp4, so clip 42 at second 123 gives "42_123.mp4".
                case 5:
                    if (msg.arg1 < 0) {
                        ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_download_failed));
                    } else {
                        sequenceNumber = 0;
                        totalBytes = 0;
                        allSize = 0;
                        packetCount = 0;
                        String fileName = videoInfo.getId() + "_" + (System.currentTimeMillis() / 1000) + ".mp4";
                        String tempPath = downloadPath + fileName;
                        tempFile = new File(tempPath);
                        // The output stream is opened only when the file did not exist beforehand.
                        if (!tempFile.exists()) {
                            try {
                                tempFile.createNewFile();
                                tempOutputStream = new FileOutputStream(tempFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // A p2pMode device delivers packets to the shared session. Other devices
                        // get a separate session on channel 23, which calls startDownload once its
                        // connect reply is 0 or above.
                        if (SdkHolder.session.getDeviceUid().indexOf(p2pMode) != -1) {
                            SdkHolder.session.setCallback(downloadCallback);
                            SdkHolder.session.startDownload();
                        } else {
                            downloadSession = CameraConnectionFactory.createSession(SdkHolder.session.getDeviceUid(),
                                    SdkHolder.session.getUsername(), SdkHolder.session.getAccessCode(), getString(R.string.play_back));
                            downloadSession.setChannel(downloadId);
                            downloadSession.setConnected(true);
                            downloadSession.setSid(SdkHolder.session.getSid());
                            downloadSession.setConnectListener(new StringIntListener() {
                                @Override
                                public void onStringInt(String s, int code) {
                                    if (code >= 0) {
                                        downloadSession.startDownload();
                                    }
                                }
                            });
                            downloadSession.setCallback(downloadCallback);
                            downloadSession.start();
                        }
                    }
                    break;
                // arg1 greater than 0 means playing and shows the pause icon; anything else means
                // paused and shows the play icon.
                case 6:
                    if (msg.arg1 > 0) {
                        DialogUIUtils.dismiss(loadingDialog);
                        paused = false;
                        playButton.setImageResource(R.mipmap.ic_video_pause);
                    } else {
                        paused = true;
                        playButton.setImageResource(R.mipmap.selector_camera_play);
                    }
                    break;
                //下载完成
                case 7:
                    // Sends mode 2 to the device, stops whichever download channel was used,
                    // closes the dialog and adds the finished file to the media store.
                    new DownloadTask(videoInfo.getByte_6(), videoInfo.getByte_7(), downloadId, videoInfo.getCreateDate(), 2).executeOnExecutor(executor);
                    if (downloadSession != null) {
                        downloadSession.stopDownload();
                        downloadSession.pause();
                    }
                    if (SdkHolder.session.getDeviceUid().indexOf(p2pMode) != -1) {
                        SdkHolder.session.stopDownload();
                    }
                    downloadDialog.dismiss();
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_video_download_tips));
                    scanMediaFile(tempFile.getPath(), true);
                    break;
                case 8:
                    //进度更新
                    currentValue = (totalBytes) / (float) 1024 / 1024;
                    sizeView.setText(String.format("%.2f", currentValue) + "MB/" + String.format("%.2f", (allSize / (float) 1024 / 1024)) + "MB");
                    speedView.setText(speedKb + "KB/s");
                    progressBar.setMaxValue(allSize);
                    progressBar.setCurrentValue(totalBytes);
                    break;
                // Stops the active download channel, removes the partial file and closes its
                // stream, then tells the user.
                case 9:
                    //下载失败
                    if (downloadSession != null) {
                        downloadSession.stopDownload();
                        downloadSession.pause();
                    }
                    if (SdkHolder.session.getDeviceUid().indexOf(p2pMode) != -1) {
                        SdkHolder.session.stopDownload();
                    }
                    try {
                        if (tempFile != null && tempFile.exists()) {
                            tempFile.delete();
                        }
                        if (tempOutputStream != null) {
                            tempOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_download_failed));
                    break;
            }
        }
    }

    /**
     * 下载
     */
    public final void showDownloadProgressDialog() {
        // Builds a non-cancelable progress dialog, then sends download mode 0; the device's answer
        // comes back through downloadCallback.onSize as message 5. Cancel asks for confirmation:
        // confirming sends mode 1, declining shows the progress dialog again.
        View view = layoutInflater.inflate(R.layout.video_donwload_progressbar, null);
        progressBar = view.findViewById(R.id.dp_game_progress);
        progressBar.setMaxValue(maxValue);
        progressBar.setCurrentValue(currentValue);
        sizeView = view.findViewById(R.id.tv_size);
        speedView = view.findViewById(R.id.tv_speed);
        sizeView.setText(currentValue + "MB/" + maxValue + "MB");
        speedView.setText(speedKb + "KB/s");
        speedView.setVisibility(View.GONE);
        downloadDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.str_video_donwload).setView(view)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadDialog.dismiss();
                        new AlertDialog.Builder(RemoteVideoPlayBackActivity.this).setTitle(R.string.str_remind).setMessage(R.string.str_video_download_cancel_tips).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadTask downloadTask = new DownloadTask(videoInfo.getByte_6(), videoInfo.getByte_7(), downloadId, videoInfo.getCreateDate(), 1);
                                downloadTask.executeOnExecutor(executor);
                            }
                        })
                                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadDialog.show();
                                    }
                                }).show();
                    }
                }).create();
        downloadDialog.show();
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });
        new DownloadTask(videoInfo.getByte_6(), videoInfo.getByte_7(), downloadId, videoInfo.getCreateDate(), 0).executeOnExecutor(executor);
    }

    /**
     * Uses the connection opened in onCreate to register a file with the media store under a video
     * or JPEG MIME type; it does nothing if the connection was never made.
     */
    public final void scanMediaFile(String path, boolean isVideo) {
        if (mediaScanner != null) {
            if (isVideo) {
                mediaScanner.scanFile(path, "video/mp4");
            } else {
                mediaScanner.scanFile(path, "image/jpeg");
            }
        }
    }

    /**
     * What code of the one-second progress tick on frameHandler.
     */
    private final static int FRAME_UPDATE = 10;

    /**
     * Ignores messages once the activity is gone or finishing. Each tick updates the seek bar and
     * time label; it schedules the next tick until currentSecond reaches the duration, and at that
     * point it shows the play icon and stops ticking.
     */
    public static class PlaybackHandler extends WeakReferenceHandler<RemoteVideoPlayBackActivity> {
        public PlaybackHandler(RemoteVideoPlayBackActivity owner) {
            super(owner);
        }

        @Override
        public void onMessage(RemoteVideoPlayBackActivity owner, Message msg) {
            if (owner == null || owner.isFinishing()) {
                return;
            }
            if (msg.what == FRAME_UPDATE) {
                if (owner.currentSecond >= owner.videoInfo.getDuration()) {
                    owner.playButton.setImageResource(R.mipmap.selector_camera_play);
                } else {
                    owner.frameHandler.sendEmptyMessageDelayed(FRAME_UPDATE, 1000);
                }
                owner.updateProgress();
            }

        }
    }

    /**
     * Starts the stream on a new thread so the main thread is not held up. On success it posts
     * message 6 as playing, starts audio and starts the progress tick if none is pending.
     */
    public final void startPlayback() {
        if (videoStream == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SdkHolder.session != null) {
                    playing = videoStream.startStream();
                    if (playing) {
                        Message message = messageHandler.obtainMessage();
                        message.what = 6;
                        message.arg1 = 1;
                        message.sendToTarget();
                        startAudio();
                        if (!frameHandler.hasMessages(FRAME_UPDATE)) {
                            frameHandler.sendEmptyMessageDelayed(FRAME_UPDATE, 1000);
                        }
                    }
                }

            }
        }).start();
    }

    /**
     * Tears down on a new thread: the decoder is released, queued frames are dropped and the wait
     * for a parameter-set frame is re-armed before the stream stops, so a restarted stream begins
     * with a fresh decoder.
     */
    public void stopPlayback() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (videoStream != null) {
                    releaseDecoder();
                    frameQueue.clear();
                    waitingFrames = true;
                    videoStream.stopStream();
                }
            }
        }).start();
    }

    /**
     * Consumer loop for frameQueue, running until finishing is set; it sleeps 10 ms whenever there
     * is nothing to do.
     */
    public class PlaybackThread extends Thread {
        public boolean paused = false;

        @Override
        public void run() {
            super.run();
            while (!finishing) {
                while (paused) {
                    RemoteVideoPlayBackActivity.this.onPause();
                }
                boolean queued = false;
                if (frameQueue.size() > 0) {
                    byte[] frame = null;
                    try {
                        // Waits at most 10 ms; a null result means the queue emptied in the
                        // meantime.
                        frame = frameQueue.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                    }
                    if (frame == null) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    //检查解码器是否存在
                    if (decoder != null) {
                        // The frame has already been taken from the queue, so if no decoder exists
                        // yet it is discarded and the loop continues.
                        try {
                            queued = queueFrame(frame, 0, frame.length);
                        } catch (Exception e) {
                        }
                    } else {
                        SystemClock.sleep(10);
                        continue;
                    }
                    // A frame the decoder could not take is retried every 10 ms until it goes in,
                    // stopRequested is set or queueFrame throws.
                    while (!queued && !stopRequested) {
                        try {
                            queued = queueFrame(frame, 0, frame.length);
                        } catch (Exception e) {
                            break;
                        }
                        SystemClock.sleep(10);
                    }
                } else {
                    SystemClock.sleep(10);
                }
            }
        }
    }

    /**
     * Stops and releases the decoder and clears the field so PlaybackThread stops feeding it;
     * exceptions are ignored, so calling it again or after a codec error does nothing further.
     */
    public void releaseDecoder() {
        try {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Puts one whole frame into one input buffer with presentation time 0 and returns false when
     * no input buffer frees up, so the caller can retry. It then renders every output buffer that
     * is ready onto the surface.
     */
    public boolean queueFrame(byte[] frame, int offset, int length) {
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        // Timeouts for MediaCodec dequeue calls are in microseconds, so this waits at most 100 µs.
        int inputBufferIndex = decoder.dequeueInputBuffer(100);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(frame, offset, length);
            decoder.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        } else {
            return false;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // The first output poll waits 100 µs and later polls do not wait; any negative index,
        // including format or buffer change notices, ends the drain.
        int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 100);
        while (outputBufferIndex >= 0) {
            decoder.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
        }
        return true;
    }

    /**
     * Must run on the UI thread; PlaybackHandler calls it on every tick.
     */
    public final void updateProgress() {
        seekBar.setProgress(currentSecond);
        currentTimeView.setText(String.format(getString(R.string.str_time_format), (currentSecond / 60), (currentSecond % 60)));
    }

    /**
     * 发送回放控制命令
     */
    public final void startPlayTask(int command, int playBackId, String createDate, int byte6, int byte7, int position) {
        // Command codes used in this class: 16 opens a playback session, 0 is sent by the play
        // button, 1 stops, and 6 seeks to position seconds. Other callers pass -1 as position.
        // Each call runs on the shared executor.
        new PlayTask(createDate, playBackId, byte6, byte7, command, position).executeOnExecutor(executor);
    }

    /**
     * Starts audio on its own thread once the video stream is running.
     */
    public final void startAudio() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SdkHolder.session != null) {
                    videoStream.startListening();
                }
            }
        }).start();
    }

    /**
     * Only requests the rotation; the orientation field changes later, in onConfigurationChanged.
     */
    public final void toggleScreenOrientation() {
        if (orientation == portraitMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * In landscape, back only rotates to portrait. In portrait it sets finishing; unless the
     * channel is busy, it shows a loading dialog, sends stop and pauses the sessions in the
     * background, and leaves the stop reply to finish the screen.
     */
    @Override
    public void onBackPressed() {
        if (orientation == landscapeMode) {
            toggleScreenOrientation();
        } else {
            finishing = true;
            // A second press, after stop has already been sent, finishes at once.
            if (finishPending) {
                finish();
            }
            if (channelState != -1) {
                loadingDialog = DialogUIUtils.showLoading(this, "", false, true, false, true);
                loadingDialog.show();
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        startPlayTask(1, playbackId, videoInfo.getCreateDate(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);
                        if (playSession != null) {
                            stopPlayback();
                            playSession.setConnectListener(null);
                            playSession.pause();
                        }
                        if (SdkHolder.session.getDeviceUid().indexOf(p2pMode) != -1) {
                            SdkHolder.session.pause();
                        }
                        if (downloadSession != null) {
                            downloadSession.stopDownload();
                            downloadSession.pause();
                        }
                        uiHandler.removeCallbacks(hideDialogTask);
                    }
                });
                finishPending = true;
            } else {
                finish();
            }
        }
    }

    /**
     * Keeps orientation in step with the real configuration before the layout is rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = landscapeMode;
        } else {
            orientation = portraitMode;
        }
        updateLayoutOrientation();
    }

    /**
     * The order matters: the screen size decides the first orientation, the scanner connects
     * before any scan, bindViews must run before initPlayer fills its views, and the decode thread
     * starts last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_video_play_back);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (screenHeight > screenWidth) {
            orientation = portraitMode;
        } else {
            orientation = landscapeMode;
        }
        mediaScanner = new MediaScannerConnection(this, null);
        mediaScanner.connect();
        updateLayoutOrientation();
        initPlayer();
        playbackThread.start();
    }

    /**
     * Setting finishing ends PlaybackThread's loop.
     */
    @Override
    public void onDestroy() {
        finishing = true;
        DialogUIUtils.dismiss(loadingDialog);
        if (mediaScanner != null) {
            mediaScanner.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Stops the stream when the screen leaves the foreground, unless finishing is already set and
     * the back path handles teardown.
     */
    @Override
    public void onPause() {
        if (!finishing) {
            stopPlayback();
        }
        super.onPause();
    }

    /**
     * 下载
     */
    public class DownloadTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Download control sent to the device: mode 0 starts the download, 1 cancels it, and 2
         * reports completion. Results arrive through downloadCallback.
         */
        public int byte6;
        public int byte7;
        public int id;
        public String createDate;
        public int mode;

        public DownloadTask(int byte6, int byte7, int id, String createDate, int mode) {
            this.byte6 = byte6;
            this.byte7 = byte7;
            this.id = id;
            this.createDate = createDate;
            this.mode = mode;
        }

        @Override
        public Integer doInBackground(Void... params) {
            P2pSession session = SdkHolder.session;
            if (session != null) {
                session.controlDownload(createDate, byte6, byte7, id, mode, downloadCallback);
            }
            return null;
        }
    }

    /**
     * 发送回放控制命令
     */
    public class PlayTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Sends one playback command through the shared session and handles the device's replies
         * in the SizeListener below.
         */
        public String createDate;
        public int playbackId;
        public int byte6;
        public int byte7;
        public int command;
        public int progress;

        public PlayTask(final String createDate, final int playbackId, final int byte6, final int byte7, final int command, final int progress) {
            this.createDate = createDate;
            this.playbackId = playbackId;
            this.byte6 = byte6;
            this.byte7 = byte7;
            this.command = command;
            this.progress = progress;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            P2pSession session = SdkHolder.session;
            if (session == null) {
                return null;
            }
            session.controlPlayback(command, playbackId, createDate, byte6, byte7, progress, new SizeListener() {
                @Override
                public void onSize(int command, int code) {
                    Log.e(TAG, "command:" + command + " result:" + code);
                    switch (command) {
                        // Seek reply: closes the dialog opened in onStopTrackingTouch.
                        case 6:
                            LoadingDialog.dismiss();
                            break;
                        // Stop reply: marks playback as ended, releases the decoder, runs the
                        // pending delete if one was requested, and finishes if back had already
                        // sent this stop.
                        case 1:
                            currentSecond = videoInfo.getDuration();
                            releaseDecoder();
                            Log.e("收到stop", String.valueOf(command));
                            playing = false;
                            if (deleteRequested) {
                                deleteRecord(videoInfo.getId());
                            }
                            if (finishPending) {
                                finish();
                            }
                            break;
                        // The reply code becomes arg1 of message 6, which updates the play state.
                        case 0:
                            Log.e("收到暂停", String.valueOf(command));
                            Message message = messageHandler.obtainMessage();
                            message.what = 6;
                            message.arg1 = code;
                            message.sendToTarget();
                            break;
                        // Start reply: 0 or above opens the stream (message 1), -1 reports failure
                        // (message 2) and -2 marks the channel busy (message 3); other negative
                        // codes are ignored.
                        case 16:
                            if (code >= 0) {
                                Message message1 = messageHandler.obtainMessage();
                                message1.what = 1;
                                message1.sendToTarget();
                            } else if (code == -1) {
                                Message message2 = messageHandler.obtainMessage();
                                message2.what = 2;
                                message2.sendToTarget();
                            } else if (code == -2) {
                                Message message3 = messageHandler.obtainMessage();
                                message3.what = 3;
                                message3.sendToTarget();
                            }
                            break;
                        // The device reports the clip ended, and a stop command is sent in
                        // response.
                        case 7:
                            //播放结束
                            Log.e("收到end", String.valueOf(command));
                            startPlayTask(1, playbackId, videoInfo.getCreateDate(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);
                            break;
                    }
                }
            });
            return null;
        }
    }

    /**
     * Returns the result of mkdirs, or true when the path already exists, even if it is a file.
     */
    public static boolean createDirectory(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * Least significant byte first; 258 becomes {2, 1, 0, 0}.
     */
    public static byte[] intToBytesLittleEndian(int value) {
        return new byte[]{(byte) (value & 0xff), (byte) (value >> 8 & 0xff), (byte) (value >> 16 & 0xff),
                (byte) (value >> 24 & 0xff)};
    }

    /**
     * Asks the device to delete one recording, sending the id as 4 little-endian bytes with the
     * other arguments set to 0. A state of 0 or above posts message 4; a failure produces no
     * message.
     */
    public class DeleteTask extends AsyncTask<Void, Integer, Boolean> {
        public int recordId;

        public DeleteTask(int recordId) {
            this.recordId = recordId;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            P2pSession session = SdkHolder.session;
            if (session == null) {
                return null;
            }
            session.deleteRecords(0, 0, 0, intToBytesLittleEndian(recordId), new CountListener() {
                @Override
                public void onCount(int state) {
                    if (state >= 0) {
                        Message message = messageHandler.obtainMessage();
                        message.what = 4;
                        message.sendToTarget();
                    }
                }
            });
            return null;
        }
    }

    /**
     * Called from the stop reply when deleteRequested is set.
     */
    public final void deleteRecord(int recordId) {
        new DeleteTask(recordId).executeOnExecutor(executor);
    }

    /**
     * Static cached pool shared by every task of every instance of this screen, so PlayTask,
     * DownloadTask and DeleteTask run in parallel.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

}
