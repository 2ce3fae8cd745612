package com.allenex.syrefen.schedule.ui.details.info.adapter.attachments

/**
 * A file or link attached to a session.
 */
data class Attachment(val id: Long, val info: Info) {

    data class Info(val title: String, val url: String?, val mimeType: String?)
}
