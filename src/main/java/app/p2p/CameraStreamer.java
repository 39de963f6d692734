/*
 * Runs a live camera session over the TUTK AV API: it receives video frames, receives and plays
 * device audio, and records microphone audio to send back. The constructor copies the session
 * handles from P2PLink. startVideo, startListening and startTalk each send an IO control and then
 * start a worker thread whose loop runs while its flag (receivingVideo, listening, talking) stays
 * true; the matching stop methods clear the flag, send another IO control and join the thread.
 * Received audio goes through audioQueue to an AudioTrack, and each video frame goes to
 * frameListener, with the latest frame whose fifth byte is 103 or 64 kept for takeSnapshot. ioLock
 * serializes IO control sends, talk setup and teardown, and AudioTrack creation and release, while
 * a Handler task reports per-second frame statistics to dataCallback.
 */
package app.p2p;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AudioProcess;
import com.tutk.libmediaconvert.VideoDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import ap.session.AbstractVideoStream;
import aac.AacDecoder;
import aac.AacEncoder;
import app.callback.BoundsListener;
import app.callback.FrameCallback;
import app.callback.LoginListener;
import app.callback.ProgressListener;
import app.util.ByteUtils;

public class CameraStreamer extends AbstractVideoStream {
    private final int bufferFrameCount = 2;
    private final int bufferCount = 2;
    private static String TAG = "b";
    /**
     * Frames passed to frameListener since the last frameRateTask run; the video thread increments
     * it and the task reads and resets it.
     */
    private int frameCount;
    /**
     * quality, rssi and electricity are copied from video header bytes 5, 6 and 7; electricity
     * starts at -1, so reports sent before the first frame carry -1.
     */
    private int quality;
    private int rssi;
    private int electricity = -1;
    private String deviceUid;
    /**
     * avIndex addresses every IO control and AV data call; sid is only used to open the outgoing
     * talk channel.
     */
    private int avIndex;
    private int sid;
    private Thread audioNetThread;
    private Thread videoThread;
    private Thread audioPlayThread;
    private Thread audioRecordThread;

    /**
     * Held around IO control sends, talk setup and teardown, and AudioTrack creation and release,
     * so these steps from different threads do not interleave.
     */
    private ReentrantLock ioLock = new ReentrantLock();
    /**
     * Only stopStream takes this lock, so concurrent stopStream calls run one at a time.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    private AudioProcess audioProcess;
    private AacEncoder audioEncoder;

    /**
     * The audio receive thread hands this queue to the decoder, and AudioPlayRunnable polls it and
     * writes each entry to the AudioTrack as 16-bit PCM.
     */
    private BlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue();
    /**
     * Created on the first received audio packet using the type from that packet's header; its
     * sample rate configures the AudioTrack.
     */
    private AacDecoder audioPlayer;

    private boolean audioPlaying = false;
    /**
     * Rewritten by the audio receive thread from every packet header; startAudioSend uses it to
     * initialise AudioProcess, and the send thread uses it to pick an encoder and fill header byte
     * 0. It stays 0 until audio has been received.
     */
    private int audioType = 0;
    private AudioTrack audioTrack;

    /**
     * Created on the thread that constructs the streamer, which must therefore have a Looper;
     * frameRateTask runs on that thread.
     */
    private Handler handler = new Handler();
    // Reports the frames received during the last second, then reschedules itself
    private Runnable frameRateTask = new Runnable() {
        @Override
        public void run() {
            int count = frameCount;
            frameCount = 0;
            if (dataCallback != null) {
                dataCallback.onBounds(count, quality, rssi, electricity);
            }
            // Rescheduling keeps the report going every second until the video thread removes the
            // callback when it exits.
            handler.postDelayed(frameRateTask, 1000);
        }
    };


    /**
     * Copies the device UID, AV channel index and session id from the link once, so later changes
     * to the link do not affect this streamer.
     */
    public CameraStreamer(P2PLink p2pLink, FrameCallback callback) {
        deviceUid = p2pLink.getDeviceUid();
        avIndex = p2pLink.getAvIndex();
        sid = p2pLink.getSid();
        frameListener = callback;
    }

