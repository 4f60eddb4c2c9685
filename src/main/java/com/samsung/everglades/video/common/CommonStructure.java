/*
 * Plain data holders passed between the video app's screens, response parsing and services, all
 * grouped as static nested types of one container class. Most are public-field structs. The
 * Parcelable types write themselves to an Android Parcel in writeToParcel and rebuild through a
 * Parcel constructor that reads the same values in the same order, so a field added on one side
 * has to be added at the same position on the other. Composite types such as ProductInfo nest
 * PurchaseData, Product and RelevantProductList, and conversion constructors move fields between
 * ContentsList, PlaybackInfo and ProductInfo. Types implementing Labelled give list views a label,
 * thumbnail and description.
 */
package com.samsung.everglades.video.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

/**
 * Holds no state of its own. Every member type is static, so any of them can be created without an
 * instance of this class.
 */
public class CommonStructure {
	/**
	 * Category entry whose items list is created in the constructor, so it is never null on a new
	 * instance.
	 */
	public static class CategoryItem {
		public int index;
		public String title;
		public String code;
		public ArrayList<KeywordInfo> items;
		
		public CategoryItem() {
			items = new ArrayList();
		}
	}
	
	/**
	 * Account fields filled from outside; no logic or defaults, so every field starts null.
	 */
	public static class AccountInfo {
		public String email;
		public String name;
		public String region;
		public String userId;
		public String token;
	}
	
	/**
	 * Caption language pair, sent through a parcel as two strings, code first and then name.
	 */
	public static class CaptionLanguageList implements Parcelable{
		public String languageCode;

		public String languageName;
		
		
		/**
		 * Leaves both strings null, for callers that fill the fields by hand rather than from a
		 * parcel.
		 */
		public  CaptionLanguageList(){
			
		}

		/**
		 * Reads in the same order writeToParcel writes. Swapping these two reads would swap code
		 * and name in every rebuilt copy.
		 */
		public CaptionLanguageList(Parcel in) {
			languageCode = in.readString();
			languageName = in.readString();
		}
		
		/**
		 * Returns 0 because the parcel holds only strings and no file descriptors, which is what
		 * the Parcelable contract uses this value for.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel responseBody, int flags) {
			responseBody.writeString(languageCode);
			responseBody.writeString(languageName);	
		}

		/**
		 * Android finds the static field named CREATOR by reflection to rebuild instances;
		 * newArray only allocates an array of nulls of the given size.
		 */
		public static final Parcelable.Creator<CaptionLanguageList> CREATOR = new Parcelable.Creator<CaptionLanguageList>() {
			@Override
			public CaptionLanguageList createFromParcel(Parcel source) {
				return new CaptionLanguageList(source);
			}

			@Override
			public CaptionLanguageList[] newArray(int size) {
				return new CaptionLanguageList[size];
			}
		};
	}
	
	/**
	 * Category row for lists, parcelable and labelled. The selected flag is kept only in memory.
	 */
	public static class CategoryList implements Parcelable,Labelled {
		public String id;
		
		public String name;
		
		public String type;
		
		public String label;
		
		public String thumbnail;
		
		public int index;
		
		public int count;
		
		/**
		 * This boolean value as true indicates the category is selected
		 */
		public boolean selected = false;
		
		public CategoryList(){
			
		}
		
		/**
		 * Reads the seven written values in write order: five strings, then index and count as
		 * ints. selected is not among them, so a rebuilt copy keeps its default of false.
		 */
		public CategoryList(Parcel in) {
			id = in.readString();
			name = in.readString();
			type = in.readString();
			label = in.readString();
			thumbnail = in.readString();
			index= in.readInt();
			count = in.readInt();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel responseBody, int flags) {
			// The write order must stay in step with the Parcel constructor above; ints and
			// strings take different amounts of space, so a mismatch corrupts every value that
			// follows it.
			responseBody.writeString(id);
			responseBody.writeString(name);
			responseBody.writeString(type);
			responseBody.writeString(label);
			responseBody.writeString(thumbnail);
			responseBody.writeInt(index);
			responseBody.writeInt(count);
		}

		public static final Parcelable.Creator<CategoryList> CREATOR = new Parcelable.Creator<CategoryList>() {
			@Override
			public CategoryList createFromParcel(Parcel source) {
				return new CategoryList(source);
			}

			@Override
			public CategoryList[] newArray(int size) {
				return new CategoryList[size];
			}
		};

		

		/**
		 * Labelled view of a category: only the label is supplied.
		 */
		@Override
		public String getLabel() {
			return label;
		}

		/**
		 * A category has no thumbnail or description here, so Labelled consumers must accept null
		 * from both methods.
		 */
		@Override
		public String getThumbnail() {
			return null;
		}

		@Override
		public String getDescription() {
			return null;
		}
	}
	
	/**
	 * Content entry used in catalogue lists. It can be sent through a parcel, shown through
	 * Labelled and ordered by sortKey through the raw Comparable interface.
	 */
	public static class ContentsList implements Parcelable,Labelled,Comparable {
		public String likeCount;
		public String reviewCount;
		public String memo;
		public String note;
		public String serviceCode;
		public String updatedAt;
		public String expireDate;
		public String tagList;
		public String year;
		public String genre;
		public String director;
		public String cast;
		public String partName;
		public String playUrl;
		public String copyright;
		public int duration;
		public String subtitleUrl;
		public String shortDescription;
		public int rank;
		
		/**
		 * Created by the field initializer, so every new instance has a default PurchaseData. The
		 * parcel code never writes it, so a rebuilt copy also gets a fresh default one.
		 */
		public PurchaseData purchase = new PurchaseData();
		
		/**
		 * Raw lists. The parcel code treats pricingList as PricingTypeList entries, captionList as
		 * CaptionLanguageList entries and formatList as FormatList entries, so only those types
		 * may be added.
		 */
		public ArrayList<PricingTypeList> pricingList = new ArrayList<PricingTypeList>();
		
		public ArrayList<CaptionLanguageList> captionList = new ArrayList<CaptionLanguageList>();
		
		public ArrayList<FormatList> formatList = new ArrayList<FormatList>();
		
		public int id;
		
		public String name;
		
		public int productId;
		
		public String state;
		
		public int quality;
		
		public String imageUrl;
		
		public String label;

		public String subLabel;

		public String thumbnail;
		
		public String summary;
		
		public String synopsis;
		
		public String banner;
		
		/**
		 * Key used to sort contents lists
		 */		
		public String sortKey;
		
		public String pricing;
		
		public String currency;
		
		public String description;

		public int viewCount;
		
		public String sub;
		
		public String ratingCode;

		public String ratingText;
		
		public String provider;
		
		public String type;
		
		public int status;
		
		public String category;
		
		public String extra;
				
		public String season;
		
		public String episodeText;
		
		public String episodeNo;
		
		public String remark;

		public String discount;
		
		public String versionCode;
		
		/**
		 * Store catalogue fields read by the list adapters and the download code. None of them is
		 * part of the parcel, so a rebuilt copy holds the defaults here.
		 */
		public String title;
		
		public String originYear;
		
		public ArrayList<String> resolutionList = new ArrayList<String>();
		
		/**
		 * "01" movie, "03" TV series, "04" season, "20" sub-title header row.
		 */
		public String productType;
		
		public String trailerUrl;
		
		public String trailerType;
		
		public int seasonNumber;
		
		public int episodeCount;
		
		public String concludedYn;
		
		public String buyPrice;
		
		public String rentPrice;
		
		public String ratingUrl;
		
		public String allShareYn;
		
		public String expectedRelease;
		
		public String newYn;
		
		public RightInfo rightInfo = new RightInfo();
		
		public int contentId;
		
		public String contentsKeySource;
		
		public FileInfo fileInfo = new FileInfo();
		
		
		/**
		 * Leaves scalars at their defaults; the lists and purchase still come from the field
		 * initializers.
		 */
		public  ContentsList(){
		}
		
