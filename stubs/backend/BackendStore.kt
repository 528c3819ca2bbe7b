// Stand-in for the app's backend: the data the server loads from stubs/backend/data (issues, users,
// vouchers, products, configs, regions, feeds) and its in-memory state (devices, tokens, logins,
// bookmark lists, consents, stats events, purchases).
package backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class Mutation(val shortcut: String, val name: String, val region: String?)

class Addon(val id: String, val type: String, val title: String?, val url: String?, val images: Int)

class Article(
    val id: String, val issueId: String, val sectionId: String, val sectionTitle: String,
    val title: String, val lead: String, val text: String, val page: Int,
    val rank: Int?, val author: String?, val contentType: String?, val addons: List<Addon>,
)

class Section(val id: String, val title: String, val articles: List<Article>)

class Page(val id: String, val number: Int, val chapter: String, val articles: List<Article>, val isAd: Boolean)

class Issue(
    val id: String, val mutation: Mutation, val date: LocalDate, val visibleDate: LocalDate, val name: String,
    val free: Boolean, val version: Int, val previousIds: List<String>, val subIssueIds: List<String>,
    val parentId: String?, val statsId: String?, val contentTypes: List<String>,
    val sections: List<Section>, val pages: List<Page>,
) {
    @Volatile var active: Boolean = true
    val directory: String = mutation.shortcut + "_" + date.format(DateTimeFormatter.BASIC_ISO_DATE)
    val articles: List<Article> get() = sections.flatMap { it.articles }
}

class User(
    val username: String, val password: String, val displayName: String, val userId: String,
    val subscriptions: List<String>, val premiumContentTypes: List<String>, val maxDevices: Int,
    val ssoToken: String?, val freedaysEnd: LocalDate?, @Volatile var blocked: Boolean,
)

class VoucherData(
    val code: String, val name: String, val issuesFrom: LocalDate?, val issuesTo: LocalDate?,
    val mutationMatchMode: String?, val mutations: List<String>, val validFrom: LocalDate?, val validTo: LocalDate?,
) {
    @Volatile var consumedBy: String? = null
    fun isValid(today: LocalDate) = (validFrom == null || !today.isBefore(validFrom)) && (validTo == null || !today.isAfter(validTo))
    fun covers(issue: Issue, parent: Issue?): Boolean {
        val mutationOk = mutationMatchMode.equals("ALL", true) || mutationMatchMode == null ||
            issue.mutation.shortcut in mutations || (parent != null && parent.mutation.shortcut in mutations)
        val dateOk = (issuesFrom == null || !issue.date.isBefore(issuesFrom)) && (issuesTo == null || !issue.date.isAfter(issuesTo))
        return mutationOk && dateOk
    }
}

class Device(val id: String, val udid: String?, val registrationTime: Instant) {
    @Volatile var deviceType: String? = null
    @Volatile var clientVersion: String? = null
    @Volatile var locale: String? = null
    @Volatile var osVersion: String? = null
    @Volatile var deviceModel: String? = null
    @Volatile var pushToken: String? = null
    @Volatile var region: String? = null
    @Volatile var admin: Boolean = false
    @Volatile var aboUser: String? = null
    @Volatile var loginTime: Long = 0
    @Volatile var pendingLimitUser: String? = null
    val purchasedIssues: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val subscriptions: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val vouchers: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val consents: MutableMap<String, Boolean> = ConcurrentHashMap()
}

class BookmarkListState(val id: String, val username: String) {
    var changeTime: Instant = Instant.now()
    val items = mutableListOf<JsonObject>()
    val devices = mutableSetOf<String>()
}

/** Result of an issue authorization. */
class Authorization(val authorized: Boolean, val bezugsart: String?, val aboResultCode: String?, val customerErrorCode: String?, val message: String?)

class BackendStore(val dataDir: File) {
    private val backend: JsonObject = load("backend.json")
    private val issuesData: JsonObject = load("issues.json")
    val feeds: JsonObject = load("feeds.json")
    val serverConf: JsonObject = backend.o("server") ?: JsonObject(emptyMap())
    @Volatile var settings: JsonObject = backend.o("applicationSettings") ?: JsonObject(emptyMap())
        private set

