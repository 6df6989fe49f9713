/*
 * Stand-in for the app's API server, which can't be had here: a small working replacement that
 * answers each WebManager request (and the search) from stubs/server/data.json, on the address of
 * the app's api_base_url setting. Every reply is {"result":{"code":1,"msg":...},"data":...}; an id
 * that the data doesn't hold gets code 0 and no data. Image URLs point at it and are answered with
 * stubs/server/placeholder.png; video URLs point at it too, and it holds no media for them.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {
    private static final File DIR = new File("stubs/server");
    private static HttpServer server;

    private final JsonObject data;
    private final String base;

    private ApiServer(String base) throws IOException {
        this.base = base;
        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
    }

    /** Starts the replacement on the host and port of baseUrl, unless it runs already. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server == null) {
            URI uri = URI.create(baseUrl);
            final ApiServer api = new ApiServer(baseUrl);
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext(uri.getPath(), exchange -> api.handle(exchange, exchange.getRequestURI().getPath().substring(uri.getPath().length())));
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("img/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(DIR, "placeholder.png").toPath()));
            return;
        }
        Map<String, String> params = params(exchange);
        JsonElement answer;
        switch (path) {
            case "allData":
                answer = page(categories(), params);
                break;
            case "otherData":
                answer = page(videos(Integer.parseInt(params.get("cateid")), ""), params);
                break;
            case "search":
                answer = videos(0, params.get("keyword"));
                break;
            case "pathId":
                answer = videoDetail(find(data.getAsJsonArray("videos"), "postid", params.get("postid")));
                break;
            case "xilieData":
                answer = page(seriesList(), params);
                break;
            case "serierData":
                answer = series(find(data.getAsJsonArray("series"), "seriesid", params.get("seriesid")));
                break;
            case "detailsData":
                answer = episode(params.get("series_postid"));
                break;
            default:
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", answer == null ? 0 : 1);
        result.addProperty("msg", answer == null ? "数据不存在" : "ok");
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        if (answer != null) {
            reply.add("data", answer);
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray categories() {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject cate = element.getAsJsonObject().deepCopy();
            cate.addProperty("icon", base + "img/cate" + cate.get("cateid").getAsInt() + ".png");
            list.add(cate);
        }
        return list;
    }

    /** The videos of a category (0 for every one) whose title holds keyword, with their cates. */
    private JsonArray videos(int cateid, String keyword) {
        JsonArray list = new JsonArray();
        JsonArray categories = categories();
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            JsonArray cates = new JsonArray();
            for (JsonElement id : video.getAsJsonArray("cates")) {
                cates.add(find(categories, "cateid", id.getAsString()));
            }
            boolean inCategory = cateid == 0 || video.getAsJsonArray("cates").contains(new JsonPrimitive(cateid));
            if (inCategory && video.get("title").getAsString().contains(keyword)) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"postid", "title", "duration"}) {
                    item.add(key, video.get(key));
                }
                item.addProperty("image", base + "img/post" + video.get("postid").getAsInt() + ".png");
                item.add("cates", cates);
                list.add(item);
            }
        }
        return list;
    }

    private JsonObject videoDetail(JsonObject video) {
        if (video == null) {
            return null;
        }
        JsonArray files = new JsonArray();
        int index = 0;
        for (JsonElement element : video.getAsJsonArray("video")) {
            JsonObject file = element.getAsJsonObject().deepCopy();
            file.addProperty("qiniu_url", base + "video/" + video.get("postid").getAsInt() + "-" + (++index) + ".mp4");
            files.add(file);
        }
        JsonObject content = new JsonObject();
        content.add("video", files);
        JsonObject detail = new JsonObject();
        detail.add("rating", video.get("rating"));
        detail.add("intro", video.get("intro"));
        detail.add("content", content);
        return detail;
    }

    private JsonArray seriesList() {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("series")) {
            JsonObject series = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String key : new String[]{"seriesid", "title", "content"}) {
                item.add(key, series.get(key));
            }
            int episodes = 0;
            for (JsonElement post : series.getAsJsonArray("posts")) {
                episodes += post.getAsJsonObject().getAsJsonArray("list").size();
            }
            item.addProperty("update_to", episodes);
            item.addProperty("image", base + "img/series" + series.get("seriesid").getAsInt() + ".png");
            list.add(item);
        }
        return list;
    }

    private JsonObject series(JsonObject series) {
        if (series == null) {
            return null;
        }
        JsonObject copy = series.deepCopy();
        for (JsonElement post : copy.getAsJsonArray("posts")) {
            for (JsonElement episode : post.getAsJsonObject().getAsJsonArray("list")) {
                JsonObject item = episode.getAsJsonObject();
                item.addProperty("thumbnail", base + "img/ep" + item.get("series_postid").getAsInt() + ".png");
            }
        }
        copy.remove("seriesid");
        return copy;
    }

    private JsonObject episode(String seriesPostid) {
        for (JsonElement series : data.getAsJsonArray("series")) {
            for (JsonElement post : series.getAsJsonObject().getAsJsonArray("posts")) {
                JsonObject episode = find(post.getAsJsonObject().getAsJsonArray("list"), "series_postid", seriesPostid);
                if (episode != null) {
                    JsonObject detail = new JsonObject();
                    detail.add("title", episode.get("title"));
                    detail.addProperty("qiniu_url", base + "video/ep" + seriesPostid + ".mp4");
                    return detail;
                }
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Page p (from 1) of size items. */
    private static JsonArray page(JsonArray list, Map<String, String> params) {
        int size = Integer.parseInt(params.get("size"));
        int from = (Integer.parseInt(params.get("p")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, list.size()); i++) {
            page.add(list.get(i));
        }
        return page;
    }

    /** The query's and the form body's parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + body.toString("UTF-8");
        Map<String, String> params = new HashMap<>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
