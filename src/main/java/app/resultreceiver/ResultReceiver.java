/*
 * Sends result codes and Bundles back through a binder carried inside a Parcel. Writing creates a
 * BinderReceiver once and writes its binder. Reading wraps the binder with asInterface, which
 * yields the original stub in the same process or a proxy elsewhere. Calls that arrive at the stub
 * reach onReceiveResult, which subclasses override.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {

    /**
     * Fixed to null, so BinderReceiver calls onReceiveResult directly on whatever thread delivered
     * the call instead of posting it.
     */
    final Handler handler = null;
    /**
     * Null until first written; after unparceling it is whatever asInterface returned, which is
     * null for a null binder.
     */
    ResultReceiverInterface receiver;

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel source) {
            return new ResultReceiver(source);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    ResultReceiver(Parcel parcel) {
        receiver = ResultReceiverInterface.ResultReceiverStub.asInterface(parcel.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Locking makes concurrent writes share one BinderReceiver, so every parcel carries the
        // same binder.
        synchronized (this) {
            if (receiver == null) {
                receiver = new BinderReceiver();
            }
            out.writeStrongBinder(receiver.asBinder());
        }
    }

    class ResultRunnable implements Runnable {

        final int resultCode;

        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(resultCode, resultData);
        }
    }

    class BinderReceiver extends ResultReceiverInterface.ResultReceiverStub {

        @Override
        public void receiveResult(int resultCode, Bundle resultData) {
            ResultReceiver resultReceiver = ResultReceiver.this;
            Handler localHandler = resultReceiver.handler;
            if (localHandler != null) {
                localHandler.post(resultReceiver.new ResultRunnable(resultCode, resultData));
            } else {
                resultReceiver.onReceiveResult(resultCode, resultData);
            }
        }
    }
}
