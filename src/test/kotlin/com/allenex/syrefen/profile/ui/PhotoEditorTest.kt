package com.allenex.syrefen.profile.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.allenex.syrefen.api.apiModule
import com.allenex.syrefen.api.mobile.ClientConfig
import com.allenex.syrefen.profile.ProfileIds
import com.allenex.syrefen.profile.ProfileStrings
import com.allenex.syrefen.profile.data.DefaultProfilesRepository
import com.allenex.syrefen.profile.data.ProfileEntity
import com.allenex.syrefen.profile.data.ProfileRepository
import com.allenex.syrefen.profile.data.ProfileTextValue
import com.allenex.syrefen.profile.data.ProfilesDatabase
import com.allenex.syrefen.profile.ui.edit.photo.PhotoEditor
import com.allenex.syrefen.profile.ui.edit.photo.PhotoEditorScopeModel
import com.allenex.syrefen.profile.ui.edit.photo.ProfilePhotoView
import com.squareup.picasso.Picasso
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.Session
import stubs.server.StubServer
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoEditorTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var db: ProfilesDatabase

    @Before
    fun setUp() {
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(context).build()) }
        server = StubServer.start()
        server.store.sessions["photo-token"] = Session(1001, 11)
        val config = ClientConfig("https://api.example/", null).apply { token = "photo-token" }
        db = ProfilesDatabase.create(context, "photo-test-profiles")
        startKoin {
            properties(mapOf("api.settings" to config, "api.url.time" to "https://time.example/", "app.package" to context.packageName))
            modules(listOf(apiModule, module { single<ProfileRepository> { DefaultProfilesRepository(db.getProfilesDao(), db.getProfileValuesDao()) } }))
        }
        val profiles = org.koin.core.context.GlobalContext.get().koin.get<ProfileRepository>()
        profiles.saveProfile(ProfileEntity(11, 11, 1001, groups = listOf(1)))
            .andThen(profiles.saveTextValues(11, listOf(ProfileTextValue(11, "imageUrl", "imageUrl", "", false))))
            .subscribeOn(Schedulers.io()).blockingAwait()
    }

    @After
    fun tearDown() {
        stopKoin()
        db.close()
        RxAndroidPlugins.reset()
    }

    @Test
    fun aCroppedPhotoIsShownUploadedAndStored() {
        val editor = PhotoEditor(context, 1001, PhotoEditorScopeModel())
        val view = ProfilePhotoView(context).also { editor.attachView(it) }
        val urls = editor.observeImageUrl().test()
        val cropped = File(context.filesDir, "cropped.jpeg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }

        editor.onActivityResult(1002, Activity.RESULT_OK, Intent().setData(Uri.fromFile(cropped)))

        assertEquals(context.getString(ProfileStrings.edit_profile_change_photo), view.findViewById<TextView>(ProfileIds.editProfilePhotoLabel).text)
        urls.awaitCount(1, io.reactivex.observers.BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 10_000)
        val url = urls.values().single()!!
        assertTrue(url, url.contains("/avatars/1001-11-"))
        assertEquals(listOf(1, 2, 3, 4), server.store.avatars.entries.single { url.endsWith(it.key) }.value.map { it.toInt() })
        val stored = org.koin.core.context.GlobalContext.get().koin.get<ProfileRepository>().getTextValue(11, "imageUrl")
            .subscribeOn(Schedulers.io()).timeout(5, TimeUnit.SECONDS).blockingGet()
        assertEquals(url, stored.value)
    }
}
