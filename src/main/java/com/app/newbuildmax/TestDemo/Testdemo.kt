/*
 * Lets the user attach images by taking a photo or picking one or more from the gallery, copies
 * each chosen image into the app's external files folder, and shows each copy in selectImage
 * through Picasso. On API 23 and up, onCreate first asks for any missing storage, camera and
 * location permissions, then wires the click listener that opens the picker dialog. The dialog
 * starts an intent, and onActivityResult branches on PICK_IMAGE or REQUEST_CAMERA. The camera
 * branch reads the fille Uri that was stored when the capture intent was launched, so that field
 * links the two calls. copyFileStream does the byte copy for both branches and records the last
 * copied file in imageNameHolder and imagePathHolder.
 */
package com.app.newbuildmax.TestDemo

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.app.newbuildmax.R
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

class Testdemo : AppCompatActivity() {
    /**
     * checkPermissions requests every entry that is not yet granted, all in one batch.
     */
    internal var permissions = arrayOf<String>(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
    private val PLACE_AUTOCOMPLETE_REQUEST_CODE: Int = 222
    /**
     * This list is only assigned in checkPermissions and onRequestPermissionsResult, so below API
     * 23 it stays uninitialized and reading it would throw.
     */
    lateinit var listPermissionsNeeded: ArrayList<String>
    private var isExit: Boolean = false
    private var llDrawer: LinearLayout? = null
    var edEmail: EditText? = null
    var edPhone: EditText? = null
    var edAddress: EditText? = null
    var imgBack: ImageView? = null
    var txtNext: TextView? = null
    var txtPrevious: TextView? = null
    internal var fragment: Fragment? = null
    var linaddpic: LinearLayout? = null
    /**
     * These request codes tell onActivityResult which intent the result belongs to.
     */
    val PICK_IMAGE = 100
    val REQUEST_CAMERA = 150
    /**
     * Holds the display name of the most recent image and is overwritten on each pass of the
     * multi-select loop.
     */
    var filename: String = ""
    /**
     * These holders are set only by copyFileStream, after the copy and the bitmap decode both
     * succeed.
     */
    var imageNameHolder: String = ""
    var imagePathHolder: String = ""
    /**
     * This is the content Uri the camera writes into. It is set before the capture starts and read
     * back when the result arrives.
     */
    var fille: Uri? = null
    var selectImage: ImageView? = null
    internal var image_uris = java.util.ArrayList<Uri>()

    /**
     * Returns an unshown builder, so the caller must call show(). The tapped option is matched by
     * its label text.
     */
    fun ImagePickerDialouge(): AlertDialog.Builder {
        val options = arrayOf<CharSequence>("Take Photo", "Choose From Gallery", "Cancel")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Attach File!")
        builder.setItems(options) { dialog, item ->
            if (options[item].equals("Take Photo")) {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // If the Pictures subfolder cannot be created, getOutputMediaFile returns null and
                // the !! throws. The authority string must match a FileProvider declared by the
                // app.
                fille = FileProvider.getUriForFile(this@Testdemo, this@Testdemo.getPackageName() + ".fileprovider", getOutputMediaFile()!!)
                Log.e("filecammm", "" + fille)
                // With EXTRA_OUTPUT, the camera writes the full image to this Uri instead of
                // returning a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fille)
                startActivityForResult(intent, REQUEST_CAMERA)
            } else if (options[item].equals("Choose From Gallery")) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setType("image/*")
                // Allowing multiple selection is why onActivityResult has to handle clipData as
                // well as data.data.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE)
            } else if (options[item].equals("Cancel")) {
                dialog.dismiss()
            }
        }
        return builder
    }

