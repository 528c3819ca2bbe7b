// Stand-in for the app's backend: the routes. The REST API of ApiService.kt (/device/rest/...), the
// ping, the emergency-status (MES), remote-log, analytics and OAuth/OIDC services, issue zips,
// thumbnails, images, media, feeds, live content, share links and web pages - all on one origin.
// JSON shapes follow the app's models in at/apa/pdfwlclient/data/model/api and notes/WIRE.md.
package backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.Json
import java.io.File
import java.net.URLEncoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64

class Routes(private val store: BackendStore) {

    private val api = "/device/rest/api"

    /**
     * Paths of the app's resources and assets (default.properties, strings) are served under the
     * names in the data's "aliases": the target path, its query giving defaults for the request's.
     */
    fun dispatch(request: Request): Response {
        val alias = store.data.o("aliases")?.s(request.path.trimEnd('/').ifEmpty { "/" })
        val r = if (alias == null) request else Request(request.exchange, request.origin, request.body,
            alias.substringBefore('?'), Request.parseForm(alias.substringAfter('?', "")) + request.query)
        val p = r.path
        return when {
            p == "$api/ping" -> if (r.method == "GET" || r.method == "HEAD") noContent() else notFound(r)
            p == "/device/rest/registration/registerDevice" && r.method == "POST" -> registerDevice(r)
            p == "$api/auth/token" && r.method == "POST" -> authToken(r)
            p.startsWith("$api/") -> restApi(r, p.removePrefix(api))
            p.startsWith("/zips/") -> zipFile(r)
            p.startsWith("/thumbs/") -> thumbnail(r)
            p.startsWith("/img/") -> Response(200, Png.image(p.removePrefix("/img/").removeSuffix(".png"), if (p.contains("banderole")) 240 else 320, if (p.contains("banderole")) 40 else 180), "image/png")
            p.startsWith("/media/") -> Response(200, Wav.tone(r.query["s"]?.toIntOrNull() ?: 3), "audio/wav")
            p.startsWith("/feeds/") -> feed(r, p.removePrefix("/feeds/"))
            p.startsWith("/live/") -> livePage(r)
            p.startsWith("/web/") -> Content.webPage(store, p.removePrefix("/web/"), r.query, r.origin)?.let { text(it, "text/html") } ?: notFound(r)
            p.startsWith("/offline/") -> offlineZip(r)
            p.startsWith("/share/") -> sharePage(r)
            p == "/mes/status" && r.method == "POST" -> mesStatus(r)
            p.endsWith("/log") && r.method == "POST" -> remoteLog(r)
            p.startsWith("/stats/") -> { store.analyticsEvents.add("${r.method} ${r.path} ${r.text}"); noContent() }
            p == "/.well-known/openid-configuration" -> discovery(r)
            p.startsWith("/oauth/") -> oauth(r, p.removePrefix("/oauth/"))
            else -> notFound(r)
        }
    }

    private fun notFound(r: Request): Response = apiError(404, "not_found", "No resource at ${r.path}", r.path)

    private fun device(r: Request): Device = store.deviceForToken(r.bearer(), r.path)

    private fun match(path: String, pattern: String): List<String>? = Regex(pattern).matchEntire(path)?.groupValues?.drop(1)

    // ---- registration and tokens ----------------------------------------------------------

    private fun registerDevice(r: Request): Response {
        val creds = r.basicAuth() ?: fail(401, "unauthorized", "Bad credentials: registration needs basic authentication", r.path)
        val conf = store.serverConf.o("registration")
        val user = conf?.s("username").orEmpty()
        if (user.isNotEmpty() && (creds.first != user || creds.second != conf?.s("password").orEmpty())) {
            fail(401, "unauthorized", "Bad credentials: registration user", r.path)
        }
        val body = r.json()
        val device = store.registerDevice(body.s("udid"), body.s("deviceType"), body.s("clientVersion"))
        return json(jo("deviceId" to device.id))
    }

    private fun authToken(r: Request): Response {
        val body = r.json()
        val apps = store.serverConf.objs("apps")
        if (apps.isNotEmpty() && apps.none { it.s("appId") == body.s("appId") && it.s("appSecret") == body.s("appSecret") }) {
            fail(401, "invalid_client", "Bad credentials: unknown app", r.path)
        }
        val deviceId = body.s("deviceId")
        if (deviceId.isNullOrEmpty() || store.devices[deviceId] == null) {
            fail(400, "invalid_grant_deviceid", "invalid_grant_deviceid: device '$deviceId' is not registered", r.path, "invalid_grant_deviceid")
        }
        val validity = listOf("validity", "validityInSeconds", "validitySeconds", "tokenValidity").firstNotNullOfOrNull { body.i(it) }
        val (token, seconds) = store.issueToken(deviceId, validity)
        return json(jo("authToken" to token, "expiresInSeconds" to seconds))
    }

    // ---- REST API ---------------------------------------------------------------------------

