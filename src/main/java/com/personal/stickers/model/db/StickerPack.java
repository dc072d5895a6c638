/*
 * Models a sticker pack as a LitePal row and a Parcelable, holding its metadata, download state
 * and an in-memory list of Sticker objects. The non-Parcel constructors fill most strings with
 * defaults (empty strings, the author "You", the tray name "tray.png"), and a fourth constructor
 * rebuilds the pack from a Parcel. Lookup methods scan the list by file name, and deleteSticker
 * removes both the file on disk and the list entry. writeToParcel and the Parcel constructor must
 * handle the same 24 values in the same order, including the nested stickers through
 * Sticker.CREATOR.
 */
package com.personal.stickers.model.db;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 表情描述：表情包对象
 *
 */
public class StickerPack extends DataSupport implements Parcelable {

    public static final String TRAY_IMG_NAME = "tray.png";
    public static final String DEFAULT_AUTHOR = "You";
    /**
     * Values for type; the non-Parcel constructors never set type, so it starts at 0 and a new
     * pack reads as STICKER_PACK_TYPE_ONLINE until setType is called.
     */
    public static final int STICKER_PACK_TYPE_ONLINE = 0;
    public static final int STICKER_PACK_TYPE_LOCAL = 1;
    public static final int MAX_PACK_NAME_LENGTH = 128;
    public static final int MAX_PACK_AUTHOR_LENGTH = 128;

    /**
     * Not stored by LitePal but carried through parcels; in this class only its getter and setter
     * touch it.
     */
    @Column(ignore = true)
    private int stickersAddedIndex = 0;

    private String stickerPackId;
    private String name;
    private String publisher;
    /**
     * Not stored in the database, unlike trayImageUri, which is a column; it still travels in
     * parcels.
     */
    @Column(ignore = true)
    private String trayImageFile;
    private String trayImageUri;
    private String publisherEmail;
    private String publisherWebsite;
    private String privacyPolicyWebsite;
    private String licenseAgreementWebsite;
    private String iosAppStoreLink;
    private long totalSize;
    private String androidPlayStoreLink;
    private boolean isWhitelisted;
    private int type;
    private boolean isDownloaded;
    private long createTime;

    private String onlineZipLocal;
    private String onlineZipUrl;
    private int downloadId;
    private String previewImg;
    private int ver;
    private boolean isTelegram;

    /**
     * The field can still become null after unparcelling when a null list was written; getStickers
     * replaces null with an empty list.
     */
    private List<Sticker> stickers = new ArrayList<>();

    public String getPreviewImg() {
        return previewImg;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }

    /**
     * downloadId starts at -1, while createTime, totalSize, type and ver keep their zero defaults.
     */
    public StickerPack() {
        this.stickerPackId = "";
        this.name = "";
        this.publisher = DEFAULT_AUTHOR;
        this.trayImageFile = TRAY_IMG_NAME;
        this.trayImageUri = "";
        this.publisherEmail = "";
        this.publisherWebsite = "";
        this.privacyPolicyWebsite = "";
        this.licenseAgreementWebsite = "";
        this.iosAppStoreLink = "";
        this.androidPlayStoreLink = "";
        this.onlineZipLocal = "";
        this.onlineZipUrl = "";
        this.downloadId = -1;
        this.isDownloaded = false;
        this.previewImg = "";
        this.isTelegram = false;
    }

    /**
     * 初始化
     *
     * @param stickersPackId    ID
     * @param stickerPackName   名称
     * @param publisher         推荐者
     * @param trayImageFile     托盘图片（未使用）
     * @param publisherEmail    推荐者-邮箱
     * @param publisherWebsite  推荐者-网址
     * @param privacyPolicyWeb  隐私政策Web
     * @param licenseAgreementWeb 协议Web
     * @param savePath          上下文（未使用）
     * @param onlineZipLocal    在线下载的本地路径
     * @param onlineZipUrl      在线下载地址
     */
    public StickerPack(String stickersPackId, String stickerPackName, String publisher, Uri trayImageFile,
                       String publisherEmail, String publisherWebsite, String privacyPolicyWeb, String licenseAgreementWeb,
                       Context savePath, String onlineZipLocal, String onlineZipUrl) {
        // trayImageFile is set to the literal "trayimage" rather than TRAY_IMG_NAME.
        // iosAppStoreLink and androidPlayStoreLink are not assigned here, so they stay null,
        // whereas the other non-Parcel constructors set them to empty strings.
        this.stickerPackId = stickersPackId;
        this.name = stickerPackName;
        this.publisher = publisher;
        this.trayImageFile = "trayimage";
        this.trayImageUri = "";
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWeb;
        this.licenseAgreementWebsite = licenseAgreementWeb;
        this.stickers = new ArrayList<>();
        this.onlineZipLocal = onlineZipLocal;
        this.onlineZipUrl = onlineZipUrl;
        this.isDownloaded = false;
        this.downloadId = -1;
        this.previewImg = "";
        this.ver = 0;
        this.isTelegram = false;
    }

