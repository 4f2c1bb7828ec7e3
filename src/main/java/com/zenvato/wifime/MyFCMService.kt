/*
 * Turns incoming FCM messages into a system notification that opens an activity when tapped.
 * onMessageReceived hands each message to sendNotification, which picks the target activity, wraps
 * it in a one-shot PendingIntent and builds the notification on channel "wifime". On Android 8 and
 * later it creates that channel before posting.
 */
package com.zenvato.wifime

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Shows every incoming FCM message that has a notification block as a system notification whose
 * tap target depends on the notification title.
 */
class MyFCMService : FirebaseMessagingService(){
    /**
     * Firebase calls this for each message delivered to the service; the parameter is nullable,
     * and sendNotification returns early when it is null.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        sendNotification(remoteMessage)
    }

    private fun sendNotification(remoteMessage: RemoteMessage?) {
        var myIntent:Intent
        // Only this exact title opens ChatMessageUser, and any other title opens login. A message
        // without a notification block has nothing to show.
        if (remoteMessage?.notification == null) return
        if(remoteMessage.notification!!.title == "رسالة من إدارة التطبيق"){
            myIntent = Intent(this,ChatMessageUser::class.java)
        }else{
            myIntent = Intent(this,login::class.java)
        }
        // If the target activity is already in the task, the activities above it are cleared
        // instead of stacking a second copy on top.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this PendingIntent fire only once, and FLAG_IMMUTABLE stops the
        // intent from being changed by whoever sends it.
        val myPendingIntent = PendingIntent.getActivity(this,0,myIntent,PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val image = BitmapFactory.decodeResource(resources,R.drawable.icon_app)
        // The channel id passed here must match the id of the channel created below.
        val builder = NotificationCompat.Builder(this, "wifime")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setLargeIcon(image)
            .setContentTitle(remoteMessage.notification!!.title)
            .setContentText(remoteMessage.notification!!.body)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentIntent(myPendingIntent)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel with an id that already exists adds no second channel, so running
        // this for every message still leaves just one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) manager.createNotificationChannel(NotificationChannel("wifime", "رسائل إدارة التطبيق", NotificationManager.IMPORTANCE_DEFAULT))
        // Because the id is fixed at 0, each new notification replaces the previous one if it is
        // still showing.
        manager.notify(0,builder.build())
    }
}
