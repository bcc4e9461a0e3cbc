/*
 * Reads the device's images, or its videos, from MediaStore, newest first. It groups their paths
 * by folder into the static al_images and shows one row per folder. Common.isVideo must be set
 * before this screen starts, because onCreate reads it to pick both the media type and the title.
 * A tap passes the row's position as the "value" extra, and that index only means something while
 * al_images keeps the order built here. Back starts MainFragment instead of returning to the
 * caller.
 */
package com.galrefen.vault;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrefen.vault.adapter.Adapter_PhotosFolder;
import com.galrefen.vault.bean.Model_images;
import com.galrefen.vault.support.Common;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the device's folders of images, or of videos when Common.isVideo, from MediaStore. A tap
 * opens PhotosActivity on that folder's position in al_images.
 */
public class GalleryFolder extends AppCompatActivity {

    /**
     * Static so the next screen can look up the tapped folder by index. loadFolders clears and
     * refills it on every onCreate.
     */
    public static ArrayList<Model_images> al_images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_folder);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Common.isVideo ? R.string.select_videos : R.string.select_images);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Must run before the adapter is built. The adapter receives al_images itself, and no
        // notifyDataSetChanged follows.
        loadFolders();
        ListView lv_folder = findViewById(R.id.lv_folder);
        lv_folder.setAdapter(new Adapter_PhotosFolder(this, al_images));
        lv_folder.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getApplicationContext(), PhotosActivity.class);
            intent.putExtra("value", position);
            startActivity(intent);
            // Finishing removes this list from the back stack once a folder is chosen.
            finish();
        });
    }

    /**
     * Groups the media files' paths by their bucket (folder) name. A null cursor leaves the list
     * empty.
     */
    private void loadFolders() {
        // Cleared first so a second onCreate doesn't add every folder twice.
        al_images.clear();
        Uri uri = Common.isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
        // Rows come newest first, and the LinkedHashMap keeps first-seen order. So the folder
        // holding the newest file comes first, and each folder's paths run newest first. Example:
        // rows from folders A, B, A give A with two paths, then B with one.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (cursor == null) {
                return;
            }
            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int folderColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
            LinkedHashMap<String, Model_images> byFolder = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                // BUCKET_DISPLAY_NAME can be null. LinkedHashMap accepts a null key, so all such
                // files form one group with a null folder name.
                String folder = cursor.getString(folderColumn);
                Model_images model = byFolder.get(folder);
                if (model == null) {
                    model = new Model_images();
                    model.setStr_folder(folder);
                    byFolder.put(folder, model);
                }
                model.getAl_imagepath().add(cursor.getString(pathColumn));
            }
            al_images.addAll(byFolder.values());
        }
    }

    /**
     * The toolbar's up arrow calls this too, so up and back both start MainFragment.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainFragment.class));
        finish();
    }
}
