/*
 * Each broadcast goes to a delegate that the factory creates on the first onReceive of this
 * receiver instance; the second null check under the class lock stops concurrent first calls from
 * creating two.
 */
package in.ubee.api.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Delegates every received broadcast to a lazily created handler.
 */
public class AdReceiver extends BroadcastReceiver {

    private AdReceiverDelegate mReceiverHandler;

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        if (mReceiverHandler == null) {

            synchronized (AdReceiver.class) {

                if (mReceiverHandler == null) {

                    mReceiverHandler = AdReceiverDelegate.getFactory().createReceiver();
                }
            }
        }

        mReceiverHandler.onReceive(context, intent);
    }
}
