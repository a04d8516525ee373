package app.events;

import checks.NullChecks;

import com.yhvpn.app.MainActivity;

import io.flutter.plugin.common.EventChannel;

/**
 * Stores the active Dart listener's sink in a static field. A new listen replaces the earlier
 * sink.
 */
public final class EventStreamHandler implements EventChannel.StreamHandler {

    @Override
    public final void onListen(Object obj, EventChannel.EventSink eventSink) {
      NullChecks.checkParameterNotNull("sink", eventSink);
      EventChannel.EventSink previous = MainActivity.eventSink;
      MainActivity.eventSink = eventSink;
    }

    @Override
    public final void onCancel(Object obj) {
      EventChannel.EventSink previous = MainActivity.eventSink;
      // Once this is null, event senders skip sending.
      MainActivity.eventSink = null;
    }
}
