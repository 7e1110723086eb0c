/*
 * Replacement of the app's inventory service (ApiConstants.BASE_URL), for running the app and its
 * tests without it. It is a small server on the JDK's built-in HTTP server, bound to 127.0.0.1,
 * seeded from stubs/server/seed.json and keeping its state in memory; every answer is computed from
 * that state. It serves POST with JSON bodies on:
 *   api/account, api/attachdevice, api/createaccount, api/checks, api/inventories, api/inventory,
 *   api/descriptions, api/sendcollection
 * with the field names of the app's data/model/request and data/model/response classes.
 * Refusals (wrong token, duplicate account, unknown inventory, ...) are HTTP 200 with status
 * "ERROR", a message and errors {field: [message]}, so the app shows the server's message; a body
 * that is not JSON gets 400, an unknown path 404, a method other than POST 405.
 *
 * Use: InventoryServiceStub(File("stubs/server/seed.json")).start(0) returns "http://127.0.0.1:PORT/";
 * stop() ends it. From a shell: main(arrayOf("8080", "stubs/server/seed.json")) prints the URL.
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.Reader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// ---- seed and state (field names as in seed.json) ----

class Account(
    var idaccount: Int = 0, var accountname: String = "", var branchname: String = "",
    var email: String = "", var name: String = "", var password: String = "",
    var tokens: MutableList<String> = mutableListOf(),
    var idoptreadcode: Int = 1, var optreadcode: String = "LER TODOS",
    var idoptpallet: Int = 1, var optpallet: String = "SEM PALETE",
    var idoptlistmode: Int = 1, var optlistmode: String = "LISTA", var listmode: String = "S",
    var allowdataedit: String = "N", var employeecontrol: String = "N", var sendemail: String = "N",
    var customaccount: String = "N", var charsremove: String = "", var handlecode: String = "N",
    var handlecodeconfig: String = "", var fixedlogo: String = "N", var logourl: String = "",
    var logoheaderurl: String = "", var customfunctions: String = ""
)

class Product(
    var code: String = "", var description: String = "", var extrainfo1: String = "",
    var extrainfo2: String = "", var sequence: Int = 0, var reqdata: Int = 0, var qtycompare: Double = 0.0
)

class Area(var idarea: Int = 0, var rangearea: Int = 0, var areaname: String = "", var completed: String = "N")

class Sector(var idsector: Int = 0, var sectorname: String = "", var areas: MutableList<Area> = mutableListOf())

class Inventory(
    var idinventory: Int = 0, var description: String = "", var dateinfo: String = "",
    var idoptreadcode: Int = 1, var optreadcode: String = "LER TODOS",
    var idoptpallet: Int = 1, var optpallet: String = "SEM PALETE",
    var idoptlistmode: Int = 1, var optlistmode: String = "LISTA",
    var allowdataedit: String = "N", var employeecontrol: String = "N", var functions: String = "",
    var sectors: MutableList<Sector> = mutableListOf(), var items: MutableList<Product> = mutableListOf()
)

class Check(
    var idcheckcounting: Int = 0, var description: String = "", var idcheckmode: Int = 1, var dateinfo: String = "",
    var idoptreadcode: Int = 1, var optreadcode: String = "LER TODOS",
    var idoptpallet: Int = 1, var optpallet: String = "SEM PALETE",
    var idoptlistmode: Int = 1, var optlistmode: String = "LISTA",
    var allowdataedit: String = "N", var employeecontrol: String = "N", var sourceinventory: Int = 0,
    var items: MutableList<Product> = mutableListOf()
)

/** One item of a collection, as the app's CollectionItemRequest sends it. */
class CollectedItem(
    var sequence: Int = 0, var code: String = "", var qty: String = "1.0000", var qtypallet: Int = 0,
    var qtyrow: Int = 0, var qtycell: Int = 0, var countdate: String = "", var extrainfo: String = "",
    var newdesc: String = "", var qrdata: String = ""
)

class StoredCollection(
    var idcollect: Int = 0, var iddevice: String = "", var type: String = "SINGLE", var idinventory: Int = 0,
    var idarea: Int = 0, var idcheck: Int = 0, var collectname: String = "", var starteddate: String = "",
    var completeddate: String = "", var completed: Int = 1, var emptyarea: Int = 0,
    var items: MutableList<CollectedItem> = mutableListOf()
)

