package com.meltedor.android.userapp.UtilsFirebase;

/**
 * Paths of the chat's files in Firebase Storage.
 */
public class AllUrls {

    /**
     * The storage folder of a chat message's images; an empty id gives the common folder.
     */
    public static String GetMessageUrlFromMessageId(String messageId) {
        return messageId.isEmpty() ? "Chat_Images" : "Chat_Images/" + messageId;
    }
}
