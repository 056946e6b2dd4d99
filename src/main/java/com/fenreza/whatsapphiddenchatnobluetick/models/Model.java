/*
 * Holds one message as three plain strings, the form in which Repository copies it straight into
 * its name, text and date columns.
 */
package com.fenreza.whatsapphiddenchatnobluetick.models;

/**
 * One recorded message: the sender's name, the message text and the time it was saved.
 */
public class Model {

    private String name;
    private String text;
    /**
     * NotificationServiceTest expects this to be a twelve-hour time such as 09:05 PM.
     */
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
