/*
 * A single Parcelable.Creator serves fourteen numbered types plus a fallback, and the int chosen
 * at construction decides which one it handles. createFromParcel rebuilds one object of that type
 * from a Parcel, and newArray allocates a typed array for it. Both methods switch on the same
 * field, so each case number must name the same class in both. Most types read their own fields
 * through a Parcel constructor. Cases 1, 5, 10 and 13 read their fields here instead, so their
 * read order must match the order the matching writer used.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.scheduler.Requirements;
import androidx.media3.extractor.metadata.id3.PrivFrame;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;
import androidx.media3.extractor.metadata.id3.UrlLinkFrame;
import androidx.media3.extractor.metadata.mp4.MotionPhotoMetadata;
import androidx.media3.extractor.metadata.mp4.SmtaMetadataEntry;
import androidx.media3.extractor.metadata.scte35.PrivateCommand;
import androidx.media3.extractor.metadata.scte35.SpliceInsertCommand;
import androidx.media3.extractor.metadata.scte35.SpliceNullCommand;
import androidx.media3.extractor.metadata.scte35.SpliceScheduleCommand;
import androidx.media3.extractor.metadata.scte35.TimeSignalCommand;
import androidx.media3.extractor.metadata.vorbis.VorbisComment;
import androidx.versionedparcelable.ParcelImpl;

import com.google.android.material.badge.BadgeState;
import com.google.common.collect.m0_2;

import java.util.Locale;
import java.util.Objects;

public final class MetadataParcelCreator implements Parcelable.Creator {
    // Selects which parcelable type this creator builds.
    public final int type;

    public MetadataParcelCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Parcel reads are positional, so each case consumes exactly the values its writer put in,
        // in the same order; one read out of step shifts every later field.
        switch (this.type) {
            case 0:
                return new PrivFrame(parcel);
            case 1:
                // Three reads in order: a required string, an optional second string that may be
                // null and is not checked, then a required string array that goes through m0_2.p
                // before construction. A missing first string or array throws
                // NullPointerException.
                String readString = parcel.readString();
                Objects.requireNonNull(readString);
                String readString2 = parcel.readString();
                String[] createStringArray = parcel.createStringArray();
                Objects.requireNonNull(createStringArray);
                return new TextInformationFrame(readString, readString2, m0_2.p(createStringArray));
            case 2:
                return new UrlLinkFrame(parcel);
            case 3:
                return new MotionPhotoMetadata(parcel);
            case 4:
                return new SmtaMetadataEntry(parcel);
            case 5:
                // Defaults are set on a fresh State before the fixed-order reads below, which
                // cover ints, strings, a Locale and nullable boxed Integers and Booleans. The
                // order is not alphabetical (O is read before M and N), so it must stay exactly as
                // written to match the writer.
                BadgeState.State state = new BadgeState.State(0);
                state.u = 255;
                state.w = -2;
                state.x = -2;
                state.y = -2;
                state.F = Boolean.TRUE;
                state.a = parcel.readInt();
                // readSerializable lets each boxed Integer come back as null; a value of another
                // class at this position throws ClassCastException at the cast.
                state.c = (Integer) parcel.readSerializable();
                state.d = (Integer) parcel.readSerializable();
                state.e = (Integer) parcel.readSerializable();
                state.i = (Integer) parcel.readSerializable();
                state.r = (Integer) parcel.readSerializable();
                state.s = (Integer) parcel.readSerializable();
                state.t = (Integer) parcel.readSerializable();
                state.u = parcel.readInt();
                state.v = parcel.readString();
                state.w = parcel.readInt();
                state.x = parcel.readInt();
                state.y = parcel.readInt();
                state.A = parcel.readString();
                state.B = parcel.readString();
                state.C = parcel.readInt();
                state.E = (Integer) parcel.readSerializable();
                state.G = (Integer) parcel.readSerializable();
                state.H = (Integer) parcel.readSerializable();
                state.I = (Integer) parcel.readSerializable();
                state.J = (Integer) parcel.readSerializable();
                state.K = (Integer) parcel.readSerializable();
                state.L = (Integer) parcel.readSerializable();
                state.O = (Integer) parcel.readSerializable();
                state.M = (Integer) parcel.readSerializable();
                state.N = (Integer) parcel.readSerializable();
                state.F = (Boolean) parcel.readSerializable();
                // The Locale travels as a serialized object rather than as a language tag string.
                state.z = (Locale) parcel.readSerializable();
                state.P = (Boolean) parcel.readSerializable();
                return state;
            case 6:
                return new PrivateCommand(parcel);
            case 7:
                return new SpliceInsertCommand(parcel);
            case 8:
                // Nothing is read from the parcel for this type; a new empty command is returned.
                return new SpliceNullCommand();
            case 9:
                return new SpliceScheduleCommand(parcel);
            case 10:
                // The two longs are read left to right, so the first value written becomes the
                // first constructor argument.
                return new TimeSignalCommand(parcel.readLong(), parcel.readLong());
            case 11:
                return new VorbisComment(parcel);
            case 12:
                return new DownloadRequest(parcel);
            case 13:
                // All Requirements state comes back from a single int.
                return new Requirements(parcel.readInt());
            // Any type outside 0–13 reaches this branch, so an unexpected number silently yields
            // ParcelImpl instead of failing.
            default:
                return new ParcelImpl(parcel);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new PrivFrame[i];
            case 1:
                return new TextInformationFrame[i];
            case 2:
                return new UrlLinkFrame[i];
            case 3:
                return new MotionPhotoMetadata[i];
            case 4:
                return new SmtaMetadataEntry[i];
            case 5:
                return new BadgeState.State[i];
            case 6:
                return new PrivateCommand[i];
            case 7:
                return new SpliceInsertCommand[i];
            case 8:
                return new SpliceNullCommand[i];
            case 9:
                return new SpliceScheduleCommand[i];
            case 10:
                return new TimeSignalCommand[i];
            case 11:
                return new VorbisComment[i];
            case 12:
                return new DownloadRequest[i];
            case 13:
                return new Requirements[i];
            default:
                return new ParcelImpl[i];
        }
    }
}
