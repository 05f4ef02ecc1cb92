/*
 * Small stand-in for the ImagePicker library (com.nguyenhoanglam.imagepicker), written for this
 * project: only what the app calls.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.TextView;

import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Picker screen without user interaction: it picks the image files (.jpg, .jpeg, .png) of the
 * device's public Pictures folder, sorted by name, at most the maximum size it was started with,
 * and finishes at once with RESULT_OK and the images as {@link Config#EXTRA_IMAGES} (an empty
 * list when the folder has none).
 */
public class ImagePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent start = getIntent();
        int maxSize = start.getIntExtra(Config.EXTRA_MAX_SIZE, Integer.MAX_VALUE);
        String title = start.getStringExtra(Config.EXTRA_FOLDER_TITLE);
        if (title != null) {
            setTitle(title);
        }
        if (start.getBooleanExtra(Config.EXTRA_KEEP_SCREEN_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        ArrayList<Image> images = listImages(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), maxSize);

        StringBuilder text = new StringBuilder();
        for (Image image : images) {
            text.append(image.getPath()).append('\n');
        }
        TextView view = new TextView(this);
        view.setText(images.isEmpty() ? "No images" : text.toString());
        setContentView(view);

        Intent data = new Intent();
        data.putParcelableArrayListExtra(Config.EXTRA_IMAGES, images);
        setResult(RESULT_OK, data);
        finish();
    }

    private static ArrayList<Image> listImages(File dir, int maxSize) {
        ArrayList<Image> images = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return images;
        }
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        for (File file : files) {
            if (images.size() >= maxSize) {
                break;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                images.add(new Image(images.size() + 1, file.getName(), file.getAbsolutePath()));
            }
        }
        return images;
    }
}