class Seed(
    var productsdate: String = "",
    var accounts: MutableList<Account> = mutableListOf(),
    var products: MutableList<Product> = mutableListOf(),
    var inventories: MutableList<Inventory> = mutableListOf(),
    var checks: MutableList<Check> = mutableListOf(),
    var collections: MutableList<StoredCollection> = mutableListOf()
)

private typealias Json = Map<String, Any?>

class InventoryServiceStub(seed: Reader, private val pageSize: Int = 5) {
    constructor(seedFile: File, pageSize: Int = 5) : this(seedFile.reader(Charsets.UTF_8), pageSize)

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val data: Seed = seed.use { gson.fromJson(it, Seed::class.java) }
    /** iddevice -> idaccount */
    private val attached = mutableMapOf<String, Int>()
    private var server: HttpServer? = null

    /** What was stored so far (seed collections first), for tests to look at. */
    @Synchronized fun collections(): List<StoredCollection> = data.collections.toList()

    /** The account id a device is attached to, or null. */
    @Synchronized fun accountOf(iddevice: String): Int? = attached[iddevice]

    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trim('/')
            if (ex.requestMethod != "POST") return send(ex, 405, fail("Método não permitido: use POST."))
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val req = try {
                JsonParser.parseString(text.ifBlank { "{}" }).asJsonObject
            } catch (e: Exception) {
                return send(ex, 400, fail("Corpo da requisição não é um JSON válido."))
            }
            val answer = synchronized(this) { route(path, req) }
                ?: return send(ex, 404, fail("Endpoint não encontrado: $path"))
            send(ex, 200, answer)
        } catch (e: Exception) {
            send(ex, 500, fail("Erro interno: ${e.message}"))
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: Json) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(path: String, r: JsonObject): Json? = when (path) {
        "api/account" -> account(r)
        "api/attachdevice" -> attachDevice(r)
        "api/createaccount" -> createAccount(r)
        "api/checks" -> checks()
        "api/inventories" -> inventories()
        "api/inventory" -> inventory(r)
        "api/descriptions" -> descriptions(r)
        "api/sendcollection" -> sendCollection(r)
        else -> null
    }

    // ---- accounts ----

    private fun account(r: JsonObject): Json {
        val device = str(r, "iddevice")
        if (device.isBlank()) return fail("Identificador do dispositivo não informado.", "iddevice")
        val acc = attached[device]?.let { id -> data.accounts.find { it.idaccount == id } }
            ?: return fail("Dispositivo não registrado em nenhuma conta.", "iddevice")
        return accountBody(acc, "Dispositivo registrado.")
    }

    private fun attachDevice(r: JsonObject): Json {
        val device = str(r, "iddevice")
        val token = str(r, "attachtoken").trim()
        if (device.isBlank()) return fail("Identificador do dispositivo não informado.", "iddevice")
        if (token.isBlank()) return fail("Informe o token de vinculação.", "attachtoken")
        val acc = data.accounts.find { a -> a.tokens.any { it.equals(token, ignoreCase = true) } }
            ?: return fail("Token inválido ou expirado.", "attachtoken")
        attached[device] = acc.idaccount
        return accountBody(acc, "Dispositivo vinculado à conta ${acc.accountname}.")
    }

    private fun createAccount(r: JsonObject): Json {
        val device = str(r, "iddevice")
        val accountName = str(r, "nameaccount").trim()
        val name = str(r, "name").trim()
        val email = str(r, "email").trim()
        val password = str(r, "password")
        val missing = listOf("iddevice" to device, "nameaccount" to accountName, "name" to name,
            "email" to email, "password" to password).firstOrNull { it.second.isBlank() }
        if (missing != null) return fail("O campo ${missing.first} é obrigatório.", missing.first)
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) return fail("E-mail inválido.", "email")
        if (data.accounts.any { it.email.equals(email, ignoreCase = true) })
            return fail("Já existe uma conta com este e-mail.", "email")
        if (data.accounts.any { it.accountname.equals(accountName, ignoreCase = true) })
            return fail("Já existe uma conta com este nome.", "nameaccount")
        val id = (data.accounts.maxOfOrNull { it.idaccount } ?: 0) + 1
        val acc = Account(idaccount = id, accountname = accountName, branchname = "Matriz", email = email,
            name = name, password = password, tokens = mutableListOf("NEW%03d".format(id)))
        data.accounts.add(acc)
        attached[device] = id
        return accountBody(acc, "Conta criada e dispositivo vinculado.")
    }

    private fun accountBody(a: Account, message: String): Json = linkedMapOf(
        "status" to "OK", "message" to message, "status_code" to 200, "errors" to emptyMap<String, Any>(),
        "idaccount" to a.idaccount, "accountname" to a.accountname, "branchname" to a.branchname,
        "idoptreadcode" to a.idoptreadcode, "optreadcode" to a.optreadcode,
        "idoptpallet" to a.idoptpallet, "optpallet" to a.optpallet,
        "idoptlistmode" to a.idoptlistmode, "optlistmode" to a.optlistmode, "listmode" to a.listmode,
        "allowdataedit" to a.allowdataedit, "sendemail" to a.sendemail, "customaccount" to a.customaccount,
        "charsremove" to a.charsremove, "handlecode" to a.handlecode, "handlecodeconfig" to a.handlecodeconfig,
        "fixedlogo" to a.fixedlogo, "logourl" to a.logourl, "logoheaderurl" to a.logoheaderurl,
        "customfunctions" to a.customfunctions
    )

    // ---- checks and inventories ----

    private fun checks(): Json = linkedMapOf(
        "status" to "OK", "message" to "${data.checks.size} conferência(s)", "qtychecks" to data.checks.size,
        "checks" to data.checks.map { c ->
            linkedMapOf(
                "IDCHECKCOUNTING" to c.idcheckcounting, "DESCRIPTION" to c.description, "IDCHECKMODE" to c.idcheckmode,
                "IDOPTREADCODE" to c.idoptreadcode, "OPTREADCODE" to c.optreadcode,
                "IDOPTPALLET" to c.idoptpallet, "OPTPALLET" to c.optpallet,
                "IDOPTLISTMODE" to c.idoptlistmode, "OPTLISTMODE" to c.optlistmode,
                "ALLOWDATAEDIT" to c.allowdataedit, "DATEINFO" to c.dateinfo, "EMPLOYEECONTROL" to c.employeecontrol,
                "QTYITEMS" to c.items.size, "SOURCEINVENTORY" to c.sourceinventory
            )
        }
    )

    private fun inventories(): Json = linkedMapOf(
        "status" to "OK", "message" to "${data.inventories.size} inventário(s)", "qtyinventories" to data.inventories.size,
        "inventories" to data.inventories.map { i ->
            linkedMapOf(
                "IDINVENTORY" to i.idinventory, "DESCRIPTION" to i.description,
                "IDOPTREADCODE" to i.idoptreadcode, "OPTREADCODE" to i.optreadcode,
                "IDOPTPALLET" to i.idoptpallet, "OPTPALLET" to i.optpallet,
                "IDOPTLISTMODE" to i.idoptlistmode, "OPTLISTMODE" to i.optlistmode,
                "ALLOWDATAEDIT" to i.allowdataedit, "DATEINFO" to i.dateinfo, "EMPLOYEECONTROL" to i.employeecontrol,
                "QTYITEMS" to i.items.size, "FUNCTIONS" to i.functions
            )
        }
    )

    private fun inventory(r: JsonObject): Json {
        val id = int(r, "idinventory")
        val inv = data.inventories.find { it.idinventory == id } ?: return fail("Inventário $id não encontrado.", "idinventory")
        return linkedMapOf(
            "status" to "OK", "message" to "", "idinventory" to inv.idinventory, "description" to inv.description,
            "sectors" to inv.sectors.map { s -> sectorBody(inv, s) }
        )
    }

    /**
     * Counts come from the areas' completed flags and from the collections stored for the sector's
     * areas: QTYITEMS distinct codes, QTYBEEPS item rows, QTYTOTAL summed qty, COUNTDURATION the
     * summed time of those collections, COUNTSTART/COUNTEND their first start and last end.
     */
    private fun sectorBody(inv: Inventory, s: Sector): Json {
        val areaIds = s.areas.map { it.idarea }.toSet()
        val sent = data.collections.filter { it.type == "INVENTORY" && it.idinventory == inv.idinventory && it.idarea in areaIds }
        val items = sent.flatMap { it.items }
        val start = sent.map { it.starteddate }.filter { it.isNotBlank() }.minOrNull()
        val end = sent.map { it.completeddate }.filter { it.isNotBlank() }.maxOrNull()
        return linkedMapOf(
            "IDSECTOR" to s.idsector, "IDINVENTORY" to inv.idinventory, "SECTORNAME" to s.sectorname,
            "QTYAREA" to s.areas.size, "QTYAREACOMPLETED" to s.areas.count { it.completed == "S" },
            "QTYITEMS" to items.map { it.code }.distinct().size,
            "QTYTOTAL" to plain(items.sumOf { it.qty.toDoubleOrNull() ?: 0.0 }),
            "QTYBEEPS" to items.size, "COUNTSTART" to start, "COUNTEND" to end,
            "COUNTDURATION" to hms(sent.sumOf { seconds(it.starteddate, it.completeddate) }),
            "areas" to s.areas.map { a ->
                linkedMapOf("IDAREA" to a.idarea, "IDSECTOR" to s.idsector, "RANGEAREA" to a.rangearea,
                    "AREANAME" to a.areaname, "COMPLETED" to a.completed)
            }
        )
    }

    // ---- descriptions ----

    private fun descriptions(r: JsonObject): Json {
        val type = str(r, "type").ifBlank { "SINGLE" }.uppercase()
        val after = int(r, "maxsequence")
        val base: Json
        val all: List<Product>
        when (type) {
            "SINGLE" -> {
                all = data.products
                val acc = attached[str(r, "iddevice")]?.let { id -> data.accounts.find { it.idaccount == id } }
                base = if (acc == null) linkedMapOf("productsdate" to data.productsdate) else options(
                    acc.idoptreadcode, acc.optreadcode, acc.idoptpallet, acc.optpallet, acc.idoptlistmode,
                    acc.optlistmode, acc.allowdataedit, acc.employeecontrol, data.productsdate)
            }
            "INVENTORY" -> {
                val id = int(r, "idinventory")
                val i = data.inventories.find { it.idinventory == id } ?: return fail("Inventário $id não encontrado.", "idinventory")
                all = i.items
                base = options(i.idoptreadcode, i.optreadcode, i.idoptpallet, i.optpallet, i.idoptlistmode,
                    i.optlistmode, i.allowdataedit, i.employeecontrol, i.dateinfo)
            }
            "CHECK" -> {
                val id = int(r, "idcheck")
                val c = data.checks.find { it.idcheckcounting == id } ?: return fail("Conferência $id não encontrada.", "idcheck")
                all = c.items
                base = options(c.idoptreadcode, c.optreadcode, c.idoptpallet, c.optpallet, c.idoptlistmode,
                    c.optlistmode, c.allowdataedit, c.employeecontrol, c.dateinfo)
            }
            else -> return fail("Tipo de lista inválido: $type (use SINGLE, CHECK ou INVENTORY).", "type")
        }
        val rest = all.filter { it.sequence > after }.sortedBy { it.sequence }
        val page = rest.take(pageSize)
        return linkedMapOf<String, Any?>("status" to "OK", "message" to "${page.size} de ${all.size} produto(s)") + base + linkedMapOf(
            "total" to all.size, "continue" to (rest.size > page.size),
            "products" to page.map { p ->
                linkedMapOf("CODE" to p.code, "DESCRIPTION" to p.description, "EXTRAINFO1" to p.extrainfo1,
                    "EXTRAINFO2" to p.extrainfo2, "SEQUENCE" to p.sequence, "REQDATA" to p.reqdata,
                    "QTYCOMPARE" to p.qtycompare)
            }
        )
    }

    private fun options(
        idRead: Int, read: String, idPallet: Int, pallet: String, idList: Int, list: String,
        edit: String, employee: String, date: String
    ): Json = linkedMapOf(
        "idoptreadcode" to idRead, "optreadcode" to read, "idoptpallet" to idPallet, "optpallet" to pallet,
        "idoptlistmode" to idList, "optlistmode" to list, "allowdataedit" to edit, "employeecontrol" to employee,
        "productsdate" to date
    )

    // ---- collections ----

    private fun sendCollection(r: JsonObject): Json {
        val type = str(r, "type").ifBlank { "SINGLE" }.uppercase()
        val idInventory = int(r, "idinventory")
        val idArea = int(r, "idarea")
        val idCheck = int(r, "idcheck")
        val items: MutableList<CollectedItem> = try {
            gson.fromJson<MutableList<CollectedItem>>(str(r, "collection").ifBlank { "[]" },
                object : TypeToken<MutableList<CollectedItem>>() {}.type) ?: mutableListOf()
        } catch (e: Exception) {
            return fail("Campo collection inválido: esperado um JSON com a lista de itens.", "collection")
        }
        items.indexOfFirst { it.code.isBlank() }.takeIf { it >= 0 }?.let {
            return fail("Item ${it + 1} da coleção sem código.", "collection")
        }
        var area: Area? = null
        when (type) {
            "SINGLE" -> {}
            "INVENTORY" -> {
                val inv = data.inventories.find { it.idinventory == idInventory }
                    ?: return fail("Inventário $idInventory não encontrado.", "idinventory")
                if (idArea != 0) {
                    area = inv.sectors.flatMap { it.areas }.find { it.idarea == idArea }
                        ?: return fail("Área $idArea não pertence ao inventário $idInventory.", "idarea")
                }
            }
            "CHECK" -> if (data.checks.none { it.idcheckcounting == idCheck }) return fail("Conferência $idCheck não encontrada.", "idcheck")
            else -> return fail("Tipo de coleta inválido: $type (use SINGLE, CHECK ou INVENTORY).", "type")
        }
        val id = (data.collections.maxOfOrNull { it.idcollect } ?: 0) + 1
        data.collections.add(StoredCollection(
            idcollect = id, iddevice = str(r, "iddevice"), type = type, idinventory = idInventory, idarea = idArea,
            idcheck = idCheck, collectname = str(r, "collectname"), starteddate = str(r, "starteddate"),
            completeddate = str(r, "completeddate"), completed = int(r, "completed", 1), emptyarea = int(r, "emptyarea"),
            items = items
        ))
        if (area != null && int(r, "completed", 1) == 1) area.completed = "S"
        return linkedMapOf("status" to "OK", "message" to "Coleta $id recebida com ${items.size} item(ns).",
            "idcollect" to id, "errors" to emptyMap<String, Any>())
    }

    // ---- helpers ----

    private fun fail(message: String, field: String? = null): Json = linkedMapOf(
        "status" to "ERROR", "message" to message,
        "errors" to (if (field == null) emptyMap() else mapOf(field to listOf(message)))
    )

    private fun value(r: JsonObject, key: String): JsonElement? = r.get(key)?.takeIf { !it.isJsonNull }

    private fun str(r: JsonObject, key: String): String = value(r, key)?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""

    private fun int(r: JsonObject, key: String, default: Int = 0): Int =
        value(r, key)?.let { e -> runCatching { e.asInt }.getOrNull() ?: runCatching { e.asString.trim().toDouble().toInt() }.getOrNull() }
            ?: default

    private fun plain(d: Double): String = if (d == Math.floor(d)) d.toLong().toString() else d.toString()

    /** Seconds from start to end ("yyyy-MM-dd HH:mm:ss"), 0 when either is missing or unreadable. */
    private fun seconds(start: String, end: String): Long {
        val f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        return runCatching { Duration.between(LocalDateTime.parse(start, f), LocalDateTime.parse(end, f)).seconds }
            .getOrDefault(0L).coerceAtLeast(0L)
    }

    private fun hms(secs: Long): String = "%02d:%02d:%02d".format(secs / 3600, secs / 60 % 60, secs % 60)
}

/** Args: [port (default 8080)] [seed file (default stubs/server/seed.json)]. Runs until the process ends. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val seed = File(args.getOrNull(1) ?: "stubs/server/seed.json")
    val stub = InventoryServiceStub(seed)
    val url = stub.start(port)
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    println(url)
    System.out.flush()
}
