// Stand-in for the app's content-file server: the event's files (settings, strings, schedule, tags, maps,
// profile model, version) for one content folder, made from stubs/server/data, plus images and pages.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URI
import javax.imageio.ImageIO

class ContentHandler(private val store: Store) {

    /** The folder a content request is for: https://api.example/content/<eventPublicId>/<locale>/. */
    fun folder(e: Event, locale: String) = "$BASE/content/${e.publicId}/$locale/"

    fun handle(req: Req): Res {
        val path = req.path
        when {
            path.startsWith("/img/") -> return Res(200, png(path), "image/png")
            path.startsWith("/avatars/") -> return Res(200, store.avatars[path] ?: throw HttpError(404, "no avatar"), "image/jpeg")
            path.startsWith("/pages/") -> return Res(200, page(), "text/html; charset=utf-8")
            path.startsWith("/files/") -> return Res(200, "Stub document ${path.substringAfterLast('/')}\n", "application/octet-stream")
            path.startsWith("/admin/") -> return admin(req, path.removePrefix("/admin/"))
        }
        // Either the request already names the folder, or it came to the base URL with the folder in X-Base-URL.
        val folderPath = if (path.startsWith("/content/")) path.substringBeforeLast('/') + "/"
            else URI(req.header("X-Base-URL") ?: throw HttpError(404, "no X-Base-URL for $path")).path.let { if (it.endsWith("/")) it else "$it/" }
        val parts = folderPath.trim('/').split('/')
        if (parts.size != 3 || parts[0] != "content") throw HttpError(404, "not a content folder: $folderPath")
        val e = store.eventByPublicId(parts[1])
        val locale = parts[2].takeIf { it in e.locales } ?: throw HttpError(404, "no content in ${parts[2]}")
        fun loc(el: JsonElement?) = store.localize(el, locale, e.locales)
        val body: Any = when (path.substringAfterLast('/')) {
            "ConferenceInfo.json" -> mapOf("date" to iso(store.contentDate), "locale" to locale)
            "EventSettings.json" -> absolute(loc(store.settings)).obj().also {
                it.add("settings", it["settings"].obj().apply { addProperty("token", store.encryptedApiToken(e)) })
                it.addProperty("eventId", e.id); it.addProperty("locale", locale)
            }
            "EventStrings.json" -> absolute(loc(store.strings))
            "UpdatedContent.json" -> schedule(e, locale)
            "Tags.json" -> mapOf("tags" to absolute(loc(store.schedule["tags"])).arr().map { it.obj().apply { if (!has("visibility")) addProperty("visibility", "visible") } })
            "GlobalMap.json" -> absolute(loc(store.maps["global"]))
            "IndoorMap.json" -> mapOf("maps" to absolute(loc(store.maps["indoor"])).arr().map { m ->
                m.obj().deepCopy().apply { remove("image"); remove("width"); remove("height"); addProperty("mapId", get("id").asLong) } })
            "IndoorMapCollection.json" -> mapOf("maps" to absolute(loc(store.maps["indoor"])).arr().map { m ->
                val o = m.obj(); mapOf("id" to o.l("id"), "imagePath" to o.s("image"), "width" to o.l("width"), "height" to o.l("height"), "pins" to o["pins"]) })
            "ProfileModel_v7.5.json" -> loc(store.profileModel)
            else -> throw HttpError(404, "no content file $path")
        }
        return Res(200, body)
    }

    /**
     * The organiser's console: GET /admin/<file> reads a content file as the data hold it, PUT replaces it (a new
     * version of the content); PUT /admin/attendees/<id> changes the attendee's fields ({"company": …}).
     */
    private fun admin(req: Req, name: String): Res = synchronized(store) {
        when {
            name.startsWith("attendees/") && req.method == "PUT" -> {
                val people = store.people.filter { it.id == name.substringAfter('/').toLongOrNull() }.ifEmpty { throw HttpError(404, "no attendee $name") }
                people.forEach { p -> req.json().obj().entrySet().forEach { (k, v) -> p.fields[k] = v }; p.updatedAt = System.currentTimeMillis() }
                Res(204, null)
            }
            req.method == "PUT" -> Res(204, null).also { store.replaceContent(name, req.json().obj()) }
            else -> Res(200, store.content[name] ?: throw HttpError(404, "no content file $name"))
        }
    }

    /** Sessions get their dates from the event's first day (local wall clock and UTC), advertisements local ones; ids become lists, URLs absolute. */
    private fun schedule(e: Event, locale: String): JsonElement {
        val s = absolute(store.localize(store.schedule, locale, e.locales)).obj()
        s["sessions"].arr().forEach { el ->
            val o = el.obj(); val day = o.l("day")!!.toInt()
            val start = e.at(day, o.s("start")!!); val end = e.at(day, o.s("end")!!)
            listOf("day", "start", "end").forEach(o::remove)
            o.addProperty("startDate", wall(start, e.zone)); o.addProperty("endDate", wall(end, e.zone))
            o.addProperty("startDateUtc", iso(start)); o.addProperty("endDateUtc", iso(end))
            if (!o.has("style")) o.addProperty("style", "default")
            o.addProperty("advancedSettings", 0)
            listOf("speakerIds", "tagIds", "locationIds", "groupIds").forEach { if (!o.has(it)) o.add(it, JsonArray()) }
        }
        s["advertisements"].arr().forEach { el ->
            val o = el.obj(); val day = o.l("day")!!.toInt()
            o.addProperty("startDate", wall(e.at(day, "00:00"), e.zone))
            o.addProperty("endDate", wall(e.at(day + (o.l("days")?.toInt() ?: 1), "00:00"), e.zone))
            o.remove("day"); o.remove("days")
        }
        s.remove("tags"); s.remove("polls")
        return s
    }

    /** Paths of our own files ("/img/…") become URLs under the base; "#RRGGBB" colours become ARGB numbers. */
    private fun absolute(el: JsonElement, key: String = ""): JsonElement = when (el) {
        is JsonObject -> JsonObject().also { o -> el.entrySet().forEach { (k, v) -> o.add(k, absolute(v, k)) } }
        is JsonArray -> JsonArray().also { a -> el.forEach { a.add(absolute(it, key)) } }
        else -> if (!el.isJsonPrimitive || !el.asJsonPrimitive.isString) el else el.asString.let { v ->
            when {
                v.startsWith("/") -> Store.prim(BASE + v)
                v.startsWith("#") && (key == "color" || key.endsWith("Color")) -> Store.prim(v.substring(1).toLong(16).let { if (v.length == 7) it or 0xFF000000 else it })
                else -> el
            }
        }
    }

    /** A plain PNG, its colour drawn from the name, the menu's backgrounds ("bg-…") a dark one; "bg-320.png" is 320 px wide. */
    private fun png(path: String): ByteArray {
        val name = path.substringAfterLast('/').substringBefore('.')
        val w = name.substringAfterLast('-').toIntOrNull()?.coerceIn(8, 1024) ?: 64
        val img = BufferedImage(w, w, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(if (name.startsWith("bg-")) 0x263238 else name.hashCode() and 0xFFFFFF); fillRect(0, 0, w, w); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun page(): String = store.events.joinToString("", "<html><body>", "</body></html>") { e ->
        "<h1>${store.localize(e.json["title"], e.locales.first(), e.locales).asString}</h1>" +
            "<p>${e.start} – ${e.start.plusDays(e.days - 1L)}</p>"
    }

    companion object { const val BASE = "https://api.example" }
}
