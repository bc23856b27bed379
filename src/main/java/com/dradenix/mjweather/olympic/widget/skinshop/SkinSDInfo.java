/*
 * Holds one skin-shop record: catalogue data such as name, author, rating, download addresses and
 * widget icon paths, plus comment fields and the status number and message of a server reply.
 * SkinPullParser creates these records and fills them from XML and from a six-line local file.
 * Most fields have two accessor pairs, one m-prefixed and one plainly named, that read and write
 * the same field, so a value set through one is seen through the other. Records pass between
 * Android components as a Parcelable: writeToParcel and CREATOR move 23 values in one fixed order,
 * and a few fields are left out of that transfer.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 皮肤信息存储类
 * 
 */
public class SkinSDInfo implements Parcelable {

	/**
	 * Description, directory and mSkinVerson are not written to a Parcel. A copy made by CREATOR
	 * therefore holds their defaults: empty strings and 2.0f.
	 */
	private String mDescription = "";  
	private String mDirectory = ""; 
	private float mSkinVerson  = 2.0f ;

	private String mName = "";
	private String mAuthor = "";
	private String mDownNumber = "";
	/**
	 * The addresses, ID, icon paths, detail, pay type, and the comment and status fields start as
	 * null rather than empty. They read as null until a parser or setter fills them.
	 */
	private String mSkinIconAddress;
	private String mSkinZipAddress;
	private String mSkinApkAddress;
	private String mRating = "";
	private String mID;
	private String mSkinIcon4x1path;
	private String mSkinIcon4x2path;
	
	private String mPublishTime = "";
	private String mSkinSize = "";
	private String mSkinDetailInfo;
	private String mPayType;
	/**
	 * Defaults to 5.0f and is replaced only when a SkinEnginVersion element parses as a float.
	 */
	private float mSkinEnginVersion = 5.0f;
	/**
	 * Reached through getIsUsed/setIsUsed and through getmUseOrNot/setmUseOrNot. It defaults to 0
	 * and travels through the Parcel as an int.
	 */
	private int mUseOrNot;
	private String mImageUrl;
	/**
	 * Comment count comes from the commentNum attribute. It is not part of the Parcel, so it is
	 * null on a copy built by CREATOR.
	 */
	private String mCommentsNum;
	private String mComments;
	private String mUserId;
	private String mIP;	
	private String mAddress;
	/**
	 * Status number and message come from the first and second attributes of a status element.
	 * Both stay null on records built from Skin or comment elements.
	 */
	private String mBackStatusNum;
	private String mBackStatusMsg;


