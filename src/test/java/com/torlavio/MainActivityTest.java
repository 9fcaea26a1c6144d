/*
 * Robolectric tests that start MainActivity before each test and check what it sets up: the
 * FLAG_LAYOUT_NO_LIMITS window flag and a handler on the com.torlavio.widget_updater channel.
 * Calls reach that handler through DartExecutor.invokeFromDart as if sent from Dart. The tests
 * then read back the handler's Answer and the broadcasts the application recorded.
 */
package com.torlavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.WindowManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
  private MainActivity activity;
  
  @Before
  public void setUp()
  {
    // setup() runs the activity through create to resume, so configureFlutterEngine has already
    // set the channel handler before any test calls it.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }
  
  private MethodChannel.Answer callFromDart(String method)
  {
    return activity.getFlutterEngine().getDartExecutor().invokeFromDart("com.torlavio.widget_updater", new MethodCall(method, null));
  }
  
  @Test
  public void appStartsWithItsWindowFlagSet()
  {
    int flag = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    // Masking keeps only this bit, so other window flags don't affect the result.
    assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
  }
  
  @Test
  public void updateWidgetsSendsUpdateToWeatherWidgetAndAnswersTrue()
  {
    MethodChannel.Answer answer = callFromDart("updateWidgets");
    assertTrue(answer.implemented);
    assertEquals(Boolean.TRUE, answer.result);
    // The list holds every broadcast since the application started, so a size of one also shows
    // that starting the activity sent none.
    List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    assertEquals(1, sent.size());
    assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(0).getAction());
    assertEquals(WeatherWidget.class.getName(), sent.get(0).getComponent().getClassName());
  }
  
  @Test
  public void otherMethodIsAnsweredNotImplemented()
  {
    MethodChannel.Answer answer = callFromDart("refresh");
    assertFalse(answer.implemented);
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
  }
}
