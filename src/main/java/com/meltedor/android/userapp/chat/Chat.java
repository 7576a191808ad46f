/*
 * Runs the customer support chat for the signed-in user on Firebase Realtime Database. Opening it
 * sends an admin notification over Retrofit and attaches a listener to the user's ticket node. It
 * also seeds the shared message list with a local greeting, which ChatAdapter draws next to the
 * fetched rows. Each sent message gets one push key that is written under four paths, and
 * readMessages turns ticket keys back into message bodies, so both sides rely on that key layout.
 * Listeners are held in fields so onDestroy can detach them. Leaving through a dialog deletes the
 * ticket node; the floating widget path leaves it in place.
 */
package com.meltedor.android.userapp.chat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.UtilsFirebase.MessageModel;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.ui.FloatingWidgetShowService;
import com.meltedor.android.userapp.ui.activity.SendImageActivity;
import com.meltedor.android.userapp.webservice.ServiceGenerator;
import com.meltedor.android.userapp.webservice.StoreAPIInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Chat extends AppCompatActivity {
    EditText enterMessage;
    ImageView sendMessage, back, uploadPic;
    ImageView chatBubble;

    RecyclerView messagesRecycler;
    ChatAdapter chatAdapter;
    /**
     * Shared by reference with chatAdapter. Rows added here show after notifyDataSetChanged, so
     * replacing this list object would cut it off from the adapter.
     */
    ArrayList<MessageModel> messageModels;
    /**
     * Overwritten by every incoming message. Each row in messageModels is still its own instance,
     * because a new model is built per callback.
     */
    MessageModel messageModel;

    UserData userData;

    int main_user;
    FirebaseDatabase firebaseDatabase;
    Query ticketsQuery;
    /**
     * Kept with ticketsQuery so onDestroy can detach the child listener from the same limited
     * query it was added to.
     */
    ChildEventListener ticketsListener;
    /**
     * Maps each ticket key to the value listener on All_Messages/<key> so onDestroy can detach
     * every one. A repeated key would replace the stored entry.
     */
    HashMap<String, ValueEventListener> messageListeners = new HashMap<>();
    /**
     * ChatAdapter parses the same pattern, so times written here can be shown as relative spans.
     * The text carries no time zone, so the device zone applies when writing and when reading.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    /**
     * Push key of the latest message sent from this screen. It stays empty until the first send
     * and is handed to the image screen as chat_id.
     */
    String globalKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_ticket);
        initializeViews();
    }

    private void initializeViews() {
        enterMessage = findViewById(R.id.chat_box);
        uploadPic = findViewById(R.id.uploadImage);
        sendMessage = findViewById(R.id.sendMessage);
        messageModel = new MessageModel();
        chatBubble = findViewById(R.id.chat_bubble);
        messagesRecycler = findViewById(R.id.chat_recycler);

        // This id names the per-user nodes under Tickets, All_Massage_Of_Chat and Admin_Inbox, and
        // ChatAdapter compares it with each sender id to pick sent or received layouts.
        main_user = ModelController.getInstance().getModel().getUser().getId();


        messageModels = new ArrayList<>();
        chatAdapter = new ChatAdapter(this, messageModels);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        messagesRecycler.setLayoutManager(manager);
        messagesRecycler.setAdapter(chatAdapter);


        back = findViewById(R.id.back);

        // The notification call is asynchronous and its result is only logged, so the chat opens
        // whether or not it succeeds.
        sendNotification();
        readMessages();
        sendMessage.setOnClickListener(view -> {
            // Empty input is ignored. sendMassage reads the field text itself, so the field is
            // cleared only after that call has built its maps.
            if (!enterMessage.getText().toString().isEmpty()) {
                sendMassage();
                enterMessage.setText("");

            }
        });
        back.setOnClickListener(view -> {

            // When the floating widget service is running, the chat closes with no prompt and the
            // ticket node is left as it is.
            if (!isMyServiceRunning(FloatingWidgetShowService.class)) {

                new AlertDialog.Builder(Chat.this)
                        .setTitle("Want to leave chat?")
                        .setMessage("If you leave this chat your ticket will be closed!")
                        .setPositiveButton(R.string.alert_to_add_to_cart_sure, (dialog, which) -> {

                            // finish only schedules the close, so the end message and ticket
                            // removal below still run in this callback.
                            finish();
                            // The greeting is always at index 0, so a size above 1 means at least
                            // one real message. With only the greeting, nothing is sent.
                            if (messageModels.size() > 1) {
                                // sendMassage takes its text from the input field, so the closing
                                // text must be placed there before the call.
                                enterMessage.setText("تم إنهاء المحادثة من العميل");  // to force chat to send end chat msg
                                sendMassage();
                            }

                            // Deletes the whole ticket node, including the key the end message
                            // just wrote there. The body under All_Messages and the Admin_Inbox
                            // summary remain.
                            FirebaseDatabase.getInstance().getReference().child("Tickets").child(String.valueOf(main_user)).removeValue();
                        }).setNegativeButton(R.string.alert_to_add_to_cart_cancel, (dialog, which) -> {
                    dialog.dismiss();
                }).setCancelable(false).setIcon(R.drawable.danger).show();


            } else {

                finish();
            }
        });
        MessageModel model = new MessageModel();
        // A local greeting built from the user's first name. It has no database key and is never
        // written, so it appears only on this device.
        model.setMessage_text("أهلا " + ModelController.getInstance().getModel().getUser().getFirstName() + ", شكرا لتواصلك مع ExampleShop \n" +
                " أقدر اساعدك ازاي؟");
        messageModels.add(model);

        uploadPic.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request code 1 sends the picked image to onActivityResult.
            startActivityForResult(intent, 1);
        });

        chatBubble.setOnClickListener(view -> {
            // Below API 23 overlay drawing needs no runtime grant, so the widget starts at once,
            // carrying the launching intent as EXTRA_INTENT.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Do something for lollipop and previous devices

                finish();
                startService(new Intent(Chat.this, FloatingWidgetShowService.class).putExtra(Intent.EXTRA_INTENT, getIntent()));
            } else {
                //Check if the application has draw over other apps permission or not?
                //This permission is by default available for API<23. But for API > 23
                //you have to ask for the permission in runtime.
                if (Settings.canDrawOverlays(Chat.this)) {


                    finish();
                    startService(new Intent(Chat.this, FloatingWidgetShowService.class).putExtra(Intent.EXTRA_INTENT, getIntent()));
                } else {
                    // Opens settings with request code 200. onActivityResult starts the widget
                    // once the permission is granted.
                    RuntimePermissionForUser();
                    Toast.makeText(Chat.this, R.string.floating_widget,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Uses one push key, generated on the device, for four writes. They are an empty marker in the
     * user's full history, the body in All_Messages, an empty marker in the ticket node that
     * readMessages watches, and a summary under Admin_Inbox. The time is formatted once from
     * sentAt, so the body and the summary carry the same timestamp. isImage is stored as the text
     * false, which ChatAdapter treats as a text row.
     */
    public void sendMassage() {

        Date sentAt = Calendar.getInstance().getTime();

        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("Message_Text", enterMessage.getText().toString());
        Calendar cal = Calendar.getInstance();
        messageMap.put("Message_Time", simpleDateFormat.format(sentAt));
        messageMap.put("isImage", String.valueOf(false));
        messageMap.put("Sender_Id", String.valueOf(main_user));


        String key = FirebaseDatabase.getInstance().getReference().child("All_Massage_Of_Chat").child(String.valueOf(main_user)).push().getKey();

        globalKey = key;
        FirebaseDatabase.getInstance().getReference().child("All_Massage_Of_Chat").child(String.valueOf(main_user)).child(key).setValue("");

        FirebaseDatabase.getInstance().getReference().child("All_Messages").child(key).setValue(messageMap);

        // The body is written before the ticket marker, so a listener reacting to the marker asks
        // All_Messages for a key whose body has already been sent.
        FirebaseDatabase.getInstance().getReference().child("Tickets").child(String.valueOf(main_user)).child(key).setValue("");

        HashMap<String, String> chatMap = new HashMap<>();
        chatMap.put("Time_Sent", simpleDateFormat.format(sentAt));
        chatMap.put("application", "1");
        chatMap.put("first_Name", ModelController.getInstance().getModel().getUser().getFirstName() + " " + ModelController.getInstance().getModel().getUser().getLastName());
        chatMap.put("last_Message", enterMessage.getText().toString());

        // setValue replaces the node, so the inbox holds one entry per user with only the latest
        // message text and time.
        FirebaseDatabase.getInstance().getReference().child("Admin_Inbox").child(String.valueOf(main_user)).setValue(chatMap);


    }


    /**
     * With limitToLast(1), opening shows only the newest ticket message, then each one added
     * later. Every key gets its own value listener, removed in onDestroy. Every onDataChange
     * appends a row; rows are never replaced.
     */
    public void readMessages() {


        ticketsQuery = FirebaseDatabase.getInstance().getReference().child("Tickets").child(String.valueOf(main_user)).limitToLast(1);
        ticketsListener = ticketsQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                String key = dataSnapshot.getKey();

                // addValueEventListener returns the listener it was given; that return value is
                // what gets stored for removal.
                messageListeners.put(key, FirebaseDatabase.getInstance().getReference().child("All_Messages").child(key).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        messageModel = new MessageModel(dataSnapshot);
                        messageModels.add(messageModel);

                        chatAdapter.notifyDataSetChanged();
                        // The row was just added, so the count is at least 1 and the scroll index
                        // is never negative.
                        messagesRecycler.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                }));
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ticketsListener is set in readMessages during onCreate; the null check covers a destroy
        // that happens before that assignment.
        if (ticketsListener != null) {
            ticketsQuery.removeEventListener(ticketsListener);
        }
        for (String key : messageListeners.keySet()) {
            // Each listener must be removed from the same All_Messages/<key> path it was added to,
            // rebuilt here from the stored key.
            FirebaseDatabase.getInstance().getReference().child("All_Messages").child(key).removeEventListener(messageListeners.get(key));
        }
        messageListeners.clear();
    }

    @Override
    public void onBackPressed() {

        // Follows the same leave rule as the back icon, but uses string resources, sends no end
        // message, and calls super.onBackPressed after finish.
        if (!isMyServiceRunning(FloatingWidgetShowService.class)) {


            new AlertDialog.Builder(Chat.this)
                    .setTitle(R.string.leave_chat_title).setMessage(R.string.leave_chat_body)
                    .setPositiveButton(R.string.alert_to_add_to_cart_sure, (dialog, which) -> {
                        finish();
                        if (messageModels.size() > 0) {
                            FirebaseDatabase.getInstance().getReference().child("Tickets").child(String.valueOf(main_user)).removeValue();
                        }
                        super.onBackPressed();
                    }).setNegativeButton(R.string.alert_to_add_to_cart_cancel, (dialog, which) -> {
                dialog.dismiss();
            }).setCancelable(false).setIcon(R.drawable.danger).show();


        } else {

            super.onBackPressed();
        }


    }

    // For Runtime permission
    public void RuntimePermissionForUser() {

        // Opens the system overlay settings for this package. The outcome returns through
        // onActivityResult with code 200, not through a permission callback.
        Intent PermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(PermissionIntent, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the first result is granted, closes the chat and starts the widget with the
        // launching intent; both API branches do the same.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Do something for lollipop and previous devices
                finish();
                startService(new Intent(Chat.this, FloatingWidgetShowService.class).putExtra(Intent.EXTRA_INTENT, getIntent()));

            } else {
                finish();

                startService(new Intent(Chat.this, FloatingWidgetShowService.class).putExtra(Intent.EXTRA_INTENT, getIntent()));


            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no grant result, so canDrawOverlays is checked again. If the
        // permission is still denied, the chat stays open.
        if (requestCode == 200 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            finish();
            startService(new Intent(Chat.this, FloatingWidgetShowService.class).putExtra(Intent.EXTRA_INTENT, getIntent()));
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bitmap bitmap;
            try {
                // On a read failure the method returns and no image screen opens.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // The bitmap travels through a static field on App rather than the intent. The image
            // screen receives the last sent key as chat_id, which is empty if nothing was sent
            // yet.
            App.image = bitmap;


            Intent intent = new Intent(this, SendImageActivity.class);
            intent.putExtra("chat_id", globalKey);
            startActivity(intent);
        }

    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names of running services; Integer.MAX_VALUE asks for all
        // of them.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void sendNotification() {


        StoreAPIInterface storeAPIInterface = ServiceGenerator.createService(StoreAPIInterface.class, "https://shop.example/wp-json/wc/v2/");// chat notification
        // Sends the same user id and first name that the singleton model supplies for main_user.
        Call<String> call = storeAPIInterface.sendAdminNotification(ModelController.getInstance().getModel().getUser().getId(), ModelController.getInstance().getModel().getUser().getFirstName());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only logs the body, which is null on an error response and prints as null.
                Log.e("NotificationResponse", String.valueOf(response.body()));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("NotificationResponse", String.valueOf(t));
            }
        });


    }
}
