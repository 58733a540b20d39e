// Stands in for the game console's SDK.
package tv.zalvetra.console.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Purchasable;

/** Proxy of the purchase service a: writes each call in the order b reads it. */
public class c
  extends Proxy
  implements a
{
  public c(IBinder binder)
  {
    super("tv.zalvetra.console.internal.IIapServiceDefinition", binder);
  }

  @Override
  public void a()
    throws RemoteException
  {
    call(1, data());
  }

  @Override
  public void a(String str, List<Purchasable> purchasables, d listener)
    throws RemoteException
  {
    Parcel data = data();
    data.writeString(str);
    data.writeTypedList(purchasables);
    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
    call(2, data);
  }

  @Override
  public void a(String str, Purchasable purchasable, g listener)
    throws RemoteException
  {
    Parcel data = data();
    data.writeString(str);
    if (purchasable != null)
    {
      data.writeInt(1);
      purchasable.writeToParcel(data, 0);
    }
    else
      data.writeInt(0);
    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
    call(3, data);
  }

  @Override
  public void a(String str, g listener)
    throws RemoteException
  {
    call(4, data(str, listener));
  }

  @Override
  public void b(String str, g listener)
    throws RemoteException
  {
    call(5, data(str, listener));
  }

  private Parcel data(String str, g listener)
  {
    Parcel data = data();
    data.writeString(str);
    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
    return data;
  }
}
