// Stand-in for the Flutter engine's DartExecutor, the engine's BinaryMessenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Flutter's BinaryMessenger is an interface.
 */
public class DartExecutor extends BinaryMessenger {
}
