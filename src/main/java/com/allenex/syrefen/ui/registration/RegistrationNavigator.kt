/*
 * Moves the registration flow on by rebuilding the Flow history from info.profileHistory instead
 * of pushing onto the current stack. Each path replays that stored list into an empty builder. It
 * then either stops there or adds one key, the personal info form or the welcome screen, and sets
 * the result as a forward move. Any registration screens stacked meanwhile are dropped.
 */
package com.allenex.syrefen.ui.registration

import android.content.Context
import com.allenex.syrefen.profile.ui.info.PersonalInfo
import com.allenex.syrefen.auth.AuthMethod
import com.allenex.syrefen.auth.AuthSource
import com.allenex.syrefen.registration.common.RegistrationInfo
import com.allenex.syrefen.registration.common.RegistrationNavigation
import com.allenex.syrefen.ui.profile.PersonalInfoKey
import flow.Direction
import flow.Flow
import flow.History

class RegistrationNavigator(
    private val context: Context,
    private val info: RegistrationInfo
) : RegistrationNavigation {

    override fun openPersonalInfo(completeOnboarding: Boolean) {
        Flow.get(context).run {
            // For example, a stored list [A, B] gives a stack with A at the bottom, then B, then
            // the personal info key in onboarding mode on top, passing the caller's
            // completeOnboarding flag through.
            val history = History.emptyBuilder()
                .pushAll(info.profileHistory)
                .build()
                .buildUpon()
                .push(
                    PersonalInfoKey(
                        info.eventId,
                        PersonalInfo.Mode.ONBOARDING,
                        completeOnboarding
                    )
                ).build()
            setHistory(history, Direction.FORWARD)
        }
    }

    override fun openWelcome() {
        Flow.get(context).run {
            val history = History.emptyBuilder()
                .pushAll(info.profileHistory)
                .build()
                .buildUpon()
                .push(WelcomeKey(info.eventId))
                .build()
            setHistory(history, Direction.FORWARD)
        }
    }

    /**
     * Signed in: back to the history kept for that, as close does.
     */
    override fun onAuthorized(source: AuthSource, method: AuthMethod?) = close()

    override fun close() {
        Flow.get(context).run {
            setHistory(History.emptyBuilder().pushAll(info.profileHistory).build(), Direction.FORWARD)
        }
    }

}
