// Stands in for the game console's SDK.
package tv.zalvetra.console.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** What the proxies c, f and i share: each call is a Parcel under the descriptor, sent through the binder. */
abstract class Proxy
{
  private final String descriptor;
  private final IBinder binder;

  Proxy(String descriptor, IBinder binder)
  {
    this.descriptor = descriptor;
    this.binder = binder;
  }

  public IBinder asBinder()
  {
    return binder;
  }

  Parcel data()
  {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  void call(int code, Parcel data)
    throws RemoteException
  {
    Parcel reply = Parcel.obtain();
    try
    {
      binder.transact(code, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