    private fun restApi(r: Request, p: String): Response {
        val device = device(r)
        val m = r.method
        match(p, "/issue/([^/]+)/issueDetails")?.let { if (m == "POST") return issueDetails(r, device, it[0]) }
        match(p, "/issue/([^/]+)/toggleActiveStatus")?.let { if (m == "POST") return toggleActive(r, device, it[0]) }
        match(p, "/issue/([^/]+)/previousIssueIds")?.let { if (m == "GET") return json(toJson(issue(r, device, it[0]).previousIds)) }
        match(p, "/issue/([^/]+)/subissues")?.let { id ->
            if (m == "GET") return json(JsonArray(issue(r, device, id[0]).subIssueIds.mapNotNull { store.issues[it] }.filter { store.visible(it, device) }.map { issueJson(it, device, r.origin, false) }))
        }
        match(p, "/bookmarkList/([^/]+)/changeTime")?.let { if (m == "GET") return bookmarkChangeTime(r, it[0]) }
        match(p, "/bookmarkList/([^/]+)")?.let { if (m == "DELETE") return bookmarkUnregister(r, device, it[0]) }
        match(p, "/dashboardWidgetConfig/([0-9]+)/minIssueDate")?.let { if (m == "GET") return minIssueDate(r, device, store.dashboardConfigs, it[0]) }
        match(p, "/multishelfRowConfig/([0-9]+)/minIssueDate")?.let { if (m == "GET") return minIssueDate(r, device, store.shelfConfigs, it[0]) }
        match(p, "/voucher/([^/]+)/consumeForIssue/([^/]+)")?.let { if (m == "POST") return consumeVoucher(r, device, it[0], it[1]) }
        match(p, "/voucher/([^/]+)/consume")?.let { if (m == "POST") return consumeVoucher(r, device, it[0], null) }
        when ("$m $p") {
            "GET /applicationSettings" -> return applicationSettings(r, device)
            "GET /device" -> return json(deviceJson(device))
            "PATCH /device" -> return patchDevice(r, device)
            "POST /dsgvo/dsPermission" -> return dsPermission(r, device)
            "GET /issue/findIdByMutationAndDate" -> return findIdByMutationAndDate(r, device)
            "GET /region" -> return json(withOrigin(JsonArray(store.data.objs("regions")), r.origin))
            "POST /issue/dashboard/findByCriteria" -> return findByCriteria(r, device, store.dashboardConfigs, "widgetConfigId")
            "POST /issue/shelf/findByCriteria" -> return findByCriteria(r, device, store.shelfConfigs, "categoryId")
            "POST /archiveArticle/findByCriteria" -> return archiveSearch(r, device)
            "POST /shareLink" -> return shareLink(r, device)
            "POST /statsEvent" -> return statsEvent(r, device)
            "GET /analytics/topArticlesByRegion" -> return topArticles(device)
            "POST /abo2/verifyLogin" -> return verifyLogin(r, device)
            "PUT /abo2/logout" -> { device.aboUser = null; return noContent() }
            "POST /abo2/premiumContentTypes" -> return premiumContentTypes(r, device)
            "POST /abo2/ensureAboDeviceLimit" -> { store.ensureDeviceLimit(device); return noContent() }
            "GET /dashboardWidgetConfig" -> return json(JsonArray(store.dashboardConfigs.map { dashboardConfigJson(it) }))
            "GET /dashboardWidgetConfig/findByKey" -> return json(dashboardConfigJson(store.dashboardConfigs.firstOrNull { it.s("key") == r.query["key"] } ?: return notFound(r)))
            "GET /multishelfRowConfig" -> return json(JsonArray(store.shelfConfigs.sortedBy { it.i("order") ?: 0 }.map { shelfConfigJson(it) }))
            "GET /multishelfRowConfig/findByKey" -> return json(shelfConfigJson(store.shelfConfigs.firstOrNull { it.s("key") == r.query["key"] } ?: return notFound(r)))
            "POST /payment/verify" -> return verifyPayment(r, device)
            "GET /paymentProduct/findByPlatform" -> return json(JsonArray(products(device, null).map { productJson(it, r.origin) }))
            "GET /paymentProduct/findByPlatformAndMutation" -> return json(JsonArray(products(device, r.query["mutationShortcut"]).map { productJson(it, r.origin) }))
            "POST /payment/restore" -> return restorePayments(r, device)
            "POST /bookmarkList" -> return bookmarkRegister(r, device)
            "PUT /bookmarkList" -> return bookmarkSync(r)
            "GET /voucher" -> return vouchers(r, device)
        }
        match(p, "/issue/([^/]+)")?.let { if (m == "GET") return json(issueJson(issue(r, device, it[0]), device, r.origin, true)) }
        return notFound(r)
    }

    // ---- settings and device ----

    private fun applicationSettings(r: Request, device: Device): Response {
        val code = store.versionCode(device.clientVersion)
        if (code != null && code < store.minClientVersionCode) {
            val expired = withOrigin(store.data.o("clientVersionExpired") ?: JsonObject(emptyMap()), r.origin) as JsonObject
            throw HttpError(apiError(403, "invalid_client_version", "Client version ${device.clientVersion} is no longer supported", r.path,
                details = listOf("client_version_update_url" to (expired.s("updateUrl") ?: ""), "client_version_update_message" to (expired.s("message") ?: ""))))
        }
        val s = LinkedHashMap<String, JsonElement>(store.settings)
        store.dataDate(store.settings.s("powerSearchAvailableSince"))?.let { s["powerSearchAvailableSince"] = JsonPrimitive(it.toString()) }
        if (code != null && store.latestClientVersionCode > code) store.data.o("updateInfo")?.let { s["updateInfo"] = it }
        val log = store.data.o("deviceLog")
        if (log != null && (log.b("enabled") == true || (log.b("adminDevicesOnly") == true && device.admin))) {
            s["deviceLogUrl"] = JsonPrimitive(log.s("url") ?: "{origin}/rest/")
            s["deviceLogUsername"] = JsonPrimitive(log.s("username") ?: "")
            s["deviceLogPassword"] = JsonPrimitive(log.s("password") ?: "")
        }
        return json(withOrigin(JsonObject(s), r.origin))
    }

