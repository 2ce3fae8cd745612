// The view accessors the retired kotlin-android-extensions plugin generated for layout enter_pin_view.
package kotlinx.android.synthetic.main.enter_pin_view.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.allenex.syrefen.registration.R
import com.allenex.syrefen.registration.common.AuthToolbarView
import com.allenex.syrefen.registration.enterpin.PinDotsView

/**
 * Each accessor calls findViewById under the receiver on every read, with no caching. The result
 * type is inferred from the declared type, so the layout must hold a view of that type under the
 * id.
 */
val View.authEnterPinToolbar: AuthToolbarView get() = findViewById(R.id.authEnterPinToolbar)

val View.authEnterPinDescriptionView: TextView get() = findViewById(R.id.authEnterPinDescriptionView)

val View.authEnterPinValueView: TextView get() = findViewById(R.id.authEnterPinValueView)

val View.authEnterPinInputView: TextView get() = findViewById(R.id.authEnterPinInputView)

val View.authEnterPinDotsView: PinDotsView get() = findViewById(R.id.authEnterPinDotsView)

/**
 * The field the PIN is typed into; AppRun sets its text directly to enter the PIN.
 */
val View.authEnterPinEditText: EditText get() = findViewById(R.id.authEnterPinEditText)

val View.authEnterPinProgressView: ProgressBar get() = findViewById(R.id.authEnterPinProgressView)

/**
 * Looked up anew on each read, like the others.
 */
val View.authEnterPinResendButton: Button get() = findViewById(R.id.authEnterPinResendButton)

val View.authEnterPinSignupButton: Button get() = findViewById(R.id.authEnterPinSignupButton)