    /** Sets one application setting; [path] names it with dots ("features.nativeAuthview"). */
    fun setSetting(path: String, value: Any?) {
        val keys = path.split('.')
        fun set(o: JsonObject, i: Int): JsonObject = JsonObject(o + (keys[i] to if (i == keys.lastIndex) toJson(value) else set(o.o(keys[i]) ?: JsonObject(emptyMap()), i + 1)))
        settings = set(settings, 0)
    }
    val data: JsonObject get() = backend

    val mutations: Map<String, Mutation> = issuesData.objs("mutations").associate {
        val m = Mutation(it.s("shortcut")!!, it.s("name") ?: it.s("shortcut")!!, it.s("region"))
        m.shortcut to m
    }
    val issues: Map<String, Issue> = LinkedHashMap<String, Issue>().apply { issuesData.objs("issues").forEach { val i = parseIssue(it); put(i.id, i) } }
    val users: Map<String, User> = backend.objs("users").associate { val u = parseUser(it); u.username to u }
    val vouchers: Map<String, VoucherData> = backend.objs("vouchers").associate { val v = parseVoucher(it); v.code.uppercase() to v }
    val products: List<JsonObject> = backend.objs("paymentProducts")
    val dashboardConfigs: List<JsonObject> = backend.objs("dashboardWidgetConfigs")
    val shelfConfigs: List<JsonObject> = backend.objs("multishelfRowConfigs")

    // ---- state ----
    val devices = ConcurrentHashMap<String, Device>()
    private val tokens = ConcurrentHashMap<String, Pair<String, Long>>()
    private val accessTokens = ConcurrentHashMap<String, Pair<String, Long>>()
    private val refreshTokens = ConcurrentHashMap<String, String>()
    private val authCodes = ConcurrentHashMap<String, String>()
    private val bookmarkLists = ConcurrentHashMap<String, BookmarkListState>()
    private val purchases: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val searches = ConcurrentHashMap<String, List<Pair<Article, Issue>>>()
    val statsEvents = CopyOnWriteArrayList<JsonObject>()
    val consentLog = CopyOnWriteArrayList<JsonObject>()
    val remoteLogs = CopyOnWriteArrayList<JsonObject>()
    val analyticsEvents = CopyOnWriteArrayList<String>()
    val mesRequests = CopyOnWriteArrayList<String>()
    @Volatile var maintenanceEnabled: Boolean = backend.o("maintenance")?.b("enabled") ?: false
    @Volatile var maintenanceUrl: String? = backend.o("maintenance")?.s("url")
    @Volatile var minClientVersionCode: Int = serverConf.i("minClientVersionCode") ?: 0
    @Volatile var latestClientVersionCode: Int = serverConf.i("latestClientVersionCode") ?: 0
    @Volatile private var urlEpoch = 0
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val ids = AtomicInteger(100)
    private val random = SecureRandom()

    private fun load(name: String): JsonObject {
        val f = File(dataDir, name)
        return if (f.exists()) Json.parseToJsonElement(f.readText()) as JsonObject else JsonObject(emptyMap())
    }

    // ---- parsing of the data ----

    private fun parseIssue(o: JsonObject): Issue {
        val id = o.s("id")!!
        val idNum = id.toLong()
        val mutation = mutations[o.s("mutation")] ?: Mutation(o.s("mutation") ?: "X", o.s("mutation") ?: "X", null)
        val date = dataDate(o.s("date")) ?: today()
        var articleNo = 0
        val sections = o.objs("sections").mapIndexed { si, so ->
            val sectionId = (idNum * 100 + 51 + si).toString()
            val title = so.s("title") ?: "Ressort ${si + 1}"
            Section(sectionId, title, so.objs("articles").map { ao ->
                articleNo++
                val articleId = (idNum * 1000 + articleNo).toString()
                val addons = ao.objs("addons").mapIndexed { ai, ad ->
                    Addon(articleId + (ai + 1), ad.s("type") ?: "weblink", ad.s("title"), ad.s("url"), ad.i("images") ?: 1)
                }
                Article(articleId, id, sectionId, title, ao.s("title") ?: "", ao.s("lead") ?: "", ao.s("text") ?: "",
                    ao.i("page") ?: 1, ao.i("rank"), ao.s("author"), ao.s("contentType"), addons)
            })
        }
        val allArticles = sections.flatMap { it.articles }
        val pageCount = maxOf(o.i("pages") ?: 1, allArticles.maxOfOrNull { it.page } ?: 1)
        val adPages = o.arr("adPages").mapNotNull { it.toString().toIntOrNull() }.toSet()
        var lastChapter = sections.firstOrNull()?.title ?: ""
        val pages = (1..pageCount).map { n ->
            val onPage = allArticles.filter { it.page == n }
            val chapter = if (n in adPages) "Anzeigen" else onPage.firstOrNull()?.sectionTitle ?: lastChapter
            lastChapter = chapter
            Page((idNum * 100 + n).toString(), n, chapter, onPage, n in adPages)
        }
        return Issue(id, mutation, date, dataDate(o.s("visibleDate")) ?: date, o.s("name") ?: mutation.name,
            o.b("free") ?: false, o.i("version") ?: 1, o.strings("previousIds"), o.strings("subIssues"), o.s("parent"),
            o.s("statsId"), o.strings("contentTypes").ifEmpty { listOf("PDF", "HTML") }, sections, pages)
    }

