package vn.norvavan.support.app.news.adapter.holder;

import android.view.MotionEvent;
import android.view.View;

/**
 * A see-through row over a view that lies under the list (e.g. an ad); its touches go to the
 * listener, which hands them to that view.
 */
public class TransViewHolder extends BaseViewHolder {

    public TransViewHolder(OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    @Override
    protected void initView() {
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TransViewHolder.this.onTouch(event);
                return true;
            }
        });
    }
}
