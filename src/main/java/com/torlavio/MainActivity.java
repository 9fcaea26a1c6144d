/*
 * Hosts the Flutter UI and answers calls on the widget_updater channel. An updateWidgets call from
 * Dart broadcasts a widget update to WeatherWidget and replies true. Any other method gets
 * notImplemented.
 */
package com.torlavio;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

public final class MainActivity
  extends FlutterActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    FlutterEngine flutterEngine = getFlutterEngine();
    // The channel needs the engine's Dart executor, so a missing engine after super.onCreate fails
    // here instead of leaving the channel unregistered.
    if (flutterEngine == null) {
      throw new NullPointerException();
    }
    new MethodChannel(flutterEngine.getDartExecutor(), "com.torlavio.widget_updater").setMethodCallHandler(new MethodChannel.MethodCallHandler()
    {
      @Override
      public final void onMethodCall(MethodCall call, MethodChannel.Result result)
      {
        if ("updateWidgets".equals(call.method))
        {
          Intent intent = new Intent(MainActivity.this, WeatherWidget.class);
          intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
          // The explicit intent reaches WeatherWidget.onReceive. If this extra holds no ids, that
          // method refreshes every WeatherWidget instead.
          intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), AppWidgetProvider.class)));
          sendBroadcast(intent);
          result.success(true);
          return;
        }
        result.notImplemented();
      }
    });
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Lets the window extend past the screen edges; this runs only on KitKat and newer.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
  }
  
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine)
  {
    // Registers the generated plugins with the engine so that Dart plugin calls reach their
    // Android side.
    GeneratedPluginRegistrant.registerWith(flutterEngine);
  }
}
