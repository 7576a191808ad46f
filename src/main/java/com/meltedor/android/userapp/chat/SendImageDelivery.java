/*
 * Shows the bitmap held in App.image full screen and, when the user taps send, posts it as an
 * image message in the chat for one delivery order. onCreate reads the current user id and the
 * required "orderId" extra, then wires the back and send buttons. Sending compresses the bitmap to
 * JPEG and uploads it to Firebase Storage under a fresh push key. Once the upload succeeds, it
 * fetches the download URL and writes the message into the Realtime Database. The activity
 * finishes as soon as the upload starts, so the upload callbacks run after the screen has closed.
 */
package com.meltedor.android.userapp.chat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.UtilsFirebase.AllUrls;
import com.meltedor.android.userapp.model.ModelController;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class SendImageDelivery extends AppCompatActivity {
    ImageView imageSend;
    int userId;
    Uri uri;
    /**
     * Formats message times in the device's default time zone, to the second, with a literal T
     * between date and time and no zone suffix.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    String orderId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_full);
        imageSend = findViewById(R.id.ClickToSend);
        imageSend.setImageBitmap(App.image);
        userId = ModelController.getInstance().getModel().getUser().getId();
        // requireNonNull throws if the activity is started with no extras at all; a missing
        // "orderId" key alone still leaves orderId null.
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        orderId = bundle.getString("orderId");
        ImageView exit = findViewById(R.id.back);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        ImageView btnSend = findViewById(R.id.send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 25 on the 0–100 JPEG scale keeps uploads small at the cost of detail;
                // App.image must already hold a bitmap.
                App.image.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                byte[] data = baos.toByteArray();

                // push().getKey() creates a unique key on the device without writing anything;
                // here it only names the uploaded file.
                String imgId = FirebaseDatabase.getInstance().getReference().push().getKey();
                // The file goes in the folder that AllUrls.GetMessageUrlFromMessageId returns for
                // an empty id, named by imgId plus ".jpg".
                StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(AllUrls.GetMessageUrlFromMessageId("") + "/" + imgId+".jpg");
                UploadTask uploadTask = storageReference.putBytes(data);
                uploadTask.addOnSuccessListener(taskSnapshot -> {
                    // Rebuilds the same path as the upload so the download URL can be requested
                    // for that exact file.
                    StorageReference imageReference = FirebaseStorage.getInstance().getReference().child(AllUrls.GetMessageUrlFromMessageId("") + "/" + imgId+".jpg");

                    imageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uriImage) {
                            Date date = Calendar.getInstance().getTime();
                            String stringDate = simpleDateFormat.format(date);
                            HashMap dataMap = new HashMap();
                            dataMap.put("Message_Text", "");
                            dataMap.put("Message_Time", stringDate);
                            // The "isImage" field carries the image's download URL as text, and
                            // "Message_Text" stays empty for image messages.
                            dataMap.put("isImage", String.valueOf(uriImage));
                            dataMap.put("Sender_Id", String.valueOf(ModelController.getInstance().getModel().getUser().getId()));

                            // A second push key names the message; both writes below use it, so
                            // the chat entry and the full record share one key.
                            String messageString = FirebaseDatabase.getInstance().getReference().child("DeliveryChat").child(orderId).push().getKey();

                            // The order's chat node stores only an empty value under the key;
                            // readers take the key and look up the record in All_Messages.
                            FirebaseDatabase.getInstance().getReference().child("DeliveryChat").child(orderId).child(messageString).setValue("");

                            FirebaseDatabase.getInstance().getReference().child("All_Messages").child(messageString).setValue(dataMap);
                        }
                    });

                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Attached to the UploadTask, so it reports upload failures; the
                        // application context is used because the activity has already finished by
                        // then.
                        Log.e("res",e.toString());
                        Toast.makeText(getApplicationContext(), "Image could not be sent", Toast.LENGTH_LONG).show();
                    }
                });

                // Runs right after the upload is started, not after it completes, so the user
                // returns at once while the send continues in the background.
                finish();
            }
        });
    }
}
