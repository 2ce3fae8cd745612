/*
 * Lays out the questions screen as an input field, a send button and a scrolling list of
 * questions, passing taps to SessionQuestionsPresenter and drawing what it pushes back.
 * setPresenter must be called before the view is attached or the send button is tapped, because
 * the lateinit field is read in both places. Attaching binds the presenter and detaching unbinds
 * it.
 */
package com.allenex.syrefen.schedule.ui.details.questions

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.allenex.syrefen.questions.data.QuestionItem
import com.allenex.syrefen.schedule.R

/**
 * The session's questions, newest first, each with its likes; a field to ask one.
 */
internal class SessionQuestionsView(context: Context) : LinearLayout(context) {

    private lateinit var presenter: SessionQuestionsPresenter
    val input = EditText(context).apply { setHint(R.string.session_question_hint) }
    val send = Button(context).apply { setText(R.string.session_question_send) }
    val list = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        addView(input)
        addView(send)
        // A weight of 1 with zero height lets the list take whatever height the field and button
        // leave.
        addView(ScrollView(context).apply { addView(list) }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        send.setOnClickListener { presenter.ask(input.text.toString()) }
    }

    fun setPresenter(presenter: SessionQuestionsPresenter) {
        this.presenter = presenter
    }

    fun showQuestions(questions: List<QuestionItem>) {
        list.removeAllViews()
        questions.forEach { item ->
            list.addView(TextView(context).apply {
                text = "${item.question.body}\n♥ ${item.likesCount}"
                // Selected when the attendee has liked the question; a tap calls like, which takes
                // that like back instead of adding another.
                isSelected = item.likeId != null
                val padding = (16 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding / 2, padding, padding / 2)
                setOnClickListener { presenter.like(item) }
            })
        }
    }

    fun clearInput() = input.text.clear()

    fun showError(message: String) {
        // Every failure reported by the presenter, a refused blank question included, shows as the
        // input field's error.
        input.error = message
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.bind(this)
    }

    override fun onDetachedFromWindow() {
        presenter.unbind()
        super.onDetachedFromWindow()
    }
}
