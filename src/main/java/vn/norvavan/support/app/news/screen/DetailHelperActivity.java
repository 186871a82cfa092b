package vn.norvavan.support.app.news.screen;

import android.os.Bundle;

import java.util.ArrayList;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.item.post.Post;

/**
 * Target of a notification: opens the configured detail screen with the posts it was given, then
 * closes.
 */
public class DetailHelperActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Post> posts = getIntent().getParcelableArrayListExtra(Constant.INTENT_DATA_POSTS);
        startDetailActivity(posts, getIntent().getExtras());
        finish();
    }
}
