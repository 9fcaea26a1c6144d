// Stand-in for Flutter's engine: a named channel whose handler answers the Dart side's calls.
package io.flutter.plugin.common;

public class MethodChannel
{
  private final BinaryMessenger messenger;
  private final String name;
  
  public MethodChannel(BinaryMessenger messenger, String name)
  {
    this.messenger = messenger;
    this.name = name;
  }
  
  /**
   * This stub passes the handler straight to the messenger. Flutter wraps it in a message handler
   * that decodes each call with the channel's codec.
   */
  public void setMethodCallHandler(MethodCallHandler handler)
  {
    messenger.setMethodCallHandler(name, handler);
  }
  
  public interface MethodCallHandler
  {
    void onMethodCall(MethodCall call, Result result);
  }
  
  public interface Result
  {
    void success(Object result);
    
    void error(String errorCode, String errorMessage, Object errorDetails);
    
    void notImplemented();
  }
  
  /**
   * What the handler answered, as the Dart side reads it.
   */
  public static final class Answer
    implements Result
  {
    public boolean implemented = true;
    public Object result;
    public String errorCode;
    
    @Override
    public void success(Object result)
    {
      this.result = result;
    }
    
    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails)
    {
      this.errorCode = errorCode;
    }
    
    @Override
    public void notImplemented()
    {
      implemented = false;
    }
  }
}
