package vn.norvavan.support.app.news.screen.detail.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.support.app.news.BaseFragment;
import vn.norvavan.support.app.news.constant.Constant;

/**
 * Hosts the posts a detail screen was opened with (the posts argument).
 */
public abstract class DetailContainerFragment extends BaseFragment {
    protected List<Parcelable> mPosts = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getParcelableArrayList(Constant.INTENT_DATA_POSTS) != null) {
            mPosts = getArguments().getParcelableArrayList(Constant.INTENT_DATA_POSTS);
        }
    }

    /**
     * @return true when the shown post used the back press
     */
    public boolean onBackPressed() {
        return false;
    }
}