    private fun parseUser(o: JsonObject) = User(
        o.s("username")!!, o.s("password") ?: "", o.s("displayName") ?: o.s("username")!!, o.s("userId") ?: o.s("username")!!,
        o.strings("subscriptions"), o.strings("premiumContentTypes"), o.i("maxDevices") ?: 1, o.s("ssoToken"),
        dataDate(o.s("freedaysEnd")), o.b("blocked") ?: false,
    )

    private fun parseVoucher(o: JsonObject) = VoucherData(
        o.s("code")!!, o.s("name") ?: o.s("code")!!, dataDate(o.s("issuesFrom")), dataDate(o.s("issuesTo")),
        o.s("mutationMatchMode"), o.strings("mutations"), dataDate(o.s("validFrom")), dataDate(o.s("validTo")),
    )

    // ---- time ----

    fun today(): LocalDate = LocalDate.now(ZONE)

    /** "2025-01-31", "today", "today-3", "today+10"; null for null/empty. */
    fun dataDate(s: String?): LocalDate? {
        if (s.isNullOrBlank()) return null
        val t = s.trim()
        if (t.startsWith("today")) {
            val rest = t.removePrefix("today")
            return today().plusDays(if (rest.isEmpty()) 0 else rest.toLong())
        }
        return LocalDate.parse(t.take(10))
    }

    /** ISO instant, today-N (08:00 local) or now-Nm. */
    fun dataInstant(s: String?): Instant {
        if (s.isNullOrBlank()) return Instant.now()
        if (s.startsWith("now")) return Instant.now().minusSeconds(60 * (s.removePrefix("now").removeSuffix("m").ifEmpty { "0" }.toLong().let { -it }))
        if (s.startsWith("today")) return dataDate(s)!!.atTime(8, 0).atZone(ZONE).toInstant()
        return Instant.parse(s)
    }

