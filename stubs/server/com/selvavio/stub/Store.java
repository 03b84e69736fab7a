// Stub back end: the state kept in memory (accounts, tokens, seed data, trades, per-area records).
package com.selvavio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    /** Where the seed files lie: the system property stub.seed, else stubs/server/seed. */
    static File seedDir() {
        return new File(System.getProperty("stub.seed", "stubs/server/seed"));
    }

    private final AtomicLong ids = new AtomicLong(1000);
    /** Records by kind ("account", "trade", "address", ...), each a JSON object with an "id". */
    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    /** token -> account id; an entry with a null value is a token not logged in. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Codes the server "sent": key (phone, email or image key) -> code. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();

    public Store() {
        File[] seeds = seedDir().listFiles((d, n) -> n.endsWith(".json"));
        if (seeds != null) {
            for (File f : seeds) {
                try {
                    JsonArray rows = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
                    List<JsonObject> list = table(f.getName().replace(".json", ""));
                    for (JsonElement e : rows) {
                        list.add(e.getAsJsonObject());
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("seed " + f, e);
                }
            }
        }
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public String newToken() {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, "");
        return t;
    }

    /** The records of one kind, in insertion order (a live list). */
    public List<JsonObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** Adds a record, giving it an id when it has none. */
    public JsonObject add(String kind, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", newId());
        }
        table(kind).add(row);
        return row;
    }

    public JsonObject find(String kind, String field, String value) {
        if (value == null) {
            return null;
        }
        synchronized (table(kind)) {
            for (JsonObject o : table(kind)) {
                if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) {
                    return o;
                }
            }
        }
        return null;
    }

    public JsonObject byId(String kind, String id) {
        return find(kind, "id", id);
    }

    /** The records of a kind whose field equals value. */
    public List<JsonObject> where(String kind, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (table(kind)) {
            for (JsonObject o : table(kind)) {
                if (value != null && o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    public JsonObject accountOf(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null || id.isEmpty() ? null : byId("account", id);
    }

    /**
     * Marks a trade paid, with the receipt its organisation issues by itself: only tests call this
     * (payment is billing and stays unpaid here).
     */
    public JsonObject markPaid(String tradeId) {
        JsonObject t = byId("trade", tradeId);
        t.addProperty("payState", 1);
        t.addProperty("payTime", Times.now());
        InvoiceRoutes.autoReceipt(this, t);
        return t;
    }

    /**
     * A new unpaid trade (a donation order of any kind). Common fields: id, tradeNo, userId,
     * projectId, projectTitle, tenantId, amount, type ("once", "together", "month", "pair",
     * "group", "wish"), payState (0 unpaid, 1 paid), payTime, createTime; the creating path adds
     * what else its callers read.
     */
    public JsonObject newTrade(String userId, JsonObject project, double amount, String type) {
        JsonObject t = Json.of("tradeNo", "T" + System.currentTimeMillis() + newId(), "userId", userId,
                "projectId", Json.str(project, "id"), "projectTitle", Json.str(project, "name"),
                "tenantId", Json.str(project, "tenantId"), "amount", amount, "type", type,
                "payState", 0, "payTime", null, "createTime", Times.now());
        t.addProperty("tradeId", add("trade", t).get("id").getAsString());
        return t;
    }

    /** Paid trades, optionally of one account. */
    public List<JsonObject> paidTrades(String accountId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (table("trade")) {
            for (JsonObject t : table("trade")) {
                if (t.get("payState").getAsInt() == 1 && (accountId == null || accountId.equals(Json.str(t, "userId")))) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** Makes a code for a key, prints it as if sent, and keeps it for check(). */
    public String sendCode(String key) {
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        codes.put(key, code);
        System.out.println("stub server sends code " + code + " to " + key);
        return code;
    }

    /** True once for the code last sent to key. */
    public boolean checkCode(String key, String code) {
        return code != null && code.equals(codes.remove(key));
    }
}
