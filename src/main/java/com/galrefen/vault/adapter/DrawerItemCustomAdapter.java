/*
 * Fills a navigation drawer list from a fixed array of DataModel entries, inflating a fresh row
 * from the given layout for each position and loading the entry's icon into it with Glide.
 */
package com.galrefen.vault.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrefen.vault.R;
import com.galrefen.vault.bean.DataModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class DrawerItemCustomAdapter extends ArrayAdapter<DataModel> {

    Context mContext;
    int layoutResourceId;
    DataModel data[] = null;

    public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, DataModel[] data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, since it is cast here to get its inflater; any other
        // context throws ClassCastException.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // convertView is ignored, so every call inflates a new row.
        View listItem = inflater.inflate(layoutResourceId, parent, false);

        ImageView imageViewIcon = listItem.findViewById(R.id.imageViewIcon);
        TextView textViewName = listItem.findViewById(R.id.textViewName);

        // The position indexes the array passed to the constructor directly.
        DataModel menuItem = data[position];

        // Both the memory cache and the disk cache are skipped, so each bind loads the icon anew.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .centerCrop();
        Glide.with(mContext).asBitmap().load(menuItem.icon).apply(options).into(imageViewIcon);

        textViewName.setText(menuItem.name);

        return listItem;
    }

}
