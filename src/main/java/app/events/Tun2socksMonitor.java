/*
 * Runnable that waits for a child process to exit and logs its exit code. If the service is still
 * running the same tunnel generation, it posts a disconnect event to the main thread and stops the
 * tunnel and the service.
 */
package app.events;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yhvpn.app.ForkExecHelper;
import com.yhvpn.app.XrayVpnService;

public final class Tun2socksMonitor implements Runnable {

    public final int pid;

    public final int generation;

    public final XrayVpnService service;

    public Tun2socksMonitor(int pid, int generation, XrayVpnService service) {
        this.pid = pid;
        this.generation = generation;
        this.service = service;
    }

    @Override
    public final void run() {
      try {
        // This blocks the current thread until the process exits, so the monitor needs its own
        // thread.
        int exitCode = ForkExecHelper.nativeWaitPid(pid);
        Log.w("XrayVpnService", "tun2socks (pid=" + pid + ", gen=" + generation + ") exited with code " + exitCode);
        // Only react if this process still belongs to the current tunnel generation.
        if (XrayVpnService.running && service.startCount == generation) {
          new Handler(Looper.getMainLooper()).post(new CrashOrDisconnectTask(1));
          service.stopTunnel();
          service.stopSelf();
        }
      } catch (Exception e) {
        // Errors are logged only while the service is still running and still on this generation.
        if (XrayVpnService.running && service.startCount == generation) {
          Log.e("XrayVpnService", "tun2socks monitor error: " + e.getMessage());
        }
      }
    }
}
