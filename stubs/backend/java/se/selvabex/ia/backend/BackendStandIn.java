package se.selvabex.ia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (the real one cannot be had here): answers every *.ashx endpoint
 * the app calls, from the seed file and from what was posted.
 */
public class BackendStandIn {
    public static final String DEFAULT_SEED = "stubs/backend/seed.json";
    private static final String[] ACCOUNT_FLAGS = {"HasOccurrence", "HasRiskAnalysis", "HasSafetyObservation", "ActionOk", "InvestigationOk"};
    private static final String[] COMPANY_FIELDS = {"CompanyName", "MapEnabledForCompany", "CameraEnabledForCompany"};
    private static final String[] LISTS = {"Categories", "EmploymentTypes", "OccurrenceTypes", "ReasonAndDivergenceTypes", "Units"};

    private final HttpServer server;
    private final JsonObject seed;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> occurrences = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> checklists = new LinkedHashMap<>();
    private final Map<Integer, String> owners = new HashMap<>();
    private final Map<Integer, JsonObject> statuses = new HashMap<>();
    private final Map<Integer, Map<String, byte[]>> files = new HashMap<>();
    private final Map<String, Set<String>> devices = new LinkedHashMap<>();
    private int nextOccurrenceId = 1000;
    private int nextChecklistId = 500000;

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public BackendStandIn(int port) throws IOException {
        this(port, DEFAULT_SEED);
    }

