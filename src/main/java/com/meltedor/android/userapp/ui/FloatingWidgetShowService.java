package com.meltedor.android.userapp.ui;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Floating chat head that the chat screens start when the user moves a chat into a bubble. It
 * draws one icon over other apps; a tap reopens the chat, whose Intent the screen passes as
 * Intent.EXTRA_INTENT, and removes the bubble.
 */
public class FloatingWidgetShowService extends Service {
    private WindowManager windowManager;
    private ImageView chatHead;
    private Intent chat;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        chatHead = new ImageView(this);
        chatHead.setImageResource(android.R.drawable.sym_action_chat);
        chatHead.setOnClickListener(view -> {
            startActivity(new Intent(chat).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            stopSelf();
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        try {
            windowManager.addView(chatHead, params);
        } catch (RuntimeException e) {
            // Without the overlay permission there is nothing to draw on.
            Log.e("FloatingWidget", String.valueOf(e));
            chatHead = null;
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        chat = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatHead != null) {
            windowManager.removeView(chatHead);
        }
    }
}
