/*
 * Tests the order's driver chat and the support chat against the Firebase Realtime Database the
 * app writes to. After each action, node and map read the stored paths back, and the recycler rows
 * on screen are checked as well. Orders are set up with OrdersTest's static helpers, which sign
 * in, place an order, move its status and open screens. Messages go out through send, and
 * pickPhoto feeds a generated PNG back as the gallery result; photoShown then waits until the
 * image row has drawn it.
 */
package com.meltedor.android.userapp.orders;

import static com.meltedor.android.userapp.orders.OrdersTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.meltedor.android.userapp.JobTest;
import com.meltedor.android.userapp.R;
import com.meltedor.android.userapp.chat.Chat;
import com.meltedor.android.userapp.chat.ChatDelivery;
import com.meltedor.android.userapp.chat.SendImageDelivery;
import com.meltedor.android.userapp.ui.FloatingWidgetShowService;
import com.meltedor.android.userapp.ui.activity.OrderDetailsView;
import com.meltedor.android.userapp.ui.activity.SendImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Chatting with the delivery driver of an order and with customer support. */
public class ChatTest extends JobTest {

    /** The node at a path of the chat database, as a plain value (map, string) or null. */
    static Object node(String path) {
        // Slot 0 holds the value and slot 1 records whether a callback has come; arrays let the
        // anonymous listener write them. Only the first snapshot is kept, because the listener
        // stays attached and later changes would overwrite it.
        Object[] got = {null, false};
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                if (got[1].equals(false)) got[0] = s.getValue(Object.class);
                got[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError e) { }
        });
        // Returns after the first data callback; a path with no data comes back as null, which the
        // empty-message checks rely on.
        waitFor(() -> got[1].equals(true));
        return got[0];
    }

    /**
     * Casts without a check, so use it only on paths that hold a map, not a plain string.
     */
    static Map<?, ?> map(String path) { return (Map<?, ?>) node(path); }

    static RecyclerView messages(Activity chat) { return chat.findViewById(R.id.chat_recycler); }

    static void send(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.chat_box)).setText(text);
        chat.findViewById(R.id.sendMessage).performClick();
        // Callers check the database right after this; an empty text is used to show that nothing
        // gets stored.
        waitFor(() -> true);
    }

    /** Picks a photo from the gallery and returns the screen that sends it. */
    static Intent pickPhoto(Activity chat) {
        chat.findViewById(R.id.uploadImage).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An 8x8 PNG is registered under a content URI, so the chat can read real image bytes from
        // the picked result.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(chat.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The intent started after the result arrives is the screen that sends the photo; callers
        // build it with show().
        return shadowOf(chat).getNextStartedActivity();
    }

    /** Waits for the photo message as the last row: an image row whose picture has loaded. */
    static void photoShown(Activity chat, int rows) {
        RecyclerView list = messages(chat);
        // rows counts every message row, including the opening greeting, and the picture must have
        // a drawable, not just a view.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows
                && list.getChildAt(rows - 1).findViewById(R.id.image_chat) != null
                && ((ImageView) list.getChildAt(rows - 1).findViewById(R.id.image_chat)).getDrawable() != null);
    }

    @Test
    public void chatWithTheDriver() throws Exception {
        int me = signIn("i11-driver");
        String id = placeOrder("i11-driver");
        // The driver's details and call button are only checked after the order reaches
        // out-for-delivery.
        move(id, "out-for-delivery");
        OrderDetailsView d = details(ordersList());
        assertEquals(View.VISIBLE, d.findViewById(R.id.captainData).getVisibility());
        assertEquals("Captain Hassan", text(d, R.id.textView29));
        d.findViewById(R.id.callDelivery).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01000000007", dial.getDataString());

        d.findViewById(R.id.imageView18).performClick();
        ChatDelivery chat = show(ChatDelivery.class, shadowOf(d).getNextStartedActivity());
        // An empty send must write nothing, so the order's DeliveryChat node stays absent.
        send(chat, "");
        assertNull(node("DeliveryChat/" + id));
        send(chat, "Where are you?");
        // DeliveryChat/<order id> lists only message keys; the message body and sender are stored
        // under All_Messages/<key>.
        Map<?, ?> keys = map("DeliveryChat/" + id);
        assertEquals(1, keys.size());
        Map<?, ?> message = map("All_Messages/" + keys.keySet().iterator().next());
        assertEquals("Where are you?", message.get("Message_Text"));
        assertEquals(String.valueOf(me), message.get("Sender_Id"));
        // Two rows: the app's greeting to the user, then the sent message.
        waitFor(() -> messages(chat).getChildCount() == 2);
        assertTrue(text(messages(chat).getChildAt(0), R.id.messageText).startsWith("أهلا Tester,"));
        assertEquals("Where are you?", text(messages(chat).getChildAt(1), R.id.messageText));

        SendImageDelivery photo = show(SendImageDelivery.class, pickPhoto(chat));
        photo.findViewById(R.id.send).performClick();
        assertTrue(photo.isFinishing());
        photoShown(chat, 3);
        // The photo adds a second key to the order's message list.
        assertEquals(2, map("DeliveryChat/" + id).size());

        // the chat bubble needs "display over other apps"
        ShadowSettings.setCanDrawOverlays(false);
        chat.findViewById(R.id.chat_bubble).performClick();
        assertEquals(chat.getString(R.string.floating_widget), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(chat).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // With permission granted, the chat screen closes and hands over to the floating-widget
        // service, started with an intent that carries the order id.
        chat.findViewById(R.id.chat_bubble).performClick();
        assertTrue(chat.isFinishing());
        Intent bubble = shadowOf(chat).getNextStartedService();
        assertEquals(FloatingWidgetShowService.class.getName(), bubble.getComponent().getClassName());
        FloatingWidgetShowService service = Robolectric.buildService(FloatingWidgetShowService.class, bubble).create().startCommand(0, 1).get();
        Field head = FloatingWidgetShowService.class.getDeclaredField("chatHead"); // the view it draws over other apps
        head.setAccessible(true);
        ((View) head.get(service)).performClick(); // tapping the bubble reopens this chat
        Intent reopened = shadowOf(service).getNextStartedActivity();
        assertEquals(ChatDelivery.class.getName(), reopened.getComponent().getClassName());
        assertEquals(id, reopened.getStringExtra("orderId"));
    }

    @Test
    public void chatWithSupport() throws Exception {
        int me = signIn("i11-support");
        Chat chat = show(Chat.class, fromDrawer(R.id.nav_chat));
        // The server's private db field is read by reflection; the reads hold the server's lock so
        // they don't overlap with its writes.
        Field db = server.getClass().getDeclaredField("db"); // the store's admins are told (no route shows it)
        db.setAccessible(true);
        JsonObject state = (JsonObject) db.get(server);
        waitFor(() -> {
            synchronized (server) { return String.valueOf(state.get("admin_inbox")).contains("\"user_id\":" + me + ","); }
        });

        send(chat, "");
        // As with the driver chat, an empty send creates no ticket.
        assertNull(node("Tickets/" + me));
        send(chat, "My order is late");
        // The first message opens Tickets/<user id> with a single key, and that key is listed in
        // the user's chat history and Admin_Inbox/<user id> records the text as last_Message.
        Map<?, ?> ticket = map("Tickets/" + me);
        String key = (String) ticket.keySet().iterator().next();
        assertEquals(1, ticket.size());
        assertTrue(map("All_Massage_Of_Chat/" + me).containsKey(key));
        assertEquals("My order is late", map("All_Messages/" + key).get("Message_Text"));
        assertEquals("My order is late", map("Admin_Inbox/" + me).get("last_Message"));
        waitFor(() -> messages(chat).getChildCount() == 2);

        SendImageActivity photo = show(SendImageActivity.class, pickPhoto(chat));
        photo.findViewById(R.id.send).performClick();
        assertTrue(photo.isFinishing());
        photoShown(chat, 3);

        // leaving closes the ticket, telling support the customer ended the chat
        chat.findViewById(R.id.back).performClick();
        ok();
        // After confirming, the screen finishes, the ticket node is removed, and the inbox's last
        // message becomes the end-of-chat notice.
        assertTrue(chat.isFinishing());
        assertNull(node("Tickets/" + me));
        assertEquals("تم إنهاء المحادثة من العميل", map("Admin_Inbox/" + me).get("last_Message"));
    }
}
