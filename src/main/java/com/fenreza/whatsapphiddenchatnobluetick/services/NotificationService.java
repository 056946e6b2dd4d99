/*
 * Captures WhatsApp notifications and stores each new message so it can be listed elsewhere.
 * onCreate prepares the preferences and the Repository singleton. onNotificationPosted reads the
 * title and text from the notification extras and skips reposts found in an in-memory history. It
 * then cleans the sender title, saves a Model with a time stamp through Repository.saveTrack and
 * sends a local "Msg" broadcast with REFRESH set to 1. The history list, the last cleaned title
 * and the static time string persist across calls on this service instance.
 */
package com.fenreza.whatsapphiddenchatnobluetick.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenreza.whatsapphiddenchatnobluetick.common.SharedPref;
import com.fenreza.whatsapphiddenchatnobluetick.database.Repository;
import com.fenreza.whatsapphiddenchatnobluetick.models.Model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationService extends NotificationListenerService {

    Context context;
    SharedPref sharedPref;

    /**
     * Time of the last saved message as 12-hour text such as "03:07 PM". It is static, so any code
     * reading it shares the one value.
     */
    public static String date;
    /**
     * In-memory history of seen name/text pairs, used only to drop reposted notifications; it is
     * lost when the service is recreated.
     */
    List<Model> lastMessageList = new ArrayList<>();
    private Model lastModel;
    private String finalTitle;


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        sharedPref = new SharedPref(context);
        // Repository must be initialised here, before notifications arrive and call saveTrack.
        Repository.INSTANCE.init(context);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        String ticker = "";
        if (sbn.getNotification().tickerText != null) {
            ticker = sbn.getNotification().tickerText.toString();
        }
        Bundle extras = sbn.getNotification().extras;
        String title = extras.getString("android.title");
        String text = "";
        try {
            // For a notification without text, getCharSequence returns null and toString throws;
            // the catch leaves text as the empty string.
            text = extras.getCharSequence("android.text").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (packageName.contains("com.whatsapp")) {
            if (ticker.equals("")) {
                Log.i("NotificationService", packageName);
                Log.i("NotificationService", "ticker " + ticker);
                Log.i("NotificationService", "Title" + title);
                Log.i("NotificationService", "Text" + text);

                // Only the sender's latest entry counts: identical text there is a repost and ends
                // processing.
                for (int position = lastMessageList.size() - 1; position >= 0; position--) {

                    if (java.util.Objects.equals(lastMessageList.get(position).getName(), title)) {
                        if (lastMessageList.get(position).getText().equals(text)) {
                            return;
                        }
                        break;
                    }
                }

                // Bounds memory: once 201 entries are held, the history is emptied before adding,
                // so a repost arriving right after a clear is saved again.
                if (lastMessageList.size() > 200) {
                    lastMessageList.clear();
                }

                lastModel = new Model();
                lastModel.setName(title);
                lastModel.setText(text);

                lastMessageList.add(lastModel);

                Log.i("CHECK", "list size" + lastMessageList.size());

                int position = lastMessageList.size() - 1;
                String fullName = lastMessageList.get(position).getName();
                String message = lastMessageList.get(position).getText();

                DateFormat df = new SimpleDateFormat("hh:mm aa");

                date = df.format(new Date());

                try {
                    // A null title throws here and is swallowed by the catch below, so nothing is
                    // stored for it.
                    if (!fullName.contains("WhatsApp")  && !fullName.contains("Deleting"))

                    {
                        if (fullName.contains("messages):")) {
                            // Strips the count suffix: "Alice (3 messages):" becomes "Alice " and
                            // is trimmed to "Alice" when saved. A title with no '(' makes
                            // substring throw, and the catch skips the message.
                            finalTitle = fullName.substring(0, fullName.indexOf('('));

                            Log.i("TAG", "1st condition" + finalTitle);

                        } else if (fullName.contains(":") && !fullName.contains("messages):")) {

                            // Removes every colon, so "Family: Bob" becomes "Family Bob", then
                            // drops zero-width spaces.
                            finalTitle = fullName.replace(":", "");

                            if (finalTitle.contains("\u200b")) {

                                finalTitle = finalTitle.replaceAll("\u200b", "");
                            }

                            Log.i("TAG", "2st condition" + finalTitle);

                        } else if (!fullName.contains(":") && !fullName.contains("messages):")) {
                            finalTitle = fullName;
                            Log.i("TAG", "3rd condition" + finalTitle);

                        } else {
                            Log.i("TAG", "fazoool msg");

                        }


                        Model newModel = new Model();


                        newModel.setText(message);
                        newModel.setName(finalTitle.trim());
                        newModel.setDate(date);

                        Log.i("TAG", "saved : " + finalTitle.trim());

                        // The broadcast is sent only after saveTrack returns without throwing; an
                        // exception anywhere in this block skips both the save and the broadcast.
                        Repository.INSTANCE.saveTrack(newModel);

                        Intent intent = new Intent("Msg");
                        intent.putExtra("REFRESH", 1);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.w("Msg", "Notification Removed");
    }


}
