/*
 * Carries what the download service needs about one video download and passes it between
 * components as a Parcelable. Each constructor fills the fields from a different source: explicit
 * product values, a stored purchase, a product, a contents list entry or playback info. The last
 * three fall back to placeholder values with status 1 when their source is null. writeToParcel and
 * readFromParcel must list the fields in the same order; context and file are not written, so an
 * instance rebuilt from a Parcel has them null.
 */
package com.samsung.everglades.video.service.download;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;

import java.io.File;

public class DownloadInfo implements Parcelable {
    /**
     * Not parceled; set only by the constructors that take a Context.
     */
    public Context context;
    public String fileName;
    public String authorName;
    public String thumbnailUrl;
    public int contentId;
    public String type;
    public String title;
    public long size;
    public long sizeLimit;
    public String imageUrl;
    public String accountId;
    public long contentsKey;
    public long availableSpace;
    public String tempPath;
    public File file;
    /**
     * Left 0 unless set: the null-source branches set 1, and the ContentsList and PlaybackInfo
     * constructors copy the caller's value.
     */
    public int status;
    public String sourceUrl;

    /**
     * Product and quality ("01" HD, "02" SD, "04" Full HD) of the download; together they name
     * one download everywhere in the service.
     */
    public int productId;
    public String videoAttrType;
    public int serviceId;
    /**
     * Order the content was bought with; sent along when the service asks for the content URL.
     */
    public long orderId;
    public long orderItemId;
    /**
     * 1 normal download, 2 subtitle download while the content plays, 3 another background
     * download; 1 and 3 update the download UI.
     */
    public int downloadType;
    /**
     * filePath through fileSize are set by no constructor; they start as null or 0 and travel only
     * through the Parcel or direct assignment.
     */
    public String filePath;
    public int fileLocation;
    public String contentUrl;
    public String subtitleUrl;
    public String couponData;
    public long fileSize;

    /**
     * Sets only product, title, quality and service from arguments; other reference fields are
     * null, contentId, size, sizeLimit and contentsKey are -1, availableSpace is 0, and the
     * remaining numbers, orderId, downloadType and status included, keep Java's default 0.
     */
    public DownloadInfo(int productId, String title, String videoAttrType, int serviceId) {
        this.context = null;
        this.fileName = null;
        this.authorName = null;
        this.thumbnailUrl = null;
        this.contentId = -1;
        this.type = null;
        this.title = title;
        this.size = -1;
        this.sizeLimit = -1;
        this.imageUrl = null;
        this.accountId = null;
        this.contentsKey = -1;
        this.availableSpace = 0;
        this.tempPath = null;
        this.file = null;
        this.productId = productId;
        this.videoAttrType = videoAttrType;
        this.serviceId = serviceId;
    }

    /**
     * A normal download of a stored purchase (the hub's download request).
     */
    public DownloadInfo(Context context, CommonStructure.MediaInfo mediaInfo, String videoAttrType, int serviceId) {
        // Delegating first gives the four-argument defaults, which the following lines override
        // with the purchase's ids, the current account and download type 1.
        this(mediaInfo.productId, mediaInfo.title, videoAttrType, serviceId);
        this.context = context;
        this.contentId = mediaInfo.contentId;
        this.orderId = mediaInfo.orderId;
        this.orderItemId = mediaInfo.orderItemId;
        this.accountId = CommonUtils.getAccountId(context);
        this.downloadType = 1;
    }

    /**
     * Needs productInfo.fileInfo and productInfo.product whenever contentInfo is present; the
     * account id is looked up once and used for the key, the space check and the stored field.
     * serviceId is not set here and stays 0.
     */
    public DownloadInfo(Context context, CommonStructure.ProductInfo productInfo, String videoAttrType, int downloadType) {
        this.context = context;
        this.fileName = null;
        this.authorName = null;
        this.thumbnailUrl = null;
        this.videoAttrType = videoAttrType;
        this.downloadType = downloadType;

        // A missing product or content leaves placeholder values with status 1 and skips the
        // purchase lookup; productId, orderId and orderItemId then stay 0.
        if (productInfo == null || productInfo.contentInfo == null) {
            this.contentsKey = -1;
            this.availableSpace = 0;
            this.contentId = -1;
            this.type = null;
            this.title = null;
            this.size = -1;
            this.sizeLimit = -1;
            this.imageUrl = null;
            this.sourceUrl = null;
            this.accountId = null;
            this.tempPath = null;
            this.file = null;
            this.status = 1;

            return;
        }

        String accountId = CommonUtils.getAccountId(context);
        // Both derived values depend on the current account id looked up just above.
        this.contentsKey = CommonUtils.getContentsKey(productInfo.contentInfo.contentsKeySource, accountId);
        this.availableSpace = CommonUtils.getAvailableSpace(context, productInfo.contentInfo.contentId, productInfo.contentInfo.title, accountId);
        this.contentId = productInfo.contentInfo.contentId;
        this.type = productInfo.contentInfo.contentType;
        this.title = productInfo.contentInfo.title;
        this.size = productInfo.fileInfo.size;
        this.sizeLimit = productInfo.fileInfo.sizeLimit;
        this.imageUrl = productInfo.contentInfo.thumbnail;
        this.sourceUrl = productInfo.fileInfo.sourceUrl;
        this.accountId = accountId;
        this.tempPath = null;
        this.file = null;
        // productId must be set before the lookup below, which is keyed by it.
        this.productId = productInfo.product.productId;
        // the order of the stored purchase (the caller found its row), sent with the 503 request
        CommonStructure.MediaInfo purchase = AccountStore.getInstance(context).getMediaInfo(context, this.productId);
        this.orderId = purchase.orderId;
        this.orderItemId = purchase.orderItemId;
    }

