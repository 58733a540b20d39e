/*
 * Unpacks each incoming Binder transaction after checking its interface token and forwards the
 * arguments to this class's abstract a and b methods, converting listener binders with e.a or h.a.
 */
package tv.zalvetra.console.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.Purchasable;

public abstract class b extends Binder
  implements a
{
  /**
   * Returns null for null, the registered local object when it is an a, and otherwise a new c
   * wrapping the binder.
   */
  public static a a(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iface = binder.queryLocalInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
    if ((iface != null) && ((iface instanceof a)))
      return (a)iface;
    return new c(binder);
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
      reply.writeString("tv.zalvetra.console.internal.IIapServiceDefinition");
      return true;
    case 1:
      // enforceInterface throws SecurityException on a token mismatch, so each code checks it
      // before reading any argument.
      data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
      a();
      reply.writeNoException();
      return true;
    case 2:
      data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
      a(data.readString(), data.createTypedArrayList(Purchasable.CREATOR), e.a(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    case 3:
      data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
      String str = data.readString();
      // An int flag precedes the Purchasable: zero means null was written and no Purchasable data
      // follows.
      Purchasable purchasable = data.readInt() != 0 ? (Purchasable)Purchasable.CREATOR.createFromParcel(data) : null;
      a(str, purchasable, h.a(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    case 4:
      data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
      a(data.readString(), h.a(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    case 5:
    }
    // Only code 5 reaches here, since its case label is empty and every other case returns inside
    // the switch.
    data.enforceInterface("tv.zalvetra.console.internal.IIapServiceDefinition");
    b(data.readString(), h.a(data.readStrongBinder()));
    reply.writeNoException();
    return true;
  }
}
