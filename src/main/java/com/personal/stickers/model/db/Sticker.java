/*
 * Holds one sticker image as a LitePal row and as a Parcelable: the file name, the URI string, the
 * byte size and an owning pack are stored columns, while the emoji list lives only in memory and
 * in parcels. Instances come from the plain constructors, from the URI-only constructor that reads
 * size and name from the file itself, or back from a Parcel through CREATOR.
 */
package com.personal.stickers.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 表情描述：表情对象
 *
 */
public class Sticker extends DataSupport implements Parcelable {

    private String imageFileName;
    private String uri;
    private long size;
    private StickerPack pack;

    /**
     * LitePal skips this field, so emojis survive a Parcel round trip but not a database save and
     * reload.
     */
    @Column(ignore = true)
    public List<String> emojis;

    public Sticker() {
        this.imageFileName = "";
        this.emojis = new ArrayList<>();
    }

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    public Sticker(String imageFileName, String uri, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
        this.uri = uri;
    }

    public Sticker(String uri) {
        this.uri = uri;
        try {
            File file = new File(new URI(uri));
            this.size = file.length();
            this.imageFileName = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public String getUri() {
        return this.uri;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these four values in this same order; pack is not written,
        // so it is null after unparcelling.
        dest.writeString(this.imageFileName);
        dest.writeStringList(this.emojis);
        dest.writeString(this.uri);
        dest.writeLong(this.size);
    }

    public Sticker(Parcel in) {
        this.imageFileName = in.readString();
        this.emojis = in.createStringArrayList();
        this.uri = in.readString();
        this.size = in.readLong();
    }

    public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel source) {
            return new Sticker(source);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };
}
