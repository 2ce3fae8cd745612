/*
 * Supplies the photo editor with crop and compression settings and the steps that change a profile
 * photo. Uploading copies a content URI into a temporary file, uploads its path, and stores the
 * returned URL in the profile for the event id before emitting it. Removal deletes the avatar on
 * the server and then resets that profile.
 */
package com.allenex.syrefen.profile.ui.edit.photo

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.syrefen.image.compress.CompressOptions
import com.syrefen.image.crop.CropOptions
import com.allenex.syrefen.api.UserApi
import com.allenex.syrefen.profile.data.ProfilesRepository
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.File
import java.io.FileNotFoundException

class PhotoEditorModel(
        private val context: Context,
        private val eventId: Long,
        override val scopeModel: PhotoEditorScopeModel
) : PhotoEditor.PhotoEditorDependencies, KoinComponent {

    /**
     * Read once at construction; a missing property throws IllegalArgumentException here.
     */
    override val packageName: String = requireNotNull(getKoin().getProperty<String>("app.package"))

    private val userApi: UserApi by inject()

    private val profiles: ProfilesRepository by inject()

    /**
     * A getter, so each access builds a fresh options object: JPEG at quality 90.
     */
    override val compressOptions: CompressOptions
        get() = CompressOptions().apply {
            quality = 90
            format = Bitmap.CompressFormat.JPEG
        }

    /**
     * Fresh options on each access, with a 512 by 512 target size, a circle crop overlay and JPEG
     * output.
     */
    override val cropOptions: CropOptions
        get() = CropOptions().apply {
            x = 1
            y = 1
            targetWidth = 512
            targetHeight = 512
            isCircleDimmedLayer = true
            isShowCircleCrop = true
            format = Bitmap.CompressFormat.JPEG
        }

    override fun removeAvatar(): Completable {
        // The local reset runs only after the server delete completes, so a server error skips it.
        return userApi.deleteAvatar()
                .andThen(deleteProfilePhoto())
    }

    override fun uploadPhoto(imageUri: Uri): Single<String> {
        return Single.just(imageUri)
                .map {
                    // content:// images are copied into a local temp file first
                    if (imageUri.scheme == ContentResolver.SCHEME_CONTENT) {
                        val file = File.createTempFile("_cropped", ".tmp")
                        // On any copy failure, including a null stream, the temp file is removed
                        // before the error is rethrown into the Single.
                        try {
                            context.contentResolver
                                    .openInputStream(imageUri)
                                    .use { input ->
                                        if (input == null) throw FileNotFoundException()
                                        file.outputStream().buffered().use { output ->
                                            input.copyTo(output)
                                        }
                                    }
                        } catch (e: Exception) {
                            file.delete()
                            throw e
                        }

                        // The copy is passed on as a file URI so its path can be uploaded, and it
                        // is deleted once the upload succeeds or fails.
                        Uri.fromFile(file)
                    } else {
                        imageUri
                    }
                }
                .flatMap { uri ->
                    val path = uri.path
                    // A URI without a path, such as an opaque one, fails here without a network
                    // call.
                    if (path.isNullOrEmpty()) {
                        Single.error(IllegalArgumentException("Path cannot be empty"))
                    } else {
                        // Emits the image URL from uploadAvatar, but only after saveAvatarUrl has
                        // completed.
                        userApi.uploadAvatar(path).flatMap { saveAvatarUrl(it).toSingleDefault(it) }
                                .doFinally { if (uri != imageUri) File(path).delete() }
                    }
                }
    }


    /**
     * Only the first id is used; if the stream completes empty, nothing is reset and the
     * Completable still completes.
     */
    private fun deleteProfilePhoto(): Completable = profiles.getProfileId(eventId)
            .firstElement()
            .flatMapCompletable { profileId ->
                profiles.resetProfile(profileId)
            }
            .subscribeOn(Schedulers.io())

    /**
     * Uses the same lookup as deleteProfilePhoto but stores the uploaded URL, and the upload waits
     * for it.
     */
    private fun saveAvatarUrl(profileImageUrl: String): Completable {
        return profiles.getProfileId(eventId)
                .firstElement()
                .flatMapCompletable { profileId ->
                    profiles.updatePhoto(profileId, profileImageUrl)
                }
                .subscribeOn(Schedulers.io())
    }

}
