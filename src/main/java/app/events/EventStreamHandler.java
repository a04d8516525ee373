/*
 * Keeps MainActivity.eventSink pointing at the sink of the current Flutter event-stream listener
 * and clears it on cancel, so senders that check for null skip events when nobody listens.
 */
package app.events;

import com.yhvpn.app.MainActivity;

import io.flutter.plugin.common.EventChannel;

import kotlin.jvm.internal.Intrinsics;

public final class EventStreamHandler implements EventChannel.StreamHandler {

    @Override
    public final void onListen(Object obj, EventChannel.EventSink eventSink) {
      Intrinsics.checkNotNullParameter(eventSink, "sink");
      MainActivity.eventSink = eventSink;
    }

    @Override
    public final void onCancel(Object obj) {
      MainActivity.eventSink = null;
    }
}
