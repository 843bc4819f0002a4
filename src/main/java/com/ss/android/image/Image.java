/*
 * A Serializable and Parcelable model of one image: a remote url, alternative urls in url_list, a
 * local_uri for on-device pictures, a size and a type code. writeToParcel and the Parcel
 * constructor must keep the same field order. gif_image_info is never parceled, so it is null in
 * any Image rebuilt from a Parcel.
 */
package com.ss.android.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ss.android.image.model.ImageInfo;

import java.io.Serializable;
import java.util.List;

public class Image implements Serializable, Parcelable {
    private static final long serialVersionUID = -840134817432261960L;

    /**
     * These codes go in type. Only TYPE_GIF is checked here, by isGif.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_JPEG = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_BMP = 3;
    public static final int TYPE_PNG = 4;

    public String url;          //如果是本地图片（含拍摄、选择等操作），就不需要（也没有）这个属性
    public String local_uri;
    public List<UrlItem> url_list;
    public String uri;
    public int height;
    public int width;
    public int type;
    public ImageInfo gif_image_info;

    public Image() {
    }

    /**
     * Builds a local image in which only local_uri and type are set, so isLocal is true whenever
     * _local_uri is non-empty.
     */
    public Image(String _local_uri, int _type) {
        this.url = null;
        this.local_uri = _local_uri;
        this.uri = null;
        this.url_list = null;

        this.height = 0;
        this.width = 0;
        this.type = _type;
    }

    public boolean isGif() {
        return type == TYPE_GIF;
    }

    /**
     * Decided by local_uri alone, so an image that has both a url and a local_uri counts as local.
     */
    public boolean isLocal() {
        return !TextUtils.isEmpty(local_uri);
    }

    /**
     * Parcels and serializes just its url string.
     */
    public static class UrlItem implements Serializable, Parcelable {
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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is url, local_uri, url_list, uri, height, width, type, and the Parcel
     * constructor reads in exactly that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.local_uri);
        // A null url_list is written as a null marker, which createTypedArrayList turns back into
        // null.
        dest.writeTypedList(this.url_list);
        dest.writeString(this.uri);
        dest.writeInt(this.height);
        dest.writeInt(this.width);
        dest.writeInt(this.type);
    }

    /**
     * The reads must mirror writeToParcel one for one, or every later field is read at the wrong
     * offset.
     */
    protected Image(Parcel in) {
        this.url = in.readString();
        this.local_uri = in.readString();
        this.url_list = in.createTypedArrayList(UrlItem.CREATOR);
        this.uri = in.readString();
        this.height = in.readInt();
        this.width = in.readInt();
        this.type = in.readInt();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
