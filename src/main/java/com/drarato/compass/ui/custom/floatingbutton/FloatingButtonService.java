package com.drarato.compass.ui.custom.floatingbutton;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarato.compass.R;

/**
 * Shows a button over other apps while a remote support session runs; a click asks for the end of
 * the session through the end-session broadcast. Started and stopped by the activities and
 * RemoteSupportManager once the overlay permission is granted.
 */
public class FloatingButtonService extends Service {
    private WindowManager windowManager;
    private Button button;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        button = new Button(this);
        button.setText(R.string.remote_support_end_session);
        button.setOnClickListener(v -> LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("compass.application.remotesupport.LantarexRemoteSupport.REMOTE_SUPPORT_END_SESSION")));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(button, params);
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(button);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
