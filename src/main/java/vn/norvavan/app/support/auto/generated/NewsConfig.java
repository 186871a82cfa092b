/*
 * Binds the app's concrete post models, news service, activities and fragments to the hooks
 * declared by AbstractConfig. Code written against that base can reach them. The Class getters
 * hand out type tokens only, while the new...Fragment factories build a fresh instance on each
 * call.
 */
package vn.norvavan.app.support.auto.generated;

import vn.norvavan.app.news.item.post.DetailPostData;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.app.news.screen.SplashActivity;
import vn.norvavan.app.news.screen.bookmark.BookmarkActivity;
import vn.norvavan.app.news.screen.bookmark.fragment.BookmarkFragment;
import vn.norvavan.app.news.screen.bookmark.fragment.OfflineFragment;
import vn.norvavan.app.news.screen.bookmark.fragment.RecentNewsFragment;
import vn.norvavan.app.news.screen.category.CategoryActivity;
import vn.norvavan.app.news.screen.detail.DetailActivity;
import vn.norvavan.app.news.screen.search.SearchActivity;
import vn.norvavan.app.news.service.NewsService;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.zendavel.app.news.main.MainActivity;

public class NewsConfig extends AbstractConfig {
  /**
   * Each getter returns a raw Class, so the compiler cannot check that a token fits the role. A
   * mismatch surfaces only where the token is used.
   */
  @Override
  public Class getPostClass() {
    return Post.class;
  }

  @Override
  public Class getDetailPostDataClass() {
    return DetailPostData.class;
  }

  @Override
  public Class getMainActivityClass() {
    return MainActivity.class;
  }

  @Override
  public Class getNewsServiceClass() {
    return NewsService.class;
  }

  @Override
  public Class getSplashActivityClass() {
    return SplashActivity.class;
  }

  @Override
  public Class getSearchActivityClass() {
    return SearchActivity.class;
  }

  @Override
  public Class getDetailActivityClass() {
    return DetailActivity.class;
  }

  @Override
  public Class getCategoryActivityClass() {
    return CategoryActivity.class;
  }

  @Override
  public Class getBookmarkActivityClass() {
    return BookmarkActivity.class;
  }

  @Override
  public Class getBookmarkFragmentClass() {
    return BookmarkFragment.class;
  }

  @Override
  public Class getOfflineFragmentClass() {
    return OfflineFragment.class;
  }

  @Override
  public Class getRecentNewsFragmentClass() {
    return RecentNewsFragment.class;
  }

  @Override
  public String getBookmarkFragmentJsonKey() {
    return "mDetailPost";
  }

  /**
   * The return type is the support library's BookmarkFragment, but the body builds the imported
   * app class of the same simple name. That class must therefore extend the support one.
   */
  @Override
  public vn.norvavan.support.app.news.screen.bookmark.fragment.BookmarkFragment newBookmarkFragment() {
    return new BookmarkFragment();
  }

  /**
   * Same rule: OfflineFragment must be a subtype of the support BookmarkFragment.
   */
  @Override
  public vn.norvavan.support.app.news.screen.bookmark.fragment.BookmarkFragment newOfflineFragment() {
    return new OfflineFragment();
  }

  /**
   * A new RecentNewsFragment is created on every call.
   */
  @Override
  public vn.norvavan.support.app.news.screen.bookmark.fragment.BookmarkFragment newRecentNewsFragment() {
    return new RecentNewsFragment();
  }
}
