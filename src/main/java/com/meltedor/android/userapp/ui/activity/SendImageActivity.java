/*
 * Uploads the picture held in App.image to Firebase Storage and posts it into the user's support
 * chat. The bitmap is compressed to JPEG at quality 25 and put under a key generated by push. Once
 * the download URL is known, a message whose isImage field holds that URL is written under one new
 * key in three nodes, and the admin inbox entry for the user is replaced. The upload runs on after
 * the activity has finished, so every later step depends only on values captured in the click
 * handler.
 */
package com.meltedor.android.userapp.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.UtilsFirebase.AllUrls;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Support-chat counterpart of SendImageDelivery: previews App.image, uploads it as a JPEG and
 * posts it as an image message of the user's ticket, written to the same nodes Chat writes a text
 * message to. "chat_id" is the key of the last message sent from the chat screen.
 */
public class SendImageActivity extends AppCompatActivity {
    /**
     * The pattern has no zone designator, so times are written in the device's local time zone.
     * Both Message_Time and Time_Sent use this one format.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_full);
        ((ImageView) findViewById(R.id.ClickToSend)).setImageBitmap(App.image);
        // Logs the extra only; nothing else in this screen reads chat_id.
        Log.e("chat_id", String.valueOf(getIntent().getStringExtra("chat_id")));
        findViewById(R.id.back).setOnClickListener(view -> finish());
        findViewById(R.id.send).setOnClickListener(view -> {
            // The bitmap is compressed when the button is tapped, not when the screen opens, so
            // App.image must still hold the picture at that moment.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            App.image.compress(Bitmap.CompressFormat.JPEG, 25, baos);
            UserData user = ModelController.getInstance().getModel().getUser();
            // This needs a signed-in user; the id becomes the chat, ticket and inbox key for every
            // write below.
            String userId = String.valueOf(user.getId());
            // push().getKey() only generates a unique key locally, without writing anything, and
            // here it serves as the image file name.
            String imgId = FirebaseDatabase.getInstance().getReference().push().getKey();
            StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(AllUrls.GetMessageUrlFromMessageId("") + "/" + imgId + ".jpg");
            // The writes happen only after two async steps have both succeeded: the byte upload,
            // then fetching the file's download URL.
            storageReference.putBytes(baos.toByteArray()).addOnSuccessListener(taskSnapshot ->
                    storageReference.getDownloadUrl().addOnSuccessListener(uriImage -> {
                        // One timestamp is shared by the message and the inbox entry, so both show
                        // the same time.
                        String time = simpleDateFormat.format(Calendar.getInstance().getTime());
                        HashMap<String, String> message = new HashMap<>();
                        message.put("Message_Text", "");
                        message.put("Message_Time", time);
                        message.put("isImage", String.valueOf(uriImage));
                        message.put("Sender_Id", userId);
                        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
                        // One pushed key ties the message together: it marks the message in the
                        // user's chat list and in the user's tickets, and is the message's own id
                        // in All_Messages.
                        String key = root.child("All_Massage_Of_Chat").child(userId).push().getKey();
                        root.child("All_Massage_Of_Chat").child(userId).child(key).setValue("");
                        root.child("All_Messages").child(key).setValue(message);
                        root.child("Tickets").child(userId).child(key).setValue("");
                        HashMap<String, String> inbox = new HashMap<>();
                        inbox.put("Time_Sent", time);
                        inbox.put("application", "1");
                        inbox.put("first_Name", user.getFirstName() + " " + user.getLastName());
                        inbox.put("last_Message", String.valueOf(uriImage));
                        // setValue replaces the whole inbox entry of this user, so it always shows
                        // the latest message, here the image URL.
                        root.child("Admin_Inbox").child(userId).setValue(inbox);
                    })).addOnFailureListener(e -> {
                        // This listener is attached to the upload task, so only a failed upload
                        // shows the toast. The application context is used because the activity
                        // has already finished by then.
                        Log.e("res", e.toString());
                        Toast.makeText(getApplicationContext(), "Image could not be sent", Toast.LENGTH_LONG).show();
                    });
            // Like SendImageDelivery, the screen closes while the upload runs.
            finish();
        });
    }
}
