/*
 * Stand-in for the magazine's own server, which can't be had here. A small working replacement:
 * it listens on 127.0.0.1:PORT (the address the app's URL strings name), reads its volumes, FAQ,
 * terms, about text and subject areas from stubs/magazine-data.json, answers the app's calls in
 * the shape the app's models read ({"Status", "Message", "Data"}; always HTTP 200, failures in
 * Status) and draws the volumes' cover, preview and page images itself.
 * Start it alone with: mvn -B -q compile exec:java -Dexec.mainClass=magazineserver.MagazineServer
 */
package magazineserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MagazineServer {

    public static final String HOST = "127.0.0.1";

    public static final int PORT = 8642;

    public static final String DATA_FILE = "stubs/magazine-data.json";

    private static final Pattern IMAGE = Pattern.compile("/images/(\\w+)/(cover|preview|page)-?(\\d*)\\.png");

    private final JsonObject data;

    private final HttpServer server;

    /** Contact requests received, in order. */
    private final List<JsonObject> contactRequests = new CopyOnWriteArrayList<>();

    /** Device tokens by DeviceId. */
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();

    private MagazineServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static MagazineServer start() throws IOException {
        return start(DATA_FILE);
    }

    public static MagazineServer start(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            return new MagazineServer(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : DATA_FILE);
        System.out.println("Magazine server on http://" + HOST + ":" + PORT + "/");
    }

    public void stop() {
        server.stop(0);
    }

    public List<JsonObject> getContactRequests() {
        return contactRequests;
    }

    public String getDeviceToken(String deviceId) {
        return deviceTokens.get(deviceId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Matcher image = IMAGE.matcher(path);
            if (image.matches()) {
                sendImage(exchange, image);
                return;
            }
            JsonObject request = readBody(exchange);
            JsonObject reply;
            if (!data.get("MagazineIdToken").getAsString().equals(string(request, "MagazineIdToken"))) {
                reply = reply(401, "Invalid magazine token.", null);
            } else {
                reply = answer(path.substring(1), request);
            }
            send(exchange, 200, "application/json", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json", new Gson().toJson(reply(400, "Bad request: " + e.getMessage(), null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String call, JsonObject request) {
        switch (call) {
            case "get_latest_volume": {
                List<JsonObject> volumes = volumes();
                volumes.sort(byColumn("PublishDate").reversed());
                return volumes.isEmpty() ? reply(204, "No volume published yet.", null) : reply(200, "Success", volumes.get(0));
            }
            case "get_previous_volume":
                return previousVolumes(request);
            case "get_f_a_q":
                return reply(200, "Success", list(data.getAsJsonArray("FAQ")));
            case "get_terms_and_condition":
                return reply(200, "Success", list(data.getAsJsonArray("Terms")));
            case "get_about_us": {
                JsonObject about = new JsonObject();
                about.addProperty("Description", data.get("AboutUs").getAsString());
                return reply(200, "Success", about);
            }
            case "contact_subject_area": {
                JsonObject contact = new JsonObject();
                contact.add("SubjectAreaList", data.getAsJsonArray("SubjectAreaList"));
                contact.addProperty("ContactEmail", data.get("ContactEmail").getAsString());
                return reply(200, "Success", contact);
            }
            case "contact_request":
                return contactRequest(request);
            case "get_notification":
                return registerDevice(request);
            default:
                return reply(404, "Unknown call: " + call, null);
        }
    }

    private JsonObject previousVolumes(JsonObject request) {
        Set<String> years = new HashSet<>();
        if (request.has("FilterYearAaray")) {
            for (JsonElement year : request.getAsJsonArray("FilterYearAaray")) {
                years.add(year.getAsString());
            }
        }
        List<JsonObject> volumes = new ArrayList<>();
        for (JsonObject volume : volumes()) {
            if (years.isEmpty() || years.contains(volume.get("PublishDate").getAsString().substring(6))) {
                volumes.add(volume);
            }
        }
        String column = request.has("SortingColumn") ? request.get("SortingColumn").getAsString() : "PublishDate";
        Comparator<JsonObject> order = byColumn(column);
        volumes.sort("DESCENDING".equals(string(request, "SortingOrderType")) ? order.reversed() : order);

        int pageSize = request.has("PageSize") ? request.get("PageSize").getAsInt() : 10;
        int page = request.has("CurrentPageID") ? request.get("CurrentPageID").getAsInt() : 1;
        int from = (page - 1) * pageSize;
        if (pageSize < 1 || page < 1) {
            return reply(400, "PageSize and CurrentPageID start at 1.", null);
        }
        if (from >= volumes.size()) {
            return reply(204, "No volumes to show.", null);
        }
        JsonArray pageData = new JsonArray();
        for (JsonObject volume : volumes.subList(from, Math.min(from + pageSize, volumes.size()))) {
            pageData.add(volume);
        }
        JsonObject result = list(pageData);
        result.addProperty("TotalRecords", String.valueOf(volumes.size()));
        return reply(200, "Success", result);
    }

    private JsonObject contactRequest(JsonObject request) {
        boolean knownSubject = false;
        for (JsonElement area : data.getAsJsonArray("SubjectAreaList")) {
            knownSubject |= area.getAsJsonObject().get("SubjectAreaId").getAsString().equals(string(request, "SubjectAreaId"));
        }
        if (!knownSubject) {
            return reply(400, "Unknown subject area.", null);
        }
        if (string(request, "SenderName").trim().isEmpty() || !string(request, "SenderEmail").contains("@")) {
            return reply(400, "A name and an email address are needed.", null);
        }
        contactRequests.add(request);
        return reply(200, "Thank you, we will get back to you soon.", null);
    }

    private JsonObject registerDevice(JsonObject request) {
        String deviceId = string(request, "DeviceId");
        String token = string(request, "DeviceToken");
        if (deviceId.isEmpty() || token.isEmpty() || !"ANDROID".equals(string(request, "DeviceTypeValue"))) {
            return reply(400, "DeviceId, DeviceToken and DeviceTypeValue ANDROID are needed.", null);
        }
        deviceTokens.put(deviceId, token);
        return reply(200, "Device registered.", null);
    }

    /** Every volume, with the image lists and website the app reads, built from this server's address. */
    private List<JsonObject> volumes() {
        List<JsonObject> volumes = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("Volumes")) {
            JsonObject stored = element.getAsJsonObject();
            String id = stored.get("VolumnId").getAsString();
            String images = "http://" + HOST + ":" + PORT + "/images/" + id + "/";
            JsonObject volume = new JsonObject();
            for (String field : new String[]{"VolumnId", "VolumnTitle", "PublishDate", "PreviewDescripation"}) {
                volume.add(field, stored.get(field));
            }
            volume.addProperty("NoOfPages", stored.get("Pages").getAsString());
            volume.addProperty("CoverPageImageUrl", images + "cover.png");
            volume.add("PreviewImageUrlList", urls(images + "preview-", stored.get("Previews").getAsInt()));
            volume.add("VolumnImageUrlList", urls(images + "page-", stored.get("Pages").getAsInt()));
            volume.addProperty("MaggazineWebsite", data.get("MaggazineWebsite").getAsString());
            volumes.add(volume);
        }
        return volumes;
    }

    private static JsonArray urls(String prefix, int count) {
        JsonArray urls = new JsonArray();
        for (int i = 1; i <= count; i++) {
            urls.add(prefix + i + ".png");
        }
        return urls;
    }

    private static Comparator<JsonObject> byColumn(String column) {
        if ("PublishDate".equals(column)) {
            return Comparator.comparingLong(volume -> date(volume.get(column).getAsString()));
        }
        return Comparator.comparing(volume -> volume.has(column) ? volume.get(column).getAsString() : "");
    }

    private static long date(String monthDayYear) {
        try {
            return new SimpleDateFormat("MM-dd-yyyy").parse(monthDayYear).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("Bad PublishDate " + monthDayYear, e);
        }
    }

    private static JsonObject list(JsonArray items) {
        JsonObject list = new JsonObject();
        list.addProperty("TotalRecords", String.valueOf(items.size()));
        list.add("ListData", items);
        return list;
    }

    private static JsonObject reply(int status, String message, JsonObject replyData) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", status);
        reply.addProperty("Message", message);
        if (replyData != null) {
            reply.add("Data", replyData);
        }
        return reply;
    }

    private static String string(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : "";
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    /** Draws one image of a volume that has it: a coloured page with a band in the volume's colour. */
    private void sendImage(HttpExchange exchange, Matcher image) throws IOException {
        String id = image.group(1);
        String kind = image.group(2);
        int index = image.group(3).isEmpty() ? 0 : Integer.parseInt(image.group(3));
        JsonObject volume = null;
        for (JsonElement element : data.getAsJsonArray("Volumes")) {
            if (element.getAsJsonObject().get("VolumnId").getAsString().equals(id)) {
                volume = element.getAsJsonObject();
            }
        }
        boolean exists = volume != null && ("cover".equals(kind) ? index == 0
                : index >= 1 && index <= volume.get("preview".equals(kind) ? "Previews" : "Pages").getAsInt());
        if (!exists) {
            send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage picture = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor((kind.hashCode() + index * 37) % 360 / 360f, 0.35f, 0.95f));
        g.fillRect(0, 0, 120, 160);
        g.setColor(Color.getHSBColor(Integer.parseInt(id) % 12 / 12f, 0.8f, 0.6f));
        g.fillRect(0, 0, 120, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
