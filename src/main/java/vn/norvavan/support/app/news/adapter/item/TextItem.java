package vn.norvavan.support.app.news.adapter.item;

import vn.norvavan.support.app.news.adapter.BaseFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;

/**
 * A block of text: simple HTML (inline tags only) whose paragraphs are separated by blank lines.
 */
public class TextItem extends BaseFlexItem {
    private String mContent;
    private int mFontStyle;
    private float mTextSize;

    public TextItem() {
        setViewType(ViewType.TEXT_ONLY);
    }

    public CharSequence getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getFontStyle() {
        return mFontStyle;
    }

    public void setFontStyle(int fontStyle) {
        mFontStyle = fontStyle;
    }

    /**
     * @return the size in sp; 0 keeps the layout's size
     */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }
}
