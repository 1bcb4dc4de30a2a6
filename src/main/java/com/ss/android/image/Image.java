/*
 * Describes an image by remote uri and url, a list of urls, a local uri, its size and its format
 * type. It can be passed in a Parcel or by Java serialization. writeToParcel and the Parcel
 * constructor must keep the same field order. UrlItem wraps one url for the list.
 */
package com.ss.android.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ss.android.image.model.ImageInfo;

import java.io.Serializable;
import java.util.List;

public class Image implements Parcelable, Serializable {
    private static final long serialVersionUID = -840134817432261960L;

    /**
     * Values for type; only TYPE_GIF is checked here, in isGif.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_JPEG = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_BMP = 3;
    public static final int TYPE_PNG = 4;

    public String local_uri;
    public String uri;
    public String url;
    public List<UrlItem> url_list;
    public int height;
    public int width;
    public ImageInfo gif_image_info;
    public int type;

    public Image() {
    }

    /**
     * For images on the device: the remote fields stay null and the size stays zero.
     */
    public Image(String localUri, int type) {
        this.uri = this.url = null;
        this.url_list = null;
        this.height = this.width = 0;
        this.local_uri = localUri;
        this.type = type;
    }

    public boolean isGif() {
        return this.type == TYPE_GIF;
    }

    public boolean isLocal() {
        // True for any non-empty local_uri, which is the check AsyncImageView.setLocalImage relies
        // on.
        return !TextUtils.isEmpty(this.local_uri);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order is url, local_uri, url_list, uri, height, width, type. The Parcel constructor
        // reads in exactly this order, so any change here must be made there too.
        dest.writeString(this.url);
        dest.writeString(this.local_uri);
        dest.writeTypedList(this.url_list);
        dest.writeString(this.uri);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeInt(this.type);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    /**
     * The defaults set first are all overwritten by the reads that follow.
     */
    protected Image(Parcel in) {
        this.uri = null;
        this.url_list = null;
        this.width = 0;
        this.height = 0;
        this.url = in.readString();
        this.local_uri = in.readString();
        this.url_list = in.createTypedArrayList(UrlItem.CREATOR);
        this.uri = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
        this.type = in.readInt();
    }

    /**
     * A single url entry of url_list; url is its only field and the only one parcelled.
     */
    public static class UrlItem implements Parcelable, Serializable {
        private static final long serialVersionUID = -5280086768898673942L;

        public String url;

        public UrlItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
        }

        protected UrlItem(Parcel in) {
            this.url = in.readString();
        }

        public static final Parcelable.Creator<UrlItem> CREATOR = new Parcelable.Creator<UrlItem>() {
            @Override
            public UrlItem createFromParcel(Parcel source) {
                return new UrlItem(source);
            }

            @Override
            public UrlItem[] newArray(int size) {
                return new UrlItem[size];
            }
        };

        public UrlItem(String url) {
            this.url = url;
        }
    }
}
