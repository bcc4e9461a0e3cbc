/*
 * Backs a RecyclerView of downloaded images, with an optional loading row. A null entry in the
 * file list marks that row: getItemViewType maps it to a ProgressViewHolder, whose spinner shows
 * or hides by the isLoading flag that refreshAdapter sets along with a new list. Each bind of a
 * real item starts an ImageDownloaderTask on the item's app file URL, adding it to mTasks and
 * keeping the latest in imageDownloaderTask. Tapping a thumbnail reads its bytes through
 * Common.getImageByte and opens FullScreenImage with the app and original paths.
 */
package com.galrefen.vault.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.galrefen.vault.FullScreenImage;
import com.galrefen.vault.R;
import com.galrefen.vault.bean.DataHolder;
import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.support.Common;
import com.galrefen.vault.support.ImageDownloaderTask;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {

    private ArrayList<FileBean> fileBean;
    private Activity activity;
    /**
     * Set only by refreshAdapter; it decides whether footer rows show their spinner.
     */
    boolean isLoading;
    /**
     * The latest task started in onBindViewHolder; each bind replaces it.
     */
    private ImageDownloaderTask imageDownloaderTask;
    /**
     * Gains one task on every card bind, including rebinds of a position already shown.
     */
    private ArrayList<ImageDownloaderTask> mTasks;
    private final int ITEM_VIEW_TYPE_BASIC = 0;
    private final int ITEM_VIEW_TYPE_FOOTER = 1;


    public ImageAdapter(ArrayList<FileBean> fileBean, Activity activity) {
        this.fileBean = fileBean;
        this.activity = activity;
        mTasks = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // Types come from getItemViewType: 0 gets the grid tile layout, and anything else gets the
        // loading row.
        if (viewType == ITEM_VIEW_TYPE_BASIC) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_image_view, parent, false);
            viewHolder = new CardViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }

        return viewHolder;
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        ImageView imgView;
        CheckBox imgCheckBox;
        /**
         * Filled on tap with the image's bytes before FullScreenImage is started.
         */
        byte[] imageByteArray = null;

        CardViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            imgView = itemLayoutView.findViewById(R.id.grid_img_iv);
            imgCheckBox = itemLayoutView.findViewById(R.id.grid_img_cb);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * notify Adapter when isLoading is true or false
     */
    public void refreshAdapter(boolean isLoading, ArrayList<FileBean> fileBeenResult) {
        this.isLoading = isLoading;
        // The list reference is replaced, not copied, and notifyDataSetChanged rebinds every row,
        // so a trailing null entry becomes the footer.
        fileBean = fileBeenResult;
        notifyDataSetChanged();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CardViewHolder) {
            final CardViewHolder cardHolder = (CardViewHolder) holder;

            if (cardHolder.imgView != null) {
                imageDownloaderTask = new ImageDownloaderTask(cardHolder.imgView);
                // Each bind starts a new task for this position's app file URL, loading into this
                // holder's ImageView.
                imageDownloaderTask.execute(fileBean.get(position).getApp_file_url());
                mTasks.add(imageDownloaderTask);
            }

            // The position is fixed at bind time, so the click reads the entry at that index in
            // whatever list is current when it runs.
            cardHolder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.print("  ");
                    Intent i = new Intent(activity, FullScreenImage.class);
                    i.putExtra("img_app_path", fileBean.get(position).getApp_file_url());
                    i.putExtra("img_original_path", fileBean.get(position).getOrg_img_file_url());
                    // The bytes go into a new DataHolder; the intent carries only the two paths.
                    DataHolder d = new DataHolder();
                    cardHolder.imageByteArray = Common.getImageByte(fileBean.get(position).getApp_file_url());
                    d.setData(cardHolder.imageByteArray);
                    activity.startActivity(i);
                }
            });
        } else {
            if (isLoading) {
                ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
                progressHolder.progressBar.setVisibility(View.VISIBLE);
                progressHolder.progressBar.setIndeterminate(true);
            } else {
                ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
                progressHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer; for example, a list [a, b, null] yields types 0, 0, 1.
        return (fileBean.get(position) != null ? ITEM_VIEW_TYPE_BASIC : ITEM_VIEW_TYPE_FOOTER);
    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return fileBean == null ? 0 : fileBean.size();
    }

    public ImageDownloaderTask getImageDownloaderTask() {
        return imageDownloaderTask;
    }

    public void setImageDownloaderTask(ImageDownloaderTask imageDownloaderTask) {
        this.imageDownloaderTask = imageDownloaderTask;
    }

    /**
     * Returns the live task list, holding each task started by binds.
     */
    public ArrayList<ImageDownloaderTask> getmTasks() {
        return mTasks;
    }

    public void setmTasks(ArrayList<ImageDownloaderTask> mTasks) {
        this.mTasks = mTasks;
    }
}
