/*
 * Fills each row of a share list with an app's icon and name. It inflates the row layout given to
 * the constructor only when the list offers no view to reuse.
 */
package vn.norvavan.app.news.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.norvavan.app.news.R;
import vn.norvavan.support.app.news.helper.SocialHelper;

/**
 * The share choices: icon and name of each app.
 */
public class ShareAdapter extends ArrayAdapter<SocialHelper.ShareItem> {
    /**
     * The row layout id, kept because getView inflates it itself. The layout must contain an
     * ImageView iv_icon and a TextView tv_title.
     */
    private final int mResource;

    public ShareAdapter(Context context, @LayoutRes int resource, List<SocialHelper.ShareItem> items) {
        super(context, resource, items);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row is fully rebound below, so it shows no data from its previous position.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        SocialHelper.ShareItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());
        ((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
        return view;
    }
}
