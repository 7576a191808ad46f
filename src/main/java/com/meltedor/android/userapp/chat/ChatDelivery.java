/*
 * Runs a chat thread for one delivery order, using the same Firebase layout as the support chat
 * but with the order id in place of the user id. The order id comes from the launching intent and
 * names DeliveryChat/<orderId>, which holds one empty marker per message key. readMessages
 * resolves each key to its body under All_Messages and adds it to the list that ChatAdapter draws.
 * Sending writes only those two paths, with no ticket, inbox or notification, and back simply
 * closes the screen. Listeners are held in fields so onDestroy can detach them.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.meltedor.android.userapp.App;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.UtilsFirebase.MessageModel;
import com.meltedor.android.userapp.model.ModelController;
import com.meltedor.android.userapp.model.UserData;
import com.meltedor.android.userapp.ui.FloatingWidgetShowService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ChatDelivery extends AppCompatActivity {
    EditText enterMessage;
    ImageView sendMessage, back, uploadPic;
    ImageView chatBubble;

    RecyclerView messagesRecycler;
    ChatAdapter chatAdapter;
    ArrayList<MessageModel> messageModels;
    MessageModel messageModel;

    UserData userData;

    int main_user;
    FirebaseDatabase firebaseDatabase;
    /**
     * Kept so onDestroy can detach it from DeliveryChat/<orderId>. orderId must not change after
     * readMessages, or the removal would target another node.
     */
    ChildEventListener chatListener;
    /**
     * Maps each message key to its All_Messages value listener so onDestroy can remove every one.
     */
    HashMap<String, ValueEventListener> messageListeners = new HashMap<>();
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    /**
     * globalKey is the last key sent from this screen and stays empty before the first send.
     * orderId is filled from the intent in initializeViews.
     */
    String globalKey = "", orderId = "";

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

        main_user = ModelController.getInstance().getModel().getUser().getId();

        messageModels = new ArrayList<>();
        chatAdapter = new ChatAdapter(this, messageModels);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        messagesRecycler.setLayoutManager(manager);
        messagesRecycler.setAdapter(chatAdapter);

        back = findViewById(R.id.back);
        // requireNonNull throws when the intent has no extras. orderId must be set before
        // readMessages, which builds its path from it.
        orderId = Objects.requireNonNull(getIntent().getExtras()).getString("orderId");
        readMessages();
        sendMessage.setOnClickListener(view -> {
            if (!enterMessage.getText().toString().isEmpty()) {
                sendMassage();
                enterMessage.setText("");
            }
        });
        // Back goes through onBackPressed, which closes without a prompt and deletes nothing.
        back.setOnClickListener(view -> onBackPressed());
        MessageModel model = new MessageModel();
        model.setMessage_text("أهلا " + ModelController.getInstance().getModel().getUser().getFirstName() + ", شكرا لتواصلك مع ExampleShop \n" +
                " أقدر اساعدك ازاي؟");
        // The greeting is local only. It has no key and never reaches DeliveryChat.
        messageModels.add(model);

        uploadPic.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        });

        chatBubble.setOnClickListener(view -> {
            // Below API 23 the widget starts directly. Otherwise it starts only with the overlay
            // grant, and without one the user is sent to settings with code 200.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Do something for lollipop and previous devices

                finish();
                startService(new Intent(ChatDelivery.this, FloatingWidgetShowService.class).putExtra(Intent.EXTRA_INTENT, getIntent()));
            } else {
                //Check if the application has draw over other apps permission or not?
                //This permission is by default available for API<23. But for API > 23
                //you have to ask for the permission in runtime.
                if (Settings.canDrawOverlays(ChatDelivery.this)) {
                    finish();
                    startService(new Intent(ChatDelivery.this, FloatingWidgetShowService.class).putExtra(Intent.EXTRA_INTENT, getIntent()));
                } else {
                    RuntimePermissionForUser();
                    Toast.makeText(ChatDelivery.this, R.string.floating_widget,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        Log.e("orderId", orderId);
    }

    /**
     * One push key ties the order's marker to the message body. The key is generated on the
     * device, so it is known before either write.
     */
    public void sendMassage() {

        Date sentAt = Calendar.getInstance().getTime();

        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("Message_Text", enterMessage.getText().toString());
        Calendar cal = Calendar.getInstance();
        messageMap.put("Message_Time", simpleDateFormat.format(sentAt));
        // isImage is stored as the text false, which ChatAdapter reads as a text row.
        messageMap.put("isImage", String.valueOf(false));
        messageMap.put("Sender_Id", String.valueOf(main_user));
        String key = FirebaseDatabase.getInstance().getReference().child("DeliveryChat").child(orderId).push().getKey();
        globalKey = key;
        FirebaseDatabase.getInstance().getReference().child("DeliveryChat").child(orderId).child(key).setValue("");
        FirebaseDatabase.getInstance().getReference().child("All_Messages").child(key).setValue(messageMap);

    }

    public void readMessages() {

        // No limit, so opening replays every key and loads the full order history. Each key gets
        // its own value listener, removed at destroy, and each onDataChange appends a row.
        chatListener = FirebaseDatabase.getInstance().getReference().child("DeliveryChat").child(orderId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                String key = dataSnapshot.getKey();

                ValueEventListener messageListener = FirebaseDatabase.getInstance().getReference().child("All_Messages").child(key).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // Each firing builds a new model and adds it, so a later change to a body
                        // would add a second row rather than update the first.
                        messageModel = new MessageModel(dataSnapshot);
                        messageModels.add(messageModel);
                        Log.e("messages", String.valueOf(messageModels.size()));

                        chatAdapter.notifyDataSetChanged();
                        // The row was just added, so the scroll index is never negative.
                        messagesRecycler.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
                messageListeners.put(key, messageListener);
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
    public void onBackPressed() {
        // Unlike the support chat, there is no leave dialog here and no node is removed.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatListener != null) {
            // Rebuilds the same DeliveryChat/<orderId> reference the listener was added to, which
            // the removal needs.
            FirebaseDatabase.getInstance().getReference().child("DeliveryChat").child(orderId).removeEventListener(chatListener);
        }
        for (Map.Entry<String, ValueEventListener> entry : messageListeners.entrySet()) {
            // Each entry is removed from the All_Messages/<key> path it was attached to.
            FirebaseDatabase.getInstance().getReference().child("All_Messages").child(entry.getKey()).removeEventListener(entry.getValue());
        }
        messageListeners.clear();
    }

    // For Runtime permission
    public void RuntimePermissionForUser() {

        // Opens the overlay settings for this package; the outcome returns through
        // onActivityResult with code 200.
        Intent PermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(PermissionIntent, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the first result is granted, the chat closes and the widget starts with the
        // launching intent; both API branches do the same.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Do something for lollipop and previous devices
                finish();
                startService(new Intent(ChatDelivery.this, FloatingWidgetShowService.class).putExtra(Intent.EXTRA_INTENT, getIntent()));

            } else {
                finish();

                startService(new Intent(ChatDelivery.this, FloatingWidgetShowService.class).putExtra(Intent.EXTRA_INTENT, getIntent()));


            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings returns no grant result, so the permission is read again. Only when it is
        // granted does the chat close and the widget start.
        if (requestCode == 200 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            finish();
            startService(new Intent(ChatDelivery.this, FloatingWidgetShowService.class).putExtra(Intent.EXTRA_INTENT, getIntent()));
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                // On a read failure the method returns and no image screen opens.
                return;
            }
            // The bitmap travels through App's static field. The image screen receives both the
            // last sent key, empty before the first send, and the order id.
            App.image = bitmap;


            Intent intent = new Intent(this, SendImageDelivery.class);
            intent.putExtra("chat_id", globalKey);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
        }

    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
