package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.os.Parcel;
import android.os.Parcelable;

public final class PreviewMediaCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // The read order must match the writer: long, string, byte as boolean, string. Only the
        // second string is defaulted; the last may stay null.
        String s;
        // A missing second string is read as empty.
        return new PreviewMedia(parcel.readLong(), (s = parcel.readString()) == null ? "" : s, parcel.readByte() != 0,
                parcel.readString());
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new PreviewMedia[i];
    }
}
