package com.meltedor.android.userapp.UtilsFirebase;

import com.google.firebase.database.DataSnapshot;

/**
 * One chat message as stored under All_Messages: its text, time ("yyyy-MM-dd'T'HH:mm:ss"),
 * sender id and, under "isImage", the image URL or "false". Every value is "" when absent, so a
 * message built in the app has no time and no image.
 */
public class MessageModel {

    private String message_text = "";
    private String message_time = "";
    private String sender_id = "";
    private String image = "";

    public MessageModel() {
    }

    /**
     * Reads a message node of the database.
     */
    public MessageModel(DataSnapshot snapshot) {
        message_text = read(snapshot, "Message_Text");
        message_time = read(snapshot, "Message_Time");
        sender_id = read(snapshot, "Sender_Id");
        image = read(snapshot, "isImage");
    }

    private static String read(DataSnapshot snapshot, String key) {
        String value = snapshot.child(key).getValue(String.class);
        return value == null ? "" : value;
    }

    public String getMessage_text() {
        return message_text;
    }

    public void setMessage_text(String message_text) {
        this.message_text = message_text;
    }

    public String getMessage_time() {
        return message_time;
    }

    public String getSender_id() {
        return sender_id;
    }

    /**
     * The image URL of an image message; "false" or "" for a text message.
     */
    public String isImage() {
        return image;
    }
}
