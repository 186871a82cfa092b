package vn.norvavan.support.app.news.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.item.post.Post;

/**
 * Shows one IFlexItem. initView() runs once in the constructor, setData() on every bind; clicks go
 * to the OnHolderClickedListener.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected IFlexItem mItemData;
    protected OnCustomActionListener mOnCustomActionListener;
    /**
     * Objects of the screen the holder may use: key 1 its IPagerScreen, key 10 a full-screen
     * container.
     */
    protected Map<Integer, Object> mConstrainObjectsMap;
    private final OnHolderClickedListener mListener;

    public BaseViewHolder(View itemView) {
        this(null, itemView);
    }

    public BaseViewHolder(OnHolderClickedListener listener, View itemView) {
        super(itemView);
        mListener = listener;
        initView();
    }

    protected void initView() {
    }

    public void setData(IFlexItem iFlexItem) {
        mItemData = iFlexItem;
    }

    public IFlexItem getItemData() {
        return mItemData;
    }

    public void onViewRecycled() {
    }

    public void onAttachedToWindow() {
    }

    public void setConstrainObjects(Map<Integer, Object> constrainObjects, OnCustomActionListener listener) {
        mConstrainObjectsMap = constrainObjects;
        mOnCustomActionListener = listener;
        initWithConstrainObjects();
    }

    public void initWithConstrainObjects() {
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClicked(v, this);
        }
    }

    protected void onTouch(MotionEvent event) {
        if (mListener != null) {
            mListener.onTouch(event, this);
        }
    }

    /**
     * Whether the holder itself opens its post when tapped.
     */
    boolean isUseDefaultAction() {
        return mItemData instanceof Post && ((Post) mItemData).isUseDefaultAction();
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public interface OnHolderClickedListener {
        void onClicked(View view, BaseViewHolder holder);

        void onTouch(MotionEvent event, BaseViewHolder holder);
    }

    /**
     * Marks the listeners of actions that only some holders report, such as video playback.
     */
    public interface OnCustomActionListener {
    }
}
