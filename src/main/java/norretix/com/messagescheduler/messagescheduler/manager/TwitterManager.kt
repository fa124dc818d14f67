/*
 * Hands a scheduled tweet to the user rather than posting it. It looks for an activity that
 * accepts a plain-text ACTION_SEND and whose package name starts with com.twitter.android, pins
 * the share intent to that activity, opens it, and posts a notification whose tap reopens the same
 * intent. If no such app is found, it opens the web tweet URL with the URL-encoded text and shows
 * a toast, and that path posts no notification.
 */
package norretix.com.messagescheduler.messagescheduler.manager

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import norretix.com.messagescheduler.messagescheduler.Constants
import norretix.com.messagescheduler.messagescheduler.R

class TwitterManager {
    fun shareTwitter(context: Context, message: String, packManager: PackageManager, notiManager: NotificationManager) {
        val tweetIntent = Intent(Intent.ACTION_SEND)
        tweetIntent.putExtra(Intent.EXTRA_TEXT, message)
        tweetIntent.type = "text/plain"
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, the only ones an
        // implicit startActivity can reach.
        val matches = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY)
        var found = false
        for (info in matches) {
            // The first match wins. The prefix test also accepts any package whose name simply
            // begins with this text.
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                // Setting the class name makes the intent explicit, so no app chooser appears.
                tweetIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                found = true
                break
            }
        }
        if (found) {
            tweetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextCompat.startActivity(context, tweetIntent, null)
            createTwitterNotification(context, notiManager, tweetIntent)
        } else {
            // EXTRA_TEXT is set on this view intent as well, although the tweet text also travels
            // in the URL query string.
            val i = Intent()
            i.putExtra(Intent.EXTRA_TEXT, message)
            i.action = Intent.ACTION_VIEW
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If Twitter application is not found, open a website
            i.data = Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(message))
            ContextCompat.startActivity(context, i, null)
            Toast.makeText(context, "Twitter app isn't found", Toast.LENGTH_LONG).show()
        }

    }

    private fun createTwitterNotification(context: Context, notificationManager: NotificationManager, tweetIntent: Intent) {
        // Tapping the notification relaunches the same pinned share intent, so the user can
        // approve the tweet. The extras are updated, so a reused PendingIntent carries this tweet.
        val contentIntent = PendingIntent.getActivity(context, 0, tweetIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val text = "Your Scheduled Tweet needs Approval."

        var builder = NotificationCompat.Builder(context, Constants.CHANNEL_ID)
                .setSmallIcon(R.drawable.tweeter)
        var notification= builder.setContentTitle(text)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setStyle(NotificationCompat.BigTextStyle().bigText("There is a tweet, waiting for your approval. Please click on this message to go to Tweeter app"))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()
        // Because the id is fixed, a new pending tweet replaces the previous tweet notification.
        notificationManager.notify(Constants.NOTIFICATION_ID_TWITTER, notification);
    }

    /**
     * URLEncoder uses form encoding, so "hello world & more" becomes "hello+world+%26+more". UTF-8
     * is a required charset on every Java platform, so the empty-string fallback is not expected
     * to run.
     */
    private fun urlEncode(s: String): String {
        return try {
            URLEncoder.encode(s, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            Log.wtf(TAG, "UTF-8 should always be supported", e)
            ""
        }
    }
}
