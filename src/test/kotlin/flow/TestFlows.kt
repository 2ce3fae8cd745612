package flow

import android.content.Context
import android.content.ContextWrapper

/**
 * A context that answers Flow.get with a flow of [keys] whose every move is handed to [moved] and
 * then completed, as the app's dispatcher does once the new screen is shown.
 */
fun flowContext(base: Context, keys: List<Any>, moved: (Any) -> Unit): Context {
    val flow = Flow(KeyManager(emptyList()), History.emptyBuilder().pushAll(keys).build())
    flow.setDispatcher(Dispatcher { traversal, callback ->
        // The first traversal only shows the history it was made with.
        if (traversal.origin != null) moved(traversal.destination.top())
        callback.onTraversalCompleted()
    })
    return object : ContextWrapper(base) {
        override fun getSystemService(name: String): Any? =
            if (name == "flow.InternalContextWrapper.FLOW_SERVICE") flow else super.getSystemService(name)
    }
}
