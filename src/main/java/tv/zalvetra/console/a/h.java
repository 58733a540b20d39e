/*
 * Receives Binder transactions and forwards them to three abstract a overloads: one string, an int
 * with a string and optional Bundle, or no arguments.
 */
package tv.zalvetra.console.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class h extends Binder
  implements g
{
  /**
   * Same lookup order as the other stubs: null in, null out; a local g is reused, otherwise i
   * wraps the binder.
   */
  public static g a(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iface = binder.queryLocalInterface("tv.zalvetra.console.internal.IStringListener");
    if ((iface != null) && ((iface instanceof g)))
      return (g)iface;
    return new i(binder);
  }

  @Override
  public IBinder asBinder()
  {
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
      // This code is answered with the descriptor string alone and skips enforceInterface.
      reply.writeString("tv.zalvetra.console.internal.IStringListener");
      return true;
    case 1:
      data.enforceInterface("tv.zalvetra.console.internal.IStringListener");
      a(data.readString());
      reply.writeNoException();
      return true;
    case 2:
      data.enforceInterface("tv.zalvetra.console.internal.IStringListener");
      int i = data.readInt();
      String str = data.readString();
      Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
      a(i, str, bundle);
      reply.writeNoException();
      return true;
    case 3:
    }
    // Reached only by code 3, whose case falls out of the switch.
    data.enforceInterface("tv.zalvetra.console.internal.IStringListener");
    a();
    reply.writeNoException();
    return true;
  }
}
