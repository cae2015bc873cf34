/*
 * Passes one notification between Android components as a Parcelable. writeToParcel writes the ten
 * fields in a fixed order, and Creator, reached through CREATOR, reads them back in that same
 * order, so both lists must change together.
 */
package com.jalderel.ai.spec.notification

import android.os.Parcel
import android.os.Parcelable

/**
 * A notification entry, parcelable so it can be passed between components.
 */
data class NotificationItem(
    val id: String,
    val title: String,
    val summary: String,
    val thumbnailUrl: String?,
    val imageUrl: String?,
    val body: String,
    val ctaText: String?,
    val ctaLink: String?,
    val publishedAt: Long,
    val isRead: Boolean
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(summary)
        dest.writeString(thumbnailUrl)
        dest.writeString(imageUrl)
        dest.writeString(body)
        dest.writeString(ctaText)
        dest.writeString(ctaLink)
        dest.writeLong(publishedAt)
        // isRead is stored as an int, 1 or 0; createFromParcel turns any nonzero value back into
        // true.
        dest.writeInt(if (isRead) 1 else 0)
    }

    /** Reads fields in the same order [writeToParcel] writes them. */
    class Creator : Parcelable.Creator<NotificationItem> {
        /**
         * The !! reads match the non-null fields id, title, summary and body, so a null there
         * throws.
         */
        override fun createFromParcel(p: Parcel): NotificationItem =
            NotificationItem(
                p.readString()!!, p.readString()!!, p.readString()!!,
                p.readString(), p.readString(), p.readString()!!,
                p.readString(), p.readString(), p.readLong(), p.readInt() != 0
            )
        override fun newArray(size: Int): Array<NotificationItem?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationItem> = Creator()
    }
}
