/*
 * Turns a list of IFlexItem into RecyclerView rows: each item's view type picks a holder in
 * createHolder, and onBindViewHolder sets its margins and data. The empty state is the flag
 * mShowEmpty, set only by makeListFine(). While the flag is set the adapter reports one row, the
 * empty item, and every position maps to it. Adding or clearing items drops the flag, so callers
 * call makeListFine() once a load ends. Every holder gets the same click listener, constrain
 * objects and custom-action listener.
 */
package vn.norvavan.support.app.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import vn.norvavan.sdk.adx.AntsAdView;
import vn.norvavan.sdk.adx.MediaType;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.holder.BaseViewHolder;
import vn.norvavan.support.app.news.adapter.holder.FullScreenGroupItemHolder;
import vn.norvavan.support.app.news.adapter.holder.ItemBigHolder;
import vn.norvavan.support.app.news.adapter.holder.ImageOnlyHolder;
import vn.norvavan.support.app.news.adapter.holder.ItemSmallHolder;
import vn.norvavan.support.app.news.adapter.holder.ListHorizontalHolder;
import vn.norvavan.support.app.news.adapter.holder.MultiMediaHolder;
import vn.norvavan.support.app.news.adapter.holder.PostDetailHeaderHolder;
import vn.norvavan.support.app.news.adapter.holder.PostDetailHeaderNoImageHolder;
import vn.norvavan.support.app.news.adapter.holder.TextOnlyHolder;
import vn.norvavan.support.app.news.adapter.holder.TransViewHolder;
import vn.norvavan.support.app.news.adapter.holder.VideoNativeHolder;
import vn.norvavan.support.app.news.adapter.holder.VideoWebViewHolder;
import vn.norvavan.support.util.Converter;

/**
 * Shows IFlexItems, each with the holder of its view type. When it holds nothing it may show an
 * empty item instead.
 */