		/**
		 * Reads the 31 scalar values in exactly the order writeToParcel writes them, then the
		 * three typed lists. likeCount through rank, declared above, are not part of the parcel
		 * and stay at their defaults.
		 */
		public ContentsList(Parcel in) {
			id = in.readInt();
			name = in.readString();
			productId = in.readInt();
			state = in.readString();
			quality = in.readInt();
			imageUrl = in.readString();
			label = in.readString();
			subLabel = in.readString();
			thumbnail = in.readString();
			summary = in.readString();
			synopsis = in.readString();
			banner = in.readString();
			sortKey = in.readString();
			pricing = in.readString();
			currency = in.readString();
			description = in.readString();
			viewCount = in.readInt();
			sub = in.readString();
			ratingCode = in.readString();
			ratingText = in.readString();
			provider = in.readString();
			type = in.readString();
			status = in.readInt();
			category = in.readString();
			extra = in.readString();
			season = in.readString();
			episodeText = in.readString();
			episodeNo = in.readString();
			remark = in.readString();
			discount = in.readString();
			versionCode = in.readString();
			// readTypedList fills the lists already created by the field initializers, in the
			// order pricing, format, caption. This matches the writeTypedList order at the end of
			// writeToParcel.
			in.readTypedList(pricingList,  PricingTypeList.CREATOR);
			in.readTypedList(formatList,  FormatList.CREATOR);
			in.readTypedList(captionList,  CaptionLanguageList.CREATOR);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel responseBody, int flags) {
			// Mirror of the Parcel constructor. Any field inserted here must be inserted at the
			// same position there, or later reads would pick up the wrong bytes.
			responseBody.writeInt(id);
			responseBody.writeString(name);
			responseBody.writeInt(productId);
			responseBody.writeString(state);
			responseBody.writeInt(quality);
			responseBody.writeString(imageUrl);
			responseBody.writeString(label);
			responseBody.writeString(subLabel);
			responseBody.writeString(thumbnail);
			responseBody.writeString(summary);
			responseBody.writeString(synopsis);
			responseBody.writeString(banner);
			responseBody.writeString(sortKey);
			responseBody.writeString(pricing);
			responseBody.writeString(currency);
			responseBody.writeString(description);
			responseBody.writeInt(viewCount);
			responseBody.writeString(sub);
			responseBody.writeString(ratingCode);
			responseBody.writeString(ratingText);
			responseBody.writeString(provider);
			responseBody.writeString(type);
			responseBody.writeInt(status);
			responseBody.writeString(category);
			responseBody.writeString(extra);
			responseBody.writeString(season);
			responseBody.writeString(episodeText);
			responseBody.writeString(episodeNo);	
			responseBody.writeString(remark);
			responseBody.writeString(discount);
			responseBody.writeString(versionCode);
			// writeTypedList relies on every element being Parcelable of the type the reader
			// expects; a foreign element would break the matching readTypedList.
			responseBody.writeTypedList(pricingList);
			responseBody.writeTypedList(formatList);
			responseBody.writeTypedList(captionList);
		}

		public static final Parcelable.Creator<ContentsList> CREATOR = new Parcelable.Creator<ContentsList>() {
			@Override
			public ContentsList createFromParcel(Parcel source) {
				return new ContentsList(source);
			}

			@Override
			public ContentsList[] newArray(int size) {
				return new ContentsList[size];
			}
		};

		/**
		 * Orders lexicographically by sortKey. For example "A01" comes before "A10", and "10"
		 * comes before "9" because '1' is less than '9'. Both objects need a sortKey set, and the
		 * argument must be a ContentsList or the cast throws ClassCastException.
		 */
		@Override
		public int compareTo(Object contentsInfo2) {
			return this.sortKey.compareTo(((ContentsList)contentsInfo2).sortKey);
		}

		@Override
		public String getLabel() {
			return label;
		}

		/**
		 * Unlike CategoryList, content entries expose their own thumbnail and description to
		 * Labelled consumers.
		 */
		@Override
		public String getThumbnail() {
			return thumbnail;
		}

		@Override
		public String getDescription() {			
			return description;
		}
	}
	
	/**
	 * Address parts held as given; port is an int with no range check.
	 */
	public static class ServerInfo {
		public String host;
		public String path;
		public int port;
	}
	
	public static class TokenInfo {
		public String token;
	}
	
	/**
	 * Device description carried through a parcel as five strings. The only constructor takes a
	 * Parcel, so instances are made by unparceling.
	 */
	public static class DeviceDetail implements Parcelable {
		
		public String deviceId;
		
		public String model;
		
		public String osVersion;
		
		public String appVersion;
		
		public String name;
		
		/**
		 * Reads deviceId, model, osVersion, appVersion and name in the same order writeToParcel
		 * writes them.
		 */
		public DeviceDetail(Parcel in) {
			deviceId = in.readString();
			model = in.readString();
			osVersion = in.readString();
			appVersion = in.readString();
			name = in.readString();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel responseBody, int flags) {
			responseBody.writeString(deviceId);
			responseBody.writeString(model);
			responseBody.writeString(osVersion);
			responseBody.writeString(appVersion);
			responseBody.writeString(name);
		}

		public static final Parcelable.Creator<DeviceDetail> CREATOR = new Parcelable.Creator<DeviceDetail>() {
			@Override
			public DeviceDetail createFromParcel(Parcel source) {
				return new DeviceDetail(source);
			}

			@Override
			public DeviceDetail[] newArray(int size) {
				return new DeviceDetail[size];
			}
		};
	}
	
	/**
	 * Detail container whose items list is created up front, so it is never null on a new
	 * instance.
	 */
	public static class ContentDetail {
		public int count;
		public String id;
		public String title;
		public String summary;
		public String type;
		public String code;
		public ArrayList items;
		
		public ContentDetail() {
			items = new ArrayList();
		}
	}
	
	/**
	 * Download progress record. Both sizes are long, so files past the int limit of 2147483647
	 * bytes, about 2 GiB, still fit.
	 */
	public static class DownloadInfo {
		public int id;
		public String url;
		public long fileSize;
		public long downloadedSize;
		public String path;
		public int state;
	}
	
	/**
	 * Unlike most siblings, items is not initialised, so it stays null until a caller assigns a
	 * list.
	 */
	public static class DetailInfo {
		public String title;
		public ArrayList items;		
		public String description;
		public String cast;
		public String genre;
		public String rating;
		public String year;
		public String country;
		public String director;
		public String runtime;
		public int id;
		public String productType;
	}
	
	/**
	 * Paged list page: page, pageSize and total describe the position, and items holds the entries
	 * of this page.
	 */
	public static class ListInfo {
		public int id;
		public String title;
		public String subtitle;
		public int page;
		public int pageSize;
		public int total;
		public ArrayList<CategoryList> items;
		public int resultCode;
		public String resultMessage;
		
		public ListInfo() {
			items = new ArrayList();
		}
	}
	
	/**
	 * Subtitle source whose entries list is created empty in the constructor.
	 */
	public static class SubtitleInfo {
		public String url;
		public String format;
		public String language;
		public String id;
		public ArrayList entries;
		public String categoryId;
		public String categoryTitle;
		public String categoryType;
		public ArrayList<StreamInfo> featuredProducts = new ArrayList<StreamInfo>();
	
		public SubtitleInfo() {
			this.entries = new ArrayList();
		}
	}
	
	/**
	 * Named group with its own items list, created in the constructor.
	 */
	public static class GroupInfo {
		public int id;
		public String name;
		public String code;
		public ArrayList items;
		
		public GroupInfo() {
			items = new ArrayList();
		}
	}

	/**
	 * Stream variant shown in lists. It implements Labelled with a label that depends on the
	 * current display mode.
	 */
	public static class StreamInfo implements Labelled {
		public int id;
		public String url;
		public String codec;
		public String bitrate;
		public String name;
		public String fileSize;
		public String localName;
		public String width;
		public String height;
		public String resolution;
		public ArrayList audioTracks;
		public ArrayList subtitles;
		public String type;
		public String releaseYear;
		public String originYear;
		public ArrayList<String> resolutionList = new ArrayList<String>();
		public ArrayList<PricingTypeList> pricingTypeList = new ArrayList<PricingTypeList>();
		public String streamType;
		public String streamOption;
		
		/**
		 * Chooses the text on every call: when CommonUtils.getDisplayMode, called with a null
		 * Context, returns 1 the localName is shown, and for any other value the name is shown.
		 * Because nothing is cached, the label follows the mode as it changes.
		 */
		@Override
		public String getLabel() {
			if(CommonUtils.getDisplayMode((Context) null) == 1) return localName;
			return name;
		}
		
		/**
		 * Returns localName in place of an image reference, so consumers get the same string the
		 * label uses in mode 1.
		 */
		@Override
		public String getThumbnail() {
			return localName;
		}
		
		@Override
		public String getDescription() {
			return null;
		}
		
		/**
		 * Both track lists start empty so parsing code can add to them directly.
		 */
		public StreamInfo() {
			audioTracks = new ArrayList();
			subtitles = new ArrayList();
		}
	}
	
	/**
	 * Format entry carried inside ContentsList and Product lists through
	 * readTypedList/writeTypedList via its CREATOR.
	 */
	public static class FormatList implements Parcelable {
		public String url;
		
		public String format;
		
		public String resolution;

		public long bitrate;
		
		/**
		 * "01" marks an HD format. Not part of the parcel, like fileSize.
		 */
		public String formatType;
		
		public long fileSize;
		
		public FormatList() {
			
		}
		
		
		/**
		 * Reads two strings and then bitrate with readLong, matching writeLong on the writing
		 * side; reading it as an int would shift every value that follows.
		 */
		public FormatList(Parcel in) {
			format = in.readString();
			resolution = in.readString();
			bitrate = in.readLong();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel responseBody, int flags) {
			responseBody.writeString(format);
			responseBody.writeString(resolution);
			responseBody.writeLong(bitrate);
		}

