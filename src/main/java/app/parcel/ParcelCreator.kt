/*
 * Rebuilds parcelled objects of many types through one Parcelable.Creator, with kind choosing both
 * the type made in createFromParcel and the element type of the arrays made in newArray. Each
 * branch reads in a fixed sequence, so its order must match how the type was written; a read out
 * of step misassigns every later field. Some branches hand the parcel to a constructor, others
 * create an object and fill its fields, and a few convert what they read, such as a framework
 * media description or a raw binder. Any kind outside 0 to 27 yields a ParcelImpl.
 */
package app.parcel

import android.content.Intent
import android.content.IntentSender
import android.media.MediaDescription
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.fragment.app.O_2
import androidx.fragment.app.V_2
import androidx.fragment.app.Y_2
import androidx.recyclerview.widget.G_2
import androidx.recyclerview.widget.u0
import androidx.recyclerview.widget.v0_2
import androidx.versionedparcelable.ParcelImpl
import badge.BadgeState
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.Month
import ipc.BinderHolder
import ipc.BinderProxy
import ipc.BinderVersion
import ipc.IStateCallback
import layout.FlexChildParams
import layout.FlexItemParams
import layout.FlexSize
import saved.SavedValue
import sign.UrlSignInfo
import viewstate.ParcelState
import widget.BooleanState
import widget.IntState
import java.util.ArrayList
import java.util.Locale

/**
 * kind must be the same value for both methods, so that an array from newArray can hold what
 * createFromParcel returns.
 */
