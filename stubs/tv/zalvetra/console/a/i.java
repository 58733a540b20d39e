// Stands in for the game console's SDK.
package tv.zalvetra.console.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Proxy of the string listener g: writes each call in the order h reads it. */
public class i
  implements g
{
  private static final String DESCRIPTOR = "tv.zalvetra.console.internal.IStringListener";
  private final IBinder binder;

  public i(IBinder binder)
  {
    this.binder = binder;
  }

  @Override
  public IBinder asBinder()
  {
    return binder;
  }

  @Override
  public void a(String str)
    throws RemoteException
  {
    Parcel data = data();
    data.writeString(str);
    call(1, data);
  }

  @Override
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

  @Override
  public void a()
    throws RemoteException
  {
    call(3, data());
  }

  private Parcel data()
  {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(DESCRIPTOR);
    return data;
  }

  private void call(int code, Parcel data)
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
