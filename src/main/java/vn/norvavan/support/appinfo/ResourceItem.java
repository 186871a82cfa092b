package vn.norvavan.support.appinfo;

import com.google.gson.annotations.SerializedName;

/**
 * A named remote resource (an image) of the app-content API.
 */
public class ResourceItem {
    @SerializedName("name")
    private String mName;
    @SerializedName("link")
    private String mLink;

    public String getName() {
        return mName;
    }

    String getLink() {
        return mLink;
    }
}
