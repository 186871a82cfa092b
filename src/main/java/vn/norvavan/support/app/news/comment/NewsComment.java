/*
 * Carries a post's link and title as a Parcelable, writing and reading them as two strings in the
 * same order.
 */
package vn.norvavan.support.app.news.comment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the comment drawer of a post is linked to: the post's link and title.
 */
public class NewsComment implements Parcelable {
    public static final Creator<NewsComment> CREATOR = new Creator<NewsComment>() {
        @Override
        public NewsComment createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first string read becomes the link,
            // matching writeToParcel.
            return new NewsComment(source.readString(), source.readString());
        }

        @Override
        public NewsComment[] newArray(int size) {
            return new NewsComment[size];
        }
    };

    private final String mLink, mTitle;

    public NewsComment(String link, String title) {
        mLink = link;
        mTitle = title;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLink);
        dest.writeString(mTitle);
    }
}
