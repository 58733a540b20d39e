// Stands in for the game console's SDK.
package tv.zalvetra.console.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.Product;

/** Proxy of the product-list listener d: writes each call in the order e reads it. */
public class f
  extends ListenerProxy
  implements d
{
  public f(IBinder binder)
  {
    super("tv.zalvetra.console.internal.IProductListListener", binder);
  }

  @Override
  public void a(List<Product> products)
    throws RemoteException
  {
    Parcel data = data();
    data.writeTypedList(products);
    call(1, data);
  }
}