    /**
     * 构造
     *
     * @param stickersPackId  ID
     * @param stickerPackName 名称
     * @param publisher       推荐者
     */
    public StickerPack(String stickersPackId, String stickerPackName, String publisher) {
        // Same defaults as the no-argument constructor apart from the three given values, which
        // are stored as passed with no checks.
        this.stickerPackId = stickersPackId;
        this.name = stickerPackName;
        this.publisher = publisher;
        this.stickers = new ArrayList<>();
        this.trayImageFile = TRAY_IMG_NAME;
        this.trayImageUri = "";
        this.publisherEmail = "";
        this.publisherWebsite = "";
        this.privacyPolicyWebsite = "";
        this.licenseAgreementWebsite = "";
        this.iosAppStoreLink = "";
        this.androidPlayStoreLink = "";
        this.onlineZipLocal = "";
        this.onlineZipUrl = "";
        this.downloadId = -1;
        this.isDownloaded = false;
        this.previewImg = "";
        this.isTelegram = false;
    }

    public String getOnlineZipUrl() {
        return onlineZipUrl;
    }

    public int getStickersAddedIndex() {
        return stickersAddedIndex;
    }

    public void setStickersAddedIndex(int stickersAddedIndex) {
        this.stickersAddedIndex = stickersAddedIndex;
    }

    public void setOnlineZipUrl(String onlineZipUrl) {
        this.onlineZipUrl = onlineZipUrl;
    }

    public String getOnlineZipLocal() {
        return onlineZipLocal;
    }

    public void setOnlineZipLocal(String onlineZipLocal) {
        this.onlineZipLocal = onlineZipLocal;
    }

    /**
     * Writes the same field as setWhitelisted; getIsWhitelisted and isWhitelisted likewise read
     * one value.
     */
    public void setIsWhitelisted(boolean iswhitelisted) {
        this.isWhitelisted = iswhitelisted;
    }

    public boolean getIsWhitelisted() {
        return this.isWhitelisted;
    }

    /**
     * 删除表情
     *
     * @param sticker 表情
     */
    public void deleteSticker(Sticker sticker) {
        File f = new File(Uri.parse(sticker.getUri()).getPath());
        // The boolean result of delete is not checked, so the sticker leaves the list even when
        // the file was already gone or could not be deleted.
        f.delete();
        // Removes the first element equal to sticker by equals; if no element matches, the list is
        // unchanged.
        this.stickers.remove(sticker);
    }

    public Sticker getSticker(int stickerNo) {
        // Index is zero-based and reads the field directly, not through getStickers; a negative or
        // too-large stickerNo throws IndexOutOfBoundsException.
        return stickers.get(stickerNo);
    }

