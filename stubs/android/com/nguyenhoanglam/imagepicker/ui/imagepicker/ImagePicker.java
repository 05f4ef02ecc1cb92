/*
 * Small stand-in for the ImagePicker library (com.nguyenhoanglam.imagepicker), written for this
 * project: only what the app calls.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nguyenhoanglam.imagepicker.model.Config;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

/**
 * Builder that opens {@link ImagePickerActivity} for a result ({@link Config#RC_PICK_IMAGES}),
 * from an activity or a support fragment (which then receives the result itself).
 * <p>
 * Only the maximum size (1 when multiple mode is off), the title and keep-screen-on reach the
 * picker; folder mode, camera-only and the preselected images are accepted and ignored, since
 * the stand-in picker always returns the files of the pictures folder.
 */
public class ImagePicker {
    private final Activity activity;
    private final Fragment fragment;
    private boolean folderMode;
    private boolean cameraOnly;
    private boolean multipleMode = true;
    private String folderTitle = "Folder";
    private int maxSize = 999;
    private boolean keepScreenOn;
    private ArrayList<Image> selectedImages = new ArrayList<>();

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker with(Fragment fragment) {
        return new ImagePicker(null, fragment);
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker setCameraOnly(boolean cameraOnly) {
        this.cameraOnly = cameraOnly;
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        this.multipleMode = multipleMode;
        return this;
    }

    public ImagePicker setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public ImagePicker setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
        return this;
    }

    public ImagePicker setSelectedImages(ArrayList<Image> selectedImages) {
        this.selectedImages = selectedImages;
        return this;
    }

    public void start() {
        Context context = activity != null ? activity : fragment.getActivity();
        Intent intent = new Intent(context, ImagePickerActivity.class);
        intent.putExtra(Config.EXTRA_MAX_SIZE, multipleMode ? maxSize : 1);
        intent.putExtra(Config.EXTRA_FOLDER_TITLE, folderTitle);
        intent.putExtra(Config.EXTRA_KEEP_SCREEN_ON, keepScreenOn);
        if (activity != null) {
            activity.startActivityForResult(intent, Config.RC_PICK_IMAGES);
        } else {
            fragment.startActivityForResult(intent, Config.RC_PICK_IMAGES);
        }
    }
}