class ParcelCreator(@JvmField val kind: Int) : Parcelable.Creator<Any> {
    override fun createFromParcel(parcel: Parcel): Any? {
        return when (kind) {
            // The count int comes before the nested UrlSignInfo, which is loaded with
            // SignUrlTask's class loader.
            0 -> SignUrlTask().apply {
                count = parcel.readInt()
                info = parcel.readParcelable<UrlSignInfo>(
                    SignUrlTask::class.java.getClassLoader()
                )
            }

            // The version int is read only after the constructor has been handed the parcel, so it
            // comes after anything that constructor reads.
            1 -> ParcelState(parcel).apply {
                version = parcel.readInt()
            }

            2 -> MediaBrowserCompat.MediaItem(parcel)
            // If the framework creator yields null, let is skipped and this branch returns null.
            3 -> MediaDescription.CREATOR.createFromParcel(parcel)?.let { framework ->
                val mediaId = android.support.v4.media.a_2.g(framework)
                val title = android.support.v4.media.a_2.i(framework)
                val subtitle = android.support.v4.media.a_2.h(framework)
                val description = android.support.v4.media.a_2.c(framework)
                val iconBitmap = android.support.v4.media.a_2.e(framework)
                val iconUri = android.support.v4.media.a_2.f(framework)
                // The extras get a class loader before they are first accessed, so that custom
                // parcelables stored in them can be resolved.
                var extras: Bundle? = android.support.v4.media.a_2.d(framework)
                if (extras != null) {
                    extras.setClassLoader(android.support.v4.media.session.b_2::class.java.classLoader)
                    // Unparcels the bundle now so a broken entry drops the extras
                    try {
                        extras.isEmpty()
                    } catch (e: BadParcelableException) {
                        extras = null
                    }
                }
                var mediaUri: Uri? = null
                if (extras != null) {
                    // A media URI stored in the extras under the reserved key is taken out here.
                    // If the bundle holds only that key and the null-bundle flag, so its size is
                    // 2, extras becomes null. With a third custom key, both reserved keys are
                    // removed and only the custom key remains.
                    mediaUri = extras.getParcelable<Uri>("android.support.v4.media.description.MEDIA_URI")
                    if (mediaUri != null) {
                        if (extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                            && extras.size() == 2
                        ) {
                            extras = null
                        } else {
                            extras.remove("android.support.v4.media.description.MEDIA_URI")
                            extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                        }
                    }
                }
                // A URI found in the extras takes priority. b_2.a is applied to the framework
                // object only when the extras supplied none.
                MediaDescriptionCompat(
                    mediaId,
                    title,
                    subtitle,
                    description,
                    iconBitmap,
                    iconUri,
                    extras,
                    mediaUri ?: android.support.v4.media.b_2.a(framework)
                ).apply {
                    i = framework
                }
            }

            4 -> MediaMetadataCompat(parcel)
            5 -> RatingCompat(parcel.readInt(), parcel.readFloat())
            6 -> ActivityResult(parcel)
            // Reads the IntentSender, an optional Intent and two ints, in that order. The !! makes
            // a missing IntentSender throw NullPointerException instead of building a request
            // without one.
            7 -> IntentSenderRequest(
                parcel.readParcelable<IntentSender>(
                    IntentSender::class.java.classLoader
                )!!,
                parcel.readParcelable<Intent>(Intent::class.java.classLoader),
                parcel.readInt(),
                parcel.readInt()
            )

            8 -> androidx.fragment.app.b_2(parcel)
            9 -> O_2().apply {
                a = parcel.readString()
                b = parcel.readInt()
            }

            10 -> V_2().apply {
                e = null
                f = ArrayList()
                g = ArrayList()
                // The list and array reads go through the element types' CREATOR objects.
                // createTypedArrayList and createStringArrayList return null for a list written as
                // null.
                a = parcel.createTypedArrayList(Y_2.CREATOR)
                b = parcel.createStringArrayList()
                c = parcel.createTypedArray(androidx.fragment.app.b_2.CREATOR)
                d = parcel.readInt()
                e = parcel.readString()
                f = parcel.createStringArrayList()
                g = parcel.createTypedArrayList(Bundle.CREATOR)
                h = parcel.createTypedArrayList(O_2.CREATOR)
            }

            11 -> Y_2(parcel)
            12 -> G_2().apply {
                a = parcel.readInt()
                b = parcel.readInt()
                // Booleans travel as ints, and only exactly 1 counts as true: a stored 2 reads as
                // false.
                c = parcel.readInt() == 1
            }

            13 -> u0().apply {
                a = parcel.readInt()
                b = parcel.readInt()
                d = parcel.readInt() == 1
                // The array length comes before its elements. A length of zero or less consumes no
                // element ints and leaves c as the constructor set it.
                val spanSize = parcel.readInt()
                if (spanSize > 0) {
                    c = IntArray(spanSize)
                    parcel.readIntArray(c)
                }
            }

            14 -> v0_2().apply {
                a = parcel.readInt()
                b = parcel.readInt()
                // c and e are element counts for the arrays that follow them. Each array is
                // allocated at exactly that length before readIntArray fills it, because
                // readIntArray throws when the target length differs from the length that was
                // written.
                c = parcel.readInt()
                if (c > 0) {
                    d = IntArray(c)
                    parcel.readIntArray(d)
                }
                e = parcel.readInt()
                if (e > 0) {
                    f = IntArray(e)
                    parcel.readIntArray(f)
                }
                // Three boolean flags come after both arrays and before the list, which is read
                // with u0's class loader.
                h = parcel.readInt() == 1
                i = parcel.readInt() == 1
                j = parcel.readInt() == 1
                g = parcel.readArrayList(u0::class.java.classLoader)
            }

            15 -> BinderHolder().apply {
                val binder = parcel.readStrongBinder()
                // Read but not used
                val version = BinderVersion.VERSION
                // A null binder yields a null callback. A binder living in this process hands back
                // its IStateCallback stub from queryLocalInterface and is used directly. A binder
                // from another process is wrapped in a BinderProxy that holds it as remote.
                callback = if (binder == null) {
                    null
                } else {
                    val stubInterface = binder.queryLocalInterface(IStateCallback.DESCRIPTOR)
                    if (stubInterface != null && stubInterface is IStateCallback) {
                        stubInterface
                    } else {
                        BinderProxy().apply {
                            remote = binder
                        }
                    }
                }
            }

            16 -> {
                // The read order is start, end, open-at, validator, then an int. The constructor
                // takes the validator before openAt, so the arguments are reordered from the read
                // order.
                val start = parcel.readParcelable<Month>(Month::class.java.classLoader)
                val end = parcel.readParcelable<Month>(Month::class.java.classLoader)
                val openAt = parcel.readParcelable<Month>(Month::class.java.classLoader)
                val validator = parcel.readParcelable<com.google.android.material.datepicker.d_2>(
                    com.google.android.material.datepicker.d_2::class.java.classLoader
                )
                CalendarConstraints(start, end, validator, openAt, parcel.readInt())
            }

            17 -> com.google.android.material.datepicker.d_2(parcel.readLong())
            // The two ints go to Month.create in the order they are read.
            18 -> Month.create(parcel.readInt(), parcel.readInt())
            // The reads below come after the parcel has been passed to the e_2 constructor. The
            // list is filled into a fresh ArrayList, and the last field takes the first element of
            // a boolean array.
            19 -> com.google.android.material.slider.e_2(parcel).apply {
                a = parcel.readFloat()
                b = parcel.readFloat()
                c = ArrayList<Float>().apply {
                    parcel.readList(this, Float::class.javaObjectType.classLoader)
                }
                d = parcel.readFloat()
                e = parcel.createBooleanArray()[0]
            }

            20 -> com.google.android.material.slider.g_2(parcel)
            // The fields are read in a fixed order: order and flex values, then the size limits,
            // then a wrap flag stored as a byte where any nonzero byte is true, then the margins
            // in bottom, left, right, top order, and finally height before width.
            21 -> FlexItemParams(0, 0).apply {
                orderIndex = 1
                flexGrow = 0.0f
                flexShrink = 1.0f
                flexBasisFraction = -1
                aspectRatio = -1.0f
                alignSelf = -1
                requestedHeight = -1
                maxWidth = 16777215
                maxHeight = 16777215
                orderIndex = parcel.readInt()
                flexGrow = parcel.readFloat()
                flexShrink = parcel.readFloat()
                flexBasisFraction = parcel.readInt()
                aspectRatio = parcel.readFloat()
                alignSelf = parcel.readInt()
                requestedHeight = parcel.readInt()
                maxWidth = parcel.readInt()
                maxHeight = parcel.readInt()
                isWrapBefore = parcel.readByte().toInt() != 0
                bottomMargin = parcel.readInt()
                leftMargin = parcel.readInt()
                rightMargin = parcel.readInt()
                topMargin = parcel.readInt()
                height = parcel.readInt()
                width = parcel.readInt()
            }

            // Same sequence as kind 21 without the leading order int. Reading one kind as the
            // other would therefore shift every field by one int.
            22 -> FlexChildParams(-2, -2).apply {
                flexGrow = 0.0f
                flexShrink = 1.0f
                flexBasisFraction = -1
                aspectRatio = -1.0f
                maxWidth = 16777215
                maxHeight = 16777215
                flexGrow = parcel.readFloat()
                flexShrink = parcel.readFloat()
                flexBasisFraction = parcel.readInt()
                aspectRatio = parcel.readFloat()
                alignSelf = parcel.readInt()
                requestedHeight = parcel.readInt()
                maxWidth = parcel.readInt()
                maxHeight = parcel.readInt()
                isWrapBefore = parcel.readByte().toInt() != 0
                bottomMargin = parcel.readInt()
                leftMargin = parcel.readInt()
                rightMargin = parcel.readInt()
                topMargin = parcel.readInt()
                height = parcel.readInt()
                width = parcel.readInt()
            }

            23 -> FlexSize().apply {
                width = parcel.readInt()
                height = parcel.readInt()
            }

            // Fields written with writeSerializable come back as boxed objects, so a null that was
            // written reads back as null. Each cast throws ClassCastException if the stored type
            // differs, for example a Long where an Int is expected.
            24 -> BadgeState(0).apply {
                opacity = 255
                badgeFontResId = -2
                badgeBackgroundColor = -2
                badgeLongText = -2
                badgeWithTextWidth = true
                alpha = parcel.readInt()
                badgeGravity = parcel.readSerializable() as Int?
                mainHorizontalPadding = parcel.readSerializable() as Int?
                mainVerticalPadding = parcel.readSerializable() as Int?
                badgeTextColor = parcel.readSerializable() as Int?
                badgeHorizontalPadding = parcel.readSerializable() as Int?
                badgeVerticalPadding = parcel.readSerializable() as Int?
                badgeShapeAppearanceModelResId = parcel.readSerializable() as Int?
                opacity = parcel.readInt()
                badgeText = parcel.readString()
                badgeFontResId = parcel.readInt()
                badgeBackgroundColor = parcel.readInt()
                badgeLongText = parcel.readInt()
                contentDescriptionNumberless = parcel.readString()
                badgeContentDescription = parcel.readString()
                badgeMaxCharacterCount = parcel.readInt()
                // From number onward the fields are serializable again, ending with a Boolean, a
                // Locale and another Boolean, which must be read in that typed order.
                number = parcel.readSerializable() as Int?
                additionalHorizontalOffset = parcel.readSerializable() as Int?
                additionalVerticalOffset = parcel.readSerializable() as Int?
                longNumber = parcel.readSerializable() as Int?
                maxBadgeNumber = parcel.readSerializable() as Int?
                totalNumber = parcel.readSerializable() as Int?
                horizontalInset = parcel.readSerializable() as Int?
                verticalInset = parcel.readSerializable() as Int?
                horizontalInsetWithText = parcel.readSerializable() as Int?
                verticalInsetWithText = parcel.readSerializable() as Int?
                badgeWithTextWidth = parcel.readSerializable() as Boolean?
                contentDescriptionRes = parcel.readSerializable() as Locale?
                badgeGradientBackground = parcel.readSerializable() as Boolean?
            }

            25 -> IntState().apply {
                value = parcel.readInt()
            }

            26 -> BooleanState(parcel).apply {
                flag = parcel.readByte().toInt() != 0
            }

            27 -> SavedValue(parcel).apply {
                // readValue reads a type tag before the value, so the value comes back already
                // typed. The nullable cast accepts null but fails on any value that is not an Int.
                value = parcel.readValue(SavedValue::class.java.classLoader) as Int?
            }

            else -> ParcelImpl(parcel)
        }
    }

