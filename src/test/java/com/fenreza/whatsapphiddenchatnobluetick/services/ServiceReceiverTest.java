/*
 * Checks that phone state changes reach the app's local Msg channel, by listening on
 * LocalBroadcastManager while system broadcasts and a simulated ringing call are fired under
 * Robolectric.
 */
package com.fenreza.whatsapphiddenchatnobluetick.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceReceiverTest {

    @Test
    public void callStateChangeIsRelayedOnMsg() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("Msg"));

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Idling here delivers both state-change broadcasts before the call state changes, so
        // whatever they set up is active when ringing begins.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(Looper.getMainLooper()).idle();

        // The two broadcasts plus one ringing state are expected to give exactly two Msg intents
        // in total.
        assertEquals(2, received.size());
        Intent last = received.get(received.size() - 1);
        // The latest Msg intent is expected to carry the incoming number as both its ticker and
        // its title.
        assertEquals("5551234", last.getStringExtra("ticker"));
        assertEquals("5551234", last.getStringExtra("title"));
    }
}