		/**
		 * Used as the element creator when ContentsList and Product rebuild their formatList.
		 */
		public static final Parcelable.Creator<FormatList> CREATOR = new Parcelable.Creator<FormatList>() {
			@Override
			public FormatList createFromParcel(Parcel source) {
				return new FormatList(source);
			}

			@Override
			public FormatList[] newArray(int size) {
				return new FormatList[size];
			}
		};
	}	
	
	public static class ResultCode {
		public int code;
		public String message;
	}
	
	/**
	 * Schedule page whose channel, programme and category lists are all created in the
	 * constructor.
	 */
	public static class ScheduleInfo {
		public int id;
		public String title;
		public String subtitle;
		public int page;
		public int pageSize;
		public int total;
		public String date;
		public ArrayList channels;
		public ArrayList programs;
		public ArrayList categories;
		
		public ScheduleInfo() {
			channels = new ArrayList();
			programs = new ArrayList();
			categories = new ArrayList();
		}
	}
	
	/**
	 * Device identity fields with no logic; all start null.
	 */
	public static class DeviceInfo {
		public String id;
		public String macAddress;
		public String userId;
	}
	
	/**
	 * Provides a progress observer interface
	 */
	public interface ProgressListener {
		void onResult(Object result, int count);
		void onProgress(long interval);
		void onFinished();
	}
	
	/**
	 * Common display accessors for list items. Implementers may return null; CategoryList,
	 * StreamInfo and LinkItem do for some of the three.
	 */
	public interface Labelled {
		String getLabel();
		String getThumbnail();
		String getDescription();
	}
	
	public static class KeywordInfo {
		public String keyword;
	}
	
	public static class ContentInfo {
		public int id;
		public String title;
		public String cast;
		public String genre;
		public String director;
		public String description;
		public int duration;
		public String thumbnail;
		public String rating;
		public String year;
		public int contentId;
		public int status;
		public String contentName;
		/**
		 * "01" movie, "04" season, "05" episode.
		 */
		public String contentType;
		public String contentsKeySource;
		public String imagePath;
		public ArrayList<FormatList> videoFiles = new ArrayList<FormatList>();
		public ArrayList<PricingTypeList> prices = new ArrayList<PricingTypeList>();
	}
	
	public static class NoticeInfo {
		public int id;
		public String title;
		public String content;
		public String date;
		public String url;
		public String type;
		/**
		 * Notice text shown for a service notice of a sign-in or register reply.
		 */
		public String errorCode;
	}
	
	/**
	 * Playable item, built either empty or by copying a ContentsList or a ProductInfo. ProductInfo
	 * has a matching constructor that turns it back into a product.
	 */
	public static class PlaybackInfo implements Labelled {		
		public String title;
		public String genreText;
		public int rank; 
		public int position;
		public boolean hidden;
		public String note;
		public int displayOrder;
		public String playUrl;
		public int partNo;
		public int totalParts;
		public String contentUrl;
		public int status;
		public String subLabel;
		public String shortDescription;
		public String expireDate;	
		
		/**
		 * Each instance owns these three lists. The converting constructors use addAll, so later
		 * changes to a list here leave the source object's list alone, though the elements
		 * themselves are shared.
		 */
		public ArrayList formatList = new ArrayList();
		
		public ArrayList pricingList = new ArrayList();
		
		public ArrayList captionList = new ArrayList();
		
		public boolean checked;
		
		public long startTime;

		public long endTime;
		
		public int mode;
		
		public String purchaseType;
		
		public int productId;
		
		public int id;

		public String name;
		
		public int quality;
		
		public String imageUrl;
		
		public String sortKey;
		
		public String label;
		
		public String thumbnail;
		
		public String sub;
		
		public String ratingCode;

		public String ratingText;
		
		public String provider;
		
		public String purchaseId;
		
		public int purchaseState;
		
		public String season;
		
		public String episodeText;
		
		public String episodeNo;
		
		public String flag;
		
		public String pricing;
		
		public String kind;
		
		public String currency;
		
		public String description;
		
		public String category;
		
		public String versionCode;
		
		public String remark;
		
		public long bookmarkTime;
		
		public int lastPosition;
		
		public String purchaseFlag;
		
		public String origin;
		
		public String cdnFlag;
		
		/**
		 * Stored purchase and file fields read by the stream and download paths; the converting
		 * constructors leave them at their defaults.
		 */
		public int contentId;
		
		public String contentsKeySource;
		
		public long size;
		
		public long sizeLimit;
		
		public String subProductCode;
		
		public String expiryStatus;
		
		public String expiryDate;
		
		public String productCategory;
		
		public String productGrade;
		
		public String productRegion;
		
		/**
		 * Everything else stays at Java defaults here, including lastPosition 0 and null
		 * purchaseFlag, unlike the converting constructors, which set lastPosition -1 and always
		 * set purchaseFlag.
		 */
		public PlaybackInfo(){
			this.checked = false;
		}
		
		/**
		 * Copies display and purchase fields from a content entry and its PurchaseData.
		 * childContent.purchase is dereferenced at once, so it must not be null; the field
		 * initializer in ContentsList provides one.
		 */
		public PlaybackInfo(ContentsList childContent) {
			PurchaseData purchase = childContent.purchase;
			this.startTime = purchase.startTime;
			this.endTime = purchase.endTime;
			// The converting constructors fix mode at 1 and flag at "N" whatever the source holds.
			this.mode = 1;
			this.purchaseType = purchase.purchaseType;
			this.productId = childContent.productId;
			this.id = childContent.id;
			this.name = childContent.name;
			this.quality = childContent.quality;
			this.imageUrl = childContent.imageUrl;
			this.sortKey = childContent.sortKey;
			this.label = childContent.label;
			this.thumbnail =  childContent.thumbnail;
			this.sub = childContent.sub;
			this.ratingCode = childContent.ratingCode;
			this.ratingText = childContent.ratingText;
			this.provider = childContent.provider;
			this.purchaseId = purchase.purchaseId;
			this.purchaseState = purchase.purchaseState;
			this.formatList.addAll(childContent.formatList);
			this.season = childContent.season;
			this.episodeText = childContent.episodeText;
			this.episodeNo = childContent.episodeNo;
			this.flag = "N";
			this.pricing = childContent.pricing;
			// This path always sets kind "02", while the ProductInfo path derives kind from the
			// product type.
			this.kind = "02";
			this.pricingList.addAll(childContent.pricingList);
			this.captionList.addAll(childContent.captionList);
			this.currency = childContent.currency;
			this.description = childContent.description;
			this.category = childContent.category;
			this.versionCode = childContent.versionCode;
			this.remark = childContent.remark;
			this.checked = false;
			this.bookmarkTime = 0;
			// Both converting constructors start with no bookmark: bookmarkTime 0 and lastPosition
			// -1.
			this.lastPosition = -1;
			
			// purchase types 01 and 02 share purchase flag 01
			if(this.purchaseType != null && (this.purchaseType.equals("01") || this.purchaseType.equals("02"))){
				this.purchaseFlag = "01";
			}else{
				// Reached for a null purchaseType and for every other code, such as "03". The null
				// check runs before equals, so a null type can't throw here and purchaseFlag is
				// never left null.
				this.purchaseFlag = "02";
			}
		}
		
		/**
		 * Same copy as the ContentsList path, but the source is product.product plus
		 * product.purchase, so both must be non-null. The no-argument ProductInfo constructor and
		 * its field initializers provide both.
		 */
		public PlaybackInfo(ProductInfo product){
			this.startTime = product.purchase.startTime;
			this.endTime = product.purchase.endTime;
			this.mode = 1;
			this.purchaseType = product.purchase.purchaseType;
			this.productId = product.product.productId;
			this.id = product.product.id;
			this.name = product.product.name;
			this.quality = product.product.quality;
			this.imageUrl = product.product.imageUrl;
			this.sortKey = product.product.sortKey;
			this.label = product.product.label;
			this.thumbnail =  product.product.thumbnail;
			this.remark = product.product.remark;
			this.versionCode = product.product.versionCode;
			this.origin = product.product.origin;
			this.sub = product.product.sub;
			this.ratingCode = product.product.ratingCode;
			this.ratingText = product.product.ratingText;
			this.provider = product.product.provider;
			this.cdnFlag = null;
			this.purchaseId = product.purchase.purchaseId;
			this.purchaseState = product.purchase.purchaseState;
			this.formatList.addAll(product.product.formatList);
			this.season = product.product.season;
			this.episodeText = product.product.episodeText;
			this.episodeNo = product.product.episodeNo;
			this.flag = "N";
			this.pricing = product.product.pricing;
			// Example: type "01" gives kind "01", while "02", any other value or an unset type
			// gives kind "02".
			if("01".equals(product.product.type))
				this.kind = "01";
			else
				this.kind = "02";
			this.pricingList.addAll(product.product.pricingList);
			this.captionList.addAll(product.product.captionList);
			this.currency = product.product.currency;
			this.description = product.product.description;
			this.category = product.product.category;
			this.checked = false;
			this.bookmarkTime = 0;
			this.lastPosition = -1;
			// Same rule as the ContentsList path: purchaseType "01" or "02" gives purchaseFlag
			// "01", and null or anything else gives "02".
			if(this.purchaseType != null && (this.purchaseType.equals("01") || this.purchaseType.equals("02"))){
				this.purchaseFlag = "01";
			}else{
				this.purchaseFlag = "02";
			}
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public String getThumbnail() {
			return thumbnail;
		}

		@Override
		public String getDescription() {
			return description;
		}
	}
	
