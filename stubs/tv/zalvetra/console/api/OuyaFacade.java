// Stands in for the game console's SDK.
package tv.zalvetra.console.api;

import android.content.Context;

public class OuyaFacade
{
  private static final OuyaFacade INSTANCE = new OuyaFacade();

  public static OuyaFacade getInstance()
  {
    return INSTANCE;
  }

  /**
   * Empty here, unlike the SDK's facade, which sets itself up in init.
   */
  public void init(Context context, String developerId)
  {
  }

  public void shutdown()
  {
  }
}