	/**
	 * The m-prefixed accessors below share their fields with the plainly named ones further down.
	 * For example, setmRating and setRating both write mRating.
	 */
	public String getmDescription() {
        return mDescription;
    }
    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }
    public String getmDirectory() {
        return mDirectory;
    }
    public void setmDirectory(String mDirectory) {
        this.mDirectory = mDirectory;
    }
    /**
     * Only accessors for mSkinVerson. Its value does not survive a trip through a Parcel.
     */
    public float getmSkinVerson() {
        return mSkinVerson;
    }
    public void setmSkinVerson(float mSkinVerson) {
        this.mSkinVerson = mSkinVerson;
    }
    public String getmName() {
        return mName;
    }
    public void setmName(String mName) {
        this.mName = mName;
    }
    public String getmAuthor() {
        return mAuthor;
    }
    public void setmAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }
    public String getmDownNumber() {
        return mDownNumber;
    }
    public void setmDownNumber(String mDownNumber) {
        this.mDownNumber = mDownNumber;
    }
    public String getmSkinIconAddress() {
        return mSkinIconAddress;
    }
    public void setmSkinIconAddress(String mSkinIconAddress) {
        this.mSkinIconAddress = mSkinIconAddress;
    }
    public String getmSkinZipAddress() {
        return mSkinZipAddress;
    }
    public void setmSkinZipAddress(String mSkinZipAddress) {
        this.mSkinZipAddress = mSkinZipAddress;
    }
    public String getmSkinApkAddress() {
        return mSkinApkAddress;
    }
    public void setmSkinApkAddress(String mSkinApkAddress) {
        this.mSkinApkAddress = mSkinApkAddress;
    }
    public String getmRating() {
        return mRating;
    }
    public void setmRating(String mRating) {
        this.mRating = mRating;
    }
    public String getmID() {
        return mID;
    }
    public void setmID(String mID) {
        this.mID = mID;
    }
    public String getmSkinIcon4x1path() {
        return mSkinIcon4x1path;
    }
    public void setmSkinIcon4x1path(String mSkinIcon4x1path) {
        this.mSkinIcon4x1path = mSkinIcon4x1path;
    }
    public String getmSkinIcon4x2path() {
        return mSkinIcon4x2path;
    }
    public void setmSkinIcon4x2path(String mSkinIcon4x2path) {
        this.mSkinIcon4x2path = mSkinIcon4x2path;
    }
    public String getmPublishTime() {
        return mPublishTime;
    }
    public void setmPublishTime(String mPublishTime) {
        this.mPublishTime = mPublishTime;
    }
    public String getmSkinSize() {
        return mSkinSize;
    }
    public void setmSkinSize(String mSkinSize) {
        this.mSkinSize = mSkinSize;
    }
    public String getmSkinDetailInfo() {
        return mSkinDetailInfo;
    }
    public void setmSkinDetailInfo(String mSkinDetailInfo) {
        this.mSkinDetailInfo = mSkinDetailInfo;
    }
    public String getmPayType() {
        return mPayType;
    }
    public void setmPayType(String mPayType) {
        this.mPayType = mPayType;
    }
    public float getmSkinEnginVersion() {
        return mSkinEnginVersion;
    }
    public void setmSkinEnginVersion(float mSkinEnginVersion) {
        this.mSkinEnginVersion = mSkinEnginVersion;
    }
    public int getmUseOrNot() {
        return mUseOrNot;
    }
    public void setmUseOrNot(int mUseOrNot) {
        this.mUseOrNot = mUseOrNot;
    }
    public String getmImageUrl() {
        return mImageUrl;
    }
    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }
    public String getmComments() {
        return mComments;
    }
    public void setmComments(String mComments) {
        this.mComments = mComments;
    }
    public String getmUserId() {
        return mUserId;
    }
    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }
    public String getmIP() {
        return mIP;
    }
    public void setmIP(String mIP) {
        this.mIP = mIP;
    }
    public String getmBackStatusNum() {
        return mBackStatusNum;
    }
    public void setmBackStatusNum(String mBackStatusNum) {
        this.mBackStatusNum = mBackStatusNum;
    }
    public String getmBackStatusMsg() {
        return mBackStatusMsg;
    }
    public void setmBackStatusMsg(String mBackStatusMsg) {
        this.mBackStatusMsg = mBackStatusMsg;
    }
    /**
     * getmAddress, getAddress and setmAddress below all touch mAddress.
     */
    public String getmAddress() {
        return mAddress;
    }
	/**
	 * Returns the same object as the public static CREATOR field.
	 */
	public static Parcelable.Creator<SkinSDInfo> getCreator() {
		return CREATOR;
	}
	/**
	 * Same field as getmUserId/setmUserId above. SkinPullParser sets it from a comment's UserId
	 * element.
	 */
	public String getUserId() {
		return mUserId;
	}
	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}
	public String getIP() {
		return mIP;
	}
	public void setIP(String mIP) {
		this.mIP = mIP;
	}
	public String getAddress() {
		return mAddress;
	}
	/**
	 * Set from a comment's Address element.
	 */
	public void setmAddress(String address) {
		mAddress = address;
	}
	public String getComments() {
		return mComments;
	}
	public void setComments(String comments) {
		mComments = comments;
	}
	/**
	 * Only accessors for mCommentsNum; it has no m-prefixed pair.
	 */
	public String getCommentsNum() {
		return mCommentsNum;
	}
	public void setCommentsNum(String commentsNum) {
		mCommentsNum = commentsNum;
	}


	public String getDownNumber() {
		return mDownNumber;
	}

	public void setDownNumber(String downNumber) {
		mDownNumber = downNumber;
	}

	public String getRating() {
		return mRating;
	}

	public void setRating(String rating) {
		mRating = rating;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}

	public String getSkinIconAddress() {
		return mSkinIconAddress;
	}

	public void setSkinIconAddress(String skinIconAddress) {
		mSkinIconAddress = skinIconAddress;
	}

	public String getSkinZipAddress() {
		return mSkinZipAddress;
	}

	public void setSkinZipAddress(String skinZipAddress) {
		mSkinZipAddress = skinZipAddress;
	}

	public String getSkinApkAddress() {
		return mSkinApkAddress;
	}

	public void setSkinApkAddress(String skinApkAddress) {
		mSkinApkAddress = skinApkAddress;
	}

	/**
	 * Id is set from the SkinId element in XML, or from the first line of the local file.
	 */
	public String getId() {
		return mID;
	}

	public void setId(String id) {
		mID = id;
	}

	public String getSkinIcon4x1path() {
		return mSkinIcon4x1path;
	}

	public void setSkinIcon4x1path(String skinIcon4x1path) {
		mSkinIcon4x1path = skinIcon4x1path;
	}

	public String getSkinIcon4x2path() {
		return mSkinIcon4x2path;
	}

	public void setSkinIcon4x2path(String skinIcon4x2path) {
		mSkinIcon4x2path = skinIcon4x2path;
	}

	public String getPublishTime() {
		return mPublishTime;
	}

	public void setPublishTime(String publishTime) {
		mPublishTime = publishTime;
	}

	public String getSkinSize() {
		return mSkinSize;
	}

	public void setSkinSize(String skinSize) {
		mSkinSize = skinSize;
	}

	public String getSkinDetailInfo() {
		return mSkinDetailInfo;
	}

	public void setSkinDetailInfo(String skinDetailInfo) {
		mSkinDetailInfo = skinDetailInfo;
	}

	public String getPayType() {
		return mPayType;
	}

	public void setPayType(String payType) {
		mPayType = payType;
	}

	/**
	 * Returns 5.0f unless a parsed SkinEnginVersion or a setter has changed it.
	 */
	public float getSkinEnginVersion() {
		return mSkinEnginVersion;
	}

	public void setSkinEnginVersion(float skinEnginVersion) {
		mSkinEnginVersion = skinEnginVersion;
	}

	/**
	 * Exposes mUseOrNot under a different name; it is the same field as getmUseOrNot.
	 */
	public int getIsUsed() {
		return mUseOrNot;
	}

	public void setIsUsed(int useOrNot) {
		mUseOrNot = useOrNot;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	/**
	 * Same field as getmBackStatusNum. The parser writes it through setStatusNum.
	 */
	public String getStatusNum() {
        return mBackStatusNum;
    }

    public void setStatusNum(String backStatus) {
        this.mBackStatusNum = backStatus;
    }
    
    public String getStatusMsg() {
        return mBackStatusMsg;
    }

    public void setStatusMsg(String backStatusMsg) {
        this.mBackStatusMsg = backStatusMsg;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mAuthor);
		dest.writeString(mDownNumber);
		dest.writeString(mSkinIconAddress);
		dest.writeString(mSkinZipAddress);
		dest.writeString(mSkinApkAddress);
		dest.writeString(mRating);
		dest.writeString(mID);
		dest.writeString(mSkinIcon4x1path);
		dest.writeString(mSkinIcon4x2path);
		dest.writeString(mPublishTime);
		dest.writeString(mSkinSize);
		dest.writeString(mSkinDetailInfo);
		dest.writeString(mPayType);
		// The float and the int sit between strings. Reading either as a string would misalign
		// everything after it.
		dest.writeFloat(mSkinEnginVersion);
		dest.writeInt(mUseOrNot);
		dest.writeString(mImageUrl);
		dest.writeString(mComments);
		dest.writeString(mUserId);
		dest.writeString(mIP);
		dest.writeString(mAddress);
		dest.writeString(mBackStatusNum);
		dest.writeString(mBackStatusMsg);
	}

	/**
	 * Starts from a fresh record, so fields not in the Parcel keep their declared defaults. Null
	 * strings that were written are read back as null.
	 */
	public static final Parcelable.Creator<SkinSDInfo> CREATOR = new Parcelable.Creator<SkinSDInfo>() {

		@Override
		public SkinSDInfo createFromParcel(Parcel source) {
			SkinSDInfo ski = new SkinSDInfo();
			ski.mName = source.readString();
			ski.mAuthor = source.readString();
			ski.mDownNumber = source.readString();
			ski.mSkinIconAddress = source.readString();
			ski.mSkinZipAddress = source.readString();
			ski.mSkinApkAddress = source.readString();
			ski.mRating = source.readString();
			ski.mID = source.readString();
			ski.mSkinIcon4x1path = source.readString();
			ski.mSkinIcon4x2path = source.readString();
			ski.mPublishTime = source.readString();
			ski.mSkinSize = source.readString();
			ski.mSkinDetailInfo = source.readString();
			ski.mPayType = source.readString();
			ski.mSkinEnginVersion = source.readFloat();
			ski.mUseOrNot = source.readInt();
			ski.mImageUrl = source.readString();
			ski.mComments = source.readString();
			ski.mUserId = source.readString();
			ski.mIP = source.readString();
			ski.mAddress = source.readString();
			ski.mBackStatusNum = source.readString();
			ski.mBackStatusMsg = source.readString();
			return ski;
		}

		@Override
		public SkinSDInfo[] newArray(int size) {
			return new SkinSDInfo[size];
		}

	};

}
