/*
 * Turns a TextItem's HTML into styled text, rewires each link so a tap is reported to an
 * OnLinkClickedListener passed as the custom action listener, trims trailing whitespace and
 * applies the item's typeface and size.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.item.TextItem;
import vn.norvavan.support.app.news.helper.FontHelper;

/**
 * A TextItem. Its links are reported to the OnLinkClickedListener given as the custom action
 * listener instead of being opened.
 */
public class TextOnlyHolder extends BaseViewHolder {
    private TextView mTvContent;
    private float mDefaultTextSize;

    public TextOnlyHolder(OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    @Override
    protected void initView() {
        mTvContent = (TextView) itemView;
        // LinkMovementMethod is what lets the ClickableSpans below receive taps.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The layout's size in pixels is kept before any bind so items without their own size can
        // restore it.
        mDefaultTextSize = mTvContent.getTextSize();
    }

    @Override
    public void setData(IFlexItem iFlexItem) {
        super.setData(iFlexItem);
        if (iFlexItem instanceof TextItem) {
            TextItem item = (TextItem) iFlexItem;
            SpannableStringBuilder text = new SpannableStringBuilder(
                    Html.fromHtml(String.valueOf(item.getContent()).replace("\n", "<br>")));
            // getSpans returns an array, so removing spans inside the loop does not disturb it;
            // each URLSpan gives way to a ClickableSpan over the same range, which does nothing
            // unless the listener is an OnLinkClickedListener.
            for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mOnCustomActionListener instanceof OnLinkClickedListener) {
                            ((OnLinkClickedListener) mOnCustomActionListener).onLinkClicked(span.getURL());
                        }
                    }
                }, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.removeSpan(span);
            }
            int end = text.length();
            // For "a\n\n", end moves from 3 to 1 and delete(1, 3) leaves "a".
            while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
                end--;
            }
            mTvContent.setText(text.delete(end, text.length()));
            mTvContent.setTypeface(FontHelper.getInstance().getTypeface(item.getFontStyle()));
            // A size of 0 or less restores the captured pixel size, so a reused holder does not
            // keep the previous item's size.
            if (item.getTextSize() > 0) {
                mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
            } else {
                mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
            }
        }
    }

    public interface OnLinkClickedListener extends OnCustomActionListener {
        void onLinkClicked(String url);
    }
}
