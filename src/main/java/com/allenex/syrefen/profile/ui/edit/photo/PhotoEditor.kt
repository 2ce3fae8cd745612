package com.allenex.syrefen.profile.ui.edit.photo

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.syrefen.image.compress.CompressOptions
import com.syrefen.image.crop.CropOptions
import com.allenex.syrefen.profile.ProfileStrings
import com.allenex.syrefen.ui.common.widget.DialogFactory
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultListener
import com.allenex.syrefen.ui.screens.results.callbacks.ActivityResultReceiver
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Компонент для создания и отображения виджета редактирования фото
 */
class PhotoEditor(context: Context, eventId: Long, scopeModel: PhotoEditorScopeModel) :
        ActivityResultListener, ActivityResultReceiver {

    interface PhotoEditorView {
        /**
         * Выбрать источник получения фото
         * @param menuInfo набор источников для показа
         */
        fun showPicker(menuInfo: DialogFactory.ImageSource)

        /**
         * Обновить заголовок пикера фото
         * @param title заголовок диалога
         */
        fun showTitle(title: CharSequence)

        /**
         * Установить фото
         * @param uri адрес выбранного фото
         */
        fun setPhoto(uri: Uri?)
    }

    interface PhotoEditorPresenterContract {

        fun attachView(photoEditorView: PhotoEditorView)

        fun setImageUrl(value: String?)

        fun observeImageUrl(): Observable<String?>

        fun onRequestPermissionsResult2(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

        fun onPhotoClick()
    }

    /**
     * Operations the presenter needs from outside. The model built below is the implementation
     * used here.
     */
    interface PhotoEditorDependencies {

        fun removeAvatar(): Completable

        val scopeModel: PhotoEditorScopeModel

        fun uploadPhoto(uri: Uri): Single<String>

        val packageName: String

        val cropOptions: CropOptions

        val compressOptions: CompressOptions
    }

    /**
     * Источники получения фото
     * @param titleRes заголовок соответствующей кнопки
     */
    enum class PhotoSource(val titleRes: Int) {
        CAMERA(ProfileStrings.photo_editor_take_photo),
        GALLERY(ProfileStrings.photo_editor_choose_photo),
        REMOVE(ProfileStrings.photo_editor_remove_photo)
    }

    /**
     * The presenter and its model are created here, and every public call is forwarded to them.
     * Callers cannot supply a different presenter.
     */
    val presenter: PhotoEditorPresenterContract = PhotoEditorPresenter(context, PhotoEditorModel(context, eventId, scopeModel))

    fun attachView(photoEditorView: PhotoEditorView) {
        presenter.attachView(photoEditorView)
    }

    fun setImageUrl(value: String?) {
        presenter.setImageUrl(value)
    }

    fun observeImageUrl(): Observable<String?> = presenter.observeImageUrl()

    /**
     * Обрабатывает результат запроса доступа пользователем.
     *
     * @param requestCode код запроса
     * @param permissions перечень запрошенных разрешений
     * @param grantResults результаты разрешений, получаемых от пользователя
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Permission results go to the presenter's onRequestPermissionsResult2, not to a method of
        // the same name.
        presenter.onRequestPermissionsResult2(requestCode, permissions, grantResults)
    }

    /**
     * Обрабатывает результат запуска активити, обработка которого была сделана через [PhotoEditor].
     * @param requestCode код запроса
     * @param resultCode код результата запуска активити
     * @param data данные, полученные вместе с результатом
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded unchanged, including a null data intent.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An empty companion object lets extension functions be declared on PhotoEditor.Companion.
     */
    companion object
}
