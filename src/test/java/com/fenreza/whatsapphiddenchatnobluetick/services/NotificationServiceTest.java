/*
 * Drives NotificationService under Robolectric by handing it built notifications directly, then
 * reads back the rows it wrote by opening the database file itself. The tests check that a chat
 * message is stored with a cleaned sender name and a time, that a refresh broadcast follows, and
 * which notifications are skipped. Each test starts from a newly created service.
 */
package com.fenreza.whatsapphiddenchatnobluetick.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenreza.whatsapphiddenchatnobluetick.database.Repository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationService service;

    @Before
    public void setUp() {
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    private void post(String pkg, String title, String text, String ticker) {
        Notification.Builder builder = new Notification.Builder(app, "chat").setTicker(ticker);
        if (title != null) {
            builder.setContentTitle(title);
        }
        if (text != null) {
            builder.setContentText(text);
        }
        // Posts straight into onNotificationPosted with the given package, id 1, no tag and post
        // time 0, without going through the system notification manager.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0,
                builder.build(), Process.myUserHandle(), null, 0));
    }

    private List<String[]> rows() {
        List<String[]> rows = new ArrayList<>();
        // Reads the file directly rather than through Repository, so the assertions see exactly
        // what was written, in insertion order.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(Repository.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT name, text, date FROM " + Repository.TABLE + " ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                rows.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
        db.close();
        return rows;
    }

    @Test
    public void messageIsStoredAndRefreshSent() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("Msg"));

        post("com.whatsapp", "Alice", "Hello there", null);
        // LocalBroadcastManager delivers on the main looper, so the queued Msg broadcast reaches
        // the receiver only after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        List<String[]> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("Alice", rows.get(0)[0]);
        assertEquals("Hello there", rows.get(0)[1]);
        // Expects a two-digit twelve-hour time such as 09:05 PM; the value itself is the failure
        // message, so a mismatch shows it.
        assertTrue(rows.get(0)[2], rows.get(0)[2].matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(1, received.size());
        assertEquals(1, received.get(0).getIntExtra("REFRESH", 0));
    }

    @Test
    public void titlesAreCleaned() {
        // Family (2 messages): is expected to be stored as Family, with the count suffix and the
        // colon dropped.
        post("com.whatsapp", "Family (2 messages):", "Dinner at eight", null);
        // The zero-width space and the trailing colon are expected to be removed, leaving Bob.
        post("com.whatsapp", "Bob\u200b:", "See you", null);
        post("com.whatsapp", "Carol", null, null);

        List<String[]> rows = rows();
        assertEquals(3, rows.size());
        assertEquals("Family", rows.get(0)[0]);
        assertEquals("Bob", rows.get(1)[0]);
        assertEquals("Carol", rows.get(2)[0]);
        // A notification with no content text is still stored, with an empty string rather than
        // null as its text.
        assertEquals("", rows.get(2)[1]);
    }

    @Test
    public void unrecognisedNotificationsAreNotStored() {
        post("com.whatsapp", "Alice", "First", null);
        post("com.whatsapp", "Alice", "First", null);
        post("com.whatsapp", "Dave", "First", null);
        post("com.whatsapp", "Alice", "Hi", null);
        post("com.whatsapp", "Alice", "First", null);
        post("com.example.mail", "Alice", "Mail", null);
        post("com.whatsapp", "Alice", "Ticked", "Alice: Ticked");
        post("com.whatsapp", "WhatsApp", "3 new messages", null);
        post("com.whatsapp", "Deleting messages", "Deleted", null);
        post("com.whatsapp", null, "No title", null);

        List<String[]> rows = rows();
        // Only 4 of the 10 posts should be kept, which fits the first Alice First, Dave First,
        // Alice Hi and the later Alice First; the immediate repeat, the other package, the post
        // with a ticker, the WhatsApp summary, the deleting notice and the untitled post are
        // expected to be dropped.
        assertEquals(4, rows.size());
    }
}
