// Stands in for the game console's SDK.
package tv.zalvetra.console.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Product;

/** Listener for a product list. */
public interface d
  extends IInterface
{
  void a(List<Product> products)
    throws RemoteException;

  void a(int code, String str, Bundle bundle)
    throws RemoteException;

  void a()
    throws RemoteException;
}