	/**
	 * Watch-history entry with its own items list, created in the constructor.
	 */
	public static class HistoryInfo {
		public int id;
		public String title;
		public String url;
		public int position;
		public int duration;
		public int timestamp;
		public ArrayList<PlayInfo> items;
		public int resultCode;
		public int errorType;
		public String message;
		public int totalCount;
		public int pageLimit;
		
		public HistoryInfo() {
			items = new ArrayList();
		}
	}
	
	/**
	 * Search result page: keyword and sort describe the query, page, pageSize and total the
	 * position.
	 */
	public static class QueryResult {
		public int id;
		public String title;
		public String keyword;
		public int page;
		public int pageSize;
		public int total;
		public String sort;
		public ArrayList items;
		
		public QueryResult() {
			items = new ArrayList();
		}
	}
	
	public static class ImageInfo {
		public int id;
		public String name;
		public String url;
		public int type;
	}
	
	/**
	 * Typed time span. All three values are set once by the constructor, but the fields stay
	 * public and writable.
	 */
	public static class TimeRange {
		public int type;
		public long start;
		public long end;
		
		public TimeRange(int type, long start, long end) {
			this.type = type;
			this.start = start;
			this.end = end;
		}
	}
	
	/**
	 * Generic key/value style item. All three Labelled accessors return label, so the thumbnail
	 * and description a consumer sees are the label text.
	 */
	public static class SimpleItem implements Labelled {
		public String id;
		public String name;
		public String price;
		public String label;
		public String thumbnail;
		public String code;
		public int order;
		public String description;
		public String category;
		public String url;
		public int count;
		public String type;
		public String key;
		public String value;
		public String extra;
		
		@Override
		public String getLabel() {
			return label;
		}
		
		@Override
		public String getThumbnail() {
			return label;
		}
		
		@Override
		public String getDescription() {
			return label;
		}
	}
	
	/**
	 * Two views with a ratio. The fields are private and have no setters, so the pair and the
	 * ratio stay fixed for the object's life.
	 */
	public static class ViewPair {
		private View first;
		private View second;
		private float ratio;

		public ViewPair(View ft, View snd, float rt) {
			first = ft;
			second = snd;
			ratio = rt;
		}

		public View getFirst() {
			return first;
		}

		public View getSecond() {
			return second;
		}

		public float getRatio() {
			return ratio;
		}
	}
	
	/**
	 * Payment result carried through a parcel. The only constructor reads from a Parcel, so
	 * instances come from unparceling.
	 */
	public static class PaymentInfo implements Parcelable {
		public String orderId;
		
		public int amount;	

		
		public String currency;

		
		public String method;
		
		public String cardNumber;
		
		public String approvalCode;
		
		public String issuer;
		
		public String message;
		
		public int installment;

		/**
		 * state starts at 0 and is not among the parcelled values, so a rebuilt copy always holds
		 * 0.
		 */
		public int state = 0;

		/**
		 * Delegates to readFromParcel so the read order sits in one method next to writeToParcel.
		 */
		public PaymentInfo(Parcel in) {
			readFromParcel(in);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel outReq, int flags) {
			// Writes orderId, amount, currency, method, cardNumber, approvalCode, issuer, message,
			// installment; readFromParcel must read them back in this order.
			outReq.writeString(orderId);
			outReq.writeInt(amount);
			outReq.writeString(currency);
			outReq.writeString(method);
			outReq.writeString(cardNumber);
			outReq.writeString(approvalCode);
			outReq.writeString(issuer);
			outReq.writeString(message);
			outReq.writeInt(installment);
		}
		
		public static final Parcelable.Creator<PaymentInfo> CREATOR = new Parcelable.Creator<PaymentInfo>() {
			public PaymentInfo createFromParcel(Parcel in) {
				return new PaymentInfo(in);
			}

			public PaymentInfo[] newArray(int size) {
				return new PaymentInfo[size];
			}
		};

		/**
		 * Private, so it runs only from the Parcel constructor. It reads the nine values exactly
		 * as writeToParcel wrote them.
		 */
		private void readFromParcel(Parcel inReq) {
			orderId = inReq.readString();
			amount = inReq.readInt();
			currency = inReq.readString();
			method = inReq.readString();			
			cardNumber = inReq.readString();
			approvalCode = inReq.readString();
			issuer = inReq.readString();
			message = inReq.readString();
			installment = inReq.readInt();
		}
	}
	
	/**
	 * Channel with its programmes list, created in the constructor.
	 */
	public static class ChannelInfo {
		public int id;
		public String name;
		public String logo;
		public int type;
		public int status;
		public int number;
		public ArrayList<ContentsList> programs;
		public int resultCode;
		public String errorType;
		public int startNum;
		public int endNum;
		public int totalCount;
		
		public ChannelInfo() {
			programs = new ArrayList();
		}
	}
	
	/**
	 * Programme slot: startTime is a long, price a double; nothing here checks or converts them.
	 */
	public static class ProgrammeInfo {
		public long startTime;
		public String title;
		public String channel;
		public int duration;
		public String description;
		public String category;
		public String genre;
		public String contentId;
		public double price;
		public String productId;
		public String thumbnail;
		public String url;
		public String country;
		public String rating;
		public int status;
		public String currency;
	}
	
	/**
	 * Pricing option carried inside ContentsList and Product pricing lists via CREATOR.
	 */
	public static class PricingTypeList implements Parcelable {
		public String pricingCode;
		
		public String priceText;
		
		public double discountPrice;
		
		public String type;
		
		
		public String name;
		
		public String currency;
		
		
		public int period;
		
		
		public String label;
		
		
		public double price;
		
		
		public String description;
		
		
		public int count;
		
		/**
		 * "01" HD buy, "02" HD rent, "03" SD buy, "04" SD rent. This and the two fields below
		 * are not part of the parcel.
		 */
		public String pricingType;
		
		public double originalPrice;
		
		/**
		 * Non-zero marks a promotion price.
		 */
		public int promotionType;
		
		public PricingTypeList() {
			
		}
		
		
		/**
		 * Reads type, name, currency, period, label, price, description and count in write order;
		 * price is a double, so readDouble must stay paired with writeDouble.
		 */
		public PricingTypeList(Parcel in) {
			type = in.readString();
			name = in.readString();
			currency = in.readString();
			period = in.readInt();
			label = in.readString();
			price = in.readDouble();
			description = in.readString();
			count = in.readInt();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel responseBody, int flags) {
			responseBody.writeString(type);
			responseBody.writeString(name);
			responseBody.writeString(currency);
			responseBody.writeInt(period);
			responseBody.writeString(label);
			responseBody.writeDouble(price);
			responseBody.writeString(description);	
			responseBody.writeInt(count);
		}

		public static final Parcelable.Creator<PricingTypeList> CREATOR = new Parcelable.Creator<PricingTypeList>() {
			@Override
			public PricingTypeList createFromParcel(Parcel source) {
				return new PricingTypeList(source);
			}

			@Override
			public PricingTypeList[] newArray(int size) {
				return new PricingTypeList[size];
			}
		};
	}

	/**
	 * Product record with its nested lists. ProductInfo holds one, and the conversion constructors
	 * copy fields in and out of it.
	 */
	public static class Product implements Parcelable, Labelled {
		public String genre;
		public String director;
		public String cast;
		public String year;
		public String creatorName;
		public String producer;
		public String contentUrl;
		public String playUrl;
		public String shortDescription;
		public int count;
		
		/**
		 * Created by field initializers, so every new Product has its own lists. The ProductInfo
		 * conversion constructors replace formatList and pricingList with the source object's
		 * lists.
		 */
		public ArrayList<FormatList> formatList = new ArrayList<FormatList>();
		public ArrayList<PricingTypeList> pricingList = new ArrayList<PricingTypeList>();
		public ArrayList tagListItems = new ArrayList();
		public ArrayList<CaptionLanguageList> captionList = new ArrayList<CaptionLanguageList>();
		
		public int id;
		public int partNo;
		public int totalParts;
		public int version;
		public String name;
		public int productId;
		public int quality;
		public String imageUrl;
		public String type;
		public int status;
		public String season;
		public String episodeText;
		public String episodeNo;
		public String category;
		public String sortKey;
		public String origin;
		public String label;
		public String subLabel;
		public String thumbnail;
		public String banner;
		public int displayOrder;
		public String currency;
		public String description;
		public String sub;
		public String provider;
		public String pricing;
		public String ratingCode;
		public String ratingText;
		public String flag;
		public String releaseDate;
		public String expireDate;
		public String versionCode;
		public String remark;
		
