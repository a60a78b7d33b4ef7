/*
 * Runnable posted by removeCustomView onto the removed view; it refreshes that view's layout and
 * focus, then clears the client's customView reference.
 */
package app.mraid;

public class CustomViewCleanup
  implements Runnable
{
  public final AdWebChromeClient chromeClient;
  
  public CustomViewCleanup(AdWebChromeClient chromeClient)
  {
    this.chromeClient = chromeClient;
  }
  
  @Override
  public void run()
  {
    if (chromeClient.customView != null)
    {
      chromeClient.customView.invalidate();
      chromeClient.customView.requestLayout();
      chromeClient.customView.requestFocus();
    }
    chromeClient.customView = null;
  }
}
