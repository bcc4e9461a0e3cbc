/*
 * Shows a grid of stored images, decrypting each file with SecretFile before Glide draws it, and
 * handles selecting and opening tiles. A long press starts a selection with a single tile. While
 * imgPath is non-empty, plain clicks toggle more tiles in or out; when it is empty, a click opens
 * FullScreenImage for that tile. Each bean's enable and checked flags mirror the selection and
 * drive the overlay on every bind, and callers read the selected paths through getImgPath. The
 * constructor publishes the bean list as Common.selected_img_list, and opening a tile fills
 * Common's path and DataHolder fields before finishing this activity.
 */
package com.galrefen.vault.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.galrefen.vault.FullScreenImage;
import com.galrefen.vault.R;
import com.galrefen.vault.bean.DataHolder;
import com.galrefen.vault.bean.ImageBean;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.ImageDownloaderTask;
import com.galrefen.vault.support.SecretFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Extending Array Adapter for custom inflating grid view
 * and for binding data with grid view
 */
public class ImageAdapterGrid extends ArrayAdapter<ImageBean> {

    /**
     * The same list object given to the constructor, the superclass and Common.selected_img_list,
     * so flag changes made here are seen through all three.
     */
    ArrayList<ImageBean> al_menu;
    Activity activity;
    ViewHolder viewHolder;
    /**
     * Paths of the selected tiles; an empty list means no selection is active, which makes a click
     * open the image instead.
     */
    ArrayList<String> imgPath = new ArrayList<>();
    private ArrayList<ImageDownloaderTask> mTasks;
    /**
     * Rebuilt on each getView call as [overlay view id, position] and set as the card's tag.
     */
    private ArrayList<Integer> tagList;
    private boolean isSelectAll = false;
    boolean isEnable;


    // View Holder for grid view
    private static class ViewHolder {
        CheckBox cb_checkBox;
        ImageView iv_image, iv_play;
        CardView image_cardView;
        ImageDownloaderTask imageDownloaderTask;
        RelativeLayout overlay_rl;
    }

    public ImageAdapterGrid(Activity activity, ArrayList<ImageBean> al_menu1, boolean isEnable) {
        super(activity, R.layout.grid_image_view, al_menu1);
        this.al_menu = al_menu1;
        this.activity = activity;
        this.isEnable = isEnable;
        mTasks = new ArrayList<>();
        Common.selected_img_list = al_menu;
    }