    private fun deviceJson(d: Device): JsonObject {
        val freeDays = store.serverConf.i("freeDays") ?: 0
        return jo(
            "id" to d.id,
            "aboId" to d.aboUser?.let { store.users[it]?.userId },
            "adminDevice" to d.admin,
            "alwaysAuthorized" to false,
            "clientVersion" to d.clientVersion,
            "deviceLog" to (store.data.o("deviceLog")?.let { it.b("enabled") == true || (it.b("adminDevicesOnly") == true && d.admin) } ?: false),
            "deviceType" to d.deviceType,
            "locale" to d.locale,
            "pushToken" to d.pushToken,
            "region" to d.region,
            "registrationTime" to store.timestamp(d.registrationTime),
            "freedaysExpiredTime" to if (freeDays > 0) store.timestamp(d.registrationTime.plusSeconds(freeDays * 86400L)) else null,
            "osVersion" to d.osVersion,
            "deviceModel" to d.deviceModel,
            "aboLoggedIn" to (d.aboUser != null),
        )
    }

    private fun patchDevice(r: Request, d: Device): Response {
        val b = r.json()
        fun v(k: String) = b.s(k)?.takeIf { it.isNotEmpty() }
        v("region")?.let { region ->
            if (store.data.objs("regions").none { it.s("shortcut") == region }) fail(400, "invalid_region", "Unknown region '$region'", r.path)
            d.region = region
        }
        v("clientVersion")?.let { d.clientVersion = it }
        v("locale")?.let { d.locale = it }
        v("osVersion")?.let { d.osVersion = it }
        v("deviceModel")?.let { d.deviceModel = it }
        v("deviceType")?.let { d.deviceType = it }
        v("pushToken")?.let { d.pushToken = it }
        return noContent()
    }

    private fun dsPermission(r: Request, d: Device): Response {
        val b = r.json()
        val permission = b.s("permission")?.takeIf { it.isNotEmpty() } ?: fail(400, "bad_request", "permission missing", r.path)
        val granted = b.b("granted") ?: false
        d.consents[permission] = granted
        store.consentLog.add(jo("deviceId" to d.id, "permission" to permission, "granted" to granted, "time" to store.timestamp(Instant.now())))
        return noContent()
    }

    // ---- issues ----

    private fun issue(r: Request, device: Device, id: String): Issue =
        store.issues[id]?.takeIf { store.visible(it, device) } ?: fail(404, "not_found", "Issue $id not found", r.path)

    private fun issueJson(issue: Issue, device: Device, origin: String, withSubIssues: Boolean): JsonObject {
        val subs = issue.subIssueIds.mapNotNull { store.issues[it] }.filter { store.visible(it, device) }
        return jo(
            "issueId" to issue.id,
            "issueDate" to issue.date.toString(),
            "visibleDate" to issue.visibleDate.toString(),
            "issueName" to issue.name,
            "firstPageThumbUrl" to "$origin/thumbs/${issue.id}.png",
            "mutation" to jo("active" to true, "name" to issue.mutation.name, "shortcut" to issue.mutation.shortcut),
            "active" to issue.active,
            "alreadyPurchased" to (store.purchased(device, issue) || store.voucherCovers(device, issue)),
            "banderoleUrl" to if (issue.free) "$origin/img/banderole-free.png" else null,
            "contentTypes" to issue.contentTypes,
            "hasSubIssues" to subs.isNotEmpty(),
            "issueDirectory" to issue.directory,
            "issueVersion" to issue.version,
            "newsItemCount" to issue.articles.size,
            "pageCount" to issue.pages.size,
            "subIssues" to if (withSubIssues && subs.isNotEmpty()) subs.map { issueJson(it, device, origin, false) } else null,
            "statsId" to issue.statsId,
            "thumbHeight" to THUMB_H,
            "thumbWidth" to THUMB_W,
            "zipBytes" to Content.issuePackage(store, issue, origin).totalBytes,
        )
    }

    private fun issueDetails(r: Request, device: Device, id: String): Response {
        val issue = issue(r, device, id)
        val credentials = r.json().o("aboCredentials")
        val a = store.authorize(device, issue, credentials, r.path)
        return json(jo(
            "issue" to issueJson(issue, device, r.origin, true),
            "authorized" to a.authorized,
            "downloadUrls" to if (a.authorized) Content.downloadUrls(store, issue, r.origin, device.id) else null,
            "bezugsartInfo" to a.bezugsart?.let { jo("bezugsart" to it) },
            "aboResultCode" to a.aboResultCode,
            "aboCustomerErrorCode" to a.customerErrorCode,
            "aboErrorMessage" to a.message,
        ))
    }

    private fun toggleActive(r: Request, device: Device, id: String): Response {
        if (!device.admin) fail(403, "forbidden", "Only admin devices may change the status of an issue", r.path)
        val issue = store.issues[id] ?: fail(404, "not_found", "Issue $id not found", r.path)
        issue.active = !issue.active
        return json(jo("active" to issue.active))
    }

