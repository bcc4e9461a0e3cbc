/*
 * Adapts a list of ImageBean records into the break-in grid, one cell per photo, with its caption
 * and a centre-cropped image loaded by Glide. The constructor keeps a reference to the caller's
 * list, and getCount and getView read that list directly. Tapping a cell's image starts
 * BreakInFullScreen with that item's path and finishes the hosting activity. That activity is
 * recreated when the full-screen view navigates back.
 */
package com.galrefen.vault;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrefen.vault.bean.ImageBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class BreakInAlertListView extends ArrayAdapter<ImageBean> {

    ArrayList<ImageBean> al_menu = new ArrayList<>();
    ArrayList<String> imgPath = new ArrayList<>();
    Activity activity;
    ViewHolder viewHolder;

    public BreakInAlertListView(Activity activity, ArrayList<ImageBean> al_menu) {
        // The layout passed to super is used only by ArrayAdapter's own getView, which this class
        // overrides to inflate break_in_listview instead.
        super(activity, R.layout.grid_image_view, al_menu);
        this.al_menu = al_menu;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Logs the list size at error level on each call.
        Log.e("ADAPTER LIST SIZE", "" + al_menu.size());
        return al_menu.size();
    }

    // one view type per item so rows are never recycled across positions
    @Override
    public int getViewTypeCount() {
        if (al_menu.size() > 0) {
            return al_menu.size();
        } else {
            return 1;
        }
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A reused view already holds its image and caption, so only a new view is inflated and
        // filled. Each position has its own view type, so a reused view always belongs to the same
        // position.
        if (v != null) {
            viewHolder = (ViewHolder) v.getTag();
        } else {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.break_in_listview, parent, false);

            viewHolder.time_tv = v.findViewById(R.id.break_title);
            viewHolder.iv_image = v.findViewById(R.id.break_img);
            File imgFile = new File(al_menu.get(position).getOrginal_src_path());
            // Disk caching is turned off, so each load reads the image file again.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().centerCrop();
            Glide.with(activity).load(imgFile).apply(
                    requestOptions).into(viewHolder.iv_image);

            viewHolder.time_tv.setText(al_menu.get(position).getImgID());

            v.setTag(viewHolder);
        }
        // The listener is set on every call, for fresh and reused views alike, so it always
        // captures the current position.
        viewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent full = new Intent(activity, BreakInFullScreen.class);
                full.putExtra("img_app_path", al_menu.get(position).getOrginal_src_path());
                activity.startActivity(full);
                activity.finish();

            }
        });

        return v;
    }

    private static class ViewHolder {
        ImageView iv_image;
        TextView time_tv;
    }

    public ArrayList<String> getImgPath() {
        return imgPath;
    }

    public void setImgPath(ArrayList<String> imgPath) {
        this.imgPath = imgPath;
    }
}