		/**
		 * Detail page fields; not part of the parcel.
		 */
		public String title;
		public String productType;
		public String synopsis;
		public String runtime;
		public String studio;
		public String ageRating;
		public String audio;
		public String subtitle;
		public String videoQuality;
		public String allShareYn;
		public String hdmiYn;
		public String favoriteYn;
		public String expectedReleaseDate;
		public String ratingImageUrl;
		public String trailerUrl;
		public String trailerInfo;

		public Product() {
		}

		/**
		 * Reads 33 scalar values in the order writeToParcel writes them, starting with four ints,
		 * then the three typed lists.
		 */
		public Product(Parcel in) {
			id = in.readInt();
			partNo = in.readInt();
			totalParts = in.readInt();
			version = in.readInt();
			name = in.readString();
			productId = in.readInt();
			quality = in.readInt();
			imageUrl = in.readString();
			type = in.readString();
			status = in.readInt();
			season = in.readString();
			episodeText = in.readString();
			episodeNo = in.readString();
			category = in.readString();
			sortKey = in.readString();
			origin = in.readString();
			label = in.readString();
			subLabel = in.readString();
			thumbnail = in.readString();
			banner = in.readString();
			displayOrder = in.readInt();
			currency = in.readString();
			description = in.readString();
			sub = in.readString();
			provider = in.readString();
			pricing = in.readString();
			ratingCode = in.readString();
			ratingText = in.readString();
			flag = in.readString();
			releaseDate = in.readString();
			expireDate = in.readString();
			versionCode = in.readString();
			remark = in.readString();
			
			// Product keeps the list order format, pricing, caption, while ContentsList uses
			// pricing, format, caption; each class must match its own writeToParcel, not the
			// other's.
			in.readTypedList(formatList, FormatList.CREATOR);
			in.readTypedList(pricingList, PricingTypeList.CREATOR);
			in.readTypedList(captionList, CaptionLanguageList.CREATOR);
		}

		public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
			@Override
			public Product createFromParcel(Parcel source) {
				return new Product(source);
			}

			@Override
			public Product[] newArray(int size) {
				return new Product[size];
			}
		};
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel responseBody, int flags) {
			responseBody.writeInt(id);
			responseBody.writeInt(partNo);
			responseBody.writeInt(totalParts);
			responseBody.writeInt(version);
			responseBody.writeString(name);
			responseBody.writeInt(productId);
			responseBody.writeInt(quality);
			responseBody.writeString(imageUrl);
			responseBody.writeString(type);
			responseBody.writeInt(status);
			responseBody.writeString(season);
			responseBody.writeString(episodeText);
			responseBody.writeString(episodeNo);
			responseBody.writeString(category);
			responseBody.writeString(sortKey);
			responseBody.writeString(origin);
			responseBody.writeString(label);
			responseBody.writeString(subLabel);
			responseBody.writeString(thumbnail);
			responseBody.writeString(banner);
			responseBody.writeInt(displayOrder);
			responseBody.writeString(currency);
			responseBody.writeString(description);
			responseBody.writeString(sub);
			responseBody.writeString(provider);
			responseBody.writeString(pricing);
			responseBody.writeString(ratingCode);
			responseBody.writeString(ratingText);
			responseBody.writeString(flag);
			responseBody.writeString(releaseDate);
			responseBody.writeString(expireDate);
			responseBody.writeString(versionCode);	
			responseBody.writeString(remark);	
			
			responseBody.writeTypedList(formatList);
			responseBody.writeTypedList(pricingList);
			responseBody.writeTypedList(captionList);
		}

		/**
		 * In display mode 1, as reported by CommonUtils.getDisplayMode with a null Context, the
		 * label shown is the thumbnail string; otherwise it is label.
		 */
		@Override
		public String getLabel() {
			if(CommonUtils.getDisplayMode((Context) null) == 1) return thumbnail;
			return label;
		}
		
		@Override
		public String getThumbnail() {
			return thumbnail;
		}
		
		@Override
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Playlist with its items list, created in the constructor.
	 */
	public static class PlaylistInfo {
		public int id;
		public String title;
		public String url;
		public int position;
		public ArrayList items;
		
		public PlaylistInfo() {
			items = new ArrayList();
		}
	}

	/**
	 * Rating summary: count and score are plain ints, and items holds individual entries.
	 */
	public static class RatingInfo {
		public String userId;
		public String contentId;
		public String source;
		public String date;
		public String comment;
		public String title;
		public int count;
		public int score;
		public ArrayList items;
		public String categoryId;
		public String categoryTitle;
		public String categoryType;
		public ArrayList<ContentsList> contents = new ArrayList<ContentsList>();
		
		public RatingInfo() {
			items = new ArrayList();
		}
	}

	/**
	 * Coupon record; issuedAt and expiresAt are longs, couponPrice an int.
	 */
	public static class CouponInfo {
		public int couponPrice;
		public String userId;
		public String couponId;
		public String couponType; 
		public String remark;
		public String status;
		public String code;
		public String name;
		public long issuedAt;
		public long expiresAt;
		public String description;
		public int resultCode;
		public String resultMessage;
		public String contentUrl;
		public String couponData;
		public String subtitleUrl;
		public long fileSize;
	}
	
	/**
	 * Product response wrapper: the product, its purchase state, related products and the result
	 * code and message of the call.
	 */
	public static class ProductInfo implements Parcelable {
		/**
		 * Field initializers run before every constructor body, so purchase, relevantProducts and
		 * items exist whichever constructor is used. The Parcel constructor then replaces
		 * purchase, product and relevantProducts with what it reads.
		 */
		public PurchaseData purchase = new PurchaseData();
		public RelevantProductList relevantProducts = new RelevantProductList();
		public ArrayList items = new ArrayList();
		public Product product;
		public int resultCode; 
		public String errorMsg;
		public String playlistUrl;
		
		/**
		 * Parts of the product reply read by the detail views, the season list and the stream and
		 * download paths. None of them is part of the parcel. license and purchaseInfo stay null
		 * when the reply has none (no licence, not owned).
		 */
		public ContentInfo contentInfo = new ContentInfo();
		public SeriesInfo seriesInfo = new SeriesInfo();
		public PurchaseInfo purchaseInfo;
		public LicenseInfo license;
		public DetailInfo detail = new DetailInfo();
		public SectionInfo result = new SectionInfo();
		public StreamInfo stream = new StreamInfo();
		public FileInfo fileInfo = new FileInfo();
		
		/**
		 * product has no field initializer, so each constructor sets it itself; all four shown do.
		 */
		public ProductInfo() {
			this.product = new Product();
		}
		
		/**
		 * Reads three scalars and then three nested parcelables, each with its own class's loader,
		 * in the same order writeToParcel writes them. A null written by writeParcelable reads
		 * back as null, so nested fields may be null after this.
		 */
		public ProductInfo(Parcel in) {
			resultCode = in.readInt();
			errorMsg = in.readString();
			playlistUrl = in.readString();
			purchase = (PurchaseData) in.readParcelable(PurchaseData.class.getClassLoader());
			product = (Product) in.readParcelable(Product.class.getClassLoader());
			relevantProducts = (RelevantProductList) in.readParcelable(RelevantProductList.class.getClassLoader());
		}
		
		/**
		 * Shallow conversion: purchase, formatList and pricingList become the very same objects
		 * held by the ContentsList, so a change made through either object shows in both.
		 * releaseDate and expireDate are cleared.
		 */
		public ProductInfo(ContentsList list) {
			product = new Product();
			purchase = list.purchase;
			product.id = list.id;
			product.name = list.name;
			product.type = list.type;
			product.sortKey = list.sortKey;
			product.formatList = list.formatList;
			product.quality = list.quality;
			product.pricingList = list.pricingList;
			product.thumbnail = list.thumbnail;
			product.productId = list.productId;
			product.imageUrl = list.imageUrl;
			product.status = list.status;
			product.category = list.category;
			product.label = list.label;
			product.subLabel = list.subLabel;
			product.thumbnail = list.thumbnail;
			product.shortDescription = list.shortDescription;
			product.currency = list.currency;
			product.description = list.description;
			product.sub = list.sub;
			product.ratingCode = list.ratingCode;
			product.ratingText = list.ratingText;
			product.provider = list.provider;
			product.pricing = list.pricing;
			product.season = list.season;
			product.episodeText = list.episodeText;
			product.episodeNo = list.episodeNo;
			product.releaseDate = null;
			product.expireDate = null;
		}
		
