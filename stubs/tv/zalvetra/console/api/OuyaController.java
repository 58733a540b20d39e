// Stands in for the game console's SDK.
package tv.zalvetra.console.api;

import android.content.Context;
import android.view.KeyEvent;

public class OuyaController
{
  /**
   * Empty here, unlike the SDK's init, which sets up controller input.
   */
  public static void init(Context context)
  {
  }

  /** Consumes no key, so the activity's own handling runs. */
  public static boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return false;
  }

  public static boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return false;
  }
}
