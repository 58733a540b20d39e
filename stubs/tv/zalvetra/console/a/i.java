// Stands in for the game console's SDK.
package tv.zalvetra.console.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Proxy of the string listener g: writes each call in the order h reads it. */
public class i
  extends ListenerProxy
  implements g
{
  public i(IBinder binder)
  {
    super("tv.zalvetra.console.internal.IStringListener", binder);
  }

  @Override
  public void a(String str)
    throws RemoteException
  {
    Parcel data = data();
    data.writeString(str);
    call(1, data);
  }
}
