/*
 * Gives the support news layer a new-post checker that fetches posts from the API. Its
 * loadNewestNews reads a JSON list of API posts from the given link and converts it into the app's
 * posts.
 */
package vn.norvavan.app.news;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.norvavan.app.news.item.temp.TempPost;
import vn.norvavan.app.news.util.DataUtil;
import vn.norvavan.app.news.util.Params;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.helper.NewsChecker;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.loader.DataLoader;

/**
 * The app layer's application: its new-post checker loads the newest news from the API.
 */
public class MainApplication extends NewsApplication {

    @Override
    protected NewsChecker createNewsChecker() {
        return new NewsChecker(this) {
            @Override
            public List<? extends Post> loadNewestNews(String link) {
                DataLoader.Builder<List<TempPost>> builder = new DataLoader.Builder<>();
                // The anonymous TypeToken subclass keeps the List<TempPost> element type, which
                // erasure would otherwise lose, so the loader can deserialize the array. The cache
                // is off, so each check reads the link again.
                builder.setLink(link).setObjectType(new TypeToken<List<TempPost>>() {
                }.getType()).setUseCache(false);
                builder.addRequestProperty(Params.X_AUTH, getString(R.string.app_id));
                List<TempPost> posts = builder.ok();
                // A null result from ok() is passed on as null, not as an empty list.
                return posts == null ? null : DataUtil.convertToPostList(posts);
            }
        };
    }
}
