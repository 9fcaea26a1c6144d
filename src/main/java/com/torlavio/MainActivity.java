package com.torlavio;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

/**
 * Hosts the Flutter UI and a method channel through which the Dart side can ask the home-screen
 * widgets to refresh.
 */
public final class MainActivity
  extends io.flutter.embedding.android.FlutterActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    FlutterEngine flutterEngine = getFlutterEngine();
    // The channel below needs the engine's Dart executor, so a missing engine stops creation here.
    if (flutterEngine == null) {
      throw new NullPointerException();
    }
    // Only the method name "updateWidgets" is handled; every other call is answered as not
    // implemented.
    new MethodChannel(flutterEngine.getDartExecutor(), "com.torlavio.widget_updater").setMethodCallHandler(new MethodChannel.MethodCallHandler()
    {
      @Override
      public final void onMethodCall(MethodCall call, MethodChannel.Result result)
      {
        if ("updateWidgets".equals(call.method))
        {
          // Addressed explicitly to WeatherWidget, whose onReceive looks up and refreshes every
          // placed widget itself.
          Intent intent = new Intent(MainActivity.this, WeatherWidget.class);
          intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
          intent.putExtra("appWidgetIds", AppWidgetManager.getInstance(MainActivity.this.getApplication()).getAppWidgetIds(new ComponentName(MainActivity.this.getApplication(), AppWidgetProvider.class)));
          MainActivity.this.sendBroadcast(intent);
          // Replies true once the broadcast is sent, not after the widgets have redrawn.
          result.success(Boolean.valueOf(true));
          return;
        }
        result.notImplemented();
      }
    });
    // The window flags are only set on API 19 and above.
    if (Build.VERSION.SDK_INT >= 19) {
      getWindow().setFlags(512, 512);
    }
  }
  
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine)
  {
    GeneratedPluginRegistrant.registerWith(flutterEngine);
  }
}
