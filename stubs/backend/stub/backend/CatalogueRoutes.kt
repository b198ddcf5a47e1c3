// Stand-in for the service's backend (not the real server): the catalogue area of the HTTP API as
// tv.dorvonor.core.net (CatalogueApi, CatalogueBrowse, CataloguePeople) calls it: home rows,
// paged rows, the movies and series screens, title detail with seasons, cast, crew and trailers,
// search, people pages and Rotten Tomatoes scores. Everything is computed from the small data file
// stubs/backend/catalogue.json, filtered by the profile's home region.
package stub.backend

import org.json.JSONArray
import org.json.JSONObject

object CatalogueRoutes {
    private const val DEFAULT_REGION = "US"
    private val ITEM_FIELDS = listOf(
        "id", "type", "tmdbId", "name", "description", "poster", "background", "logo", "releaseInfo", "genres", "tmdbRating",
    )

    fun install(server: StubServer, st: BackendState) {
        server.route("GET", "/api/catalogue/home") { req, _ -> AccountRoutes.sync(st) { home(st, req) } }
        server.route("GET", "/api/catalogue/row") { req, _ -> AccountRoutes.sync(st) { row(st, req) } }
        server.route("GET", "/api/catalogue/screen") { req, _ -> AccountRoutes.sync(st) { screen(st, req) } }
        server.route("GET", "/api/catalogue/search") { req, _ -> AccountRoutes.sync(st) { search(st, req) } }
        server.route("GET", "/api/catalogue/title") { req, _ -> AccountRoutes.sync(st) { title(st, req) } }
        server.route("GET", "/api/catalogue/person") { req, _ -> AccountRoutes.sync(st) { person(st, req) } }
        server.route("GET", "/api/ratings/rt") { req, _ -> AccountRoutes.sync(st) { rt(st, req) } }
    }

    fun titles(st: BackendState): List<JSONObject> = objects(st.data.getJSONArray("titles"))

    fun titleById(st: BackendState, id: String): JSONObject? = titles(st).firstOrNull { it.getString("id") == id }

    private fun people(st: BackendState): List<JSONObject> = objects(st.data.getJSONArray("people"))

    /** The list fields of a title (the Item shape). */
    fun item(t: JSONObject): JSONObject {
        val out = JSONObject()
        for (k in ITEM_FIELDS) if (t.has(k)) out.put(k, t.get(k))
        return out
    }

    /** The region asked for, else the profile's home region, else the default. */
    private fun region(st: BackendState, req: Request): String =
        req.query["region"]?.takeIf { it.isNotEmpty() }
            ?: req.query["profile"]?.let { st.profiles[it]?.homeRegion }
            ?: DEFAULT_REGION

    private fun inRegion(t: JSONObject, region: String) = region in strings(t.optJSONArray("regions"))

    private fun lang(req: Request) = req.query["lang"]?.takeIf { it.matches(Regex("^[a-z]{2,3}$")) } ?: "en"

    /** A row's titles: the listed ids, or every title of its genre (and of [type] on a screen). */
    private fun rowTitles(st: BackendState, def: JSONObject, region: String, type: String? = null): List<JSONObject> {
        val listed = def.optJSONArray("items")
        val all = if (listed != null) strings(listed).mapNotNull { titleById(st, it) }
        else titles(st).filter { def.optString("genre") in strings(it.optJSONArray("genres")) }
        return all.filter { inRegion(it, region) && (type == null || it.getString("type") == type) }
    }

    private fun rowJson(st: BackendState, def: JSONObject, all: List<JSONObject>, page: Int): JSONObject {
        val size = st.data.optInt("rowPageSize", 3)
        val items = all.drop(page * size).take(size)
        return JSONObject().put("id", def.getString("id")).put("title", def.getString("title"))
            .put("ranked", def.optBoolean("ranked")).put("hasMore", all.size > (page + 1) * size)
            .put("items", JSONArray(items.map(::item))).put("page", page)
    }

    private fun screenRows(st: BackendState, screen: String?): List<Pair<JSONObject, String?>> {
        val home = objects(st.data.getJSONArray("home"))
        if (screen == null) return home.map { it to null }
        val type = if (screen == "movies") "movie" else "series"
        val genres = titles(st).filter { it.getString("type") == type }.flatMap { strings(it.optJSONArray("genres")) }.distinct()
        val all = JSONObject().put("id", "all-$screen").put("title", if (type == "movie") "All movies" else "All series")
            .put("items", JSONArray(titles(st).filter { it.getString("type") == type }.map { it.getString("id") }))
        return listOf(all to type) + genres.map { g -> JSONObject().put("id", "$screen-${g.lowercase().replace(' ', '-')}").put("title", g).put("genre", g) to type }
    }

    private fun feed(st: BackendState, req: Request, screen: String?, rows: Int): Response {
        val region = region(st, req)
        val out = screenRows(st, screen).map { (def, type) -> rowJson(st, def, rowTitles(st, def, region, type), 0) }
            .filter { it.getJSONArray("items").length() > 0 }.take(rows)
        return ok(JSONObject().put("region", region).put("lang", lang(req)).put("rows", JSONArray(out)))
    }

