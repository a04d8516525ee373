package com.yhvpn.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.events.Tun2socksMonitor;

import java.io.IOException;
import java.util.List;

/**
 * Builds the TUN device and runs tun2socks on it, which forwards the tunnel's traffic to the
 * local SOCKS proxy.
 */
public class XrayVpnService extends VpnService {
    public static final String ACTION_STOP = "com.yhvpn.app.STOP_VPN";
    public static final String SOCKS_ADDRESS = "socks5://127.0.0.1:10808";

    public static volatile boolean running;

    // The tunnel generation; a Tun2socksMonitor of an earlier one does nothing.
    public int startCount;

    private ParcelFileDescriptor tun;
    int tun2socksPid;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || ACTION_STOP.equals(intent.getAction())) {
            stopTunnel();
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            startTunnel(intent.getStringExtra("tun2socksPath"), intent.getStringExtra("splitMode"),
                    intent.getStringArrayListExtra("splitApps"));
        } catch (Exception e) {
            Log.e("XrayVpnService", "could not start the tunnel", e);
            stopTunnel();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private synchronized void startTunnel(String tun2socksPath, String splitMode, List<String> splitApps) throws IOException {
        stopTunnel();
        Builder builder = new Builder().setSession("YHVPN").setMtu(1500)
                .addAddress("172.19.0.1", 30).addRoute("0.0.0.0", 0);
        int allowed = 0;
        for (String app : splitApps) {
            try {
                if (app.equals(getPackageName())) {
                    continue;
                } else if ("include".equals(splitMode)) {
                    builder.addAllowedApplication(app);
                    allowed++;
                } else if ("exclude".equals(splitMode)) {
                    builder.addDisallowedApplication(app);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("XrayVpnService", "split app not installed: " + app);
            }
        }
        // The app's own traffic, the proxy's among it, never goes through its own tunnel.
        if (allowed == 0) {
            try {
                builder.addDisallowedApplication(getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        tun = builder.establish();
        if (tun == null) {
            throw new IllegalStateException("VPN permission not granted");
        }
        int fd = tun.getFd();
        tun2socksPid = ForkExecHelper.forkExec(tun2socksPath,
                new String[] {"-device", "fd://" + fd, "-proxy", SOCKS_ADDRESS}, fd);
        startCount++;
        running = true;
        new Thread(new Tun2socksMonitor(tun2socksPid, startCount, this)).start();
    }

    public synchronized void stopTunnel() {
        running = false;
        if (tun2socksPid > 0) {
            ForkExecHelper.kill(tun2socksPid);
            tun2socksPid = 0;
        }
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException e) {
                Log.w("XrayVpnService", "could not close the TUN device", e);
            }
            tun = null;
        }
    }
}