		/**
		 * Copies the playback fields into a new Product, with kind becoming product.type. For
		 * example kind "01" gives type "01", and PlaybackInfo(ProductInfo) turns that back into
		 * kind "01". formatList and pricingList are shared with playbackInfo, not copied.
		 */
		public ProductInfo(PlaybackInfo playbackInfo) {
			product = new Product();
			product.id = playbackInfo.id;
			product.name = playbackInfo.name;
			product.type = playbackInfo.kind;
			product.sortKey = playbackInfo.sortKey;
			product.formatList = playbackInfo.formatList;
			product.quality = playbackInfo.quality;
			product.contentUrl = playbackInfo.contentUrl;
			product.pricingList = playbackInfo.pricingList;
			product.thumbnail = playbackInfo.thumbnail;
			product.partNo = playbackInfo.partNo;
			product.totalParts = playbackInfo.totalParts;
			product.productId = playbackInfo.productId;
			product.imageUrl = playbackInfo.imageUrl;
			product.status = playbackInfo.status;
			product.category = playbackInfo.category;
			product.label = playbackInfo.label;
			product.subLabel = playbackInfo.subLabel;
			product.thumbnail = playbackInfo.thumbnail;
			product.shortDescription = playbackInfo.shortDescription;
			product.currency = playbackInfo.currency;
			product.description = playbackInfo.description;
			product.sub = playbackInfo.sub;
			product.ratingCode = playbackInfo.ratingCode;
			product.ratingText = playbackInfo.ratingText;
			product.flag = playbackInfo.flag;
			product.provider = playbackInfo.provider;
			product.pricing = playbackInfo.pricing;
			product.season = playbackInfo.season;
			product.episodeText = playbackInfo.episodeText;
			product.episodeNo = playbackInfo.episodeNo;
			product.releaseDate = null;
			product.expireDate = null;
			// These writes go into the PurchaseData made by the field initializer, so the purchase
			// here is a new object that holds copies of the playback values.
			purchase.purchaseId = playbackInfo.purchaseId;
			purchase.purchaseState = playbackInfo.purchaseState;
			purchase.startTime = playbackInfo.startTime;
			purchase.endTime = playbackInfo.endTime;
			purchase.purchaseType = playbackInfo.purchaseType;
			// The stored record also fills the content, stream and file parts that the stream and
			// download paths read.
			contentInfo.contentId = playbackInfo.contentId;
			contentInfo.contentName = playbackInfo.title;
			contentInfo.title = playbackInfo.title;
			contentInfo.contentType = playbackInfo.kind;
			contentInfo.contentsKeySource = playbackInfo.contentsKeySource;
			contentInfo.thumbnail = playbackInfo.imageUrl;
			stream.url = playbackInfo.contentUrl;
			fileInfo.size = playbackInfo.size;
			fileInfo.sizeLimit = playbackInfo.sizeLimit;
			fileInfo.sourceUrl = playbackInfo.contentUrl;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Nested objects are written with flags 0, after the three scalars, in the order purchase,
		 * product, relevantProducts; the Parcel constructor reads them in the same order.
		 */
		@Override
		public void writeToParcel(Parcel responseBody, int flags) {
			responseBody.writeInt(resultCode);
			responseBody.writeString(errorMsg);
			responseBody.writeString(playlistUrl);
			responseBody.writeParcelable(purchase, 0);
			responseBody.writeParcelable(product, 0);
			responseBody.writeParcelable(relevantProducts, 0);
		}

		public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator<ProductInfo>() {
			@Override
			public ProductInfo createFromParcel(Parcel source) {
				return new ProductInfo(source);
			}

			@Override
			public ProductInfo[] newArray(int size) {
				return new ProductInfo[size];
			}
		};
	}

	public static class PriceInfo{
		public String currency;
		
		public double amount;
		
		public String label;
	}
	
	/**
	 * Purchase request carried through a parcel. readFromParcel is public, so an existing instance
	 * can be refilled from a parcel.
	 */
	public static class ProductPurchaseRequest implements Parcelable {
		public int id;
		public String productId;
		public String productName;
		public long startTime;
		public long endTime;
		public String purchaseType;
		public int quantity;
		public String currency;
		public String paymentMethod;
		public String couponId;
		public double price;
		public double discount;
		public double tax;
		public double totalPrice;
		public double paidAmount;
		public String country;
		public String orderId;
		public ArrayList pricingList = new ArrayList();
		public ArrayList couponList = new ArrayList();
		
		public ProductPurchaseRequest() {
		}
		
		public ProductPurchaseRequest(Parcel in) {
			readFromParcel(in);
		}

		@Override
		public void writeToParcel(Parcel outReq, int flags) {
			// Write order: id, productId, productName, the two times, purchaseType, quantity,
			// currency, couponId, five doubles, country, orderId. readFromParcel follows the same
			// sequence.
			outReq.writeInt(id);
			outReq.writeString(productId);
			outReq.writeString(productName);
			outReq.writeLong(startTime);
			outReq.writeLong(endTime);
			outReq.writeString(purchaseType);
			outReq.writeInt(quantity);
			outReq.writeString(currency);
			outReq.writeString(couponId);
			outReq.writeDouble(price);
			outReq.writeDouble(discount);
			outReq.writeDouble(tax);
			outReq.writeDouble(totalPrice);
			outReq.writeDouble(paidAmount);
			outReq.writeString(country);
			outReq.writeString(orderId);
		}
		
		/**
		 * Mirrors writeToParcel value for value. The five doubles from price to paidAmount must
		 * keep their order, since they all share one type and a swap would not fail, only give
		 * wrong amounts.
		 */
		public void readFromParcel(Parcel inReq) {
			id = inReq.readInt();
			productId = inReq.readString();
			productName = inReq.readString();
			startTime = inReq.readLong();
			endTime = inReq.readLong();
			purchaseType = inReq.readString();
			quantity = inReq.readInt();
			currency = inReq.readString();
			couponId = inReq.readString();
			price = inReq.readDouble();
			discount = inReq.readDouble();
			tax = inReq.readDouble();
			totalPrice = inReq.readDouble();
			paidAmount = inReq.readDouble();
			country = inReq.readString();
			orderId = inReq.readString();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		public static final Parcelable.Creator<ProductPurchaseRequest> CREATOR = new Parcelable.Creator<ProductPurchaseRequest>() {
			@Override
			public ProductPurchaseRequest createFromParcel(Parcel source) {
				return new ProductPurchaseRequest(source);
			}

			@Override
			public ProductPurchaseRequest[] newArray(int size) {
				return new ProductPurchaseRequest[size];
			}
		};
	}
	
	/**
	 * Paging request: startIndex and count choose the window, and the three strings narrow it.
	 */
	public static class ProductsRequestInfo implements Parcelable {
		public int startIndex;
		public int count;
		public String categoryId;
		public String sortType;
		public String filter;
		public int endIndex;
		public String categoryType;
		
		public ProductsRequestInfo() {
		}
		
		public ProductsRequestInfo(Parcel in) {
			readFromParcel(in);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel outReq, int flags) {
			outReq.writeInt(startIndex);
			outReq.writeInt(count);
			outReq.writeString(categoryId);
			outReq.writeString(sortType);
			outReq.writeString(filter);
			outReq.writeInt(endIndex);
			outReq.writeString(categoryType);
		}
		
		/**
		 * Reads the two ints, categoryId, sortType, filter, then endIndex and categoryType in
		 * write order.
		 */
		public void readFromParcel(Parcel inReq) {
			startIndex = inReq.readInt();
			count = inReq.readInt();
			categoryId = inReq.readString();
			sortType = inReq.readString();
			filter = inReq.readString();
			endIndex = inReq.readInt();
			categoryType = inReq.readString();
		}
		
		public static final Parcelable.Creator<ProductsRequestInfo> CREATOR = new Parcelable.Creator<ProductsRequestInfo>() {
			@Override
			public ProductsRequestInfo createFromParcel(Parcel source) {
				return new ProductsRequestInfo(source);
			}

			@Override
			public ProductsRequestInfo[] newArray(int size) {
				return new ProductsRequestInfo[size];
			}
		};
	}

	/**
	 * Purchase state nested inside ContentsList and ProductInfo. It is copied field by field into
	 * PlaybackInfo and back.
	 */
	public static class PurchaseData implements Parcelable {
		public long startTime;
		public long endTime;
		public String purchaseType;
		public String purchaseId;
		public int purchaseState;
		
		/**
		 * New instances hold startTime and endTime -1, a null purchaseType, a non-null purchaseId
		 * and state 0. A PlaybackInfo built from an unfilled purchase copies these as they are,
		 * and the null type gives purchaseFlag "02".
		 */
		public PurchaseData() {
			startTime = -1L;
			endTime = -1L;
			purchaseType = null;
			purchaseId = "";
			purchaseState = 0;
		}
		
		/**
		 * Reads the two longs first, then type, id and state, matching writeToParcel.
		 */
		public PurchaseData(Parcel in) {
			startTime = in.readLong();
			endTime = in.readLong();
			purchaseType = in.readString();
			purchaseId = in.readString();
			purchaseState = in.readInt();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel responseBody, int flags) {
			responseBody.writeLong(startTime);
			responseBody.writeLong(endTime);
			responseBody.writeString(purchaseType);
			responseBody.writeString(purchaseId);
			responseBody.writeInt(purchaseState);
		}
		
		public static final Parcelable.Creator<PurchaseData> CREATOR = new Parcelable.Creator<PurchaseData>() {
			@Override
			public PurchaseData createFromParcel(Parcel source) {
				return new PurchaseData(source);
			}

			@Override
			public PurchaseData[] newArray(int size) {
				return new PurchaseData[size];
			}
		};
	}
	
