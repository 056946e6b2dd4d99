/*
 * Starts call-state monitoring the first time any intent it is registered for arrives. It then
 * forwards each call-state change as a local "Msg" broadcast, carrying the incoming number as both
 * ticker and title, with empty package and text.
 */
package com.fenreza.whatsapphiddenchatnobluetick.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ServiceReceiver extends BroadcastReceiver {
    /**
     * Static, so only one listener is registered per process; later onReceive calls return early.
     */
    private static PhoneStateListener listener;

    @SuppressLint("WrongConstant")
    public void onReceive(final Context context, Intent intent) {
        if (listener != null) {
            return;
        }
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(listener = new PhoneStateListener() {
            // Fires on every call-state change (idle, ringing, off-hook), not only on incoming
            // calls.
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                System.out.println("incomingNumber : " + incomingNumber);
                Intent intent = new Intent("Msg");
                intent.putExtra("package", "");
                intent.putExtra("ticker", incomingNumber);
                intent.putExtra("title", incomingNumber);
                intent.putExtra("text", "");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
