// Stands in for the game console's SDK.
package tv.zalvetra.console.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** The calls the listener proxies f and i share: code 2, an error, and code 3, the end. */
abstract class ListenerProxy
  extends Proxy
{
  ListenerProxy(String descriptor, IBinder binder)
  {
    super(descriptor, binder);
  }

  public void a(int code, String str, Bundle bundle)
    throws RemoteException
  {
    Parcel data = data();
    data.writeInt(code);
    data.writeString(str);
    if (bundle != null)
    {
      data.writeInt(1);
      bundle.writeToParcel(data, 0);
    }
    else
      data.writeInt(0);
    call(2, data);
  }

  public void a()
    throws RemoteException
  {
    call(3, data());
  }
}