public class FlexAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Returned as-is by getItems(), so a caller who changes it must notify the adapter itself.
     */
    private final List<IFlexItem> mItems = new ArrayList<>();
    private IFlexItem mEmptyItem;
    private boolean mShowEmpty;
    private BaseViewHolder.OnHolderClickedListener mListener;
    private BaseViewHolder.OnCustomActionListener mCustomActionListener;
    private Map<Integer, Object> mConstrainObjects;

    public void setOnHolderClickedListener(BaseViewHolder.OnHolderClickedListener listener) {
        mListener = listener;
    }

    /**
     * Objects the holders may use (see BaseViewHolder), and who hears their custom actions.
     */
    public void setConstrainObjects(Map<Integer, Object> constrainObjects, BaseViewHolder.OnCustomActionListener listener) {
        // Only holders created after this call receive the new objects and listener; holders
        // already made keep what they were given.
        mConstrainObjects = constrainObjects;
        mCustomActionListener = listener;
    }

    public List<IFlexItem> getItems() {
        return mItems;
    }

    public void addItems(List<? extends IFlexItem> items) {
        if (items != null) {
            mItems.addAll(items);
            // Any add, even of an empty list, hides the empty item until makeListFine() decides
            // again.
            mShowEmpty = false;
            // The whole list is redrawn, not only the added range.
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mItems.clear();
        mShowEmpty = false;
        notifyDataSetChanged();
    }

    public void setEmptyItem(IFlexItem emptyItem) {
        mEmptyItem = emptyItem;
    }

    /**
     * Shows the empty item when there is nothing else to show, and only then.
     */
    public void makeListFine() {
        // E.g. no items with an empty item set give a count of 1, three items keep the count at 3,
        // and no items with no empty item give 0.
        mShowEmpty = mItems.isEmpty() && mEmptyItem != null;
        notifyDataSetChanged();
    }

    public List<IFlexItem> getItemsByViewType(int viewType) {
        List<IFlexItem> items = new ArrayList<>();
        for (IFlexItem item : mItems) {
            // Matches list items only, never the empty item.
            if (item.getViewType() == viewType) {
                items.add(item);
            }
        }
        return items;
    }

    public int getItemCount(int viewType) {
        return getItemsByViewType(viewType).size();
    }

    /**
     * Binds the items of a view type again, after their data changed.
     */
    public void requestRebindHolder(int viewType) {
        for (int i = 0; i < mItems.size(); i++) {
            // Each match is notified on its own, so other rows are not bound again.
            if (mItems.get(i).getViewType() == viewType) {
                notifyItemChanged(i);
            }
        }
    }

    public IFlexItem getItem(int position) {
        // While the empty item shows, the position is ignored; it can only be 0 then, as the count
        // is 1.
        return mShowEmpty ? mEmptyItem : mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mShowEmpty ? 1 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The empty item's own view type picks its holder, so it needs one that createHolder
        // knows.
        return getItem(position).getViewType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = createHolder(LayoutInflater.from(parent.getContext()), parent, viewType, mListener);
        // Set after the constructor returns, so a holder's constructor cannot yet see these
        // objects.
        holder.setConstrainObjects(mConstrainObjects, mCustomActionListener);
        return holder;
    }

    /**
     * The holder of a view type. Unknown types get an empty row.
     */
    protected BaseViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType,
                                          BaseViewHolder.OnHolderClickedListener listener) {
        switch (viewType) {
            case ViewType.ITEM_BIG:
                return new ItemBigHolder(listener, inflater.inflate(R.layout.holder_item_big, parent, false));
            case ViewType.ITEM_SMALL:
            // Both small item types share one holder and layout.
            case ViewType.ITEM_SMALL_THUMB_TEXT:
                return new ItemSmallHolder(listener, inflater.inflate(R.layout.holder_item_small_thumb_text, parent, false));
            case ViewType.LIST_HORIZONTAL:
                return new ListHorizontalHolder(listener, inflater.inflate(R.layout.holder_list_horizontal, parent, false));
            case ViewType.LIST_HORIZONTAL_ITEM:
            // Both horizontal item types share the small horizontal item layout.
            case ViewType.LIST_HORIZONTAL_ITEM_SMALL:
                return new ItemSmallHolder(listener, inflater.inflate(R.layout.holder_list_horizontal_item_small, parent, false));
            case ViewType.ITEM_GROUP_FULL_SCREEN:
                return new FullScreenGroupItemHolder(listener, inflater.inflate(R.layout.holder_full_screen_group, parent, false));
            case ViewType.NO_DATA:
                // The no-data row shows the item's description; its layout's root view must be a
                // TextView for the cast in setData.
                return new BaseViewHolder(listener, inflater.inflate(R.layout.holder_no_data, parent, false)) {
                    @Override
                    public void setData(IFlexItem iFlexItem) {
                        super.setData(iFlexItem);
                        ((TextView) itemView).setText(iFlexItem.getDesc());
                    }
                };
            case ViewType.CATEGORY:
                final View view = inflater.inflate(R.layout.holder_category, parent, false);
                // The category row shows the title, and the holder itself is set as the whole
                // row's click listener.
                BaseViewHolder holder = new BaseViewHolder(listener, view) {
                    @Override
                    public void setData(IFlexItem iFlexItem) {
                        super.setData(iFlexItem);
                        ((TextView) itemView).setText(iFlexItem.getTitle());
                    }
                };
                view.setOnClickListener(holder);
                return holder;
            case ViewType.ITEM_DETAIL_HEADER:
                return new PostDetailHeaderHolder(listener, inflater.inflate(R.layout.holder_detail_header, parent, false));
            case ViewType.ITEM_DETAIL_HEADER_NO_IMAGE:
                return new PostDetailHeaderNoImageHolder(listener, inflater.inflate(R.layout.holder_detail_header_no_image, parent, false));
            case ViewType.TEXT_ONLY:
                return new TextOnlyHolder(listener, inflater.inflate(R.layout.holder_text_only, parent, false));
            case ViewType.IMAGE_ONLY:
                return new ImageOnlyHolder(listener, inflater.inflate(R.layout.holder_image_only, parent, false));
            case ViewType.MULTI_MEDIA_SIMPLE:
                return new MultiMediaHolder(listener, inflater.inflate(R.layout.holder_multi_media, parent, false));
            case ViewType.VIDEO_ITEM_WEB_VIEW:
                return new VideoWebViewHolder(listener, inflater.inflate(R.layout.holder_video_web, parent, false));
            case ViewType.VIDEO_ITEM_NATIVE:
                return new VideoNativeHolder(listener, inflater.inflate(R.layout.holder_video_native, parent, false));
            case ViewType.TRANSPARENT:
            case ViewType.TRANSPARENT_HEADER:
                // A blank spacer made in code, full width and 250dp high; the dp value is turned
                // into pixels for the current screen.
                View transparent = new View(parent.getContext());
                transparent.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) Converter.dpToPx(parent.getContext(), 250)));
                return new TransViewHolder(listener, transparent);
            case ViewType.ANTS_NATIVE_AD_BIG:
            case ViewType.WEB_VIEW_250:
                // WEB_VIEW_250 asks for a 300x250 banner and the big native ad slot for a 320x90
                // banner; both fill the width and wrap their height.
                AntsAdView ad = viewType == ViewType.WEB_VIEW_250
                        ? new AntsAdView(parent.getContext(), MediaType.BANNER, 300, 250)
                        : new AntsAdView(parent.getContext(), MediaType.BANNER, 320, 90);
                ad.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Loading starts when the holder is made, not when it is bound, so a reused holder
                // keeps showing the ad it loaded first.
                ad.loadAd();
                return new BaseViewHolder(listener, ad) {
                };
            default:
                return new BaseViewHolder(listener, new View(parent.getContext())) {
                };
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        IFlexItem item = getItem(position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Margins are set on every bind because holders are reused: without the reset, a decorated
        // item's margins would stay on the next undecorated item bound to that view.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            if (item instanceof BaseFlexItem && ((BaseFlexItem) item).getItemDecorator() != null) {
                ((BaseFlexItem) item).getItemDecorator().apply((ViewGroup.MarginLayoutParams) params);
            } else {
                ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
            }
        }
        holder.setData(item);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        // Recycling and attaching are passed straight to the holder, which keeps whatever per-row
        // state there is; the adapter keeps none.
        holder.onViewRecycled();
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        holder.onAttachedToWindow();
    }
}
