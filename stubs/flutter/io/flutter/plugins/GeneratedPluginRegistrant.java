// Stand-in for Flutter's engine: Flutter's tool generates this class; the stand-in host has no
// plugins to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant
{
  public static void registerWith(FlutterEngine flutterEngine) {}
}