    /**
     * Unlike the ProductInfo constructor, the account id and status come from the caller;
     * productId, the order ids, serviceId and downloadType stay 0 and videoAttrType stays null.
     */
    public DownloadInfo(Context context, CommonStructure.ContentsList contentsList, String accountId, int status) {
        this.context = context;
        this.fileName = null;
        this.authorName = null;
        this.thumbnailUrl = null;

        if (contentsList == null) {
            this.contentsKey = -1;
            this.availableSpace = 0;
            this.contentId = -1;
            this.type = null;
            this.title = null;
            this.size = -1;
            this.sizeLimit = -1;
            this.imageUrl = null;
            this.sourceUrl = null;
            this.accountId = null;
            this.tempPath = null;
            this.file = null;
            this.status = 1;

            return;
        }

        this.contentsKey = CommonUtils.getContentsKey(contentsList.contentsKeySource, accountId);
        this.availableSpace = CommonUtils.getAvailableSpace(context, contentsList.contentId, contentsList.title, accountId);
        this.contentId = contentsList.contentId;
        this.type = contentsList.type;
        this.title = contentsList.title;
        // contentsList.fileInfo must be present whenever contentsList is not null.
        this.size = contentsList.fileInfo.size;
        this.sizeLimit = contentsList.fileInfo.sizeLimit;
        this.imageUrl = contentsList.imageUrl;
        this.sourceUrl = contentsList.fileInfo.sourceUrl;
        this.accountId = accountId;
        this.tempPath = null;
        this.file = null;
        this.status = status;
    }

    /**
     * Same fill pattern as the ContentsList constructor, but type comes from playbackInfo.kind,
     * sourceUrl from its content URL, and the sizes straight from playbackInfo.
     */
    public DownloadInfo(Context context, CommonStructure.PlaybackInfo playbackInfo, String accountId, int status) {
        this.context = context;
        this.fileName = null;
        this.authorName = null;
        this.thumbnailUrl = null;

        if (playbackInfo == null) {
            this.contentsKey = -1;
            this.availableSpace = 0;
            this.contentId = -1;
            this.type = null;
            this.title = null;
            this.size = -1;
            this.sizeLimit = -1;
            this.imageUrl = null;
            this.sourceUrl = null;
            this.accountId = null;
            this.tempPath = null;
            this.file = null;
            this.status = 1;

            return;
        }

        this.contentsKey = CommonUtils.getContentsKey(playbackInfo.contentsKeySource, accountId);
        this.availableSpace = CommonUtils.getAvailableSpace(context, playbackInfo.contentId, playbackInfo.title, accountId);
        this.contentId = playbackInfo.contentId;
        this.type = playbackInfo.kind;
        this.title = playbackInfo.title;
        this.size = playbackInfo.size;
        this.sizeLimit = playbackInfo.sizeLimit;
        this.imageUrl = playbackInfo.imageUrl;
        this.sourceUrl = playbackInfo.contentUrl;
        this.accountId = accountId;
        this.tempPath = null;
        this.file = null;
        this.status = status;
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel; context and file stay null, and
     * the Parcel must be positioned at this object's first value.
     */
    public DownloadInfo(Parcel src) {
        readFromParcel(src);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes 27 values in a fixed order that readFromParcel reads back one for one; adding or
     * moving a field needs the same change in both, or every later value lands in the wrong field.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.fileName);
        dest.writeString(this.authorName);
        dest.writeString(this.thumbnailUrl);
        dest.writeInt(this.contentId);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeLong(this.size);
        dest.writeLong(this.sizeLimit);
        dest.writeString(this.imageUrl);
        dest.writeString(this.accountId);
        dest.writeLong(this.contentsKey);
        dest.writeLong(this.availableSpace);
        dest.writeString(this.tempPath);
        dest.writeString(this.sourceUrl);
        dest.writeInt(this.status);
        dest.writeInt(this.productId);
        dest.writeString(this.videoAttrType);
        dest.writeInt(this.serviceId);
        dest.writeLong(this.orderId);
        dest.writeLong(this.orderItemId);
        dest.writeInt(this.downloadType);
        dest.writeString(this.filePath);
        dest.writeInt(this.fileLocation);
        dest.writeString(this.contentUrl);
        dest.writeString(this.subtitleUrl);
        dest.writeString(this.couponData);
        dest.writeLong(this.fileSize);
    }

    /**
     * Android looks up this static CREATOR field by name when unmarshalling; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);  //using parcelable constructor
        }

        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    /**
     * Overwrites fields in place, so it can also refresh an existing instance; context and file,
     * which the Parcel does not hold, keep their current values.
     */
    public void readFromParcel(Parcel src) {
        this.fileName = src.readString();
        this.authorName = src.readString();
        this.thumbnailUrl = src.readString();
        this.contentId = src.readInt();
        this.type = src.readString();
        this.title = src.readString();
        this.size = src.readLong();
        this.sizeLimit = src.readLong();
        this.imageUrl = src.readString();
        this.accountId = src.readString();
        this.contentsKey = src.readLong();
        this.availableSpace = src.readLong();
        this.tempPath = src.readString();
        this.sourceUrl = src.readString();
        this.status = src.readInt();
        this.productId = src.readInt();
        this.videoAttrType = src.readString();
        this.serviceId = src.readInt();
        this.orderId = src.readLong();
        this.orderItemId = src.readLong();
        this.downloadType = src.readInt();
        this.filePath = src.readString();
        this.fileLocation = src.readInt();
        this.contentUrl = src.readString();
        this.subtitleUrl = src.readString();
        this.couponData = src.readString();
        this.fileSize = src.readLong();
    }
}
