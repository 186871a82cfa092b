/*
 * Reads the image list once in initViews. setupViews then builds a pager whose pages are
 * ImageViews, inflated on demand and filled through ImageLoader; destroyItem cancels a page's load
 * before removing it. The index label follows page changes and is also set by hand after the
 * initial jump, because a jump to the page already shown, such as 0, fires no selection callback.
 */
package vn.norvavan.support.app.news.screen.gallery;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.support.app.news.BaseFragment;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.item.ImageItem;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.loader.image.ImageLoader;

/**
 * The images of the gallery (img_items argument) in a horizontal pager, starting at img_index,
 * with the position shown below.
 */
public class ImageGalleryContainerFragment extends BaseFragment {
    public static final String TAG = ImageGalleryContainerFragment.class.getSimpleName();

    private ViewPager mPager;
    private TextView mTvIndex;
    /**
     * Starts empty, so the pager counts 0 pages when the argument is missing.
     */
    private List<ImageItem> mItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment_image_gallery;
    }

    @Override
    protected void initViews() {
        mPager = (ViewPager) findViewById(R.id.image_pager);
        mTvIndex = (TextView) findViewById(R.id.tv_index);
        if (getArguments() != null && getArguments().getParcelableArrayList(Constant.INTENT_DATA_IMG_ITEMS) != null) {
            mItems = getArguments().getParcelableArrayList(Constant.INTENT_DATA_IMG_ITEMS);
        }
    }

    @Override
    protected void setupViews() {
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its ImageView itself, so the match is by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.news_gallery_page, container, false);
                ImageLoader.getInstance().startFor(page).setLink(mItems.get(position).getLink()).ok();
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Cancelling first keeps a late image load from landing on a view that has left
                // the pager.
                ImageLoader.getInstance().cancel((ImageView) object);
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based but the label is 1-based: position 2 of 5 images shows 3
                // and 5.
                mTvIndex.setText(getString(R.string.gallery_index, position + 1, mItems.size()));
            }
        });
        int index = getArguments() == null ? 0 : getArguments().getInt(Constant.INTENT_DATA_IMG_INDEX);
        // Clamps the requested index to the list. An index of 9 with 4 images becomes 3, and a
        // negative one becomes 0. With no images, the inner min gives -1 and max turns it into 0.
        mPager.setCurrentItem(Math.max(0, Math.min(index, mItems.size() - 1)), false);
        mTvIndex.setText(getString(R.string.gallery_index, mPager.getCurrentItem() + 1, mItems.size()));
    }
}
