package com.allenex.syrefen.ui.registration

import android.content.Context
import com.allenex.syrefen.registration.common.AuthUi
import com.allenex.syrefen.registration.common.RegistrationInfo2
import com.allenex.syrefen.ui.EventsKey
import flow.Direction
import flow.Flow

/**
 * The ways out of a registration screen shared by its steps. [navigator] is the info the screen
 * was opened with; [next] is the info of a step after the first one.
 */
internal abstract class RegistrationCallbacks(protected val context: Context, protected val info: RegistrationInfo2) {

    fun flow(): Flow = Flow.get(context)

    fun navigator(): RegistrationInfo2 = info

    protected val next: RegistrationInfo2
        get() = info.copy(mode = AuthUi.Mode.REGULAR)

    /** Back to the screens the registration was opened from. */
    fun close() = RegistrationNavigator(context, info).close()

    /** Leaves the event for the event list. */
    fun exit() = flow().replaceHistory(EventsKey(), Direction.BACKWARD)
}