    /**
     * kind picks the element type exactly as in createFromParcel, and any kind not listed gives
     * ParcelImpl arrays. The caller supplies size, and every slot starts out null.
     */
    override fun newArray(size: Int): Array<out Any?> {
        return when (kind) {
            0 -> arrayOfNulls<SignUrlTask>(size)
            1 -> arrayOfNulls<ParcelState>(size)
            2 -> arrayOfNulls<MediaBrowserCompat.MediaItem>(size)
            3 -> arrayOfNulls<MediaDescriptionCompat>(size)
            4 -> arrayOfNulls<MediaMetadataCompat>(size)
            5 -> arrayOfNulls<RatingCompat>(size)
            6 -> arrayOfNulls<ActivityResult>(size)
            7 -> arrayOfNulls<IntentSenderRequest>(size)
            8 -> arrayOfNulls<androidx.fragment.app.b_2>(size)
            9 -> arrayOfNulls<O_2>(size)
            10 -> arrayOfNulls<V_2>(size)
            11 -> arrayOfNulls<Y_2>(size)
            12 -> arrayOfNulls<G_2>(size)
            13 -> arrayOfNulls<u0>(size)
            14 -> arrayOfNulls<v0_2>(size)
            15 -> arrayOfNulls<BinderHolder>(size)
            16 -> arrayOfNulls<CalendarConstraints>(size)
            17 -> arrayOfNulls<com.google.android.material.datepicker.d_2>(size)
            18 -> arrayOfNulls<Month>(size)
            19 -> arrayOfNulls<com.google.android.material.slider.e_2>(size)
            20 -> arrayOfNulls<com.google.android.material.slider.g_2>(size)
            21 -> arrayOfNulls<FlexItemParams>(size)
            22 -> arrayOfNulls<FlexChildParams>(size)
            23 -> arrayOfNulls<FlexSize>(size)
            24 -> arrayOfNulls<BadgeState>(size)
            25 -> arrayOfNulls<IntState>(size)
            26 -> arrayOfNulls<BooleanState>(size)
            27 -> arrayOfNulls<SavedValue>(size)
            else -> arrayOfNulls<ParcelImpl>(size)
        }
    }
}
