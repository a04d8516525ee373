/*
 * Runnable that throws a RuntimeException for action 0. For any other action it sends a
 * vpn_disconnected event to MainActivity's Flutter event sink, and sends nothing when no listener
 * is attached.
 */
package app.events;

import com.yhvpn.app.MainActivity;

import io.flutter.plugin.common.EventChannel;

public final class CrashOrDisconnectTask implements Runnable {

    public final int action;

    public CrashOrDisconnectTask(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
      switch (action) {
        case 0: {
          throw new RuntimeException("DEBUG: intentional Kotlin crash");
        }
        default: {
          EventChannel.EventSink sink = MainActivity.eventSink;
          if (sink != null) {
            sink.success("vpn_disconnected");
          }
          return;
        }
      }
    }
}
