// Stand-in for the Flutter engine's BinaryMessenger: the engine is a host program that no registry
// serves. Channels register their handlers here by name; the methods below play the Dart side.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    public final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    // Dart side: invokes a method on the named channel.
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        // An unregistered channel throws NullPointerException here; in Flutter the Dart caller
        // gets MissingPluginException instead.
        methodHandlers.get(channel).onMethodCall(call, result);
    }

    // Dart side: starts listening on the named event channel.
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        streamHandlers.get(channel).onListen(arguments, sink);
    }

    // Dart side: stops listening on the named event channel.
    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
