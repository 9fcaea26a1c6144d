// Stand-in for Flutter's engine: the messenger that keeps each channel's handler, and the way in
// for a caller playing the Dart side.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor
  implements BinaryMessenger
{
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  
  @Override
  public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler)
  {
    handlers.put(channel, handler);
  }
  
  /**
   * Delivers a call from the Dart side to the handler set on the channel and returns its answer.
   */
  public MethodChannel.Answer invokeFromDart(String channel, MethodCall call)
  {
    MethodChannel.Answer answer = new MethodChannel.Answer();
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      answer.notImplemented();
    } else {
      handler.onMethodCall(call, answer);
    }
    return answer;
  }
}
