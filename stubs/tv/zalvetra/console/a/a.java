// Stands in for the game console's SDK.
package tv.zalvetra.console.a;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Purchasable;

/** The purchase service. */
public interface a
  extends IInterface
{
  void a()
    throws RemoteException;

  void a(String str, List<Purchasable> purchasables, d listener)
    throws RemoteException;

  void a(String str, Purchasable purchasable, g listener)
    throws RemoteException;

  void a(String str, g listener)
    throws RemoteException;

  void b(String str, g listener)
    throws RemoteException;
}
