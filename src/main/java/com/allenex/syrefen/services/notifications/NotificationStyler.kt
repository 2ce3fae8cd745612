/*
 * Fills a notification builder with a single-message MessagingStyle that carries the author's
 * name, text, timestamp and a circular avatar. The avatar is downloaded with Picasso and rounded,
 * and a bundled icon replaces it when any step fails, so the builder always gets a bitmap.
 */
package com.allenex.syrefen.services.notifications

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import com.allenex.syrefen.logging.Logger
import com.squareup.picasso.Picasso
import image.bitmap.rounding.RoundedBitmapCreatorBuilder
import ru.community.kvalter2017.R

/**
 * Each call builds a new style that holds only this one message and sets it on the builder; below
 * P it also sets the large icon.
 */
fun NotificationCompat.Builder.setMessage(
    context: Context,
    name: String,
    text: String,
    timestamp: Long,
    authorImage: String?
) {
    val sender = Person.Builder()
        .setName(name)
        .run {
            // From P on, the avatar goes on the sender Person; below P it is set as the large icon
            // further down, so each path loads it exactly once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val avatar = loadAvatarBitmap(context, authorImage)
                if (avatar != null) {
                    setIcon(IconCompat.createWithBitmap(avatar))
                }
            }

            build()
        }

    val message = NotificationCompat.MessagingStyle.Message(text, timestamp, sender)
    val style = NotificationCompat.MessagingStyle(sender)
    style.addMessage(message)

    setStyle(style)

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        setLargeIcon(loadAvatarBitmap(context, authorImage))
    }

}

// Falls back to the default attendee icon when the image can't be loaded or rounded.
private fun loadAvatarBitmap(context: Context, authorImage: String?): Bitmap {
    // A null authorImage skips both the download and the rounding steps.
    return authorImage
        ?.let {
            try {
                // Picasso's get() blocks until the download ends and throws when called on the
                // main thread, and that throw also ends in the fallback.
                Picasso.get().load(it).get()
            } catch (t: Throwable) {
                Logger.error("Notifications",
                    "Unable to fetch image $it to display it in a foreground notification",
                    t)

                null
            }
        }
        ?.let {
            // The downloaded bitmap is rounded with circular(true); an exception here also yields
            // null.
            try {
                RoundedBitmapCreatorBuilder.from(it)
                    .also { builder -> builder.circular(true) }
                    .build()
            } catch (t: Throwable) {
                Logger.error(
                    "Notifications",
                    "Unable to round bitmap to display it in a foreground notification",
                    t
                )

                null
            }
        }
        ?: requireNotNull(AppCompatResources.getDrawable(context, R.drawable.icon_attendee_56)) {
            "Unable to find drawable resource"
        }
            .toBitmap()
}
