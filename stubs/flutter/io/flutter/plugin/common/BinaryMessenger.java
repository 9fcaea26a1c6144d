// Stand-in for Flutter's engine: where a channel leaves its handler.
package io.flutter.plugin.common;

public interface BinaryMessenger
{
  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
