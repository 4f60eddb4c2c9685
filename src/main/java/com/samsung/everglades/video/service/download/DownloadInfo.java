package com.samsung.everglades.video.service.download;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;

import java.io.File;

public class DownloadInfo implements Parcelable {
    public Context context;
    public String fileName;
    public String authorName;
    public String thumbnailUrl;
    public int contentId;
    public int type;
    public String title;
    public long size;
    public long sizeLimit;
    public String imageUrl;
    public String accountId;
    public long contentsKey;
    public long availableSpace;
    public String tempPath;
    public File file;
    public int status;
    public String sourceUrl;

    public DownloadInfo(int contentId, String title, String accountId, int status) {
        this.context = null;
        this.fileName = null;
        this.authorName = null;
        this.thumbnailUrl = null;
        this.contentId = contentId;
        this.type = -1;
        this.title = title;
        this.size = -1;
        this.sizeLimit = -1;
        this.imageUrl = null;
        this.accountId = accountId;
        this.contentsKey = -1;
        this.availableSpace = 0;
        this.tempPath = null;
        this.file = null;
        this.status = status;
    }

    public DownloadInfo(Context context, CommonStructure.ProductInfo productInfo, String accountId, int status) {
        this.context = context;
        this.fileName = null;
        this.authorName = null;
        this.thumbnailUrl = null;

        if (productInfo == null || productInfo.contentsInfo == null) {
            this.contentsKey = -1;
            this.availableSpace = 0;
            this.contentId = -1;
            this.type = -1;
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

        this.contentsKey = CommonUtils.getContentsKey(productInfo.contentsInfo.contentsKeySource, accountId);
        this.availableSpace = CommonUtils.getAvailableSpace(context, productInfo.contentsInfo.contentId, productInfo.contentsInfo.title, accountId);
        this.contentId = productInfo.contentsInfo.contentId;
        this.type = productInfo.contentsInfo.type;
        this.title = productInfo.contentsInfo.title;
        this.size = productInfo.fileInfo.size;
        this.sizeLimit = productInfo.fileInfo.sizeLimit;
        this.imageUrl = productInfo.contentsInfo.imageUrl;
        this.sourceUrl = productInfo.fileInfo.sourceUrl;
        this.accountId = accountId;
        this.tempPath = null;
        this.file = null;
        this.status = status;
    }

    public DownloadInfo(Context context, CommonStructure.ContentsList contentsList, String accountId, int status) {
        this.context = context;
        this.fileName = null;
        this.authorName = null;
        this.thumbnailUrl = null;

        if (contentsList == null) {
            this.contentsKey = -1;
            this.availableSpace = 0;
            this.contentId = -1;
            this.type = -1;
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
        this.size = contentsList.fileInfo.size;
        this.sizeLimit = contentsList.fileInfo.sizeLimit;
        this.imageUrl = contentsList.imageUrl;
        this.sourceUrl = contentsList.fileInfo.sourceUrl;
        this.accountId = accountId;
        this.tempPath = null;
        this.file = null;
        this.status = status;
    }

    public DownloadInfo(Context context, CommonStructure.PlaybackInfo playbackInfo, String accountId, int status) {
        this.context = context;
        this.fileName = null;
        this.authorName = null;
        this.thumbnailUrl = null;

        if (playbackInfo == null) {
            this.contentsKey = -1;
            this.availableSpace = 0;
            this.contentId = -1;
            this.type = -1;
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
        this.type = playbackInfo.type;
        this.title = playbackInfo.title;
        this.size = playbackInfo.size;
        this.sizeLimit = playbackInfo.sizeLimit;
        this.imageUrl = playbackInfo.imageUrl;
        this.sourceUrl = playbackInfo.sourceUrl;
        this.accountId = accountId;
        this.tempPath = null;
        this.file = null;
        this.status = status;
    }

    public DownloadInfo(Parcel src) {
        readFromParcel(src);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.fileName);
        dest.writeString(this.authorName);
        dest.writeString(this.thumbnailUrl);
        dest.writeInt(this.contentId);
        dest.writeInt(this.type);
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
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);  //using parcelable constructor
        }

        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    public void readFromParcel(Parcel src) {
        this.fileName = src.readString();
        this.authorName = src.readString();
        this.thumbnailUrl = src.readString();
        this.contentId = src.readInt();
        this.type = src.readInt();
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
    }
}