	/**
	 * Running tally with count as an int and total as a long; both start at zero.
	 */
	public static class Counter {
		public int count;
		public long total;
		
		public Counter() {
			this.count = 0;
			this.total = 0;
		}
	}
	
	/**
	 * Purchase order request carried through a parcel, including a list of product ids.
	 */
	public static class PurchaseRequestInfo implements Parcelable {
		public String productId;
		public int count;
		public String purchaseType;
		public String currency;
		public String couponId;
		public int price;
		public String paymentMethod;
		public String country;
		public String language;
		public String deviceId;
		public String userId;
		public String token;
		public String orderId;
		public ArrayList productIds = new ArrayList();
		
		public PurchaseRequestInfo() {
		}
		
		public PurchaseRequestInfo(Parcel in) {
			readFromParcel(in);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel outReq, int flags) {
			outReq.writeString(productId);
			outReq.writeInt(count);
			outReq.writeString(purchaseType);
			outReq.writeString(currency);
			outReq.writeString(couponId);
			outReq.writeInt(price);
			outReq.writeString(paymentMethod);
			// The string list sits between paymentMethod and country; readFromParcel reads it at
			// the same position, or every later string would shift.
			outReq.writeStringList(productIds);
			outReq.writeString(country);
			outReq.writeString(language);
			outReq.writeString(deviceId);
			outReq.writeString(userId);
			outReq.writeString(token);
			outReq.writeString(orderId);
		}
		
		public void readFromParcel(Parcel inReq) {
			productId = inReq.readString();
			count = inReq.readInt();
			purchaseType = inReq.readString();
			currency = inReq.readString();
			couponId = inReq.readString();
			price = inReq.readInt();
			paymentMethod = inReq.readString();
			// readStringList fills the productIds list made by the field initializer instead of
			// creating a new one.
			inReq.readStringList(productIds);
			country = inReq.readString();
			language = inReq.readString();
			deviceId = inReq.readString();
			userId = inReq.readString();
			token = inReq.readString();
			orderId = inReq.readString();
		}
		
		public static final Parcelable.Creator<PurchaseRequestInfo> CREATOR = new Parcelable.Creator<PurchaseRequestInfo>() {
			@Override
			public PurchaseRequestInfo createFromParcel(Parcel source) {
				return new PurchaseRequestInfo(source);
			}

			@Override
			public PurchaseRequestInfo[] newArray(int size) {
				return new PurchaseRequestInfo[size];
			}
		};
	}

	/**
	 * User profile fields; devices starts as an empty list, every other field at its default.
	 */
	public static class UserInfo {
		public String fbToken;
		public String fbAuthed;
		public int resultCode;
		public String userId;
		public String email;
		public String name;
		public String country;
		public String language;
		public String birthDate;
		public int adultCertification; 
		public String macAddress;
		public String userGroupId; 
		public String remark; 
		public String expirationDate;
		public int gender;
		public String token;
		public String authed;
		public String phone;
		public String address;
		public String zipCode;
		public String city;
		public String state;
		public String region;
		public String nickname;
		public String profileImage;
		public String accessToken;
		public String refreshToken;
		public ArrayList devices = new ArrayList();
	}
	
	/**
	 * Tree node: children is created in the constructor, so nested categories can be added at
	 * once.
	 */
	public static class Category {
		public int id;
		public String name;
		public String code;
		public String icon;
		public String description;
		public int count;
		public boolean enabled;
		public ArrayList children;
		public int resultCode;
		public String resultMessage;
		public ArrayList<NoticeInfo> serviceNotices = new ArrayList<NoticeInfo>();
		public int pendingServiceNotices;
		public String popupYn;
		public String popupMessage;
		public boolean popupConfirmed;
		
		public Category() {
			children = new ArrayList();
		}
	}
	
	/**
	 * Record tying a first play to an expiry, carried through a parcel as two longs, an int and
	 * two strings.
	 */
	public static class RegisterFirstPlayExpirationInfo implements Parcelable {
		public long firstPlayTime;
		public long expirationTime;
		public int period;
		public String productId;
		public String purchaseId;
		
		public RegisterFirstPlayExpirationInfo() {
		}
		
		public RegisterFirstPlayExpirationInfo(Parcel in) {
			readFromParcel(in);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel outReq, int flags) {
			outReq.writeLong(firstPlayTime);
			outReq.writeLong(expirationTime);
			outReq.writeInt(period);
			outReq.writeString(productId);
			outReq.writeString(purchaseId);
		}
		
		/**
		 * Reads firstPlayTime, expirationTime, period, productId, purchaseId in write order.
		 */
		public void readFromParcel(Parcel inReq) {
			firstPlayTime = inReq.readLong();
			expirationTime = inReq.readLong();
			period = inReq.readInt();
			productId = inReq.readString();
			purchaseId = inReq.readString();
		}
		
		public static final Parcelable.Creator<RegisterFirstPlayExpirationInfo> CREATOR = new Parcelable.Creator<RegisterFirstPlayExpirationInfo>() {
			@Override
			public RegisterFirstPlayExpirationInfo createFromParcel(Parcel source) {
				return new RegisterFirstPlayExpirationInfo(source);
			}

			@Override
			public RegisterFirstPlayExpirationInfo[] newArray(int size) {
				return new RegisterFirstPlayExpirationInfo[size];
			}
		};
	}
	
	/**
	 * Filter definition whose constructor sets every field: an empty options list, key and value
	 * non-null, numbers zero.
	 */
	public static class FilterInfo {
		public ArrayList options;
		public int mode;
		public String key;
		public String value;
		public int min;
		public int max;
		public int count;
		public int resultCode;
		public ArrayList<LinkItem> items = new ArrayList<LinkItem>();
		
		public FilterInfo() {
			options = new ArrayList();
			this.mode = 0;
			this.key = "";
			this.value = "";
			this.min = 0;
			this.max = 0;
			this.count = 0;
		}
	}
	
	/**
	 * Link entry: the label is the label, the thumbnail is iconUrl, and there is never a
	 * description.
	 */
	public static class LinkItem implements Labelled {
		public int id;
		public String type;
		public String source;
		public String target;
		public int order;
		public String title;
		public String label;
		public String url;
		public String iconUrl;
		public String category;
		public String key;
		public String value;
		public String icon;
		public String extra;
		public int count;
		public String note;
		public int productId;
		public String productType;
		
		@Override
		public String getLabel() {
			return label;
		}
		
		@Override
		public String getThumbnail() {
			return iconUrl;
		}
		
		@Override
		public String getDescription() {
			return null;
		}
	}
	
	/**
	 * Related products page: three int counters followed by ContentsList entries, nested inside
	 * ProductInfo.
	 */
	public static class RelevantProductList implements Parcelable {
		public ArrayList<ContentsList> contentsList = new ArrayList<ContentsList>();
		public int totalCount;
		public int startIndex;
		public int endIndex;
		
		public RelevantProductList() {
		}
		
		/**
		 * Reads totalCount, startIndex, endIndex and then the ContentsList entries through their
		 * CREATOR, which in turn reads each entry's own nested lists.
		 */
		public RelevantProductList(Parcel in) {
			totalCount = in.readInt();
			startIndex = in.readInt();
			endIndex = in.readInt();
			in.readTypedList(contentsList, ContentsList.CREATOR);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel responseBody, int flags) {
			responseBody.writeInt(totalCount);
			responseBody.writeInt(startIndex);
			responseBody.writeInt(endIndex);
			responseBody.writeTypedList(contentsList);
		}
		
		public static final Parcelable.Creator<RelevantProductList> CREATOR = new Parcelable.Creator<RelevantProductList>() {
			@Override
			public RelevantProductList createFromParcel(Parcel source) {
				return new RelevantProductList(source);
			}

			@Override
			public RelevantProductList[] newArray(int size) {
				return new RelevantProductList[size];
			}
		};
	}
	
	/**
	 * Search result with a count and items list, created in the constructor.
	 */
	public static class SearchResult {
		public int count;
		public String keyword;
		public String sort;
		public ArrayList items;
		
		public SearchResult() {
			items = new ArrayList();
		}
	}
	
	/**
	 * Kinds of pending request, with Not_Request as the first constant.
	 */
	public enum RequestType {
		Not_Request,
		Request_SignIn,
		Request_Detail,
		Request_DataWithDetail,
		Request_Category,
		Request_Setting
	}
	
	public static class ErrorInfo {
		public int code;
		public String message;
		public String detail;
	}
	
	/**
	 * Search request carried through a parcel: paging ints followed by keyword, category and
	 * filter strings.
	 */
	public static class SearchRequestInfo implements Parcelable {
		public int startIndex;
		public int count;
		public String keyword;
		public String category;
		public String sortType;
		public String filter;
		public String productTypeCode;
		public String searchType;
		public int endIndex;
		
		public SearchRequestInfo() {
		}
		
