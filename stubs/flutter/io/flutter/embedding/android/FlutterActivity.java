// Stand-in for Flutter's engine: the host activity, holding only what MainActivity calls.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity
  extends Activity
{
  private FlutterEngine flutterEngine;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // As the real host does: make the engine, then let the app configure it.
    flutterEngine = new FlutterEngine();
    configureFlutterEngine(flutterEngine);
  }
  
  // Public here, so that a caller playing the Dart side reaches the engine.
  public FlutterEngine getFlutterEngine()
  {
    return flutterEngine;
  }
  
  public void configureFlutterEngine(FlutterEngine flutterEngine) {}
}