    public BackendStandIn(int port, String seedPath) throws IOException {
        seed = JsonParser.parseString(Files.readString(Paths.get(seedPath))).getAsJsonObject();
        for (JsonElement account : seed.getAsJsonArray("Accounts")) {
            accounts.put(account.getAsJsonObject().get("UserId").getAsString(), account.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The live seed account: change its Password, AppRights or flags to test re-verification. */
    public JsonObject account(String userId) {
        return accounts.get(userId);
    }

    /** Occurrences and observations saved by the user, by id (the posted "Occurrence" object). */
    public synchronized Map<Integer, JsonObject> occurrences(String userId) {
        return ownedBy(occurrences, userId);
    }

    /** Checklists saved by the user, by id (the posted body). */
    public synchronized Map<Integer, JsonObject> checklists(String userId) {
        return ownedBy(checklists, userId);
    }

    /** The live status of a saved occurrence: change StatusId, Status or IsOverdue to test the history. */
    public synchronized JsonObject status(int id) {
        return statuses.get(id);
    }

    /** Files uploaded for an id, keyed "filename" (occurrences) or "QuestionId/filename" (checklists). */
    public synchronized Map<String, byte[]> uploadedFiles(int id) {
        return new LinkedHashMap<>(files.getOrDefault(id, Map.of()));
    }

    /** Device token -> registered UserIds. */
    public synchronized Map<String, Set<String>> deviceTokens() {
        Map<String, Set<String>> copy = new LinkedHashMap<>();
        devices.forEach((token, users) -> copy.put(token, new LinkedHashSet<>(users)));
        return copy;
    }

    private Map<Integer, JsonObject> ownedBy(Map<Integer, JsonObject> store, String userId) {
        Map<Integer, JsonObject> result = new LinkedHashMap<>();
        store.forEach((id, json) -> {
            if (userId.equals(owners.get(id))) result.put(id, json);
        });
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = HttpURLConnection.HTTP_OK;
        String out;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (!"POST".equals(exchange.getRequestMethod())) throw new Fail(HttpURLConnection.HTTP_BAD_METHOD, "Endast POST");
            synchronized (this) {
                if (name.equals("UploadOccurrenceFile.ashx") || name.equals("UploadChecklistFile.ashx")) {
                    out = upload(name.equals("UploadOccurrenceFile.ashx"), exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } else {
                    JsonObject reply = answer(name, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                    out = reply == null ? null : reply.toString();
                }
            }
        } catch (Fail f) {
            code = f.code;
            out = f.getMessage();
        } catch (RuntimeException e) {
            code = HttpURLConnection.HTTP_BAD_REQUEST;
            out = String.valueOf(e);
        }
        byte[] bytes = out == null ? new byte[0] : out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (code == HttpURLConnection.HTTP_OK ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject answer(String name, JsonObject req) {
        switch (name) {
            case "VerifyUser.ashx": {
                JsonObject account = auth(req);
                JsonObject company = company(account);
                JsonObject reply = new JsonObject();
                reply.addProperty("EmploymentUnitOK", ids(company.getAsJsonArray("Units"), "UnitId").contains(asLong(req.get("EmploymentUnitId"))));
                reply.addProperty("EmploymentTypeOK", ids(company.getAsJsonArray("EmploymentTypes"), "EmploymentTypeId").contains(asLong(req.get("EmploymentTypeId"))));
                for (String flag : ACCOUNT_FLAGS) reply.add(flag, account.get(flag));
                for (String field : COMPANY_FIELDS) reply.add(field, company.get(field));
                return reply;
            }
            case "GetUnitsByUser.ashx":
                return copy(company(auth(req)), "Units");
            case "GetEmploymentTypesByUser.ashx":
                return copy(company(auth(req)), "EmploymentTypes");
            case "GetListsByUser.ashx":
                return copy(company(auth(req)), LISTS);
            case "GetChecklistsByUser.ashx": {
                JsonObject company = company(auth(req));
                Set<Long> units = ids(company.getAsJsonArray("Units"), "UnitId");
                if (req.has("UnitId") && !req.get("UnitId").isJsonNull()) units.retainAll(Set.of(req.get("UnitId").getAsLong()));
                JsonArray lists = new JsonArray();
                for (JsonObject checklist : checklistsIn(units)) {
                    JsonObject summary = new JsonObject();
                    summary.add("CheckListName", checklist.get("CheckListName"));
                    summary.add("FtgChecklistId", checklist.get("FtgChecklistId"));
                    summary.add("HasActions", checklist.get("HasActions"));
                    lists.add(summary);
                }
                JsonObject reply = copy(company, "Units");
                reply.add("Checklists", lists);
                return reply;
            }
            case "GetChecklistItemsMulti.ashx": {
                JsonObject company = company(auth(req));
                Set<Long> wanted = new HashSet<>();
                for (JsonElement id : req.getAsJsonArray("FtgChecklistId")) wanted.add(id.getAsLong());
                JsonArray items = new JsonArray();
                for (JsonObject checklist : checklistsIn(ids(company.getAsJsonArray("Units"), "UnitId"))) {
                    if (!wanted.contains(checklist.get("FtgChecklistId").getAsLong())) continue;
                    for (JsonElement item : checklist.getAsJsonArray("Items")) {
                        JsonObject copy = item.getAsJsonObject().deepCopy();
                        copy.add("FtgChecklistId", checklist.get("FtgChecklistId"));
                        items.add(copy);
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("ChecklistItems", items);
                return reply;
            }
            case "GetOccurrenceStatus.ashx": {
                String userId = auth(req).get("UserId").getAsString();
                JsonArray statuses = new JsonArray();
                for (JsonElement id : req.getAsJsonArray("OccurenceId")) {
                    if (occurrences.containsKey(id.getAsInt()) && userId.equals(owners.get(id.getAsInt()))) {
                        JsonObject status = this.statuses.get(id.getAsInt()).deepCopy();
                        status.addProperty("OccurrenceId", id.getAsInt());
                        statuses.add(status);
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("Occurrences", statuses);
                return reply;
            }
            case "GetNews.ashx": {
                Set<JsonObject> companies = new LinkedHashSet<>();
                for (JsonElement account : req.getAsJsonArray("UserAccounts")) companies.add(company(auth(account.getAsJsonObject())));
                JsonArray news = new JsonArray();
                for (JsonObject company : companies) {
                    for (JsonElement item : company.getAsJsonArray("News")) {
                        JsonObject copy = item.getAsJsonObject().deepCopy();
                        copy.addProperty("NewsBody", URLEncoder.encode(copy.get("NewsBody").getAsString(), StandardCharsets.UTF_8));
                        news.add(copy);
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("NewsList", news);
                return reply;
            }
            case "SaveOccurrence.ashx": {
                String userId = auth(req).get("UserId").getAsString();
                if (!req.has("Occurrence")) throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "Occurrence saknas");
                int id = nextOccurrenceId++;
                occurrences.put(id, req.getAsJsonObject("Occurrence"));
                owners.put(id, userId);
                statuses.put(id, seed.getAsJsonObject("InitialStatus").deepCopy());
                JsonObject reply = new JsonObject();
                reply.addProperty("OccurrenceId", id);
                reply.addProperty("OccurrenceExternalId", "H-" + id);
                return reply;
            }
            case "SaveChecklist.ashx": {
                String userId = auth(req).get("UserId").getAsString();
                int id = nextChecklistId++;
                checklists.put(id, req);
                owners.put(id, userId);
                JsonObject reply = new JsonObject();
                reply.addProperty("ChecklistId", id);
                reply.addProperty("ChecklistExternalId", "K-" + id);
                return reply;
            }
            case "SetDeviceUserAccounts.ashx":
            case "DeregisterAccountFromDevice.ashx": {
                String token = req.get("DeviceId").getAsString();
                List<String> listed = new ArrayList<>();
                for (JsonElement account : req.getAsJsonArray("UserAccounts")) listed.add(auth(account.getAsJsonObject()).get("UserId").getAsString());
                Set<String> users = devices.computeIfAbsent(token, t -> new LinkedHashSet<>());
                if (name.startsWith("Set")) users.addAll(listed); else users.removeAll(listed);
                if (users.isEmpty()) devices.remove(token);
                return null;
            }
            default:
                throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "Okänd tjänst: " + name);
        }
    }

    private String upload(boolean occurrence, String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "Multipart saknas");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        JsonObject req = null;
        String filename = null;
        byte[] data = null;
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int start = text.indexOf("\r\n", pos) + 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            if (end < 0) break;
            int split = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, split);
            byte[] content = text.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find() && name.group(1).equals("Request")) {
                req = JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (file.find()) {
                filename = file.group(1);
                data = content;
            }
            pos = end + 2;
        }
        if (req == null || filename == null) throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "Request eller fil saknas");
        String userId = auth(req).get("UserId").getAsString();
        JsonElement idElement = req.get(occurrence ? "OccurrenceId" : "ChecklistId");
        int id = idElement == null ? -1 : idElement.getAsInt();
        if (!(occurrence ? occurrences : checklists).containsKey(id) || !userId.equals(owners.get(id))) {
            throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "Okänt id: " + id);
        }
        String key = req.has("QuestionId") ? req.get("QuestionId").getAsString() + "/" + filename : filename;
        files.computeIfAbsent(id, i -> new LinkedHashMap<>()).put(key, data);
        return null;
    }

    private JsonObject auth(JsonObject req) {
        JsonElement userId = req.get("UserId");
        JsonElement password = req.get("Password");
        JsonObject account = userId == null || !userId.isJsonPrimitive() ? null : accounts.get(userId.getAsString());
        if (account == null || password == null || !password.isJsonPrimitive()
                || !account.get("Password").getAsString().equals(password.getAsString())) {
            throw new Fail(HttpURLConnection.HTTP_UNAUTHORIZED, "Fel användarnamn eller lösenord");
        }
        if (!account.get("AppRights").getAsBoolean()) throw new Fail(471, "Kontot saknar behörighet till appen");
        return account;
    }

    private JsonObject company(JsonObject account) {
        return seed.getAsJsonObject("Companies").getAsJsonObject(account.get("Company").getAsString());
    }

    private List<JsonObject> checklistsIn(Set<Long> units) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("Checklists")) {
            for (JsonElement unit : element.getAsJsonObject().getAsJsonArray("UnitIds")) {
                if (units.contains(unit.getAsLong())) {
                    result.add(element.getAsJsonObject());
                    break;
                }
            }
        }
        return result;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject reply = new JsonObject();
        for (String key : keys) reply.add(key, from.get(key).deepCopy());
        return reply;
    }

    private static Set<Long> ids(JsonArray array, String key) {
        Set<Long> ids = new HashSet<>();
        for (JsonElement element : array) ids.add(element.getAsJsonObject().get(key).getAsLong());
        return ids;
    }

    private static Long asLong(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsLong();
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn backend = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DEFAULT_SEED);
        backend.start();
        System.out.println("Backend stand-in: " + backend.getBaseUrl());
    }
}