		public SearchRequestInfo(Parcel in) {
			readFromParcel(in);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel outReq, int flags) {
			outReq.writeInt(startIndex);
			outReq.writeInt(count);
			outReq.writeString(keyword);
			outReq.writeString(category);
			outReq.writeString(sortType);
			outReq.writeString(filter);
			outReq.writeString(productTypeCode);
			outReq.writeString(searchType);
			outReq.writeInt(endIndex);
		}
		
		/**
		 * Reads the values in the order writeToParcel writes them.
		 */
		public void readFromParcel(Parcel inReq) {
			startIndex = inReq.readInt();
			count = inReq.readInt();
			keyword = inReq.readString();
			category = inReq.readString();
			sortType = inReq.readString();
			filter = inReq.readString();
			productTypeCode = inReq.readString();
			searchType = inReq.readString();
			endIndex = inReq.readInt();
		}
		
		public static final Parcelable.Creator<SearchRequestInfo> CREATOR = new Parcelable.Creator<SearchRequestInfo>() {
			@Override
			public SearchRequestInfo createFromParcel(Parcel source) {
				return new SearchRequestInfo(source);
			}

			@Override
			public SearchRequestInfo[] newArray(int size) {
				return new SearchRequestInfo[size];
			}
		};
	}
	
	/**
	 * Page container whose items, children and tags lists are all created in the constructor.
	 */
	public static class PageInfo {
		public int id;
		public String title;
		public String url;
		public String thumbnail;
		public int type;
		public String description;
		public int index;
		public String key;
		public String value;
		public int count;
		public int page;
		public int total;
		public ArrayList items;
		public ArrayList children;
		public ArrayList tags;
		public int resultCode;
		public String resultMessage;
		public String userId;
		/**
		 * 1 means the device joins the DRM domain after sign-in.
		 */
		public int domainJoinType;
		public String hdAvailableDevice;
		public ServerInfo serverInfo;
		public ArrayList<NoticeInfo> serviceNotices = new ArrayList<NoticeInfo>();
		public ArrayList<TokenInfo> popupNotices = new ArrayList<TokenInfo>();
		public int pendingServiceNotices;
		public int pendingPopupNotices;
		
		public PageInfo() {
			items = new ArrayList();
			children = new ArrayList();
			tags = new ArrayList();
		}
	}

	/**
	 * Token set with expiresAt as a long; nothing here checks expiry.
	 */
	public static class AuthToken {
		public String accessToken; 
		public String refreshToken;
		public String tokenType;
		public String scope;
		public long expiresAt;
	}
	
	/**
	 * Paged contents of one category; contents is created empty.
	 */
	public static class CategoryContents {
		public int id;
		public String name;
		public String code;
		public int page;
		public int pageSize;
		public int total;
		public ArrayList contents;
		
		public CategoryContents() {
			contents = new ArrayList();
		}
	}
	
	/**
	 * Query state with items and filters lists, both created in the constructor.
	 */
	public static class QueryInfo {
		public int id;
		public String title;
		public String keyword;
		public String sort;
		public int total;
		public int page;
		public int pageSize;
		public ArrayList<ContentsList> items;
		public ArrayList filters;
		public int resultCode;
		public String resultMessage;
		public int moreFlag;
		
		public QueryInfo() {
			items = new ArrayList();
			filters = new ArrayList();
		}
	}
	
	/**
	 * Binds a ProgressListener to the QueryInfo it reports on plus a mode. It stores the
	 * references passed in, so later changes to the query are seen through the binding.
	 */
	public static class ListenerBinding {
		public ProgressListener listener;
		public QueryInfo query;
		public int mode;
		
		public ListenerBinding(ProgressListener listener, QueryInfo query, int mode) {
			this.listener = listener;
			this.query = query;
			this.mode = mode;
		}
	}
	
	/**
	 * Media description implementing Labelled straight from its own label, thumbnail and
	 * description fields.
	 */
	public static class MediaItem implements Labelled {
		public int id;
		public String type;
		public String name;
		public String code;
		public String genre;
		public String director;
		public String cast;
		public String year;
		public String description;
		public int runtime;
		public String country;
		public String language;
		public String subtitle;
		public String quality;
		public String format;
		public String label;
		public String codec;
		public String thumbnail;
		public String url;
		public String bitrate;
		public String width;
		public String height;
		public String audioCodec;
		public String videoCodec;
		public String frameRate;
		public int order;
		public ArrayList tags = new ArrayList();
		public ArrayList extras = new ArrayList();
		
		@Override
		public String getLabel() {
			return label;
		}
		
		@Override
		public String getThumbnail() {
			return thumbnail;
		}
		
		@Override
		public String getDescription() {
			return description;
		}
	}
	
	/**
	 * Detail page with pricing values and a media item. The constructor creates media, so it is
	 * never null on a new instance.
	 */
	public static class PageDetail {
		public int id;
		public String title;
		public String subtitle;
		public String channel;
		public long startTime;
		public long endTime;
		public int state;
		public String url;
		public String thumbnail;
		public String message;
		public String code;
		public double price;
		public double discount;
		public double tax;
		public double total;
		public double weight;
		public String currency;
		public int count;
		public MediaItem media;
		
		public PageDetail() {
			media = new MediaItem();
		}
	}

	/**
	 * Rights count and kind of a list entry: rightType "01".."04" as in PricingTypeList.
	 */
	public static class RightInfo {
		public int rightCount;
		public String rightType;
	}
	
	/**
	 * Size limits and source address of a downloadable file.
	 */
	public static class FileInfo {
		public long size;
		public long sizeLimit;
		public String sourceUrl;
	}
	
	/**
	 * Licence the user holds for a product: licenseType "01".."04", "02" and "04" being rentals.
	 */
	public static class LicenseInfo {
		public int licenseId;
		public String licenseType;
		public String rentalPeriod;
		public String drmKey;
	}
	
	/**
	 * Purchase of a product: purchaseId above 0 means owned; bundleCode "01".."04".
	 */
	public static class PurchaseInfo {
		public int purchaseId;
		public String bundleCode;
	}
	
	/**
	 * Episodes of a series; items stays null when the reply has none.
	 */
	public static class SeriesInfo {
		public int count;
		public ArrayList<ContentsList> items;
	}
	
	/**
	 * Reply with only a result: resultCode 0 is success.
	 */
	public static class SectionInfo {
		public int resultCode;
		public String resultMessage;
	}
	
	/**
	 * Reply to a favourite or coupon action: resultCode 0 is success.
	 */
	public static class ErrorDetail {
		public int resultCode;
		public String message;
	}
	
	/**
	 * Products of one category, one page of them in items.
	 */
	public static class SeasonInfo {
		public int resultCode;
		public String resultMessage;
		public ArrayList<ContentsList> items = new ArrayList<ContentsList>();
	}
	
	/**
	 * Legal or announcement text.
	 */
	public static class RecommendInfo {
		public int resultCode;
		public String content;
	}
	
	/**
	 * New episode of a followed series.
	 */
	public static class EpisodeInfo {
		public int productId;
		public String title;
		public int totalCount;
	}
	
	/**
	 * New-episode list.
	 */
	public static class ListItem {
		public int resultCode;
		public ArrayList<EpisodeInfo> episodes = new ArrayList<EpisodeInfo>();
	}
	
	/**
	 * One DRM domain entry; leaveData is what leaving that domain needs.
	 */
	public static class DomainEntry {
		public String leaveData;
	}
	
	/**
	 * DRM domain reply: the domain to join and the devices registered to it.
	 */
	public static class ProductGroup {
		public int resultCode;
		public String resultMessage;
		public String domainId;
		public String domainServer;
		public String domainKey;
		public String joinData;
		public ArrayList<DomainEntry> domainEntries = new ArrayList<DomainEntry>();
		public ArrayList<AccountInfo> devices = new ArrayList<AccountInfo>();
	}
	
	/**
	 * Server time reply. serverTimestamp is "yyyyMMddHHmmss..."; serverTime, myTime and gmt are
	 * filled in by the receiver for display.
	 */
	public static class VideoDetail {
		public int resultCode;
		public String serverTimestamp;
		public String serverTime;
		public String myTime;
		public String gmt;
	}
	
	/**
	 * Stored purchase of a product, as the download request needs it.
	 */
	public static class MediaInfo {
		public int productId;
		public int contentId;
		public String title;
		public long orderId;
		public long orderItemId;
		public String serviceType;
	}
	
	/**
	 * Space missing for a download, as display text.
	 */
	public static class DownloadFileSize {
		public String size;
	}
	
	/**
	 * App update offered by the hub's country-code answer.
	 */
	public static class UpdateInfo {
		public String appId;
		public String versionCode;
		public String versionName;
		public String contentSize;
		public String downloadUri;
		public String signature;
		public String deltaUri;
		public String deltaSize;
		public String deltaSignature;
		public String updateMessage;
	}
	
	/**
	 * Coupon of the user: couponTypeCode "06" counts uses (value = count); productTypeCode
	 * "01" buy, "02" rent; expirationDate null means no expiry.
	 */
	public static class PlayInfo {
		public String couponName;
		public String couponTypeCode;
		public double value;
		public String productTypeCode;
		public String expirationDate;
		public String couponCode;
		public String description;
	}
}