    /**
     * Writes the bitmap as JPEG at quality 90, overwriting any existing file. It returns false for
     * a null or empty path or for any exception, and on failure it still tries to close the
     * stream.
     */
    private boolean saveBitmap(String savePath, Bitmap bit) {
        boolean saveSucceed = false;
        if (savePath != null && savePath.length() > 0) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(savePath, false);
                bit.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                saveSucceed = true;
            } catch (Exception e) {
                System.out.println("saveImage(.): " + e.getMessage());
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                saveSucceed = false;
            }
        }
        return saveSucceed;
    }


    /**
     * Runs startAudioSend on an AsyncTask background thread so that the blocking IO control and
     * encoder setup do not run on the caller's thread; the Boolean result is always null.
     */
    private class StartAudioTask extends AsyncTask<Void, Integer, Boolean> {
        private ProgressListener callback;

        public StartAudioTask(ProgressListener callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            startAudioSend(callback);
            return null;
        }
    }

    /**
     * Returns -1 when already talking, otherwise the result of IO control 848. Encoders are
     * created and the send thread is started only when that result is non-negative. The listener
     * gets the raw result while ioLock is held and has no null check, so it must not be null.
     */
    private int startAudioSend(ProgressListener listener) {
        if (!talking) {
            byte[] buffer = new byte[8];
            // The payload is eight bytes with only the first set to 1.
            buffer[0] = 1;
            ioLock.lock();
            int res = AVAPIs.avSendIOCtrl(avIndex, 848, buffer, 8);
            listener.onProgress(res);
            ioLock.unlock();
            if (res >= 0) {
                // Encoders are created only when absent, and stopAudioSend releases them and sets
                // them to null.
                if (audioProcess == null) {
                    audioProcess = new AudioProcess();
                    audioProcess.mEncode.setAudioSizePCM(512, 512);
                    audioProcess.mEncode.init(audioType, 8000, 1, 0);
                }
                if (audioEncoder == null) {
                    audioEncoder = new AacEncoder();
                    audioEncoder.configure();
                }
                // talking must be true before the thread starts, or the send loop would exit at
                // once.
                talking = true;
                audioRecordThread = new Thread(new AudioSendRunnable(sid), "AudioRecord Thread");
                audioRecordThread.start();
            }
            return res;
        }
        return -1;
    }

    private class StopAudioTask extends AsyncTask<Void, Integer, Boolean> {
        private ProgressListener callback;

        public StopAudioTask(ProgressListener callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            stopAudioSend(callback);
            return null;
        }
    }

    /**
     * Clears talking so the send loop ends after its current read, sends IO control 849, and waits
     * for the send thread before releasing the encoders. The join comes first so the loop never
     * uses an encoder that has been released. The send thread never takes ioLock, so joining while
     * holding it cannot block that thread.
     */
    private void stopAudioSend(ProgressListener listener) {
        if (talking) {
            ioLock.lock();
            talking = false;
            byte[] buffer = new byte[8];
            int res = AVAPIs.avSendIOCtrl(avIndex, 849, buffer, 8);
            if (listener != null) {
                listener.onProgress(res);
            }
            if (audioRecordThread != null) {
                try {
                    audioRecordThread.join();
                } catch (InterruptedException e) {
                    System.out.println(e.getMessage());
                }
            }
            if (audioProcess != null) {
                audioProcess.mEncode.UnInit();
                audioProcess = null;
            }
            if (audioEncoder != null) {
                audioEncoder.release();
                audioEncoder = null;
            }
            ioLock.unlock();
        }
    }

    /**
     * Returns -1 if already listening, or the negative result of IO control 768. On success it
     * sets listening and soundOn before starting the receive thread, whose loop depends on
     * listening, and returns 0.
     */
    @Override
    public int startListening() {
        if (listening) {
            return -1;
        }
        ioLock.lock();
        byte[] buffer = new byte[8];
        for (int i = 0; i < 8; ++i) {
            buffer[i] = 0;
        }
        for (int i = 0; i < 8; ++i) {
            buffer[i] = 0;
        }
        Log.e("发送监听", String.valueOf(avIndex));
        int res = AVAPIs.avSendIOCtrl(avIndex, 768, buffer, 8);
        if (res < 0) {
            ioLock.unlock();
            return res;
        }
        listening = true;
        soundOn = true;

        audioNetThread = new Thread(new AudioRecvRunnable(avIndex, frameListener), "AudioNet Thread");
        audioNetThread.start();
        ioLock.unlock();
        return 0;
    }

    @Override
    public void stopTalk(ProgressListener callback) {
        // Returns immediately, and the listener is called later from the task's background thread.
        new StopAudioTask(callback).execute();
    }

    @Override
    public void setDataCallback(BoundsListener callback) {
        dataCallback = callback;
    }

    /**
     * Stops each active part in turn. Talk shutdown runs asynchronously with a listener that does
     * nothing, so it can still be running after this method returns.
     */
    @Override
    public void stopStream() {
        stateLock.lock();
        if (receivingVideo) {
            stopVideo();
        }
        if (listening) {
            Log.e(TAG, "退出监听");
            stopListening();
        }
        if (talking) {
            Log.e(TAG, "退出对讲");
            stopTalk(new ProgressListener() {
                @Override
                public void onProgress(int progress) {

                }
            });
        }
        stateLock.unlock();
    }

    @Override
    public void closeSound() {
        // Only mutes playback: AudioPlayRunnable keeps polling the queue and drops packets while
        // soundOn is false.
        soundOn = false;
    }

    @Override
    public boolean startStream() {
        // true only when startVideo returns exactly 0.
        return startVideo() == 0;
    }

    /**
     * Returns -1 without doing anything when avIndex is negative. Otherwise it clears listening
     * first so the receive and play loops both end, sends IO control 769, then joins the receive
     * thread and then the play thread, and returns the IO control result.
     */
    @Override
    public int stopListening() {
        if (avIndex >= 0) {
            listening = false;
            byte[] buffer = new byte[8];
            ioLock.lock();
            int res = AVAPIs.avSendIOCtrl(avIndex, 769, buffer, 8);
            ioLock.unlock();
            Log.e("关闭监听", String.valueOf(avIndex));

            try {
                if (audioNetThread != null) {
                    audioNetThread.join();
                }
                if (audioPlayThread != null) {
                    audioPlayThread.join();
                }
            } catch (Exception e) {
                Log.e("ttt", " AudioListStop Exception2 ");
            }
            return res;
        }
        return -1;
    }

    /**
     * Returns without calling the listener when no frame is stored, no decoder exists or the
     * listener is null. The decoder exists only while the video thread runs, so a snapshot after
     * stopVideo does nothing.
     */
    @Override
    public void takeSnapshot(String sampleSnapshotPath, String sampleFileName, LoginListener loginListener) {
        if (frameBuffer == null || decoder == null) {
            return;
        }
        if (null == loginListener){
            return;
        }
        File dir = new File(sampleSnapshotPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(sampleSnapshotPath, sampleFileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The stored frame is decoded into this fixed 4177920-byte buffer, and the decoder writes
        // width and height into bmpBounds.
        byte[] bmp = new byte[4177920];
        int[] bmpBounds = new int[2]; // w:h
        boolean decodeResult = decoder.decode(frameBuffer, frameBuffer.length, bmp, bmpBounds, bmp.length);
        int bmpWidth = bmpBounds[0];
        int bmpHeight = bmpBounds[1];
        if (decodeResult && (bmpHeight > 0) && (bmpWidth > 0)) {
            Bitmap sampleBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
            // RGB_565 uses two bytes per pixel, so for example a 640x480 result takes 614400 bytes
            // of the buffer.
            sampleBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bmp));
            saveBitmap(file.getPath(), sampleBitmap);
        }
        // The listener gets the decode result and the path even when the size was zero or saving
        // failed, because saveBitmap's return value is not checked.
        loginListener.onLogin(decodeResult, file.getPath(), sampleFileName);
    }

    @Override
    public void openSound() {
        soundOn = true;
    }

    @Override
    public void startTalk(ProgressListener listener) {
        new StartAudioTask(listener).execute();
    }

    /**
     * Captures 8000 Hz mono 16-bit microphone audio, encodes it and sends each packet with a
     * 16-byte header on a channel opened from sid, until talking becomes false or a send fails.
     */
    public class AudioSendRunnable implements Runnable {
        private final int headerLength = 16;
        private final byte headerMagic1 = (byte) 0x8b;
        private final byte headerMagic2 = (byte) 0x89;
        private final byte headerFlag = 0x00;
        private final byte headerVersion = 0x01;
        private final byte headerReserved = 0;
        private AudioRecord recorder = null;
        private int sid;
        private int bufferSize = 320;

        public AudioSendRunnable(int sid) {
            this.sid = sid;
        }

        public void run() {
            // The record buffer is 320 bytes or the platform minimum, whichever is larger. 320
            // bytes of 16-bit mono at 8000 Hz holds 160 samples, which is 20 ms.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(bufferSize, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            byte[] bytesPcm = new byte[bufferSize];//PCM缓冲数据
            byte[] encodeData = new byte[320];
            byte[] header = new byte[headerLength];
            for (int i = 0; i < headerLength; ++i) {
                header[i] = 0;
            }
            // Byte 0 holds audioType as it was when the thread started and byte 2 is set to 2; all
            // other bytes stay 0.
            header[0] = (byte) audioType;
            header[1] = 0;
            header[2] = 2;
            // A negative result means no talk channel could be opened, so the recorder is released
            // and the thread ends without sending anything.
            int talkIndex = AVAPIs.avServStart(sid, null, null, 10, 0, 1);
            if (talkIndex < 0) {
                Log.e("对讲开启:", String.valueOf(talkIndex));
                try {
                    recorder.release();
                    recorder = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                return;
            }

            try {
                recorder.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();

            }

            while (talking) {
                // Each read asks for 320 bytes; a zero or negative result ends the loop.
                int len = recorder.read(bytesPcm, 0, bufferSize);
                if (len <= 0) {
                    break;
                } else {
                    // Frames are skipped while audioProcess is null; stopAudioSend only releases
                    // it after this thread has been joined.
                    if (audioProcess == null) {
                        continue;
                    }
                    try {
                        int retSend = -1;

                        int dataLen = 0;
                        // Type 137 uses the AudioProcess encoder, which writes into the fixed
                        // 320-byte encodeData. Any other type uses AacEncoder, which returns a new
                        // array that replaces encodeData.
                        if (audioType == 137) {
                            dataLen = audioProcess.mEncode.encode(bytesPcm, len, encodeData);
                        } else {
                            encodeData = audioEncoder.encodeFrame(bytesPcm, 0, bufferSize);
                            dataLen = encodeData.length;
                        }

                        // Encoded packets of 49 bytes or fewer are logged and dropped, not sent.
                        if (dataLen > 0 && dataLen >= 50) {
                            retSend = AVAPIs.avSendAudioData(talkIndex, encodeData, dataLen, header, headerLength);
                        } else {
                            Log.e(" dataLen ", dataLen + " data " + ByteUtils.toHexString(encodeData, " ") + " " + "编码失败:" + audioType);

                            continue;
                        }

                        // Every negative send result ends the loop; the three branches differ only
                        // in which value is matched.
                        if (retSend == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                            Log.e(" avSendAudioData error ", retSend + " type:" + audioType);
                            break;
                        } else if (retSend == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                            Log.e(" avSendAudioData error ", retSend + " type:" + audioType);
                            break;
                        } else if (retSend < 0) {
                            Log.e(" avSendAudioData error ", retSend + " type:" + audioType);
                            break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The talk channel is closed before the recorder is stopped and released.
            AVAPIs.avServStop(talkIndex);
            try {
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                }
                recorder = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays decoded audio while listening is true. It does a timed 10 ms poll when the queue looks
     * non-empty and sleeps 10 ms when it is empty, then stops and releases the track when the loop
     * ends.
     */
    public class AudioPlayRunnable implements Runnable {
        @Override
        public void run() {
            try {
                while (listening) {
                    if (audioQueue.size() > 0) {
                        byte[] content = audioQueue.poll(10, TimeUnit.MILLISECONDS);
                        if (content == null) {
                            SystemClock.sleep(10);
                            continue;
                        }
                        if (soundOn) {
                            // startTrack only creates a track when none exists, so the sample rate
                            // is fixed by the decoder's rate at the first packet played.
                            startTrack(audioPlayer.getSampleRate(), AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_OUT_MONO);
                            writeTrack(content, 0, content.length);
                        }
                    } else {
                        SystemClock.sleep(10);
                    }
                }
                stopTrack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a streaming AudioTrack with the minimum buffer size for the given format and starts
     * playback at once; it does nothing if a track already exists.
     */
    private void startTrack(int maxHz, int pcmType, int channelConfig) {
        ioLock.lock();
        if (audioTrack == null) {
            int minBufferSize = AudioTrack.getMinBufferSize(maxHz, channelConfig, pcmType);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, maxHz, channelConfig, pcmType, minBufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
        ioLock.unlock();
    }

    private void stopTrack() {
        ioLock.lock();
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        ioLock.unlock();
    }

    /**
     * The third value is passed to AudioTrack.write as a size in bytes. Callers pass offset 0 and
     * the full length, so the whole array is written.
     */
    private void writeTrack(byte[] bytes, int from, int to) {
        if (audioTrack != null) {
            audioTrack.write(bytes, from, to);
        }
    }

    /**
     * Pulls audio packets for avIndex while listening is true. On the first packet it creates the
     * decoder and the play thread, and it passes each packet to the decoder with audioQueue and
     * frameSink.
     */
    public class AudioRecvRunnable implements Runnable {
        private final int headerSize = 16;
        private final int bufferSize = 1024;
        private int avIndex;
        private FrameCallback frameSink;

        public AudioRecvRunnable(int avIndex, FrameCallback frameCallback) {
            this.avIndex = avIndex;
            this.frameSink = frameCallback;
        }

        public void run() {
            byte[] recvBuffer = new byte[bufferSize];
            byte[] recvHead = new byte[headerSize];

            while (listening) {
                // Waits in 10 ms steps until the check returns 3 or more; a negative result or an
                // interrupt ends the thread.
                int ret = AVAPIs.avCheckAudioBuf(avIndex);
                if (ret < 0) {
                    System.out.printf("[%s] avCheckAudioBuf() failed: %d\n",
                            Thread.currentThread().getName(), ret);
                    break;
                } else if (ret < 3) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                }

                int[] outFrmInfoBuf = new int[1];
                ret = AVAPIs.avRecvAudioData(avIndex, recvBuffer, recvBuffer.length, recvHead, recvHead.length, outFrmInfoBuf);
                if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else if (ret == 20014) {
                    continue;
                }

                // Only the low 8 bits survive the mask, so the result is header byte 0 read as
                // unsigned: for example, 0x89 gives 137, the value that selects the AudioProcess
                // encoder in AudioSendRunnable.
                audioType = (recvHead[0] + (recvHead[1] << 8)) & 0xff;

                // The decoder type is fixed by the first packet of this receive session, even if
                // later headers change audioType.
                if (audioPlayer == null) {
                    audioPlayer = new AacDecoder(audioType);
                    audioPlayer.resetDecoder();
                    audioPlaying = true;
                    audioPlayThread = new Thread(new AudioPlayRunnable(), "AudioPlay Thread");
                    audioPlayThread.start();
                }

                if (ret > 0) {
                    try {
                        // A decode exception loses only that packet.
                        audioPlayer.decodeFrame(recvBuffer, 0, ret, audioQueue, frameSink);
                    } catch (Exception ignored) {
                    }
                }
            }
            // Releasing the decoder here means the next startListening creates a new one using the
            // type in its first packet.
            if (audioPlaying && audioPlayer != null) {
                audioPlaying = false;
                audioPlayer.releaseDecoder();
                audioPlayer = null;
            }
            Log.e(TAG, "退出音频接受");
        }
    }

    /**
     * Receives video frames into a reused buffer of 1 MiB minus 4096, which is 1044480 bytes, and
     * passes a copy of each frame to frameListener. It also keeps the snapshot frame and decoder
     * and updates frame statistics and bitRate.
     */
    public class VideoRecvRunnable implements Runnable {
        private final int maxFrameSize = 1024 * 1024;
        private final int headerSize = 16;

        private int avIndex;
        private long lastFrameTime = 0;

        public VideoRecvRunnable(int avIndex) {
            this.avIndex = avIndex;
        }

        public void run() {
            byte[] recvHead = new byte[headerSize];
            byte[] recvBuffer = new byte[maxFrameSize - 4096];
            int[] frameNumber = new int[1];
            int[] outBufSize = {0};
            int[] outFrmSize = {0};
            int[] outFrmInfoBufSize = {0};
            long last = System.currentTimeMillis();
            // The first statistics report comes one second after the thread starts, and the
            // callback is removed when the thread exits.
            handler.postDelayed(frameRateTask, 1000);
            long totalBytes = 0;
            long totalFrame = 0;
            while (receivingVideo) {
                int ret = AVAPIs.avRecvFrameData2(avIndex, recvBuffer, recvBuffer.length, outBufSize, outFrmSize, recvHead, recvHead.length, outFrmInfoBufSize, frameNumber);
                // A frame that is not ready yet causes a 30 ms sleep, and lost or incomplete
                // frames are skipped. Remote close, timeout and invalid session end the thread,
                // while other negative results are ignored by the ret > 0 check.
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    System.err.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    System.err.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    System.err.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    System.err.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    System.err.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                }

                if (ret > 0) {
                    // The codec value is read from header bytes 0 and 1 with byte 0 as the low
                    // byte; for example, 0x4E followed by 0x00 gives 78.
                    int videoCodec = recvHead[0] | (recvHead[1] << 8);
                    byte videoFlag = recvBuffer[4];

                    // The frame is copied because recvBuffer is overwritten by the next receive.
                    byte[] frame = new byte[ret];
                    System.arraycopy(recvBuffer, 0, frame, 0, ret);

                    // keep frames starting with an H.264 SPS or H.265 VPS NAL unit for snapshots
                    if (videoFlag == 103 || videoFlag == 64) {
                        // Replaced by each qualifying frame, so takeSnapshot always decodes the
                        // most recent one.
                        frameBuffer = new byte[ret];
                        System.arraycopy(recvBuffer, 0, frameBuffer, 0, ret);
                    }
                    // Created once per thread, using the codec of the first frame with data, and
                    // released when the loop ends.
                    if (decoder == null) {
                        decoder = new VideoDecoder();
                        decoder.create(VideoDecoder.VideoCodec.getVideoCodec(videoCodec));
                    }

                    if (frameListener != null) {
                        byte[] timestampBytes = new byte[4];
                        // Header bytes 12 to 15 are converted by ByteUtils.bytesToInt, which sets
                        // the byte order.
                        System.arraycopy(recvHead, 12, timestampBytes, 0, 4);
                        int timestamp = ByteUtils.bytesToInt(timestampBytes);

                        frameListener.onFrame(frame, recvHead, videoCodec, timestamp);
                        frameCount++;
                        // These statistics and frameCount only change when a frameListener is set;
                        // without one, reports stay at zero frames and the initial values.
                        quality = recvHead[5];
                        rssi = recvHead[6];
                        electricity = recvHead[7];
                    }
                    // For codec values 78 or 80, the bytes of 60 frames are summed, and the next
                    // such frame computes bitRate and starts a new window. Bits divided by
                    // milliseconds gives kbit/s: for example, 300000 bytes in 2000 ms gives 8 *
                    // 300000 / 2000 = 1200. The first window starts at thread start, so it
                    // includes any wait before the first frame.
                    if (ret > 0 && videoCodec == 78 || videoCodec == 80) {
                        if (totalFrame >= 60) {
                            long now = System.currentTimeMillis();
                            lastFrameTime = now;
                            bitRate = (double) (8 * totalBytes) / (now - last);
                            totalBytes = 0;
                            totalFrame = 0;
                            last = now;
                        } else {
                            totalBytes += ret;
                            totalFrame++;
                        }
                        // Copied from header byte 4 of each frame that passes the codec check.
                        errorCount = recvHead[4];
                    }

                }
            }
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
            handler.removeCallbacks(frameRateTask);

            Log.e(TAG, "退出视频接受");
        }
    }

    /**
     * Returns -1 if video is already being received. It retries IO control 255 every 100 ms, then
     * IO control 511 under ioLock in the same way, giving up when more than 5 whole seconds have
     * passed. On success it sets receivingVideo before starting the thread and returns the
     * non-negative result.
     */
    public int startVideo() {
        int resultCode;

        if (receivingVideo) {
            return -1;
        }

        byte[] buffer = new byte[8];
        long currentTime = System.currentTimeMillis() / 1000;
        while (AVAPIs.avSendIOCtrl(avIndex, 255, buffer, 8) < 0) {
            SystemClock.sleep(100);
            // Elapsed time is counted in whole seconds, so the timeout takes effect after roughly
            // 5 to 6 seconds.
            if ((System.currentTimeMillis() / 1000) - currentTime > 5) {
                Log.e("ttt", "发送查看视频超时");
                return -1;
            }
        }

        buffer = new byte[8];
        currentTime = System.currentTimeMillis() / 1000;
        ioLock.lock();
        while (true) {
            resultCode = AVAPIs.avSendIOCtrl(avIndex, 511, buffer, 8);
            if (resultCode >= 0) {
                break;
            }
            SystemClock.sleep(100);
            if ((System.currentTimeMillis() / 1000) - currentTime > 5) {
                Log.e("ttt", "发送查看视频超时");
                ioLock.unlock();
                return resultCode;
            }
        }

        if (resultCode < 0) {
            Log.e("ttt", "init 初始化失败 avSendIOCtrl failed[%d] " + resultCode);
            receivingVideo = false;
            ioLock.unlock();
            return resultCode;
        }

        receivingVideo = true;
        // stopVideo sets videoThread back to null, so each start after a stop creates a new
        // receive thread.
        if (videoThread == null) {
            videoThread = new Thread(new VideoRecvRunnable(avIndex), "VideoNet Thread");
            videoThread.start();
        }
        ioLock.unlock();
        return resultCode;
    }

    /**
     * Clears receivingVideo so the receive loop ends, sends IO control 767 and then joins the
     * thread even when that send fails, whose result is only logged. The receive thread never
     * takes ioLock, so the join cannot block it; the method returns the IO control result.
     */
    public int stopVideo() {
        ioLock.lock();
        receivingVideo = false;
        byte[] buffer = new byte[8];
        for (int i = 0; i < 8; ++i) {
            buffer[i] = 0;
        }
        int resultCode = AVAPIs.avSendIOCtrl(avIndex, 767, buffer, 8);
        if (resultCode < 0) {
            System.out.printf("ipcam_stop failed[%d]\n", resultCode);
        }
        if (videoThread != null) {
            try {
                videoThread.join();
            } catch (InterruptedException e) {
                System.out.println(e.getMessage());
            }
            videoThread = null;
        }
        ioLock.unlock();
        return resultCode;
    }

}
