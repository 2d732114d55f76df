/*
 * Runs as a started service that watches the SMS content provider. On each change it reads the
 * newest unread inbox message and passes the body to SmsCodeExtractor. The observer is registered
 * in onCreate and unregistered in onDestroy. Each start through launch reaches onStartCommand,
 * which arms StopCountdown. The first start begins a 30-second countdown on a worker thread that
 * stops the service when it reaches zero. Any start that arrives while that countdown is still
 * running resets the remaining time to 60 seconds.
 */
package com.privara.service.receiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * 监听短信数据库，有短信更新时读取最新一条未读短信并从中提取验证码。
 */
public class SMSObserveService extends Service {

    private SmsObserver smsObserver;

    public static void launch(Context context) {

        Intent service = new Intent();
        service.setClass(context, SMSObserveService.class);

        context.startService(service);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handler is created on the thread running onCreate, the service's main thread, so
        // onChange callbacks are delivered on that thread's looper.
        smsObserver = new SmsObserver(new Handler());
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, smsObserver);

    }

    @Override
    public void onDestroy() {

        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    class SmsObserver extends ContentObserver {

        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Uri uri = Uri.parse("content://sms/inbox");

            String[] projection = new String[]{"_id", "address", "body", "read"};

            // Selects unread inbox rows newest first. Only the first row is read, so when several
            // unread messages exist, just the latest one is examined.
            Cursor cursor = getContentResolver().query(uri, projection, " read=?",
                    new String[]{"0"}, "date desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String body = cursor.getString(cursor
                            .getColumnIndex("body"));


                    SmsCodeExtractor.extractCode(body, getApplicationContext());
                }
                cursor.close();
            }
        }
    }

    /**
     * Created lazily on the first start and kept for the life of the service, so later starts
     * extend the same countdown instead of spawning more threads.
     */
    StopCountdown countdown;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(countdown==null){
            countdown = new StopCountdown();
        }
        countdown.startCountdown();
        return super.onStartCommand(intent, flags, startId);
    }

    class StopCountdown {

        volatile int remainingSeconds = 0;

        final Handler stopHandler = new Handler() {
            public void handleMessage(Message msg) {
                stopSelf();
            }
        };

        public StopCountdown() {
            super();
        }

        public synchronized void startCountdown() {
            // A value of 0 or less means no countdown thread is running. The check sits inside a
            // synchronized method, so two starts cannot both spawn a thread.
            if (remainingSeconds <= 0) {
                remainingSeconds = 30;
                new Thread() {

                    @Override
                    public void run() {
                        while (remainingSeconds > 0) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                // On interruption the value becomes 0, the decrement below then
                                // makes it -1, the loop exits and the stop message is still sent.
                                remainingSeconds = 0;
                                e.printStackTrace();
                            }
                            synchronized (StopCountdown.this) {
                                remainingSeconds--;
                            }
                        }
                        // stopHandler was created while onStartCommand ran on the main thread, so
                        // stopSelf runs on the main thread, not on this worker.
                        stopHandler.obtainMessage().sendToTarget();
                    }

                }.start();
            } else {
                // Example: a start that arrives with 10 seconds left sets the value to 60, so the
                // service keeps running about 60 more seconds from that point.
                remainingSeconds = 60;// 时间加长
            }
        }

    }
}
