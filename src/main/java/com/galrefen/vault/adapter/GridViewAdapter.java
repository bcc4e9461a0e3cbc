/*
 * Shows a grid of media files from ImageBean entries and lets the user toggle a selection on each
 * tile. The click handler keeps a tile's selection in two places in step: the bean's enable flag,
 * which decides whether the overlay is shown when the tile is bound, and imgPath, the list of
 * selected paths read back through getImgPath. The thumbnail is loaded once, when a tile is first
 * inflated. Because each position is its own view type, a reused tile always belongs to the same
 * position. Common.isVideo picks the video or image drawables and whether the play icon shows.
 */
package com.galrefen.vault.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.galrefen.vault.R;
import com.galrefen.vault.bean.ImageBean;
import com.galrefen.vault.support.Common;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * Extending Array Adapter for custom inflating grid view
 * and for binding data with grid view
 */
public class GridViewAdapter extends ArrayAdapter<ImageBean> {

    /**
     * The same list object the caller and the superclass hold; the click handler writes selection
     * flags straight into its beans.
     */
    ArrayList<ImageBean> al_menu = new ArrayList<>();
    Activity activity;
    ViewHolder viewHolder;
    /**
     * Paths of the selected tiles in the order they were picked; getImgPath returns this list
     * itself, not a copy.
     */
    ArrayList<String> imgPath = new ArrayList<>();
    /**
     * Rebuilt on every getView call as [overlay view id, position] and attached as the card's tag.
     */
    ArrayList<Integer> tagList;

    // View Holder for grid view
    private static class ViewHolder {
        CheckBox cb_checkBox;
        ImageView iv_image,img_play_icon;
        CardView image_folder_cardView;
        RelativeLayout overlay_rl;
    }

    public GridViewAdapter(Activity activity, ArrayList<ImageBean> al_menu1) {
        super(activity, R.layout.grid_image_view, al_menu1);
        this.al_menu = al_menu1;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        Log.e("ADAPTER LIST SIZE", "" + al_menu.size());
        return al_menu.size();
    }

    @Override
    public int getViewTypeCount() {
        return al_menu.size() > 0 ? al_menu.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With one type per position, ListView only offers a convertView made for this same
        // position, which is why the thumbnail load can sit in the creation branch.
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
            convertView = inflater.inflate(R.layout.grid_image_view, parent, false);

            viewHolder.cb_checkBox = convertView.findViewById(R.id.grid_img_cb);
            viewHolder.iv_image = convertView.findViewById(R.id.grid_img_iv);
            viewHolder.image_folder_cardView = convertView.findViewById(R.id.image_folder_cardView);
            viewHolder.img_play_icon = convertView.findViewById(R.id.img_play_icon);
            viewHolder.overlay_rl = convertView.findViewById(R.id.overlay_rl);
            if (!Common.isVideo) {
                // Set once per tile at creation, which holds because the tile is never rebound to
                // another position.
                viewHolder.img_play_icon.setVisibility(View.GONE);
            }
            File imgFile = new  File(al_menu.get(position).getImgID());

            if (Common.isVideo) {
                // Video thumbnails skip the disk cache and use the video drawable as placeholder
                // and error image.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.defaulty_video)
                        .error(R.drawable.defaulty_video)
                        .dontAnimate()
                        .centerCrop();
                Glide.with(activity).asBitmap().load(imgFile).apply(options).into(viewHolder.iv_image);
            } else {
                    // Image thumbnails keep Glide's default disk caching and use the image
                    // drawable.
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.image)
                            .error(R.drawable.image)
                            .dontAnimate()
                            .centerCrop();
                    Glide.with(activity).asBitmap().load(imgFile).apply(options).into(viewHolder.iv_image);
            }

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, so the overlay matches the bean's flag whenever the list is redrawn.
        if(al_menu.get(position).getEnable()){
            viewHolder.overlay_rl.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.overlay_rl.setVisibility(View.GONE);
        }
        tagList = new ArrayList<>();
        tagList.add(viewHolder.overlay_rl.getId());
        tagList.add(position);
        // The listener reads the overlay id and the position back from this tag on the clicked
        // view.
        viewHolder.image_folder_cardView.setTag(tagList);
        viewHolder.image_folder_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> tag = (ArrayList<Integer>) v.getTag();
                // Finds the overlay among the card's descendants by id; its visibility is the
                // selected state that the toggle reads.
                RelativeLayout relativeLayout = v.findViewById(tag.get(0));
                int pos = tag.get(1);
                // A visible overlay means selected, so a click clears the flag and removes the
                // path; otherwise it sets the flag and appends the path. For example, clicking
                // tile 2 twice leaves imgPath as it was.
                if(relativeLayout.getVisibility()==View.VISIBLE){
                    relativeLayout.setVisibility(View.GONE);
                    al_menu.get(pos).setEnable(false);
                    if(imgPath.contains(al_menu.get(pos).getImgID())) {
                        // remove(Object) drops the first matching path string.
                        imgPath.remove(al_menu.get(pos).getImgID());
                    }
                }
                else{
                    al_menu.get(pos).setEnable(true);
                    relativeLayout.setVisibility(View.VISIBLE);
                    imgPath.add(al_menu.get(pos).getImgID());
                }
            }
        });
        return convertView;
    }

    /**
     * Getting images path
     */
    public ArrayList<String> getImgPath() {
        return imgPath;
    }

    /**
     * Setting images path
     */
    public void setImgPath(ArrayList<String> imgPath) {
        // Replaces the list that later clicks use, since the listener reads the field when it
        // runs.
        this.imgPath = imgPath;
    }
}
