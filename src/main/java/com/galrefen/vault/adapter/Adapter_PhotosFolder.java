/*
 * Lists media folders, one row per Model_images entry, showing the folder name, how many paths it
 * holds, and a Glide thumbnail of its first path. Each position is reported as its own view type,
 * so a recycled row is only handed back for the position it was built for. The shared
 * Common.isVideo flag picks the image or the video placeholder drawables, and the same file is
 * loaded either way.
 */
package com.galrefen.vault.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrefen.vault.R;
import com.galrefen.vault.bean.Model_images;
import com.galrefen.vault.support.Common;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class Adapter_PhotosFolder extends ArrayAdapter<Model_images> {

    /**
     * Holds the same list object passed to the constructor and to the superclass, so getCount and
     * getView read the list the caller keeps.
     */
    ArrayList<Model_images> al_menu = new ArrayList<>();
    Context context;
    /**
     * Holds the holder of the row most recently bound; getView reassigns it on every call, so it
     * carries nothing from one row to the next.
     */
    ViewHolder viewHolder;

    private static class ViewHolder {
        TextView tv_foldern, tv_foldersize;
        ImageView iv_image;
    }

    public Adapter_PhotosFolder(Context context, ArrayList<Model_images> al_menu1) {
        super(context, R.layout.adapter_photosfolder, al_menu1);
        this.al_menu=al_menu1;
        this.context=context;
    }

    @Override
    public int getCount() {
        Log.e("ADAPTER LIST SIZE",""+al_menu.size());
        return al_menu.size();
    }

    @Override
    public int getViewTypeCount() {
        // One type per position, and never fewer than one, because ListView rejects a count below
        // one; an empty list still reports 1.
        return al_menu.size() > 0 ? al_menu.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Pairs with getViewTypeCount: position 3 gets type 3, so any convertView offered for it
        // was first made for position 3.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.adapter_photosfolder, parent, false);
            viewHolder.tv_foldern = convertView.findViewById(R.id.tv_folder);
            viewHolder.tv_foldersize = convertView.findViewById(R.id.tv_folder2);
            viewHolder.iv_image = convertView.findViewById(R.id.iv_image);
            // Storing the holder on the row lets a reused row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_foldern.setText(al_menu.get(position).getStr_folder());
        // Shows the number of paths in the folder; for example, a folder with 12 paths shows 12.
        viewHolder.tv_foldersize.setText(""+al_menu.get(position).getAl_imagepath().size());

        // The first path is the folder thumbnail, so each folder must hold at least one path, or
        // get(0) throws IndexOutOfBoundsException.
        File imageFile = new File(al_menu.get(position).getAl_imagepath().get(0));
        if (!Common.isVideo) {
            // Disk caching is off, so the file is decoded again whenever the bitmap is not in
            // Glide's memory cache; the image drawable shows while loading and on error.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .placeholder(R.drawable.image)
                    .error(R.drawable.image).centerCrop();
            Glide.with(context).asBitmap().load(imageFile).apply(options).into(viewHolder.iv_image);
        } else {
            // The same request as the image branch, except that the placeholder and error
            // drawables are the video ones.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .placeholder(R.drawable.defaulty_video)
                    .error(R.drawable.defaulty_video).centerCrop();
            Glide.with(context).asBitmap().load(imageFile).apply(options).into(viewHolder.iv_image);
        }
        return convertView;
    }

}
