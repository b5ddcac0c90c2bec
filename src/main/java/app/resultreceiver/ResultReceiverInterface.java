/*
 * Hand-written binder interface with one one-way call, receiveResult. ResultReceiverStub is the
 * receiving side: it registers under a fixed descriptor string and decodes incoming transactions
 * into receiveResult. Proxy does the reverse, encoding calls for a remote binder. Both sides use
 * the same layout: interface token, result code, a 1 or 0 marker, then the Bundle when the marker
 * is 1.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultReceiverInterface extends IInterface {

    void receiveResult(int resultCode, Bundle resultBundle);

    abstract class ResultReceiverStub extends Binder implements ResultReceiverInterface {

        public ResultReceiverStub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static ResultReceiverInterface asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");

            // A null binder gives null, a local match is used directly with no parceling, and
            // anything else is wrapped in a Proxy.
            return (iin != null && iin instanceof ResultReceiverInterface) ? (ResultReceiverInterface) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;

                case FIRST_CALL_TRANSACTION:
                    // enforceInterface throws SecurityException if the caller's token differs from
                    // this descriptor.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    Bundle resultBundle;

                    // Reads back the marker that Proxy writes; 0 means the Bundle was null.
                    if (data.readInt() != 0) {
                        resultBundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        resultBundle = null;
                    }
                    receiveResult(resultCode, resultBundle);
                    // No reply is written, matching the one-way call.
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ResultReceiverInterface {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void receiveResult(int resultCode, Bundle resultBundle) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultBundle != null) {
                        data.writeInt(1);
                        resultBundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver and with no reply
                    // parcel; the finally block recycles the parcel even after a RemoteException.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
