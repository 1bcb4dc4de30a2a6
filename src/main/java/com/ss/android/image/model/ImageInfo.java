/*
 * Parses image descriptions from API JSON into ImageInfo objects, writes them back with
 * toJsonArray, and picks the single url to download with getUrlFromImageInfo. The mirror list
 * stays as raw JSON text and is parsed only when a url is needed or the object is serialised. The
 * constructor derives mKey from the uri once, so the two cannot drift apart. fromJson fills in
 * width, height, url and the flags afterwards.
 */
package com.ss.android.image.model;

import android.text.TextUtils;

import com.bytedance.common.utility.FileTextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A remote image as the API describes it: its uri, the mirror urls (kept as the JSON text of the
 * "url_list" array), its size, and the cache key derived from the uri.
 */
public class ImageInfo {
    public final String mUri;
    public final String mKey;
    public String mUrl;
    public final String mUrlList;
    public int mWidth;
    public int mHeight;
    public boolean mIsGif;
    public boolean mNeedAlpha;
    public String mOpenUrl;

    public ImageInfo(String uri, String urlList) {
        this.mUri = uri;
        this.mUrlList = urlList;
        // An empty uri has no cache key, so mKey is null for it.
        this.mKey = TextUtils.isEmpty(uri) ? null : FileTextUtils.toKey(uri);
    }

    /** The image is shown at the width and height it names. */
    public boolean isFixedDisplaySize() {
        // Both sides must be positive. A 0 from a missing JSON field means the size is unknown.
        return mWidth > 0 && mHeight > 0;
    }

    public boolean isValid() {
        // Either address is enough, since getUrlFromImageInfo falls back from the list to url and
        // then to uri.
        return !TextUtils.isEmpty(mUri) || !TextUtils.isEmpty(mUrl);
    }

    /**
     * Reads {"uri", "url", "url_list", "width", "height", "open_url"}; null when the object has
     * neither uri nor url. needAlpha keeps the image's transparency when it is decoded and cached.
     */
    public static ImageInfo fromJson(JSONObject json, boolean needAlpha) {
        if (json == null) {
            return null;
        }
        String uri = json.optString("uri");
        String url = json.optString("url");
        // The url stands in for a missing uri so that the image still gets a key. For example,
        // {"url":"u"} yields mUri "u" and mUrl "u".
        if (TextUtils.isEmpty(uri)) {
            uri = url;
        }
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        JSONArray urls = json.optJSONArray("url_list");
        // The array is kept as its JSON text, not parsed into objects.
        ImageInfo info = new ImageInfo(uri, urls != null ? urls.toString() : null);
        info.mUrl = url;
        // optInt gives 0 for a missing field, which isFixedDisplaySize treats as no fixed size.
        info.mWidth = json.optInt("width");
        info.mHeight = json.optInt("height");
        // Either the boolean flag or an image_type of 2 sets mIsGif.
        info.mIsGif = json.optBoolean("is_gif") || json.optInt("image_type") == 2;
        info.mOpenUrl = json.optString("open_url");
        info.mNeedAlpha = needAlpha;
        return info;
    }

    /**
     * Never returns null. A null array gives an empty list, and entries that are not objects or
     * that lack both uri and url are skipped.
     */
    public static List<ImageInfo> parseImageList(JSONArray array, boolean needAlpha) {
        List<ImageInfo> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            ImageInfo info = fromJson(array.optJSONObject(i), needAlpha);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Gives the same result as parseImageList.
     */
    public static List<ImageInfo> optImageList(JSONArray array, boolean needAlpha) {
        return parseImageList(array, needAlpha);
    }

    public static List<ImageInfo> optImageList(JSONObject json, String key, boolean needAlpha) {
        // A null object and a missing key both give an empty list.
        return parseImageList(json != null ? json.optJSONArray(key) : null, needAlpha);
    }

    /**
     * The url to load: the first mirror of url_list (or, when preferUri is set, the uri when it is
     * a full url), else the url, else the uri.
     */
    public static String getUrlFromImageInfo(ImageInfo info, boolean preferUri) {
        if (info == null) {
            return null;
        }
        // With preferUri set, any uri that starts with "http" wins over the mirrors. Otherwise the
        // mirrors are tried first.
        if (preferUri && info.mUri != null && info.mUri.startsWith("http")) {
            return info.mUri;
        }
        if (!TextUtils.isEmpty(info.mUrlList)) {
            try {
                JSONArray urls = new JSONArray(info.mUrlList);
                for (int i = 0; i < urls.length(); i++) {
                    Object item = urls.opt(i);
                    // An entry may be an object with a url field or a bare value; a bare value is
                    // turned into its string form.
                    String url = item instanceof JSONObject ? ((JSONObject) item).optString("url") : String.valueOf(item);
                    // The first non-empty url wins. For example, [{"url":""},{"url":"b"}] gives
                    // "b".
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            } catch (JSONException e) {
                // Malformed list text is ignored, and the method falls back to url and then uri.
                e.printStackTrace();
            }
        }
        // mUri is the last resort. fromJson may have copied the url into it.
        return !TextUtils.isEmpty(info.mUrl) ? info.mUrl : info.mUri;
    }

    public static JSONArray toJsonArray(List<ImageInfo> list) {
        // Never null. A null list gives an empty array.
        JSONArray array = new JSONArray();
        if (list == null) {
            return array;
        }
        for (ImageInfo info : list) {
            if (info == null) {
                continue;
            }
            try {
                JSONObject json = new JSONObject();
                // JSONObject.put with a null value leaves the key out, so an entry may lack uri,
                // url or open_url.
                json.put("uri", info.mUri);
                json.put("url", info.mUrl);
                if (!TextUtils.isEmpty(info.mUrlList)) {
                    // The stored text is parsed again so the list is embedded as an array, the
                    // form fromJson reads. Invalid text throws, and the catch skips the whole
                    // entry.
                    json.put("url_list", new JSONArray(info.mUrlList));
                }
                json.put("width", info.mWidth);
                json.put("height", info.mHeight);
                json.put("open_url", info.mOpenUrl);
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
