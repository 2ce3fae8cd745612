/*
 * Turns a local file path into a multipart form part named "image", typed as PNG and labelled with
 * the file's own name.
 */
package com.allenex.syrefen.api

import io.reactivex.functions.Function
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

object AvatarPartMapper : Function<String, MultipartBody.Part> {

    override fun apply(fileUrl: String): MultipartBody.Part = File(fileUrl).let { file ->
        val avatarFile = file.asRequestBody("image/png".toMediaTypeOrNull())
        MultipartBody.Part.createFormData("image", file.name, avatarFile)
    }
}
