/*
 * Runs a home-screen widget that shows current weather. Update broadcasts and other received
 * intents each start one background thread per widget id. Each thread reads the saved city and
 * unit, fetches JSON over HTTP, parses it into a WeatherResponse and redraws its widget through
 * AppWidgetManager. Settings come from WidgetPreferences, and MainActivity triggers a refresh over
 * its method channel.
 */
package com.torlavio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.widget.RemoteViews;

import kotlin.text.StringsKt;

import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class WeatherWidget
  extends AppWidgetProvider
{
  public static final WidgetUpdater Companion = new WidgetUpdater();
  
  private final void updateWidgets(Context context, Class<? extends AppWidgetProvider> providerClass)
  {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    if (providerClass == null) {
      throw new NullPointerException();
    }
    // An empty array means no widgets are placed, and the loop then starts no thread.
    int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, providerClass));
    int count = appWidgetIds.length;
    int i = 0;
    while (i < count)
    {
      // City and unit are read again on each pass, so each thread gets the values stored when it
      // starts.
      String city = Companion.loadCity(context);
      String unitPath = Companion.loadUnitPath(context);
      // One thread per widget, as in onUpdate, so onReceive returns without waiting on the network.
      new Thread(new WeatherFetchTask(context, city, unitPath, manager, appWidgetIds[i])).start();
      i += 1;
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    super.onReceive(context, intent);
    // super dispatches standard widget actions such as onUpdate first, which already fetches for an
    // update that names widgets; every other broadcast triggers a full refresh.
    int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
    if (!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) || appWidgetIds == null || appWidgetIds.length == 0) {
      updateWidgets(context, WeatherWidget.class);
    }
  }
  
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    // For each id, this first draws the bare layout with a tap on the city text opening
    // MainActivity. It then starts a thread that fills in the weather data.
    int count = appWidgetIds.length;
    int i = 0;
    while (i < count)
    {
      int widgetId = appWidgetIds[i];
      Intent intent = new Intent(context, MainActivity.class);
      // Request code 0 and flags 0 are used for every widget, so all widgets share one
      // PendingIntent for MainActivity.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.current_weather);
      views.setOnClickPendingIntent(R.id.city, pendingIntent);
      appWidgetManager.updateAppWidget(widgetId, views);
      String city = Companion.loadCity(context);
      String unitPath = Companion.loadUnitPath(context);
      new Thread(new WeatherFetchTask(context, city, unitPath, appWidgetManager, widgetId)).start();
      i += 1;
    }
  }
  
  /**
   * Carries one widget's arguments onto a worker thread. run drops requestWeather's result.
   */
  public final class WeatherFetchTask
    implements Runnable
  {
    private final AppWidgetManager appWidgetManager;
    private final String city;
    private final Context context;
    private final String unitString;
    private final int widgetId;
    
    public WeatherFetchTask(Context context, String city, String unitString, AppWidgetManager appWidgetManager, int widgetId)
    {
      this.context = context;
      this.city = city;
      this.unitString = unitString;
      this.appWidgetManager = appWidgetManager;
      this.widgetId = widgetId;
    }
    
    @Override
    public void run()
    {
      Companion.requestWeather(context, city, unitString, appWidgetManager, widgetId);
    }
  }
  
  /**
   * Groups the preference reads, the HTTP fetch and the view binding. Each load method builds a
   * new WidgetPreferences, so each read sees the value stored at that moment.
   */
  public static final class WidgetUpdater
  {
    private WidgetUpdater() {}
    
    private final String loadCity(Context context)
    {
      String city = new WidgetPreferences(context).getCity();
      if (city == null) {
        throw new NullPointerException();
      }
      return city;
    }
    
    private final double loadLatitude(Context context)
    {
      return new WidgetPreferences(context).getLat();
    }
    
    private final double loadLongitude(Context context)
    {
      return new WidgetPreferences(context).getLon();
    }
    
    private final String loadUnitPath(Context context)
    {
      long unit = new WidgetPreferences(context).getUnit();
      // Maps the stored unit to a path suffix: 0 gives /metric, 1 gives /imperial, and any other
      // value, such as 2, gives no suffix.
      return unit == 0L ? "/metric" : unit == 1L ? "/imperial" : "";
    }
    
    private final String loadUnitSymbol(Context context)
    {
      long unit = new WidgetPreferences(context).getUnit();
      // Kept in step with loadUnitPath: 0 shows °C, 1 shows °F and anything else shows K.
      return unit == 0L ? "°C" : unit == 1L ? "°F" : "K";
    }
    
    private final WeatherResponse requestWeather(Context context, String city, String unitPath, AppWidgetManager manager, int widgetId)
    {
      try
      {
        // Allows the network request to run on the calling thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        URL url;
        // The setting weather.api points the widget at another server; the real API is the default.
        String api = System.getProperty("weather.api", "https://weather-api.example/api/owm");
        // The test reads the stored city again, while the path uses the city argument. For city
        // Oslo and unit 0 the URL is api/weather/Oslo/metric. An empty city uses coordinates
        // instead, giving api/weather_loc/0.0/0.0/metric when both are 0.0.
        if (!"".equals(loadCity(context))) {
          url = new URL(api + "/weather/" + city + unitPath);
        } else {
          url = new URL(api + "/weather_loc/" + loadLatitude(context) + "/" + loadLongitude(context) + unitPath);
        }
        System.out.println("widget: " + url);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        // execute blocks this worker thread until the reply arrives.
        Response response = new OkHttpClient().newCall(builder.build()).execute();
        ResponseBody body = response.body();
        // A response without a body fails here and is caught below like any other error.
        if (body == null) {
          throw new NullPointerException();
        }
        WeatherResponse weatherResponse = WeatherResponse.Companion.parse(body.string());
        // Binding happens inside the try, so a failure while binding is also caught below.
        bindViews(context, manager, widgetId, weatherResponse);
        return weatherResponse;
      }
      catch (Exception thrown)
      {
        // A failed request or parse is printed and leaves the widget as it was.
        System.out.println("widget: " + thrown);
        return null;
      }
    }
    
    private final void bindViews(Context context, AppWidgetManager manager, int widgetId, WeatherResponse weatherResponse)
    {
      // A new RemoteViews is built on each call, so updateAppWidget replaces the widget's views
      // rather than merging them with earlier ones.
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.current_weather);
      if (weatherResponse.getWeather() != null) {
        // Only the first weather entry is used. Its icon code names a drawable ic_ plus the code,
        // and getIdentifier gives 0 if no such drawable exists. An empty list makes get(0) throw,
        // and requestWeather's catch absorbs the error.
        views.setImageViewResource(R.id.icon, context.getResources().getIdentifier("ic_" + weatherResponse.getWeather().get(0).getIcon(), "drawable", context.getPackageName()));
        views.setTextViewText(R.id.condition, weatherResponse.getWeather().get(0).getDescription());
      }
      if (weatherResponse.getName() != null) {
        views.setTextViewText(R.id.city, weatherResponse.getName());
      }
      if (weatherResponse.getMain() != null) {
        // Cuts the temperature's text at the first dot, so 12.7 shows as 12 and -3.9 as -3,
        // truncating toward zero. Text with no dot is kept whole, and the unit symbol is appended.
        views.setTextViewText(R.id.temperature, StringsKt.substringBefore(String.valueOf(weatherResponse.getMain().getTemp()), ".", String.valueOf(weatherResponse.getMain().getTemp())) + loadUnitSymbol(context));
      }
      manager.updateAppWidget(widgetId, views);
    }
  }
}
