package network;

import android.util.Log;

import com.talleto.p2p.entity.DeviceInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import app.callback.DeviceListCallback;

/**
 * AP probe search: from localPort, one UDP probe goes to targetPort on {@link #host}; every camera
 * that answers is reported as a DeviceInfo with the answer's source address as its IP. An answer
 * carries the UID in bytes 0..31, the device number in 32..47 and the pid in 48..55 (ASCII,
 * NUL-padded). onDevices (only when some camera answered) and then onStart end the search.
 */
public class PortProber {
    /** Where the probe goes: the broadcast address of the phone's network. */
    public static String host = "255.255.255.255";
    public int targetPort;
    public int localPort;
    public DeviceListCallback callback;

    public PortProber(int targetPort, int localPort, DeviceListCallback callback) {
        this.targetPort = targetPort;
        this.localPort = localPort;
        this.callback = callback;
    }

    /**
     * Probes on its own thread. After the first answer it waits 300 ms more for other cameras,
     * otherwise up to timeoutMs.
     */
    public void probe(final long timeoutMs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DeviceInfo> list = new ArrayList<>();
                try (DatagramSocket socket = new DatagramSocket(localPort)) {
                    socket.setBroadcast(true);
                    byte[] probe = "search".getBytes();
                    socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(host), targetPort));
                    long end = System.currentTimeMillis() + timeoutMs;
                    for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                        socket.setSoTimeout((int) left);
                        DatagramPacket answer = new DatagramPacket(new byte[512], 512);
                        try {
                            socket.receive(answer);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        byte[] d = answer.getData();
                        list.add(new DeviceInfo(new String(d, 0, 32).trim(), new String(d, 32, 16).trim(),
                                answer.getAddress().getHostAddress(), 0, 0, 0, new String(d, 48, 8).trim(), 0));
                        end = Math.min(end, System.currentTimeMillis() + 300);
                    }
                } catch (IOException e) {
                    Log.e("PortProber", e.toString());
                }
                if (!list.isEmpty()) {
                    callback.onDevices(list);
                }
                callback.onStart();
            }
        }, "PortProber Thread").start();
    }
}
