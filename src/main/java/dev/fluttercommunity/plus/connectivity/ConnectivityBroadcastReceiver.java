package dev.fluttercommunity.plus.connectivity;

import io.flutter.plugin.common.EventChannel;

import java.util.List;

/** Sends connectivity updates to the Dart listener while one listens. */
public final class ConnectivityBroadcastReceiver implements EventChannel.StreamHandler {
    public EventChannel.EventSink events;

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        this.events = events;
    }

    @Override
    public final void onCancel(Object arguments) {
        this.events = null;
    }

    // Sends the connectivity types to the receiver's sink.
    public static void sendEvent(ConnectivityBroadcastReceiver receiver, List<String> types) {
        if (receiver.events != null) {
            receiver.events.success(types);
        }
    }
}