    private fun findIdByMutationAndDate(r: Request, device: Device): Response {
        val shortcut = r.query["mutationShortcut"]
        val date = store.requestDate(r.query["issueDate"]) ?: fail(400, "bad_request", "issueDate missing or not a date", r.path)
        val issue = store.issues.values.filter { it.mutation.shortcut == shortcut && it.date == date && store.visible(it, device) }
            .maxByOrNull { it.version } ?: fail(404, "not_found", "No issue of $shortcut on $date", r.path)
        return json(JsonPrimitive(issue.id.toLong()))
    }

    private fun findByCriteria(r: Request, device: Device, configs: List<JsonObject>, idKey: String): Response {
        val b = r.json()
        val criteria = b.o("criteria") ?: JsonObject(emptyMap())
        val configId = criteria.i(idKey) ?: criteria.i("widgetConfigId") ?: criteria.i("categoryId")
        val config = store.config(configs, configId) ?: fail(404, "not_found", "No config with id $configId", r.path)
        val list = store.queryIssues(config, criteria.s("queryMode"), store.requestDate(criteria.s("dateTo")), device)
        val page = (b.i("page") ?: 0).coerceAtLeast(0)
        val size = b.i("size") ?: b.i("limit") ?: b.i("pageSize") ?: b.i("numberOfItems") ?: 1
        val slice = if (size <= 0) list else list.drop(page * size).take(size)
        val includeSubs = criteria.b("includeSubIssues") ?: false
        return json(jo("issueResponse" to slice.map { issueJson(it, device, r.origin, includeSubs) }))
    }

    private fun minIssueDate(r: Request, device: Device, configs: List<JsonObject>, id: String): Response {
        val config = store.config(configs, id.toInt()) ?: fail(404, "not_found", "No config with id $id", r.path)
        val min = store.queryIssues(config, "AVAILABLE", null, device).minOfOrNull { it.date }
        return json(JsonPrimitive(min?.toString() ?: ""))
    }

    private fun dashboardConfigJson(c: JsonObject) = jo(
        "id" to c.i("id"), "key" to c.s("key"), "queryMode" to c.s("queryMode"), "pageSize" to c.i("pageSize"),
        "title" to c.s("title"), "showAllLabel" to c.s("showAllLabel"),
    )

    private fun shelfConfigJson(c: JsonObject) = jo(
        "id" to c.i("id"), "key" to c.s("key"), "order" to c.i("order"), "pageSize" to c.i("pageSize"),
        "title" to c.s("title"), "showAllLabel" to c.s("showAllLabel"),
    )

    // ---- search, top articles, share links, stats ----

    private fun archiveSearch(r: Request, device: Device): Response {
        if (store.settings.o("features")?.b("powerSearch") == false) fail(403, "forbidden", "Archive search is not enabled", r.path)
        val b = r.json()
        val term = (b.s("searchTerm") ?: b.s("term") ?: b.s("query"))?.trim().orEmpty()
        if (term.isEmpty()) fail(400, "bad_request", "searchTerm missing", r.path)
        val (id, hits) = store.search(b.s("psSearchId")?.takeIf { it != "0" }, term, store.requestDate(b.s("dateFrom")), store.requestDate(b.s("dateTo")),
            b.s("regionShortcut") ?: b.s("region"), device)
        val page = (b.i("page") ?: 0).coerceAtLeast(0)
        val size = (b.i("size") ?: 15).coerceAtLeast(1)
        val content = hits.drop(page * size).take(size).map { (a, issue) ->
            jo(
                "issueId" to issue.id, "issueName" to issue.name, "issueDate" to issue.date.toString(), "mutationShortcut" to issue.mutation.shortcut,
                "newsItemId" to a.id, "pageNumber" to a.page, "title" to highlight(a.title, term), "text" to snippet(a.lead + " " + a.text, term),
            )
        }
        val totalPages = (hits.size + size - 1) / size
        return json(jo("psSearchId" to id, "archivePage" to jo(
            "content" to content, "number" to page, "size" to size, "totalElements" to hits.size, "totalPages" to totalPages, "hasNext" to (page + 1 < totalPages),
        )))
    }

    private fun highlight(s: String, term: String): String {
        var out = s
        term.split(Regex("\\s+")).filter { it.isNotEmpty() }.forEach { w -> out = out.replace(Regex(Regex.escape(w), RegexOption.IGNORE_CASE)) { "<hl>${it.value}</hl>" } }
        return out
    }

    private fun snippet(s: String, term: String): String {
        val i = s.lowercase().indexOf(term.split(Regex("\\s+")).first().lowercase()).coerceAtLeast(0)
        val start = (i - 60).coerceAtLeast(0)
        val cut = s.substring(start, (start + 200).coerceAtMost(s.length))
        return (if (start > 0) "…" else "") + highlight(cut, term) + (if (start + 200 < s.length) "…" else "")
    }

    private fun topArticles(device: Device): Response {
        val latest = store.issues.values.filter {
            it.parentId == null && store.visible(it, device) && (it.mutation.region == null || device.region == null || it.mutation.region == device.region)
        }.groupBy { it.mutation.shortcut }.values.map { l -> l.maxByOrNull { it.date }!! }
        val top = latest.flatMap { i -> i.articles.filter { it.rank != null }.map { it to i } }
            .sortedWith(compareBy<Pair<Article, Issue>> { it.first.rank }.thenByDescending { it.second.date }).take(10)
        return json(JsonArray(top.map { (a, i) ->
            jo("issueId" to i.id.toLong(), "issueName" to i.name, "issueDate" to i.date.toString(), "newsItemId" to a.id.toLong(), "newsItemTitle" to a.title)
        }))
    }

