package com.allenex.syrefen

import com.allenex.syrefen.meetings.service.MeetingsAlarmsService
import com.allenex.syrefen.services.meetings.DefaultMeetingsAlarmService
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's process starts: the Application builds AppComponent, which starts every app-wide service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SyrefenApplication::class)
class AppStartTest {

    @Test
    fun applicationStartsItsServices() {
        assertTrue(GlobalContext.get().koin.get<MeetingsAlarmsService>() is DefaultMeetingsAlarmService)
    }
}
