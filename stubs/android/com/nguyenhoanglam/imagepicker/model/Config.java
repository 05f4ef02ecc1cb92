/*
 * Small stand-in for the ImagePicker library (com.nguyenhoanglam.imagepicker), written for this
 * project: only what the app calls.
 */
package com.nguyenhoanglam.imagepicker.model;

/** Request code and intent extra names shared by the builder and the picker activity. */
public final class Config {
    /** Request code the picker is started with. */
    public static final int RC_PICK_IMAGES = 100;
    /** Result extra: the picked images, an ArrayList of {@link Image}. */
    public static final String EXTRA_IMAGES = "ImagePickerImages";

    /** Start extras read by the picker activity. */
    public static final String EXTRA_MAX_SIZE = "ImagePickerMaxSize";
    public static final String EXTRA_FOLDER_TITLE = "ImagePickerFolderTitle";
    public static final String EXTRA_KEEP_SCREEN_ON = "ImagePickerKeepScreenOn";

    private Config() {
    }
}