    private fun shareLink(r: Request, device: Device): Response {
        if (store.settings.o("features")?.b("shareLink") == false) fail(403, "forbidden", "Share links are not enabled", r.path)
        val b = r.json()
        val issueId = b.s("issueId") ?: fail(400, "bad_request", "issueId missing", r.path)
        val issue = store.issues[issueId] ?: fail(404, "not_found", "Issue $issueId not found", r.path)
        val newsItemId = b.s("newsItemId")
        if (newsItemId != null && issue.articles.none { it.id == newsItemId }) fail(400, "bad_request", "News item $newsItemId is not part of issue $issueId", r.path)
        val ttl = (b.i("ttl") ?: 7 * 86400).coerceIn(60, 365 * 86400)
        val payload = jo("iss" to (b.s("issuer") ?: store.serverConf.s("shareIssuer") ?: "backend"), "sub" to device.id, "typ" to (b.s("authType") ?: "URL"),
            "iid" to issueId, "nid" to newsItemId, "pid" to b.s("pageId"), "exp" to Instant.now().epochSecond + ttl)
        val jwt = jwt(payload)
        return json(jo("jwt" to jwt, "url" to "${r.origin}/share/$jwt"))
    }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun jwt(payload: JsonObject): String {
        val unsigned = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(payload.toString().toByteArray())
        return unsigned + "." + b64(store.hmacBytes(unsigned))
    }

