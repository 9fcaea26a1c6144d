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
  @Test
  public void run() throws InterruptedException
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
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.println("started: " + activity.getClass().getName());
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    int id = widgets.createWidget(WeatherWidget.class, R.layout.current_weather);
    show(widgets.getViewFor(id), before);
    before = Thread.getAllStackTraces().keySet();
    MethodChannel.Answer answer = activity.getFlutterEngine().getDartExecutor().invokeFromDart("com.torlavio.widget_updater", new MethodCall("updateWidgets", null));
    System.out.println("updateWidgets answered: " + (answer.implemented ? answer.result : "not implemented"));
    show(widgets.getViewFor(id), before);
    widgets.getViewFor(id).findViewById(R.id.city).performClick();
    System.out.println("tapping the city label starts: " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }
  
  private static void show(View widget, Set<Thread> before) throws InterruptedException
  {
    // The broadcasts the host sends reach WeatherWidget here; then waits for the fetch threads that
    // it starts, which print their failures themselves.
    shadowOf(Looper.getMainLooper()).idle();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
        thread.join(30000);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    ImageView icon = widget.findViewById(R.id.icon);
    System.out.println("widget shows: city=" + ((TextView)widget.findViewById(R.id.city)).getText()
        + ", condition=" + ((TextView)widget.findViewById(R.id.condition)).getText()
        + ", temperature=" + ((TextView)widget.findViewById(R.id.temperature)).getText()
        + ", icon=" + (icon.getDrawable() == null ? "none" : widget.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())));
  }
}