    /** Lenient date from a request: yyyy-MM-dd, an ISO date-time, or dd.MM.yyyy. */
    fun requestDate(s: String?): LocalDate? {
        if (s.isNullOrBlank()) return null
        return try {
            if (s.length >= 10 && s[4] == '-') LocalDate.parse(s.take(10))
            else LocalDate.parse(s.trim().takeLast(10), DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        } catch (e: Exception) {
            null
        }
    }

    fun timestamp(i: Instant): String = TS.format(i.atZone(ZONE))

    fun parseTimestamp(s: String?): Instant? = try {
        if (s.isNullOrBlank()) null else ZonedDateTime.parse(s, TS_IN).toInstant()
    } catch (e: Exception) {
        null
    }

    // ---- devices and tokens ----

    fun registerDevice(udid: String?, deviceType: String?, clientVersion: String?): Device {
        val device = Device(UUID.randomUUID().toString(), udid, Instant.now())
        device.deviceType = deviceType
        device.clientVersion = clientVersion
        device.admin = udid != null && udid in serverConf.strings("adminUdids")
        devices[device.id] = device
        return device
    }

    fun issueToken(deviceId: String, validity: Int?): Pair<String, Int> {
        val max = tokenMaxSeconds ?: serverConf.i("tokenMaxSeconds") ?: 3600
        val seconds = (validity?.takeIf { it > 0 } ?: max).coerceAtMost(max)
        val token = randomToken()
        tokens[token] = deviceId to System.currentTimeMillis() + seconds * 1000L
        return token to seconds
    }

    /** The device of a valid bearer token; 401 Bad credentials or 400 invalid_grant_deviceid otherwise. */
    fun deviceForToken(token: String?, path: String): Device {
        val entry = token?.let { tokens[it] }
        if (entry == null || entry.second < System.currentTimeMillis()) {
            fail(401, "Bad credentials", "Bad credentials", path, "Bad credentials: backend token missing, unknown or expired")
        }
        return devices[entry.first] ?: fail(400, "invalid_grant_deviceid", "invalid_grant_deviceid: device ${entry.first} is not registered", path, "invalid_grant_deviceid")
    }

    fun expireTokens() {
        val past = System.currentTimeMillis() - 1
        tokens.replaceAll { _, v -> v.first to past }
        accessTokens.replaceAll { _, v -> v.first to past }
    }


    fun setAdminDevice(idOrUdid: String, admin: Boolean) {
        devices.values.filter { it.id == idOrUdid || it.udid == idOrUdid }.forEach { it.admin = admin }
    }

    fun setMaintenance(enabled: Boolean, url: String?) {
        maintenanceEnabled = enabled
        if (url != null) maintenanceUrl = url
    }

    /** Version code at the end of a client version like "Name_Android/123/123". */
    fun versionCode(clientVersion: String?): Int? = clientVersion?.split('/', ' ', '_', '-')?.lastOrNull { it.toIntOrNull() != null }?.toInt()

    fun randomToken(): String = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    fun nextId(): Int = ids.incrementAndGet()

    // ---- users and logins ----

    /** The user the credentials prove, or null. */
    fun userForCredentials(c: JsonObject?): User? {
        if (c == null) return null
        val username = c.s("username")?.trim()
        c.s("accessToken")?.takeIf { it.isNotEmpty() }?.let { t ->
            val e = accessTokens[t]
            if (e != null && e.second > System.currentTimeMillis() && (username.isNullOrEmpty() || username == e.first)) return users[e.first]
        }
        c.s("refreshToken")?.takeIf { it.isNotEmpty() }?.let { t ->
            val u = refreshTokens[t]?.let { users[it] } ?: users.values.firstOrNull { it.ssoToken == t }
            if (u != null && (username.isNullOrEmpty() || username == u.username)) return u
        }
        val password = c.s("password")
        if (!username.isNullOrEmpty() && password != null) {
            val u = users[username]
            if (u != null && u.password == password) return u
        }
        return null
    }

    fun devicesOf(username: String): List<Device> = devices.values.filter { it.aboUser == username }.sortedBy { it.loginTime }

    fun bind(device: Device, user: User) {
        device.aboUser = user.username
        device.loginTime = System.currentTimeMillis()
        device.pendingLimitUser = null
    }

    /** True when [device] may not log in as [user] because the user's other devices fill the limit. */
    fun overDeviceLimit(device: Device, user: User): Boolean =
        device.aboUser != user.username && devicesOf(user.username).count { it.id != device.id } >= user.maxDevices

    /** Logs the oldest other devices of the pending (or bound) user out until [device] fits. */
    fun ensureDeviceLimit(device: Device) {
        val user = (device.pendingLimitUser ?: device.aboUser)?.let { users[it] } ?: return
        val others = devicesOf(user.username).filter { it.id != device.id }.toMutableList()
        while (others.size >= user.maxDevices && others.isNotEmpty()) {
            others.removeAt(0).aboUser = null
        }
        device.pendingLimitUser = null
    }

    fun issueOAuthTokens(username: String): Triple<String, String, Int> {
        val seconds = 600
        val access = randomToken()
        val refresh = randomToken()
        accessTokens[access] = username to System.currentTimeMillis() + seconds * 1000L
        refreshTokens[refresh] = username
        return Triple(access, refresh, seconds)
    }

    /** Exchanges a refresh token (single use) for new tokens; null when unknown. */
    /** Lifetime cap of backend tokens issued from now on; null: the data's. */
    @Volatile var tokenMaxSeconds: Int? = null

    /** The sign-in server forgets every OAuth token it issued (as after a password change). */
    fun revokeOAuthTokens() {
        accessTokens.clear()
        refreshTokens.clear()
    }

    fun refreshOAuth(refreshToken: String): Triple<String, String, Int>? {
        val username = refreshTokens.remove(refreshToken) ?: return null
        return issueOAuthTokens(username)
    }

    fun newAuthCode(username: String): String = randomToken().also { authCodes[it] = username }

    fun redeemAuthCode(code: String): String? = authCodes.remove(code)

    // ---- issues ----

    fun parentOf(issue: Issue): Issue? = issue.parentId?.let { issues[it] }

    fun visible(issue: Issue, device: Device?): Boolean =
        (issue.active || device?.admin == true) && !issue.visibleDate.isAfter(today())

    fun subscriptionCovers(subscriptions: Collection<String>, issue: Issue): Boolean {
        val parent = parentOf(issue)
        return "*" in subscriptions || issue.mutation.shortcut in subscriptions || (parent != null && parent.mutation.shortcut in subscriptions)
    }

    fun voucherCovers(device: Device, issue: Issue): Boolean {
        val today = today()
        return device.vouchers.mapNotNull { vouchers[it] }.any { it.isValid(today) && it.covers(issue, parentOf(issue)) }
    }

    fun purchased(device: Device, issue: Issue): Boolean =
        issue.id in device.purchasedIssues || (issue.parentId != null && issue.parentId in device.purchasedIssues)

    /**
     * Issue authorization: free issues for everyone; otherwise a purchase, an in-app
     * subscription or a voucher of the device, or a subscriber logged in on the device (or proven
     * by [credentials]) whose subscription covers the issue's mutation.
     */
    fun authorize(device: Device, issue: Issue, credentials: JsonObject?, path: String): Authorization {
        if (issue.free || parentOf(issue)?.free == true) return Authorization(true, "FREE", null, null, null)
        if (purchased(device, issue)) return Authorization(true, "KAUF", null, null, null)
        if (subscriptionCovers(device.subscriptions, issue)) return Authorization(true, "ABO_IAP", null, null, null)
        if (voucherCovers(device, issue)) return Authorization(true, "GUTSCHEIN", null, null, null)
        val hasCredentials = credentials != null && !credentials.s("username").isNullOrEmpty()
        var user = device.aboUser?.let { users[it] }
        if (hasCredentials) {
            val proven = userForCredentials(credentials)
                ?: return Authorization(false, null, "AUTH_ERROR", "E_AUTH", "Die Anmeldedaten sind nicht gültig.")
            if (proven.username != device.aboUser) {
                if (overDeviceLimit(device, proven)) {
                    device.pendingLimitUser = proven.username
                    fail(403, "forbidden_devicelimit", "The subscription is used on too many devices", path)
                }
                bind(device, proven)
            }
            user = proven
        }
        if (user == null) return Authorization(false, null, null, null, null)
        if (user.blocked) return Authorization(false, null, "DENY", "E_BLOCKED", "Das Abo ist gesperrt.")
        if (subscriptionCovers(user.subscriptions, issue)) return Authorization(true, "ABO", "ALLOW", null, null)
        return Authorization(false, null, "DENY", "E_NOT_INCLUDED", "Ihr Abo umfasst diese Ausgabe nicht.")
    }

    fun config(list: List<JsonObject>, id: Int?): JsonObject? = list.firstOrNull { it.i("id") == id }

    /**
     * Issues of a widget or row config: its mutations (regional configs only those of the device's
     * region or without region), visible, not after [dateTo]; LATEST gives the newest per mutation,
     * SUBISSUES the sub-issues, AVAILABLE all; newest first.
     */
    fun queryIssues(config: JsonObject, queryMode: String?, dateTo: LocalDate?, device: Device): List<Issue> {
        val wanted = config.strings("mutations")
        val regional = config.b("regional") ?: false
        val base = issues.values.filter { issue ->
            issue.parentId == null && visible(issue, device) &&
                ("*" in wanted || issue.mutation.shortcut in wanted) &&
                (!regional || issue.mutation.region == null || device.region == null || issue.mutation.region == device.region) &&
                (dateTo == null || !issue.date.isAfter(dateTo))
        }.sortedWith(compareByDescending<Issue> { it.date }.thenBy { it.mutation.shortcut })
        return when ((queryMode ?: config.s("queryMode") ?: "AVAILABLE").uppercase()) {
            "LATEST" -> base.groupBy { it.mutation.shortcut }.values.map { it.first() }.sortedWith(compareByDescending<Issue> { it.date }.thenBy { it.mutation.shortcut })
            "SUBISSUES" -> base.flatMap { p -> p.subIssueIds.mapNotNull { issues[it] }.filter { visible(it, device) } }
            else -> base
        }
    }

    // ---- download URLs ----

    fun downloadToken(deviceId: String, issueId: String): String {
        val exp = System.currentTimeMillis() / 1000 + (serverConf.i("downloadUrlSeconds") ?: 3600)
        return "$exp-${urlEpoch}-" + hmac("$deviceId|$issueId|$exp|$urlEpoch").take(32) + "-" + deviceId.filter { it.isLetterOrDigit() }
    }

    /** The device a download token was issued to; 403 for a forged token, 410 for an expired one. */
    fun checkDownloadToken(token: String?, issueId: String, path: String): Device {
        val parts = token?.split('-') ?: fail(403, "forbidden", "Download token missing", path)
        if (parts.size < 4) fail(403, "forbidden", "Download token malformed", path)
        val exp = parts[0].toLongOrNull() ?: fail(403, "forbidden", "Download token malformed", path)
        val epoch = parts[1].toIntOrNull() ?: -1
        val device = devices.values.firstOrNull { d -> d.id.filter { it.isLetterOrDigit() } == parts[3] && hmac("${d.id}|$issueId|$exp|$epoch").take(32) == parts[2] }
            ?: fail(403, "forbidden", "Download token not valid for this issue", path)
        if (epoch != urlEpoch || exp < System.currentTimeMillis() / 1000) throw HttpError(apiError(410, "gone", "Download URL expired", path))
        return device
    }

    fun invalidateDownloadUrls() { urlEpoch++ }

    fun hmac(s: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret, "HmacSHA256"))
        return mac.doFinal(s.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    fun hmacBytes(s: String): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret, "HmacSHA256"))
        return mac.doFinal(s.toByteArray())
    }

    // ---- search ----

    /** Archive search over the articles of all visible issues; results are kept under a search id for paging. */
    fun search(searchId: String?, term: String, from: LocalDate?, to: LocalDate?, region: String?, device: Device): Pair<String, List<Pair<Article, Issue>>> {
        searchId?.let { id -> searches[id]?.let { return id to it } }
        val words = term.lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val hits = issues.values.filter { issue ->
            visible(issue, device) && (from == null || !issue.date.isBefore(from)) && (to == null || !issue.date.isAfter(to)) &&
                (region.isNullOrEmpty() || region.equals("ALL", true) || issue.mutation.region == null || issue.mutation.region == region)
        }.flatMap { issue -> issue.articles.map { it to issue } }.filter { (a, _) ->
            val hay = (a.title + " " + a.lead + " " + a.text).lowercase()
            words.isNotEmpty() && words.all { hay.contains(it) }
        }.sortedByDescending { it.second.date }
        val id = UUID.randomUUID().toString()
        searches[id] = hits
        return id to hits
    }

    // ---- vouchers and purchases ----

    fun registerPurchase(receipt: String) { purchases.add(receipt) }

    /** True when a test registered the receipt, its purchase token or its order id. */
    fun purchaseRegistered(receipt: String): Boolean {
        val parts = receipt.split('/')
        return receipt in purchases || parts.any { it.isNotEmpty() && it in purchases }
    }

    fun product(productId: String?): JsonObject? = products.firstOrNull { it.s("productId") == productId }

    fun sha1(s: String): String = MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    // ---- bookmark lists ----

    fun bookmarkListFor(username: String): BookmarkListState =
        bookmarkLists.values.firstOrNull { it.username == username } ?: BookmarkListState(nextId().toString(), username).also { bookmarkLists[it.id] = it }

    fun bookmarkList(id: String): BookmarkListState? = bookmarkLists[id]

    companion object {
        val ZONE: ZoneId = ZoneId.of("Europe/Vienna")
        val TS: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        private val TS_IN: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]")
    }
}
