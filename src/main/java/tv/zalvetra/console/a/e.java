/*
 * Turns each incoming Binder transaction into a call on one of three abstract a overloads, after
 * the interface token check; the static a adapts a raw binder to d.
 */
package tv.zalvetra.console.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.Product;

public abstract class e extends Binder
  implements d
{
  /**
   * A null binder yields null; a local object is returned as-is only if it implements d, else the
   * binder is wrapped in f.
   */
  public static d a(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iface = binder.queryLocalInterface("tv.zalvetra.console.internal.IProductListListener");
    if ((iface != null) && ((iface instanceof d)))
      return (d)iface;
    return new f(binder);
  }

  @Override
  public IBinder asBinder()
  {
    // Returning this lets the stub be sent across Binder as its own transport.
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    case 1598968902:
      reply.writeString("tv.zalvetra.console.internal.IProductListListener");
      return true;
    case 1:
      data.enforceInterface("tv.zalvetra.console.internal.IProductListListener");
      a(data.createTypedArrayList(Product.CREATOR));
      reply.writeNoException();
      return true;
    case 2:
      data.enforceInterface("tv.zalvetra.console.internal.IProductListListener");
      int i = data.readInt();
      String str = data.readString();
      // A zero flag means no Bundle was written, giving null.
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      a(i, str, bundle);
      reply.writeNoException();
      return true;
    case 3:
    }
    // Code 3 lands here after its empty case; it carries no arguments.
    data.enforceInterface("tv.zalvetra.console.internal.IProductListListener");
    a();
    reply.writeNoException();
    return true;
  }
}