    /**
     * 按ID查找表情
     *
     * @param stickerId ID
     * @return Sticker
     */
    public Sticker getStickerById(int stickerId) {
        // Matches the decimal form of stickerId against the whole file name: 7 matches "7" but not
        // "07" or "7.webp". Returns the first match, or null when nothing matches or the list is
        // empty.
        for (Sticker sticker : this.stickers) {
            if (sticker.getImageFileName().equals(String.valueOf(stickerId))) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * 按名称查找表情
     *
     * @param stickerName 表情名称
     * @return Sticker
     */
    public Sticker getStickerByName(String stickerName) {
        // Exact, case-sensitive match of the full file name; the first match wins, and null means
        // no match.
        for (Sticker sticker : this.stickers) {
            if (sticker.getImageFileName().equals(stickerName)) {
                return sticker;
            }
        }
        return null;
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public void setIosAppStoreLink(String iosAppStoreLink) {
        this.iosAppStoreLink = iosAppStoreLink;
    }

    public List<Sticker> getStickers() {
        // Replaces a null list lazily so callers can always add to the result, which is the pack's
        // own list and not a copy.
        if (this.stickers == null) {
            this.stickers = new ArrayList<>();
        }
        return stickers;
    }

    public boolean isTelegram() {
        return isTelegram;
    }

    public void setTelegram(boolean telegram) {
        isTelegram = telegram;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStickerPackId() {
        return stickerPackId;
    }

    public void setStickerPackId(String stickerPackId) {
        this.stickerPackId = stickerPackId;
    }

    public String getTrayImageUri() {
        return trayImageUri;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setTrayImageUri(String trayImageUri) {
        this.trayImageUri = trayImageUri;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public void setTrayImageFile(String trayImageFile) {
        this.trayImageFile = trayImageFile;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public void setPublisherEmail(String publisherEmail) {
        this.publisherEmail = publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public void setPublisherWebsite(String publisherWebsite) {
        this.publisherWebsite = publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public void setPrivacyPolicyWebsite(String privacyPolicyWebsite) {
        this.privacyPolicyWebsite = privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public void setLicenseAgreementWebsite(String licenseAgreementWebsite) {
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    public String getIosAppStoreLink() {
        return iosAppStoreLink;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getAndroidPlayStoreLink() {
        return androidPlayStoreLink;
    }

    public boolean isWhitelisted() {
        return isWhitelisted;
    }

    public void setWhitelisted(boolean whitelisted) {
        isWhitelisted = whitelisted;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract with the Parcel constructor: adding, removing or reordering a
        // value here needs the same change there, or every later field is read from the wrong
        // position.
        dest.writeString(this.trayImageUri);
        dest.writeString(this.stickerPackId);
        dest.writeString(this.name);
        dest.writeString(this.publisher);
        dest.writeString(this.trayImageFile);
        dest.writeString(this.publisherEmail);
        dest.writeString(this.publisherWebsite);
        dest.writeString(this.privacyPolicyWebsite);
        dest.writeString(this.licenseAgreementWebsite);
        dest.writeString(this.iosAppStoreLink);
        // Each Sticker is written with its own writeToParcel, so its emojis travel but its pack
        // reference does not.
        dest.writeTypedList(this.stickers);
        dest.writeLong(this.totalSize);
        dest.writeString(this.androidPlayStoreLink);
        // Booleans go out as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte((byte) (isWhitelisted ? 1 : 0));
        dest.writeInt(this.type);
        dest.writeByte((byte) (isDownloaded ? 1 : 0));
        dest.writeLong(this.createTime);
        dest.writeInt(this.stickersAddedIndex);
        dest.writeString(this.onlineZipLocal);
        dest.writeString(this.onlineZipUrl);
        dest.writeInt(this.downloadId);
        dest.writeString(this.previewImg);
        dest.writeInt(this.ver);
        dest.writeByte((byte) (isTelegram ? 1 : 0));
    }

    protected StickerPack(Parcel in) {
        // Reads the 24 values in exactly the order writeToParcel wrote them.
        this.trayImageUri = in.readString();
        this.stickerPackId = in.readString();
        this.name = in.readString();
        this.publisher = in.readString();
        this.trayImageFile = in.readString();
        this.publisherEmail = in.readString();
        this.publisherWebsite = in.readString();
        this.privacyPolicyWebsite = in.readString();
        this.licenseAgreementWebsite = in.readString();
        this.iosAppStoreLink = in.readString();
        // Rebuilds each element with Sticker.CREATOR; the result is null if a null list was
        // written.
        this.stickers = in.createTypedArrayList(Sticker.CREATOR);
        this.totalSize = in.readLong();
        this.androidPlayStoreLink = in.readString();
        this.isWhitelisted = in.readByte() != 0;
        this.type = in.readInt();
        this.isDownloaded = in.readByte() != 0;
        this.createTime = in.readLong();
        this.stickersAddedIndex = in.readInt();
        this.onlineZipLocal = in.readString();
        this.onlineZipUrl = in.readString();
        this.downloadId = in.readInt();
        this.previewImg = in.readString();
        this.ver = in.readInt();
        this.isTelegram = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild a pack and newArray to allocate an empty array of
     * the given length.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel source) {
            return new StickerPack(source);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