    @RequiresApi(Build.VERSION_CODES.FROYO)
    private fun getOutputMediaFile(): File? {
        val mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), getString(R.string.app_name))

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mediaFile = File(mediaStorageDir.path + File.separator
                + "IMG_" + timeStamp + ".jpg")
        return mediaFile
    }

    /**
     * Only the linaddpic view gets a reaction; any other id falls into the empty branch.
     */
    val click = View.OnClickListener {
        when (it.id) {
            R.id.linaddpic -> ImagePickerDialouge().show()
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_multiplee)
        // Runtime permission requests exist only from API 23, so older versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions()
        }
        initViews()
    }

    /**
     * Returns true when nothing is missing. Otherwise it starts a request and returns false, and
     * the answer arrives in onRequestPermissionsResult under MULTIPLE_PERMISSIONS.
     */
    private fun checkPermissions(): Boolean {
        listPermissionsNeeded = ArrayList()
        for (per in permissions) {
            if (ContextCompat.checkSelfPermission(applicationContext, per) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(per)
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this@Testdemo, listPermissionsNeeded.toTypedArray(), MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        listPermissionsNeeded = ArrayList()
        when (requestCode) {
            // If any is denied, the request is made again for whatever is still missing, unless the
            // user chose never to be asked again for every one denied.
            MULTIPLE_PERMISSIONS -> if (grantResults.size > 0 && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            } else if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
                checkPermissions()
            }
        }
    }

    /**
     * Must run after setContentView, or findViewById returns null and the !! on the next line
     * throws.
     */
    private fun initViews() {
        linaddpic = findViewById(R.id.linaddpic)
        linaddpic!!.setOnClickListener(click)
        selectImage = findViewById(R.id.selectImage)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                // With EXTRA_ALLOW_MULTIPLE, a multi-selection arrives in clipData and a single
                // pick arrives in data.data. Both are copied into the app's files folder.
                if (data!!.getClipData() != null) {
                    val mClipData = data.clipData
                    var count = mClipData!!.itemCount
                    for (i in 0 until count) {
                        val imageurii = data.clipData!!.getItemAt(i).uri
                        Log.e("imaggggee uriarray", "" + imageurii.toString())
                        Log.e("file uriii-->", "" + imageurii.toString())
                        val mimeType = contentResolver.getType(imageurii)
                        Log.e("mimee type-->", "" + mimeType!!)
                        val imagepath = data.clipData!!.getItemAt(i).uri
                        Log.e("string cursontr-->", "" + imagepath.toString())
                        // The cursor supplies DISPLAY_NAME, which becomes the file name of the
                        // copy.
                        val cursor = contentResolver.query(imagepath, null, null, null, null)
                        val nameIndex = cursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                        // An error on these cursor lines is outside the inner try. It is caught by
                        // the outer try, which also skips the remaining items in the selection.
                        cursor.moveToFirst()
                        filename = cursor.getString(nameIndex)
                        val size = java.lang.Long.toString(cursor.getLong(sizeIndex))
                        cursor.close()
                        // getExternalFilesDir(null) is app-specific storage that needs no
                        // permission. The !! throws when that storage is unavailable.
                        val sourcePath = getExternalFilesDir(null)!!.toString()
                        Log.e("Acttt filee name-->", "${filename}--\n sorc ${sourcePath}")
                        try {
                            File(data.clipData!!.getItemAt(i).getUri().getPath())
                            // Because the copy keeps the display name, two picks with the same
                            // name overwrite one another.
                            val source = File(sourcePath + "/" + filename)
                            copyFileStream(source, imageurii, this@Testdemo)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else if (data!!.data != null) {
                    val mImageUri = data.data
                    if (data.data != null) {
                        Log.e("imaggggee imageepathh", "" + mImageUri!!.toString())
                        val cursor = contentResolver.query(mImageUri, null, null, null, null)
                        cursor!!.moveToFirst()
                        filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        cursor.close()
                        copyFileStream(File(getExternalFilesDir(null), filename), mImageUri, this@Testdemo)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            try {
                Log.e("100file uriii-->", "" + fille)
                // If fille is null here, for example after the activity is recreated, the !!
                // throws and the outer catch ends the handling.
                val mimeType = contentResolver.getType(fille!!)
                Log.e("100mimee type-->", "" + mimeType!!)
                val imagepath = FileProvider.getUriForFile(applicationContext, applicationContext.packageName + ".fileprovider", outputMediaFile()!!)
                Log.e("100string cursontr-->", "" + imagepath.toString())
                val cursor = contentResolver.query(imagepath, null, null, null, null)
                val nameIndex = cursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                cursor.moveToFirst()
                filename = cursor.getString(nameIndex)
                val size = java.lang.Long.toString(cursor.getLong(sizeIndex))
                cursor.close()
                val sourcePath = getExternalFilesDir(null)!!.toString()
                Log.e("100Acttt filee name-->", "${filename}--\n sorc ${sourcePath}")
                try {
                    var newfile = "/$filename"
                    val source = File(sourcePath + newfile)
                    // Copies the captured image into the files folder under the name found above.
                    copyFileStream(source, fille!!, applicationContext)

                } catch (e: Exception) {

                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private fun outputMediaFile(): File? {

        val mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), getString(R.string.app_name))
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val mediaFile = File(mediaStorageDir.path + File.separator
                + "IMG_" + timeStamp + ".jpg")
        return mediaFile
    }

    /**
     * Copies the uri's bytes into dest in 1024-byte chunks. It then shows dest, decodes it, scales
     * it, and records its name and path. Any failure is printed, and both streams are closed in
     * finally.
     */
    private fun copyFileStream(dest: File, uri: Uri, context: Context) {
        var `is`: InputStream? = null
        var os: OutputStream? = null
        try {
            `is` = context.getContentResolver().openInputStream(uri)
            os = FileOutputStream(dest)
            val buffer = ByteArray(1024)
            var length: Int? = 0
            // read returns the number of bytes filled this round, or -1 at the end. Only that many
            // bytes are written, so the last short chunk is not padded.
            while (`is`!!.read(buffer).also { length = it } != -1) {
                os.write(buffer, 0, length!!)
            }

            Log.e("> PATHS " + dest.getName(), "> " + dest.getAbsolutePath())

            // Picasso loads the image asynchronously, so the view may update after this method has
            // returned.
            Picasso.with(this@Testdemo).load(dest).into(selectImage)
            // decodeFile returns null for an undecodable file. The NPE that follows is caught, so
            // the holders keep their old values.
            val bitmap = BitmapFactory.decodeFile(dest.getPath())
            val newWidth = 512
            // The height keeps the aspect ratio at a width of 512. For example, a 4000×3000 image
            // gives 3000 × (512 / 4000) = 384.
            val newHeight = (bitmap.getHeight() * (newWidth.toDouble() / bitmap.getWidth())).toInt()
            val sBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            imageNameHolder = dest.getName()
            imagePathHolder = dest.getAbsolutePath()
            Log.e("> pdfnamehol " + imageNameHolder, "> " + imagePathHolder)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The streams are closed in finally, whether the copy succeeded or not, and a null
            // stream is skipped.
            `is`?.close()
            os?.close()
        }
    }

    companion object {

        /**
         * Request code sent by checkPermissions and matched in onRequestPermissionsResult.
         */
        val MULTIPLE_PERMISSIONS = 10
    }
}
