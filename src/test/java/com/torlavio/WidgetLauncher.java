package com.torlavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Runs the app in its host, Robolectric, playing only the host's part and asserting nothing (the
 * README's Run section): stores the Dart side's values given as the properties city, lat, lon and
 * unit, starts MainActivity, places one widget, asks for a refresh on the channel and taps the
 * city label, printing what each step shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetLauncher
{
  // The shared_preferences plugin's prefix on a stored double.
  private static final String DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";
  private volatile Throwable error;
  
  @Test
  public void run()
  {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences.Editor prefs = app.getSharedPreferences("FlutterSharedPreferences", 0).edit();
    if (System.getProperty("city") != null) {
      prefs.putString("flutter.city", System.getProperty("city"));
    }
    if (System.getProperty("lat") != null) {
      prefs.putString("flutter.lat", DOUBLE_PREFIX + System.getProperty("lat"));
    }
    if (System.getProperty("lon") != null) {
      prefs.putString("flutter.lon", DOUBLE_PREFIX + System.getProperty("lon"));
    }
    if (System.getProperty("unit") != null) {
      prefs.putLong("flutter.unit", Long.parseLong(System.getProperty("unit")));
    }
    prefs.commit();
    // A fetch on the widget's own thread fails there; the launcher prints that error.
    Thread.setDefaultUncaughtExceptionHandler((thread, thrown) -> error = thrown);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println("started: " + activity.getClass().getName());
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    int id;
    try {
      id = widgets.createWidget(WeatherWidget.class, R.layout.current_weather);
    } catch (Exception e) {
      // The host's first broadcast to the provider already refreshes, on this thread; no widget is placed.
      System.out.println("fetch failed: " + e);
      return;
    }
    // Waits for the fetch thread that onUpdate starts.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
        try {
          thread.join(30000);
        } catch (InterruptedException e) {
          error = e;
        }
      }
    }
    show(widgets.getViewFor(id));
    MethodChannel.Answer answer = activity.getFlutterEngine().getDartExecutor().invokeFromDart("com.torlavio.widget_updater", new MethodCall("updateWidgets", null));
    System.out.println("updateWidgets answered: " + (answer.implemented ? answer.result : "not implemented"));
    show(widgets.getViewFor(id));
    widgets.getViewFor(id).findViewById(R.id.city).performClick();
    System.out.println("tapping the city label starts: " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }
  
  private void show(View widget)
  {
    // The broadcasts the host sends reach WeatherWidget here, and their refresh runs on this thread.
    try {
      shadowOf(Looper.getMainLooper()).idle();
    } catch (Exception e) {
      error = e;
    }
    if (error != null) {
      System.out.println("fetch failed: " + error);
      error = null;
      return;
    }
    ImageView icon = widget.findViewById(R.id.icon);
    System.out.println("widget shows: city=" + ((TextView)widget.findViewById(R.id.city)).getText()
        + ", condition=" + ((TextView)widget.findViewById(R.id.condition)).getText()
        + ", temperature=" + ((TextView)widget.findViewById(R.id.temperature)).getText()
        + ", icon=" + (icon.getDrawable() == null ? "none" : widget.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())));
  }
}
