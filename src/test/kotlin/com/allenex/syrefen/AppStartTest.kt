package com.allenex.syrefen

import com.allenex.syrefen.meetings.service.MeetingsAlarmsService
import com.allenex.syrefen.services.meetings.DefaultMeetingsAlarmService
import com.squareup.picasso.Picasso
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** The app's process starts: the Application builds AppComponent, which starts every app-wide service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStartTest {

    /** A new process as the app's start finds it: earlier tests in this JVM leave Koin or Picasso's singleton behind. */
    @Before
    fun freshProcess() = newProcess()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun applicationStartsItsServices() {
        assertTrue(GlobalContext.get().koin.get<MeetingsAlarmsService>() is DefaultMeetingsAlarmService)
    }
}