    private fun home(st: BackendState, req: Request): Response =
        feed(st, req, null, req.query["rows"]?.toIntOrNull()?.coerceIn(1, 20) ?: 4)

    private fun screen(st: BackendState, req: Request): Response {
        val screen = req.query["screen"]
        if (screen != "movies" && screen != "series") return error(400, "invalid-input")
        return feed(st, req, screen, 20)
    }

    private fun row(st: BackendState, req: Request): Response {
        val id = req.query["id"].orEmpty()
        val (def, type) = (screenRows(st, null) + screenRows(st, "movies") + screenRows(st, "series"))
            .firstOrNull { it.first.getString("id") == id } ?: return error(404, "not-found")
        val page = req.query["page"]?.toIntOrNull()?.takeIf { it >= 0 } ?: return error(400, "invalid-input")
        val year = req.query["year"]?.toIntOrNull()
        val all = rowTitles(st, def, region(st, req), type)
            .filter { year == null || it.optString("releaseDate").startsWith("$year") }
        return ok(rowJson(st, def, all, page))
    }

    private fun search(st: BackendState, req: Request): Response {
        val q = req.query["q"].orEmpty().trim().lowercase()
        if (q.length < 2) return error(400, "invalid-input")
        val region = region(st, req)
        val names = people(st).associate { it.getInt("id") to it.getString("name").lowercase() }
        val hits = titles(st).filter { t ->
            inRegion(t, region) && (
                t.getString("name").lowercase().contains(q) ||
                    t.optString("originalTitle").lowercase().contains(q) ||
                    objects(t.optJSONArray("cast")).any { names[it.getInt("id")]?.contains(q) == true }
                )
        }
        return ok(JSONObject().put("region", region).put("lang", lang(req)).put("items", JSONArray(hits.map(::item))))
    }

    private fun personRef(st: BackendState, id: Int): JSONObject? =
        people(st).firstOrNull { it.getInt("id") == id }?.let {
            JSONObject().put("id", id).put("name", it.getString("name")).put("profile", it.opt("photo") ?: JSONObject.NULL)
        }

    private fun title(st: BackendState, req: Request): Response {
        val t = titleById(st, req.query["id"].orEmpty())?.takeIf { it.getString("type") == req.query["type"] }
            ?: return error(404, "not-found")
        val out = item(t)
        for (k in listOf("originalTitle", "originalLanguage", "runtime", "releaseDate", "imdbRating", "seasons", "trailers")) {
            if (t.has(k)) out.put(k, t.get(k))
        }
        out.put("cast", JSONArray(objects(t.optJSONArray("cast")).mapNotNull { c ->
            personRef(st, c.getInt("id"))?.put("character", c.optString("character"))
        }))
        for (k in listOf("directors", "writers", "creators")) {
            val ids = t.optJSONArray(k) ?: continue
            out.put(k, JSONArray((0 until ids.length()).mapNotNull { personRef(st, ids.getInt(it)) }))
        }
        // More like this: titles sharing a genre, in the same region.
        val genres = strings(t.optJSONArray("genres"))
        val region = region(st, req)
        val more = titles(st).filter { it !== t && inRegion(it, region) && strings(it.optJSONArray("genres")).any(genres::contains) }
        out.put("more", JSONObject().put("items", JSONArray(more.map(::item))))
        if (t.has("rt")) out.put("rt", t.get("rt"))
        return ok(out)
    }

    private fun person(st: BackendState, req: Request): Response {
        val id = req.query["id"]?.toIntOrNull() ?: return error(400, "invalid-input")
        val p = people(st).firstOrNull { it.getInt("id") == id } ?: return error(404, "not-found")
        val credited = titles(st).filter { t ->
            objects(t.optJSONArray("cast")).any { it.getInt("id") == id } ||
                listOf("directors", "writers", "creators").any { k -> t.optJSONArray(k)?.let { a -> (0 until a.length()).any { a.getInt(it) == id } } == true }
        }
        val out = JSONObject().put("id", id).put("name", p.getString("name"))
            .put("born", p.opt("born") ?: JSONObject.NULL).put("died", p.opt("died") ?: JSONObject.NULL)
            .put("knownFor", p.optString("knownFor")).put("bio", p.optString("bio"))
            .put("photo", p.opt("photo") ?: JSONObject.NULL)
            .put("movies", JSONArray(credited.filter { it.getString("type") == "movie" }.map(::item)))
            .put("series", JSONArray(credited.filter { it.getString("type") == "series" }.map(::item)))
        return ok(out)
    }

    /** Scores for each id the catalogue knows; an id it does not know is left out (still pending). */
    private fun rt(st: BackendState, req: Request): Response {
        val out = JSONObject()
        for (id in req.query["ids"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            val t = titleById(st, id) ?: continue
            out.put(id, t.optJSONObject("rt") ?: JSONObject())
        }
        return ok(out)
    }
}
