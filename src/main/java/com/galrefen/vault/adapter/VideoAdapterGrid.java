/*
 * Shows a grid of video thumbnails and keeps a multi-selection of the videos' IDs. getView
 * inflates each cell once and loads a JPEG frame taken near the two-second mark through Glide. On
 * every bind it shows the cell's overlay from its bean's enable flag and wires the card's click
 * handlers. A long press starts a new selection; while imgPath is non-empty, taps add or remove
 * items, and when it is empty a tap opens the video in an outside viewer. The ImageBean flags and
 * imgPath are the state shared by the handlers, getView and callers of getImgPath.
 */
package com.galrefen.vault.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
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
import com.galrefen.vault.support.SecretFile;
import com.galrefen.vault.support.VideoImageDownloaderTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoAdapterGrid extends ArrayAdapter<ImageBean> {
    /**
     * Backing list given to super; counting, binding and both handlers index it by position.
     */
    ArrayList<ImageBean> al_menu;
    private static class ViewHolder {
        CheckBox cb_checkBox;
        ImageView iv_image;
        VideoImageDownloaderTask imageDownloaderTask;
        CardView image_cardView ;
        RelativeLayout overlay_rl;
    }
    /**
     * IDs of the selected items in the order they were picked; whether it is empty decides if a
     * tap selects or plays.
     */
    ArrayList<String> imgPath = new ArrayList<>();
    /**
     * Rebuilt on every bind, so the field only holds the last list; each card keeps its own list
     * as its tag.
     */
    private ArrayList<Integer> tagList ;
    /**
     * Reassigned on every getView call, so the handlers never read it and rely on the card's tag
     * instead.
     */
    ViewHolder viewHolder ;
    Activity activity ;
    boolean isEnable ;
    private ArrayList<VideoImageDownloaderTask> mTasks;

    private boolean isSelectAll = false ;
    public VideoAdapterGrid(Activity a, ArrayList<ImageBean> al_menu, boolean isEnable) {
        super(a, R.layout.grid_image_view, al_menu);
        this.al_menu = al_menu;
        activity = a;
        this.isEnable = isEnable ;
        mTasks = new ArrayList<VideoImageDownloaderTask>();
    }

    @Override
    public int getCount() {
        Log.e("ADAPTER LIST SIZE",al_menu.size()+"");
        return al_menu.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * One view type per item (1 when the list is empty), together with getItemViewType returning
     * the position, means a recycled cell only comes back for its own position; that is why
     * getView extracts the thumbnail only when inflating.
     */
    @Override
    public int getViewTypeCount() {
        if(al_menu.size()>0){
            return al_menu.size();
        }
        return 1;
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        if (convertView == null) {
            byte[] imgByte = null;
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.grid_image_view, parent, false);
            viewHolder.cb_checkBox =  convertView.findViewById(R.id.grid_img_cb);
            viewHolder.iv_image =  convertView.findViewById(R.id.grid_img_iv);
            viewHolder.image_cardView = convertView.findViewById(R.id.image_folder_cardView);
            viewHolder.overlay_rl = convertView.findViewById(R.id.overlay_rl);
            try {
                // Frame near second 2 of the file at the item's ID; a failure leaves imgByte null,
                // and Glide is still given that null.
                imgByte = createThumbnailAtTime(al_menu.get(position).getImgID(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bytes are not kept in Glide's disk cache; centerCrop fills the image view.
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop();
            Glide.with(getContext()).asBitmap().load(imgByte).apply(requestOptions).into(viewHolder.iv_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, so a reused cell follows the bean's current flag, which the handlers
        // set before notifyDataSetChanged.
        if(al_menu.get(position).getEnable()){
            viewHolder.overlay_rl.setVisibility(View.VISIBLE);
        }else{
            viewHolder.overlay_rl.setVisibility(View.GONE);
        }
        // The tag is [overlay view ID, position]; the handlers read both from the clicked card
        // because they run after this call has returned.
        tagList = new ArrayList<Integer>();
        tagList.add(viewHolder.overlay_rl.getId());
        tagList.add(position);
        viewHolder.image_cardView.setTag(tagList);
        viewHolder.image_cardView
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        ArrayList<Integer> tag = (ArrayList<Integer>) v.getTag();
                        // The overlay is looked up under the card, so it must lie inside
                        // image_folder_cardView in grid_image_view.
                        RelativeLayout rl = v.findViewById(tag.get(0));
                        Integer pos = tag.get(1);
                        // A long press starts a selection holding only this item. imgPath and the
                        // other items' flags are reset before the item's ID is added.
                        imgPath.clear();
                        for (ImageBean bean : al_menu) {
                            bean.setEnable(false);
                            bean.setChecked(false);
                        }
                        al_menu.get(pos).setEnable(true);
                        al_menu.get(pos).setChecked(true);
                        imgPath.add(al_menu.get(pos).getImgID());
                        // Rebinds every cell, so overlays cleared by the reset hide and this one
                        // shows.
                        notifyDataSetChanged();

                        return true;
                    }
                });
        viewHolder.image_cardView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Integer> tag = (ArrayList<Integer>) v.getTag();
                        RelativeLayout rl = v.findViewById(tag.get(0));
                        Integer pos = tag.get(1);
                        // A visible overlay means the item is selected, so the tap deselects it:
                        // with imgPath [a, b], tapping a leaves [b]; once the list is empty the
                        // next tap plays instead.
                        if(rl.getVisibility() ==View.VISIBLE){
                            rl.setVisibility(View.GONE);
                            al_menu.get(pos).setChecked(false);
                            al_menu.get(pos).setEnable(false);
                            if(imgPath.contains(al_menu.get(pos).getImgID())){imgPath.remove(al_menu.get(pos).getImgID());}
                            notifyDataSetChanged();
                        }else{
                            // While a selection exists the tap adds the item, showing only this
                            // cell's overlay directly without rebinding the grid.
                            if(imgPath.size()>0){
                                rl.setVisibility(View.VISIBLE);
                                al_menu.get(pos).setChecked(true);
                                al_menu.get(pos).setEnable(true);
                                imgPath.add(al_menu.get(pos).getImgID());

                            }else{
                                Common.is_resume_needed=true;

                                // The ID is opened as a file with ACTION_VIEW and type video/mp4;
                                // startActivity throws ActivityNotFoundException if no app can
                                // handle it.
                                String new_filepath = al_menu.get(pos).getImgID();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(new_filepath)), "video/mp4");
                                activity.startActivity(intent);
                            }
                        }
                    }
                });
        return convertView;
    }

    /**
     * Returns the sync frame closest to timeInSeconds as quality-100 JPEG bytes, for example 2 →
     * 2,000,000 µs. The product is an int, so it fits only up to 2147 seconds. setDataSource
     * errors reach the caller. A null frame makes compress throw here, and the method returns
     * null. The retriever is released either way.
     */
    private byte[] createThumbnailAtTime(String filePath, int timeInSeconds) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        byte[] frameBytes = null ;
        try {
            retriever.setDataSource(filePath);
            Bitmap image = retriever.getFrameAtTime(timeInSeconds * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                frameBytes = stream.toByteArray();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return frameBytes;
    }
    private byte[] getImageByte(String filePath){
        byte[] decryptImgByte = null ;
        try {
            decryptImgByte = SecretFile.decrypt(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptImgByte ;
    }

    /**
     * Returns the live list, so a caller sees the handlers' later changes, and its own edits steer
     * them.
     */
    public ArrayList<String> getImgPath() {
        return imgPath;
    }

    /**
     * Swaps the list the handlers work on; a non-empty list makes the next tap select instead of
     * play.
     */
    public void setImgPath(ArrayList<String> imgPath) {
        this.imgPath = imgPath;
    }

    public ArrayList<VideoImageDownloaderTask> getmTasks() {
        return mTasks;
    }

    public void setmTasks(ArrayList<VideoImageDownloaderTask> mTasks) {
        this.mTasks = mTasks;
    }
}
