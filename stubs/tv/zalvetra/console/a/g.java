// Stands in for the game console's SDK.
package tv.zalvetra.console.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** Listener for a string. */
public interface g
  extends IInterface
{
  void a(String str)
    throws RemoteException;

  void a(int code, String str, Bundle bundle)
    throws RemoteException;

  void a()
    throws RemoteException;
}
