/*
 * Builds the home list from the vault database. QueryDB.getFolderDetails is called for "Image" and
 * then for "Video", and groupByFolder collapses each result to one entry per folder name with its
 * file count. Both results go into a single list, images first. imageFolderCount marks where the
 * videos start, and both the click handler and the adapter use it to tell a row's type. A tap
 * stores the type and folder name in Common's statics before opening the matching thumbnail
 * screen, while the add buttons set Common.isVideo and open GalleryFolder.
 */
package com.galrefen.vault.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galrefen.vault.GalleryFolder;
import com.galrefen.vault.R;
import com.galrefen.vault.ThumbnailImageView;
import com.galrefen.vault.ThumbnailVideoView;
import com.galrefen.vault.bean.FolderBean;
import com.galrefen.vault.db.QueryDB;
import com.galrefen.vault.support.Common;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The vault's home: its folders of images, then of videos, each with its file count, and the two
 * actions that add images or videos from the gallery.
 */
public class HomeFragment extends Fragment {

    /**
     * Image folders sit at indices below imageFolderCount and video folders from it on. The list
     * is rebuilt on every onCreateView.
     */
    private final ArrayList<FolderBean> folders = new ArrayList<>();
    /**
     * Example: 3 image folders and 2 video folders give 3, so positions 3 and 4 are video rows.
     */
    private int imageFolderCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        QueryDB db = new QueryDB();
        // Cleared because the fragment and this field can outlive its view, which sees
        // onCreateView again.
        folders.clear();
        folders.addAll(groupByFolder(db.getFolderDetails(requireContext(), "Image")));
        // Read after the images are added and before the videos, so it equals the number of image
        // folders.
        imageFolderCount = folders.size();
        folders.addAll(groupByFolder(db.getFolderDetails(requireContext(), "Video")));

        ListView list = view.findViewById(R.id.home_folder_list);
        list.setAdapter(new FolderAdapter());
        list.setOnItemClickListener((parent, row, position, id) -> {
            // Common.isVideo and Common.folderName are set before startActivity, so they hold this
            // row's values when the next screen starts.
            Common.isVideo = position >= imageFolderCount;
            Common.folderName = folders.get(position).getFolderName();
            Intent intent = new Intent(getActivity(), Common.isVideo ? ThumbnailVideoView.class : ThumbnailImageView.class);
            intent.putExtra("FolderName", Common.folderName);
            startActivity(intent);
        });
        view.findViewById(R.id.home_add_images).setOnClickListener(v -> openGallery(false));
        view.findViewById(R.id.home_add_videos).setOnClickListener(v -> openGallery(true));
        return view;
    }

    private void openGallery(boolean isVideo) {
        // GalleryFolder reads Common.isVideo in its onCreate, so the flag has to be set before the
        // start.
        Common.isVideo = isVideo;
        startActivity(new Intent(getActivity(), GalleryFolder.class));
    }

    /**
     * getFolderDetails gives one row per file: this keeps the first row of each folder name, in
     * order, with the number of rows that name has.
     */
    static ArrayList<FolderBean> groupByFolder(ArrayList<FolderBean> files) {
        // LinkedHashMap keeps the order in which folder names first appear.
        LinkedHashMap<String, FolderBean> byName = new LinkedHashMap<>();
        for (FolderBean file : files) {
            FolderBean folder = byName.get(file.getFolderName());
            if (folder == null) {
                // The folder's first file row becomes the folder entry itself. Its other fields,
                // such as getFolderFileUrl used for the thumbnail, therefore come from that first
                // file.
                file.setFolderCount("1");
                byName.put(file.getFolderName(), file);
            } else {
                // Counts are strings, so each further row parses, adds one and stores the result
                // back. Example: rows a, b, a give a with "2" and b with "1".
                folder.setFolderCount(String.valueOf(Integer.parseInt(folder.getFolderCount()) + 1));
            }
        }
        return new ArrayList<>(byName.values());
    }

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every shown field is set again below for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photosfolder, parent, false);
            }
            FolderBean folder = folders.get(position);
            ((TextView) convertView.findViewById(R.id.tv_folder)).setText(folder.getFolderName());
            ((TextView) convertView.findViewById(R.id.tv_folder2)).setText(folder.getFolderCount());
            ImageView thumbnail = convertView.findViewById(R.id.iv_image);
            // Only image folders get a decrypted thumbnail. Video folder rows show a fixed
            // drawable.
            if (position < imageFolderCount) {
                // The first picture of the folder, decrypted; disk caching is off.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.image).error(R.drawable.image).centerCrop();
                // The bytes are decrypted right here, each time a row is bound. A null result from
                // a failed decrypt makes Glide show the error drawable.
                Glide.with(parent.getContext()).asBitmap().load(Common.getImageByte(folder.getFolderFileUrl()))
                        .apply(options).into(thumbnail);
            } else {
                thumbnail.setImageResource(R.drawable.defaulty_video);
            }
            return convertView;
        }
    }
}
