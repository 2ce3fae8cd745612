/*
 * Runs the profile photo editor: a tap checks storage and camera permissions, then offers camera,
 * gallery or removal, and launches system activities through the navigation host's activity.
 * Results return through onActivityResult by request code. A camera or gallery image is copied
 * into app storage under a FileProvider URI and sent to a crop activity, and the cropped result is
 * shown and uploaded through the model. The scope model holds the camera and crop target URIs
 * between launching an activity and receiving its result, and it is cleared after success or
 * failure. Accepted image URLs reach observers through the relay.
 */
package com.allenex.syrefen.profile.ui.edit.photo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.syrefen.intent.CameraIntent
import com.syrefen.intent.CropIntent
import com.syrefen.intent.GalleryIntent
import com.syrefen.net.getMimeType
import com.jakewharton.rxrelay2.PublishRelay
import com.allenex.syrefen.logging.Logger
import com.allenex.syrefen.profile.R
import com.allenex.syrefen.services.errors.getLocalizedError
import com.allenex.syrefen.ui.common.widget.DialogFactory
import com.allenex.syrefen.ui.screen.navigation.NavigationHost
import com.squareup.picasso.Picasso
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.Callable

class PhotoEditorPresenter(
    private val context: Context,
    private val model: PhotoEditor.PhotoEditorDependencies
) : PhotoEditor.PhotoEditorPresenterContract {
    /**
     * Stays null until attachView, and every view call uses a safe call, so UI updates before
     * attachment are silently skipped.
     */
    private var view: PhotoEditor.PhotoEditorView? = null
    /**
     * The last accepted photo; when it is non-null the picker offers removal, and it is restored
     * to the view when an upload fails.
     */
    private var photoUri: Uri? = null
    private val disposables = CompositeDisposable()
    /**
     * A PublishRelay never terminates and emits only to current subscribers, so failures go to the
     * view instead; an empty string means no photo.
     */
    private val imageUrlRelay = PublishRelay.create<String?>()

    override fun onPhotoClick() {
        val hasStoragePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        val hasCameraPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        // Both permissions are requested together even if only one is missing; the answer arrives
        // in onRequestPermissionsResult2 under request code 1.
        if (!hasStoragePermission || !hasCameraPermission) {
            val permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )

            NavigationHost.from(context).activity.requestPermissions(permissions, 1)
        } else {
            showPhotoSourceOptions()
        }
    }

    override fun attachView(view: PhotoEditor.PhotoEditorView) {
        this.view = view
    }

    override fun setImageUrl(value: String?) {
        // A pending cropped photo wins over the passed value, so the local crop stays on screen
        // while its upload is running.
        val croppedUri = model.scopeModel.croppedPhoto

        if (croppedUri != null) {
            view?.setPhoto(croppedUri)
        } else {
            // Clears any leftover camera URI before adopting the external value.
            model.scopeModel.clear()

            if (value.isNullOrEmpty()) {
                // No photo to show
                photoUri = null
                // Both null and empty emit an empty string, so observers still get an event when
                // the photo is gone.
                imageUrlRelay.accept("")
            } else {
                photoUri = Uri.parse(value)
                imageUrlRelay.accept(value)
            }

            view?.setPhoto(photoUri)
        }
    }

    override fun observeImageUrl(): Observable<String?> = imageUrlRelay

    private fun showPhotoSourceOptions() {
        val hasCamera = CameraIntent.isAvailable(context)
        val hasGallery = GalleryIntent.isAvailable(context)
        val hasPhoto = photoUri != null

        // With no source and nothing to remove, only a message is shown.
        if (!hasCamera && !hasGallery && !hasPhoto) {
            view?.showTitle(context.getString(R.string.photo_editor_error_no_actions))
            return
        }

        // A single possible action skips the picker; for example, camera present, no gallery and
        // no photo opens the camera directly. Once a photo exists, the picker always appears so
        // that removal stays reachable.
        if (hasCamera && !hasGallery && !hasPhoto) {
            openCamera()
            return
        }

        if (hasGallery && !hasCamera && !hasPhoto) {
            openGallery()
            return
        }

        // Reached when at least two actions are possible; each item is added only if its action is
        // possible.
        val builder = DialogFactory.ImageSource()

        if (hasCamera) {
            builder.addItem(PhotoEditor.PhotoSource.CAMERA.titleRes, 0) {
                openCamera()
            }
        }

        if (hasGallery) {
            builder.addItem(PhotoEditor.PhotoSource.GALLERY.titleRes, 0) {
                openGallery()
            }
        }

        if (hasPhoto) {
            builder.addItem(PhotoEditor.PhotoSource.REMOVE.titleRes, 0) {
                removePhoto()
            }
        }

        view?.showPicker(builder)
    }

    fun openCamera() {
        if (!CameraIntent.isAvailable(context)) {
            view?.showTitle(context.getString(R.string.photo_editor_error_no_actions))
            return
        }

        model.scopeModel.clear()

        val rootDir = File(context.filesDir, "photos")
        // Wiping and recreating the folder gives the camera a fresh photo.jpeg, and it also
        // deletes any earlier cropped_photo.jpeg. mkdirs returns false if the folder cannot be
        // created.
        rootDir.deleteRecursively()

        if (!rootDir.mkdirs()) {
            Logger.error("PhotoEditor", "Unable to create photos folder")
            view?.showTitle(context.getString(R.string.photo_editor_error_storage))
            return
        }

        val photo = FileProvider.getUriForFile(context, model.packageName, File(rootDir, "photo.jpeg"))
        // Stored because the camera result may carry no data, in which case getPhotoFromIntent
        // falls back to this URI.
        model.scopeModel.photo = photo

        val intent = CameraIntent.get(photo, model.compressOptions)
        startActivityForResult(intent, 1000)
    }

    fun openGallery() {
        if (!GalleryIntent.isAvailable(context)) {
            view?.showTitle(context.getString(R.string.photo_editor_error_no_actions))
            return
        }

        model.scopeModel.clear()

        val intent = GalleryIntent.get()
        startActivityForResult(intent, 1001)
    }

    fun removePhoto() {
        disposables.add(
            model.removeAvatar()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Clearing before setImageUrl(null) makes it skip the cropped-photo branch, so
                // photoUri becomes null and an empty string is emitted.
                model.scopeModel.clear()
                setImageUrl(null)
            }, {
                view?.showTitle(it.getLocalizedError(context))
            })
        )
    }

    private fun cropPhoto(photoUri: Uri?) {
        // Copying and file access run on the io scheduler; the crop launch happens on the main
        // thread.
        prepareLocalPhoto(photoUri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val rootDir = File(context.filesDir, "photos")

                    if (!rootDir.exists() && !rootDir.mkdirs()) {
                        Logger.error("PhotoEditor", "Unable to create photos folder")
                        model.scopeModel.clear()
                        view?.showTitle(context.getString(R.string.photo_editor_error_storage))
                        return@subscribe
                    }

                    val photo = File(rootDir, "cropped_photo.jpeg")
                    // Removes any previous crop output so a stale image is not read back.
                    photo.deleteRecursively()

                    val uri = FileProvider.getUriForFile(
                            context,
                            model.packageName,
                            photo
                    )

                    val intent = CropIntent.get(it, uri, model.cropOptions)

                    // Saved before launching so the 1002 result can fall back to it when the crop
                    // activity returns no data.
                    model.scopeModel.croppedPhoto = uri

                    startActivityForResult(intent, 1002)
                }, {
                    Logger.exception("PhotoEditor", "Unable to crop photo", it)
                    model.scopeModel.clear()
                    view?.showTitle(context.getString(R.string.photo_editor_error_crop))
                })
    }

    private fun storeSelectedPhoto(photoUri: Uri) {
        model.uploadPhoto(photoUri)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The upload's result string becomes the current photo and is emitted to
                // observers.
                this.photoUri = Uri.parse(it)
                model.scopeModel.clear()
                imageUrlRelay.accept(it)
            }, {
                model.scopeModel.clear()
                // On failure the view reverts to the last accepted photo instead of the unsent
                // crop.
                view?.setPhoto(this.photoUri)
                view?.showTitle(it.getLocalizedError(context))
            })
    }

    private fun getPhotoFromIntent(data: Intent?) = data?.data ?: model.scopeModel.photo

    /**
     * Gallery results have no fallback; null data makes prepareLocalPhoto fail, which is reported
     * as a crop error.
     */
    private fun getIntentData(data: Intent?) = data?.data

    private fun getCroppedPhotoFromIntent(data: Intent?) = data?.data ?: model.scopeModel.croppedPhoto

    private fun isSupportedImage(uri: Uri): Boolean {
        val mimeType = uri.getMimeType(context)
        // application/octet-stream is also accepted, so files with no specific image type still
        // pass.
        return mimeType in IMAGE_MIME_TYPES
    }

    override fun onRequestPermissionsResult2(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // An empty grantResults array counts as a denial.
                if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    showPhotoSourceOptions()
                } else {
                    view?.showTitle(context.getString(R.string.photo_editor_error_permission))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results return early and leave the scope model as it was.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            1000 -> cropPhoto(getPhotoFromIntent(data))
            1001 -> cropPhoto(getIntentData(data))
            1002 -> {
                val croppedPhoto = getCroppedPhotoFromIntent(data)
                model.scopeModel.croppedPhoto = croppedPhoto

                if (croppedPhoto != null) {
                    // The crop always writes to the same cropped_photo.jpeg, so Picasso's cache
                    // entry must be dropped or the previous crop would show.
                    Picasso.get().invalidate(croppedPhoto)

                    view?.setPhoto(croppedPhoto)
                    storeSelectedPhoto(croppedPhoto)
                } else {
                    model.scopeModel.clear()
                    view?.showTitle(context.getString(R.string.photo_editor_error_crop))
                }
            }
        }
    }

    /**
     * Prepares local file to be cropped.
     *
     * @param uri Image URI.
     * @return File to crop.
     */
    private fun prepareLocalPhoto(uri: Uri?): Single<Uri> {
        if (uri == null) {
            return Single.error(Exception("Image not supported"))
        }

        if (!isSupportedImage(uri)) {
            return Single.error(Exception("Image not supported"))
        }

        // Photo is already the one stored in the scope model - just return it
        if (uri == model.scopeModel.photo) {
            return Single.just(uri)
        }

        return Single.fromCallable(Callable {
            // For gallery picks, openGallery cleared the scope model, so the copy target falls
            // through to photos/photo.jpeg, and the folder is created if it is missing.
            val photo = model.scopeModel.photo?.path?.let {
                File(it)
            } ?: File(context.filesDir, "photos").let {
                if (!it.exists() && !it.mkdirs()) {
                    throw IOException("Unable to create photos folder")
                }

                File(it, "photo.jpeg")
            }

            // Only content and file schemes can be copied; any other scheme errors, and cropPhoto
            // reports that as a crop failure.
            return@Callable when (uri.scheme) {
                "content" -> {
                    // openInputStream can return null, which is treated as a missing file.
                    val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException()

                    input.use { inputStream ->
                        photo.outputStream().buffered().use {
                            inputStream.copyTo(it)
                        }
                    }

                    FileProvider.getUriForFile(context, model.packageName, photo)
                }

                "file" -> {
                    // Overwrite is true, so an earlier photo.jpeg is replaced.
                    File(uri.path ?: throw IllegalArgumentException("uri path cannot be null")).copyTo(photo, true)
                    FileProvider.getUriForFile(context, model.packageName, photo)
                }

                else -> throw Exception("Image not supported")
            }
        })
    }

    private fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Launches go through the hosting activity, so results reach this presenter only via
        // onActivityResult with code 1000 for the camera, 1001 for the gallery and 1002 for the
        // crop.
        NavigationHost.from(context).activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        // Supported image MIME TYPES
        private val IMAGE_MIME_TYPES = arrayOf("image/jpeg", "image/png", "application/octet-stream")
    }
}