    @Override
    public int getCount() {
        Log.e("ADAPTER LIST SIZE", "" + al_menu.size());
        return al_menu.size();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per position, at least one; together with getItemViewType, a reused tile
        // always comes back for the same position, so its decrypted thumbnail stays correct.
        return al_menu.size() > 0 ? al_menu.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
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
            viewHolder.image_cardView = convertView.findViewById(R.id.image_folder_cardView);
            viewHolder.iv_play = convertView.findViewById(R.id.img_play_icon);
            viewHolder.overlay_rl = convertView.findViewById(R.id.overlay_rl);
            byte[] decryptedBytes = null;
            try {
                // Decryption happens inside getView, once per tile when it is first inflated; if
                // it throws, the trace is printed and decryptedBytes stays null when handed to
                // Glide.
                decryptedBytes = SecretFile.decrypt(al_menu.get(position).getImgID());
            } catch (Exception e) {
                e.printStackTrace();
            }

            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            // Crops to fill the tile, then rounds the corners with a 16 pixel radius; with the
            // disk cache off, no decoded copy is written to Glide's disk cache.
            options.transforms(new CenterCrop(), new RoundedCorners(16));

            Glide.with(activity).asBitmap().load(decryptedBytes).apply(options).into(viewHolder.iv_image);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The play icon is hidden for every tile in this grid.
        viewHolder.iv_play.setVisibility(View.GONE);

        // Runs on every bind, so the overlay follows the bean's enable flag after
        // notifyDataSetChanged.
        if (al_menu.get(position).getEnable()) {
            viewHolder.overlay_rl.setVisibility(View.VISIBLE);
        } else {
            viewHolder.overlay_rl.setVisibility(View.GONE);
        }

        tagList = new ArrayList<>();
        tagList.add(viewHolder.overlay_rl.getId());
        tagList.add(position);
        viewHolder.image_cardView.setTag(tagList);
        // A long press clears imgPath and every other item's flags, so it then holds only this
        // item's path. Returning true consumes the event, so the click listener does not also run.
        viewHolder.image_cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList<Integer> tag = (ArrayList<Integer>) v.getTag();
                RelativeLayout relativeLayout = v.findViewById(tag.get(0));
                int pos = tag.get(1);
                imgPath.clear();
                for (ImageBean bean : al_menu) {
                    bean.setEnable(false);
                    bean.setChecked(false);
                }
                al_menu.get(pos).setEnable(true);
                al_menu.get(pos).setChecked(true);
                imgPath.add(al_menu.get(pos).getImgID());
                // Redraws all tiles so the overlays of the beans cleared above disappear.
                notifyDataSetChanged();
                return true;
            }
        });

        viewHolder.image_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> tag = (ArrayList<Integer>) v.getTag();
                RelativeLayout relativeLayout = v.findViewById(tag.get(0));
                int pos = tag.get(1);

                // Overlay visibility is the selected state: a visible overlay means the tile is
                // picked, and this click unpicks it.
                if (relativeLayout.getVisibility() == View.VISIBLE) {
                    relativeLayout.setVisibility(View.GONE);
                    al_menu.get(pos).setChecked(false);
                    al_menu.get(pos).setEnable(false);
                    if (imgPath.contains(al_menu.get(pos).getImgID())) {
                        imgPath.remove(al_menu.get(pos).getImgID());
                    }
                    // Redraws so the overlays follow the cleared flags; once the last path is
                    // removed, imgPath is empty and the next click opens an image.
                    notifyDataSetChanged();
                } else {
                    // A non-empty imgPath means selection is active, so the click adds this tile;
                    // for example, after a long press on tile 0, clicking tile 3 leaves imgPath
                    // holding both paths in that order.
                    if (imgPath.size() > 0) {
                        relativeLayout.setVisibility(View.VISIBLE);
                        al_menu.get(pos).setChecked(true);
                        al_menu.get(pos).setEnable(true);
                        imgPath.add(al_menu.get(pos).getImgID());
                    } else {
                        Intent intent = new Intent(activity, FullScreenImage.class);
                        intent.putExtra("img_app_path", al_menu.get(pos).getImgID());
                        intent.putExtra("img_original_path", al_menu.get(pos).getOrginal_src_path());
                        // position and pos are the same index here, since the tag and this
                        // listener are set in the same getView call.
                        intent.putExtra("file_size", al_menu.get(position).getFileSize());
                        intent.putExtra("file_modified", al_menu.get(position).getFileModified());
                        intent.putExtra("pos", pos);

                        DataHolder d = new DataHolder();
                        // Reads the image's bytes through Common.getImageByte and hands them over
                        // through Common.dataHolder, along with both paths in Common's fields.
                        d.setData(Common.getImageByte(al_menu.get(pos).getImgID()));
                        Common.img_path = al_menu.get(pos).getImgID();
                        Common.org_img_path = al_menu.get(pos).getOrginal_src_path();
                        Common.dataHolder = d;
                        activity.startActivity(intent);
                        // Finishing after startActivity removes the grid's activity from the back
                        // stack.
                        activity.finish();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Getting images path
     */
    public ArrayList<String> getImgPath() {
        // Returns the live list, not a copy, so a caller's changes alter the selection the click
        // handlers see.
        return imgPath;
    }

    /**
     * Setting images path
     */
    public void setImgPath(ArrayList<String> imgPath) {
        // Replaces the list the handlers use from their next run, since they read the field when
        // invoked.
        this.imgPath = imgPath;
    }

    /**
     * Getting Image download task information.
     */
    public ArrayList<ImageDownloaderTask> getmTasks() {
        // Returns the list created in the constructor, or the one last passed to setmTasks.
        return mTasks;
    }

    /**
     * Setting Image download task information.
     */
    public void setmTasks(ArrayList<ImageDownloaderTask> mTasks) {
        this.mTasks = mTasks;
    }

}
