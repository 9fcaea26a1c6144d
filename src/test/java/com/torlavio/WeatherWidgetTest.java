/*
 * Robolectric tests of the WeatherWidget provider against a local MockWebServer whose URL goes in
 * the weather.api system property. Each test writes the Flutter shared preferences for city, lat,
 * lon and unit, and places widgets through ShadowAppWidgetManager. It then checks the request path
 * and the texts and icon the widget shows. Fetches run on their own threads, so the helpers note
 * the live threads first, join each new one, then idle the main looper. The dispatcher reads city
 * and gate on the server's thread, hence volatile: tests change city to spot a later fetch and
 * replace gate to hold answers.
 */
package com.torlavio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest
{
  // The shared_preferences plugin's prefix on a stored double.
  private static final String DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";
  private final MockWebServer server = new MockWebServer();
  /**
   * Each answer names this city, so changing it shows whether a later fetch reached the widget.
   */
  private volatile String city = "Oslo";
  // The server holds each answer until this opens.
  private volatile CountDownLatch gate = new CountDownLatch(0);
  private Application app;
  private ShadowAppWidgetManager widgets;
  
  @Before
  public void setUp() throws Exception
  {
    server.setDispatcher(new Dispatcher()
    {
      @Override
      public MockResponse dispatch(RecordedRequest request) throws InterruptedException
      {
        // With the starting count of zero this returns at once; with count one it blocks up to 20
        // seconds, and the answer is sent either way because the await's result is ignored.
        gate.await(20, TimeUnit.SECONDS);
        // 12.7 shows as 12 on the widget: the fraction is dropped, not rounded up.
        return new MockResponse().setBody("{\"name\":\"" + city + "\",\"main\":{\"temp\":12.7},\"weather\":[{\"description\":\"clear sky\",\"icon\":\"01d\"}]}");
      }
    });
    server.start();
    // Every asserted path begins with /api/owm, the part set here; tearDown clears it again.
    System.setProperty("weather.api", server.url("/api/owm").toString());
    app = RuntimeEnvironment.getApplication();
    widgets = shadowOf(AppWidgetManager.getInstance(app));
  }
  
  @After
  public void tearDown() throws Exception
  {
    System.clearProperty("weather.api");
    server.shutdown();
  }
  
  private void store(String city, String lat, String lon, long unit)
  {
    // The keys carry the flutter. prefix. lat and lon are strings with DOUBLE_PREFIX in front and
    // unit is a long. commit() writes synchronously, so the first onUpdate already sees them.
    app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.city", city)
        .putString("flutter.lat", DOUBLE_PREFIX + lat).putString("flutter.lon", DOUBLE_PREFIX + lon).putLong("flutter.unit", unit).commit();
  }
  
  private static String text(View widget, int id)
  {
    return ((TextView)widget.findViewById(id)).getText().toString();
  }
  
  /** Places widgets as the home screen does and waits for the fetch thread onUpdate starts for each. */
  private int[] place(int count) throws InterruptedException
  {
    // Snapshot, so that only threads started after this point are joined.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    int[] ids = widgets.createWidgets(WeatherWidget.class, R.layout.current_weather, count);
    awaitFetchThreads(before);
    return ids;
  }
  
  private static void awaitFetchThreads(Set<Thread> before) throws InterruptedException
  {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // Unnamed Java threads are called Thread-N, so threads given a name, such as the server's,
      // are skipped.
      if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
        // At most 5 seconds each; a thread still running then leaves the old view for the
        // assertions.
        thread.join(5000);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  /** Sends an update to WeatherWidget, lets the server answer once it has returned, and waits for the fetch threads. */
  private void broadcast(Intent intent) throws InterruptedException
  {
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    // Without EXTRA_APPWIDGET_IDS the provider is still expected to refresh every placed widget.
    app.sendBroadcast(intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WeatherWidget.class));
    // Idling delivers the broadcast first, and the gate opens only after, so the server answers
    // once onReceive has returned.
    shadowOf(Looper.getMainLooper()).idle();
    gate.countDown();
    awaitFetchThreads(before);
  }
  
  private int place(String expectedPath) throws Exception
  {
    int id = place(1)[0];
    // The first recorded request, the fetch that placing the widget started.
    assertEquals(expectedPath, server.takeRequest().getPath());
    return id;
  }
  
  @Test
  public void placedWidgetShowsWeatherOfStoredCity() throws Exception
  {
    // Unit 0 asks /metric and shows °C, 1 asks /imperial and shows °F, 2 adds no unit and shows K.
    store("Oslo", "0.0", "0.0", 0);
    int id = place("/api/owm/weather/Oslo/metric");
    View widget = widgets.getViewFor(id);
    assertEquals("Oslo", text(widget, R.id.city));
    assertEquals("clear sky", text(widget, R.id.condition));
    assertEquals("12°C", text(widget, R.id.temperature));
    ImageView icon = widget.findViewById(R.id.icon);
    assertEquals(R.drawable.ic_01d, shadowOf(icon.getDrawable()).getCreatedFromResId());
    // A later update from the home screen fetches again on onUpdate's own thread.
    city = "Bergen";
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    // Calls the placed provider's onUpdate directly, not by broadcast.
    widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
    awaitFetchThreads(before);
    assertEquals("Bergen", text(widgets.getViewFor(id), R.id.city));
  }
  
  @Test
  public void emptyCityAsksStoredCoordinatesInImperial() throws Exception
  {
    // An empty city switches to weather_loc with lat then lon, sent without the prefix.
    store("", "59.9", "10.75", 1);
    assertEquals("12°F", text(widgets.getViewFor(place("/api/owm/weather_loc/59.9/10.75/imperial")), R.id.temperature));
  }
  
  @Test
  public void otherUnitAsksWithoutUnitPathAndShowsKelvin() throws Exception
  {
    store("Oslo", "0.0", "0.0", 2);
    assertEquals("12K", text(widgets.getViewFor(place("/api/owm/weather/Oslo")), R.id.temperature));
  }
  
  @Test
  public void tappingCityLabelOpensTheApp() throws Exception
  {
    store("Oslo", "0.0", "0.0", 0);
    widgets.getViewFor(place("/api/owm/weather/Oslo/metric")).findViewById(R.id.city).performClick();
    assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }
  
  @Test
  public void broadcastRefreshesEveryPlacedWidget() throws Exception
  {
    store("Oslo", "0.0", "0.0", 0);
    int[] ids = place(2);
    city = "Bergen";
    // The broadcast must return before the server answers, so the fetch runs off the main thread.
    gate = new CountDownLatch(1);
    broadcast(new Intent());
    assertEquals("Bergen", text(widgets.getViewFor(ids[0]), R.id.city));
    assertEquals("Bergen", text(widgets.getViewFor(ids[1]), R.id.city));
    // A system update that names the widgets fetches once for each.
    int requests = server.getRequestCount();
    broadcast(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    assertEquals(requests + 2, server.getRequestCount());
  }
  
  @Test
  public void failedFetchLeavesWidgetAsItWas() throws Exception
  {
    store("Oslo", "0.0", "0.0", 0);
    int id = place(1)[0];
    server.shutdown();
    AtomicReference<Throwable> uncaught = new AtomicReference<>();
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    // Catches anything escaping a fetch thread; the finally block restores the handler for later
    // tests.
    Thread.setDefaultUncaughtExceptionHandler((thread, thrown) -> uncaught.set(thrown));
    try {
      broadcast(new Intent());
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(handler);
    }
    assertEquals(null, uncaught.get());
    // The failed fetch left the earlier answer in place.
    assertEquals("Oslo", text(widgets.getViewFor(id), R.id.city));
  }
}