    private fun sharePage(r: Request): Response {
        val token = r.path.removePrefix("/share/")
        val parts = token.split('.')
        if (parts.size != 3 || b64(store.hmacBytes(parts[0] + "." + parts[1])) != parts[2]) return text("<h1>Ungültiger Link</h1>", "text/html", 403)
        val payload = Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))) as JsonObject
        if ((payload.s("exp")?.toLongOrNull() ?: 0) < Instant.now().epochSecond) return text("<h1>Link abgelaufen</h1>", "text/html", 410)
        val issue = store.issues[payload.s("iid")] ?: return notFound(r)
        return text(Content.shareHtml(issue, issue.articles.firstOrNull { it.id == payload.s("nid") }), "text/html")
    }

    private fun statsEvent(r: Request, device: Device): Response {
        val b = r.json()
        val type = b.s("eventType")
        if (type !in STATS_EVENT_TYPES) fail(400, "bad_request", "Unknown eventType '$type'", r.path)
        store.statsEvents.add(jo("deviceId" to device.id, "issueId" to b.s("issueId"), "eventType" to type, "time" to store.timestamp(Instant.now())))
        return noContent()
    }

    // ---- abo2 ----

    private fun verifyLogin(r: Request, device: Device): Response {
        val user = store.userForCredentials(r.json())
            ?: return json(jo("aboResultCode" to "AUTH_ERROR", "customerErrorMessage" to "Abo-Nummer oder Passwort sind nicht korrekt.", "customerErrorCode" to "E_AUTH"))
        if (user.blocked) return json(jo("aboResultCode" to "DENY", "customerErrorMessage" to "Das Abo ist gesperrt.", "customerErrorCode" to "E_BLOCKED"))
        if (store.overDeviceLimit(device, user)) {
            device.pendingLimitUser = user.username
            return json(jo("aboResultCode" to "DENY_DEVICE_LIMIT", "customerErrorMessage" to "Das Abo wird bereits auf ${user.maxDevices} Gerät(en) genutzt.", "customerErrorCode" to "E_DEVICELIMIT"))
        }
        store.bind(device, user)
        return json(jo("aboResultCode" to "ALLOW", "aboUserInfo" to jo(
            "username" to user.username, "displayName" to user.displayName, "userId" to user.userId, "freedaysEnd" to user.freedaysEnd?.toString(),
        )))
    }

    private fun premiumContentTypes(r: Request, device: Device): Response {
        val c = r.json()
        val user = store.userForCredentials(c)
            ?: device.aboUser?.takeIf { c.s("username").isNullOrEmpty() || c.s("username") == it }?.let { store.users[it] }
        if (user == null || user.blocked) {
            return json(jo("aboResultCode" to "AUTH_ERROR", "contentTypes" to emptyList<String>(), "customerErrorMessage" to "Bitte melden Sie sich an.", "customErrorCode" to "E_AUTH"))
        }
        return json(jo("aboResultCode" to "OK", "contentTypes" to user.premiumContentTypes))
    }

    // ---- bookmarks ----

    private fun bookmarkJson(l: BookmarkListState) = jo("id" to l.id, "changeTime" to store.timestamp(l.changeTime), "bookmarkItems" to l.items.toList())

    private fun bookmarkRegister(r: Request, device: Device): Response {
        val username = r.json().s("username")?.takeIf { it.isNotEmpty() } ?: fail(400, "bad_request", "username missing", r.path)
        if (store.users[username] == null) fail(400, "unknown_user", "Unknown user '$username'", r.path)
        val list = store.bookmarkListFor(username)
        synchronized(list) {
            list.devices.add(device.id)
            return json(bookmarkJson(list))
        }
    }

    /**
     * A client that saw the current change time replaces the list; a client with an older change
     * time gets the server's list plus its own items the server does not have.
     */
    private fun bookmarkSync(r: Request): Response {
        val b = r.json()
        val list = b.s("id")?.let { store.bookmarkList(it) } ?: fail(404, "not_found", "Unknown bookmark list '${b.s("id")}'", r.path)
        synchronized(list) {
            val clientTime = store.parseTimestamp(b.s("changeTime")) ?: Instant.EPOCH
            val incoming = b.objs("bookmarkItems").map { item ->
                if (item.i("id") != null) item else JsonObject(item + ("id" to JsonPrimitive(store.nextId())))
            }
            val before = list.items.map { it.toString() }
            if (!clientTime.isBefore(list.changeTime.minusMillis(1))) {
                list.items.clear()
                list.items.addAll(incoming.distinctBy { it.s("newsItemId") })
            } else {
                val known = list.items.map { it.s("newsItemId") }.toSet()
                list.items.addAll(incoming.filter { it.s("newsItemId") !in known }.distinctBy { it.s("newsItemId") })
            }
            if (list.items.map { it.toString() } != before) list.changeTime = maxOf(Instant.now(), list.changeTime.plusMillis(1))
            return json(bookmarkJson(list))
        }
    }

    private fun bookmarkUnregister(r: Request, device: Device, id: String): Response {
        val list = store.bookmarkList(id) ?: fail(404, "not_found", "Unknown bookmark list '$id'", r.path)
        synchronized(list) { list.devices.remove(device.id) }
        return noContent()
    }

    private fun bookmarkChangeTime(r: Request, id: String): Response {
        val list = store.bookmarkList(id) ?: fail(404, "not_found", "Unknown bookmark list '$id'", r.path)
        return json(jo("changeTime" to store.timestamp(list.changeTime)))
    }

    // ---- payments and vouchers ----

    private fun products(device: Device, mutation: String?): List<JsonObject> {
        val platform = if (device.deviceType?.startsWith("Android", true) != false) "ANDROID" else device.deviceType!!.uppercase()
        return store.products.filter { (it.s("platform") ?: platform) == platform }
            .filter { p -> mutation == null || p.strings("mutations").let { "*" in it || mutation in it } }
    }

    private fun productJson(p: JsonObject, origin: String) = withOrigin(jo(
        "paymentProvider" to p.s("paymentProvider"), "productId" to p.s("productId"), "type" to p.s("type"),
        "imageUrl" to p.s("imageUrl"), "description" to p.s("description"),
    ), origin)

    /** Checks a receipt and grants what it buys; [issueId] is the issue a single-issue product is for. */
    private fun checkReceipt(receipt: String, issueId: String?, device: Device): Triple<String, String, JsonObject?> {
        val product = store.product(receipt.substringBefore('/'))
            ?: return Triple("INVALID", "Unknown product '${receipt.substringBefore('/')}'", null)
        if (!store.purchaseRegistered(receipt)) return Triple("INVALID", "The store does not know this purchase", product)
        if (product.s("type").equals("SUBS", true)) {
            device.subscriptions.addAll(product.strings("mutations"))
        } else {
            val issue = issueId?.let { store.issues[it] } ?: return Triple("INVALID", "A single-issue purchase needs an issueId", product)
            if (product.strings("mutations").let { "*" !in it && issue.mutation.shortcut !in it && store.parentOf(issue)?.mutation?.shortcut !in it }) {
                return Triple("INVALID", "Product ${product.s("productId")} is not for issue ${issue.id}", product)
            }
            device.purchasedIssues.add(issue.id)
        }
        return Triple("VALID", "OK", product)
    }

    private fun verifyPayment(r: Request, device: Device): Response {
        val b = r.json()
        val receipt = b.s("paymentReceipt")?.takeIf { it.isNotEmpty() } ?: fail(400, "bad_request", "paymentReceipt missing", r.path)
        val (status, message, product) = checkReceipt(receipt, b.s("issueId"), device)
        return json(jo(
            "paymentProductInfo" to product?.let { productJson(it, r.origin) }, "paymentProvider" to (b.s("paymentProvider") ?: product?.s("paymentProvider")),
            "receiptChecksum" to store.sha1(receipt), "status" to status, "statusMessage" to message,
        ))
    }

    private fun restorePayments(r: Request, device: Device): Response {
        val b = r.json()
        val entries = b.strings("paymentIds").map { receipt ->
            val (status, message, product) = checkReceipt(receipt, null, device)
            jo("productId" to (product?.s("productId") ?: receipt.substringBefore('/')), "productType" to product?.s("type"),
                "receiptChecksum" to store.sha1(receipt), "status" to status, "statusMessage" to message)
        }
        return json(jo("paymentProvider" to b.s("paymentProvider"), "restorePaymentEntries" to entries))
    }

    private fun voucherJson(v: VoucherData) = jo(
        "name" to v.name, "code" to v.code, "issuesFrom" to v.issuesFrom?.toString(), "issuesTo" to v.issuesTo?.toString(),
        "valid" to v.isValid(store.today()), "mutationMatchMode" to v.mutationMatchMode,
        "validFrom" to v.validFrom?.toString(), "validTo" to v.validTo?.toString(),
    )

    private fun vouchers(r: Request, device: Device): Response {
        val validOnly = r.query["validOnly"]?.toBoolean() ?: false
        val list = device.vouchers.mapNotNull { store.vouchers[it] }.filter { !validOnly || it.isValid(store.today()) }
        return json(JsonArray(list.map { voucherJson(it) }))
    }

    private fun consumeVoucher(r: Request, device: Device, code: String, issueId: String?): Response {
        val v = store.vouchers[code.trim().uppercase()] ?: fail(404, "voucher_not_found", "Der Gutscheincode $code ist nicht bekannt.", r.path)
        synchronized(v) {
            if (v.consumedBy != null && v.consumedBy != device.id) {
                throw HttpError(apiError(400, "voucher_already_consumed", "Der Gutschein wurde bereits eingelöst.", r.path, voucher = voucherJson(v)))
            }
            if (!v.isValid(store.today())) throw HttpError(apiError(400, "voucher_expired", "Der Gutschein ist nicht mehr gültig.", r.path, voucher = voucherJson(v)))
            if (issueId != null) {
                val issue = store.issues[issueId] ?: fail(404, "not_found", "Issue $issueId not found", r.path)
                if (!v.covers(issue, store.parentOf(issue))) {
                    throw HttpError(apiError(400, "voucher_not_applicable", "Der Gutschein gilt nicht für diese Ausgabe.", r.path, voucher = voucherJson(v)))
                }
            }
            v.consumedBy = device.id
            device.vouchers.add(v.code.uppercase())
        }
        return json(voucherJson(v))
    }

    // ---- content hosts ----------------------------------------------------------------------

    private fun zipFile(r: Request): Response {
        val parts = match(r.path, "/zips/([^/]+)/([^/]+)/([^/]+\\.zip)") ?: return notFound(r)
        val issue = store.issues[parts[0]] ?: return notFound(r)
        val device = store.checkDownloadToken(r.query["t"], issue.id, r.path)
        if (!store.authorize(device, issue, null, r.path).authorized) fail(403, "forbidden", "Issue ${issue.id} is not authorized for this device", r.path)
        val entry = Content.issuePackage(store, issue, r.origin).zips[parts[2]]?.takeIf { it.first == parts[1] } ?: return notFound(r)
        return Response(200, entry.second, "application/zip")
    }

    private fun thumbnail(r: Request): Response {
        val issue = store.issues[r.path.removePrefix("/thumbs/").removeSuffix(".png")] ?: return notFound(r)
        return Response(200, Png.page(issue.mutation.shortcut, 1, THUMB_W, THUMB_H), "image/png")
    }

    private fun feed(r: Request, p: String): Response {
        val o = r.origin
        val xml = when {
            p.startsWith("rss/") -> Content.rssFeed(store, p.removePrefix("rss/").removeSuffix(".xml"), o)
            p == "podcasts.xml" -> Content.podcastList(store, o)
            p.startsWith("podcast/") -> Content.podcastFeed(store, p.removePrefix("podcast/").removeSuffix(".xml"), o)
            p.startsWith("video/") -> Content.videoFeed(store, p.removePrefix("video/").removeSuffix(".xml"), o)
            p == "newsticker/channels.xml" -> Content.newsTickerChannels(store, o)
            p.startsWith("newsticker/") -> Content.newsTickerItems(store, p.removePrefix("newsticker/").removeSuffix(".xml"), o)
            p == "livecontent/channels.xml" -> Content.liveChannels(store, o)
            else -> null
        }
        return xml?.let { text(it, "application/xml") } ?: notFound(r)
    }

    private fun livePage(r: Request): Response {
        val id = r.path.removePrefix("/live/").removeSuffix(".html")
        val byCredentials = store.userForCredentials(jo("username" to r.query["aboNo"], "password" to r.query["aboPassword"]))
        val byDevice = r.query["deviceId"]?.let { store.devices[it]?.aboUser }
        return Content.livePage(store, id, byCredentials != null || byDevice != null)?.let { text(it, "text/html") } ?: notFound(r)
    }

    private fun offlineZip(r: Request): Response {
        val name = r.path.removePrefix("/offline/").removeSuffix(".zip")
        val dir = File(store.dataDir, "offline/$name")
        if (name.contains("..") || !dir.isDirectory) return notFound(r)
        val lastModified = dir.walkTopDown().filter { it.isFile }.maxOf { it.lastModified() }
        val header = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(lastModified).atOffset(ZoneOffset.UTC))
        return Response(200, if (r.method == "HEAD") ByteArray(0) else Content.zipDirectory(dir), "application/zip", mapOf("Last-Modified" to header))
    }

    // ---- other services -----------------------------------------------------------------------

    private fun mesStatus(r: Request): Response {
        val creds = r.basicAuth()
        if (creds == null || creds.first != store.settings.s("emergencyStatusUsername") || creds.second != store.settings.s("emergencyStatusPassword")) {
            fail(401, "unauthorized", "Bad credentials", r.path)
        }
        val appKey = r.json().s("appKey")?.takeIf { it.isNotEmpty() } ?: fail(400, "bad_request", "appKey missing", r.path)
        store.mesRequests.add(appKey)
        return json(withOrigin(jo("mesSiteUrl" to if (store.maintenanceEnabled) store.maintenanceUrl else null, "mesSiteEnabled" to store.maintenanceEnabled), r.origin))
    }

    private fun remoteLog(r: Request): Response {
        val log = store.data.o("deviceLog")
        val creds = r.basicAuth()
        if (log == null || creds == null || creds.first != log.s("username") || creds.second != log.s("password")) fail(401, "unauthorized", "Bad credentials", r.path)
        val entry = try { Json.parseToJsonElement(r.text) as? JsonObject } catch (e: Exception) { null } ?: jo("text" to r.text)
        store.remoteLogs.add(entry)
        return noContent()
    }

    private fun discovery(r: Request): Response {
        val o = r.origin
        return json(jo(
            "issuer" to o, "authorization_endpoint" to "$o/oauth/authorize", "token_endpoint" to "$o/oauth/token",
            "end_session_endpoint" to "$o/oauth/logout", "jwks_uri" to "$o/oauth/jwks", "response_types_supported" to listOf("code"),
            "grant_types_supported" to listOf("authorization_code", "refresh_token", "password"), "subject_types_supported" to listOf("public"),
            "id_token_signing_alg_values_supported" to listOf("RS256"), "scopes_supported" to listOf("openid", "profile", "offline_access"),
            "token_endpoint_auth_methods_supported" to listOf("client_secret_post", "client_secret_basic"),
        ))
    }

    private fun oauth(r: Request, p: String): Response {
        val abo = store.settings.o("aboSettings") ?: JsonObject(emptyMap())
        // The key set served here is always empty, while an OpenID provider's jwks_uri lists the
        // public keys that verify its RS256 ID tokens. Logout here only redirects to whatever
        // post_logout_redirect_uri is given, or shows a page, and changes nothing in the store; an
        // OpenID provider ends the user's session and redirects only to a post-logout URI
        // registered for the client.
        return when (p) {
            "jwks" -> json(jo("keys" to emptyList<String>()))
            "authorize" -> if (r.method == "POST") authorizePost(r) else text(loginForm(r.query, null), "text/html")
            "logout" -> r.query["post_logout_redirect_uri"]?.let { Response(302, headers = mapOf("Location" to it)) } ?: text("<h1>Abgemeldet</h1>", "text/html")
            "token" -> {
                if (r.method != "POST") return notFound(r)
                val form = r.form()
                val basic = r.basicAuth()
                val clientId = basic?.first ?: form["client_id"]
                val clientSecret = basic?.second ?: form["client_secret"]
                if (clientId != abo.s("authClientId") || (clientSecret != null && clientSecret != abo.s("authClientSecret"))) {
                    return json(jo("error" to "invalid_client", "error_description" to "Unknown client"), 401)
                }
                // The authorization_code grant here takes the code alone and does not compare
                // redirect_uri with the one from the authorization request or check any
                // code_verifier, as an OAuth 2.0 token endpoint does. No ID token is returned for
                // any grant, though the discovery document advertises openid and RS256 ID tokens.
                val tokens = when (form["grant_type"]) {
                    "refresh_token" -> form["refresh_token"]?.let { store.refreshOAuth(it) }
                    "authorization_code" -> form["code"]?.let { store.redeemAuthCode(it) }?.let { store.issueOAuthTokens(it) }
                    "password" -> store.userForCredentials(jo("username" to form["username"], "password" to form["password"]))?.let { store.issueOAuthTokens(it.username) }
                    else -> return json(jo("error" to "unsupported_grant_type", "error_description" to "grant_type ${form["grant_type"]}"), 400)
                } ?: return json(jo("error" to "invalid_grant", "error_description" to "The grant is not valid"), 400)
                json(jo("access_token" to tokens.first, "refresh_token" to tokens.second, "expires_in" to tokens.third, "token_type" to "Bearer"))
            }
            else -> notFound(r)
        }
    }

    /**
     * The authorization endpoint here reads neither client_id nor response_type, and it redirects
     * to the posted redirect_uri as given; an OAuth 2.0 authorization server first checks the
     * client and matches the redirect URI against those registered for it.
     */
    private fun authorizePost(r: Request): Response {
        val form = r.form()
        val user = store.userForCredentials(jo("username" to form["username"], "password" to form["password"]))
            ?: return text(loginForm(form, "Benutzername oder Passwort falsch."), "text/html", 401)
        val redirect = form["redirect_uri"] ?: return text("redirect_uri missing", "text/plain", 400)
        val sep = if (redirect.contains('?')) '&' else '?'
        val location = redirect + sep + "code=" + store.newAuthCode(user.username) + (form["state"]?.let { "&state=" + URLEncoder.encode(it, "UTF-8") } ?: "")
        return Response(302, headers = mapOf("Location" to location))
    }

    private fun loginForm(params: Map<String, String>, error: String?): String {
        val hidden = params.filterKeys { it != "username" && it != "password" }.entries.joinToString("") {
            "<input type=\"hidden\" name=\"${Content.esc(it.key)}\" value=\"${Content.esc(it.value)}\">"
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Anmelden</title></head><body style=\"font-family:sans-serif\"><h1>Anmelden</h1>" +
            (error?.let { "<p style=\"color:#b00\">${Content.esc(it)}</p>" } ?: "") +
            "<form method=\"post\" action=\"authorize\">$hidden<input name=\"username\" placeholder=\"Benutzername\"><input name=\"password\" type=\"password\" placeholder=\"Passwort\"><button type=\"submit\">Anmelden</button></form></body></html>"
    }

    companion object {
        const val THUMB_W = 120
        const val THUMB_H = 170
        val STATS_EVENT_TYPES = setOf("ISSUE_DOWNLOAD_BEGIN", "ISSUE_DOWNLOAD_END", "ISSUE_BG_DOWNLOAD_BEGIN", "ISSUE_BG_DOWNLOAD_END")
    }
}
