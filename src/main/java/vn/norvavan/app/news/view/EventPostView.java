/*
 * Compound view that shows one post as a title, category label and thumbnail. It inflates its own
 * layout into itself on construction and binds a post through setPost. Taps on the category label
 * are passed to an optional OnItemClicked listener. In a recycled list, setViewRecycled cancels
 * the pending thumbnail load, and the divider line can be shown or hidden per position.
 */
package vn.norvavan.app.news.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.support.loader.image.ImageLoader;

public class EventPostView extends RelativeLayout implements View.OnClickListener {
    public EventPostView(Context context) {
        super(context);
        init();
    }

    public EventPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This four-argument constructor needs API 21; all four constructors end in init so the
     * children exist before any setter is called.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EventPostView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private TextView mTvTitle;
    private TextView mTvCategoryName;
    private ImageView mIvThumb;
    private View mViewLine;

    private void init() {
        // Inflating with this view as the parent attaches the layout's children directly to this
        // view.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_event_post_view, this);
        mTvTitle = (TextView) root.findViewById(R.id.tv_title);
        mTvCategoryName = (TextView) root.findViewById(R.id.tv_category_name);
        mIvThumb = (ImageView) root.findViewById(R.id.iv_icon);
        mViewLine = root.findViewById(R.id.view_line);

        // Only the category label listens for clicks; the title and thumbnail do not.
        mTvCategoryName.setOnClickListener(this);
    }

    public interface OnItemClicked {
        void onClicked(View view);
    }

    private Post mPost;

    /**
     * A null post clears the fields and sets the view to GONE; a non-null post only fills in the
     * fields and does not change visibility.
     */
    public void setPost(Post post) {
        mPost = post;
        if(mPost == null) {
            hide();
        } else {
            mTvTitle.setText(mPost.getTitle());
            mTvCategoryName.setText(mPost.getCategoryName());
            // The thumbnail loads through the shared ImageLoader, bound to this image view, so
            // setViewRecycled can cancel it.
            ImageLoader.getInstance().startFor(mIvThumb).setLink(mPost.getThumbMedium()).ok();
        }
    }

    public Post getPost() {
        return mPost;
    }

    private OnItemClicked mOnItemClicked;

    public OnItemClicked getOnItemClicked() {
        return mOnItemClicked;
    }

    public void setOnItemClicked(OnItemClicked onItemClicked) {
        mOnItemClicked = onItemClicked;
    }

    @Override
    public void onClick(View v) {
        // A tap with no listener set is ignored; the label view itself is passed on, not this
        // view.
        if(mOnItemClicked != null) {
            mOnItemClicked.onClicked(v);
        }
    }

    public void hide() {
        mTvTitle.setText(null);
        mTvCategoryName.setText(null);
        // Clearing the bitmap stops an old thumbnail from showing if the view is made visible
        // again.
        mIvThumb.setImageBitmap(null);

        setVisibility(View.GONE);
    }

    /**
     * Call when the list recycles this view so a late image load does not land on the view's next
     * post.
     */
    public void setViewRecycled() {
        ImageLoader.getInstance().cancel(mIvThumb);
    }

    public void hideLine() {
        mViewLine.setVisibility(View.GONE);
    }

    public void showLine() {
        mViewLine.setVisibility(View.VISIBLE);
    }
}
