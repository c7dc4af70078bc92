/*
 * Stand-in for the hospital platform's server, which can't be had here (not the real server).
 * It speaks what common.HttpRequester speaks: POST /<requestCode> with a JSON body; the reply is a
 * JSON object, errCode 0 on success, else errCode and errMsg. Its hospitals and persons come from
 * stubs/hospital.json (read from the working directory) and live in memory while it runs.
 *   100505 {hosId}                 -> {dataList: department types of that hospital}
 *   100203 {psnId}                 -> {name, idCard}
 *   100204 {psnId, name, idCard}   -> stores name, and idCard unless "" (unchanged)
 * Start by hand: mvn -q test-compile exec:java -Dexec.mainClass=stubs.HospitalServer -Dexec.classpathScope=test -Dexec.args=8080
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalServer {
    /** The last body received for each request code. */
    public final Map<String, JSONObject> received = new ConcurrentHashMap<>();
    private final JSONObject hospitals;
    private final JSONObject persons;
    private final HttpServer server;

    public HospitalServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs", "hospital.json")), StandardCharsets.UTF_8));
        hospitals = data.getJSONObject("hospitals");
        persons = data.getJSONObject("persons");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring(1);
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(new String(
                    exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            received.put(code, body);
            reply = answer(code, body);
        } catch (JSONException e) {
            reply = error(400, "请求格式错误");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String code, JSONObject request) throws JSONException {
        switch (code) {
            case "100505":
                JSONArray types = hospitals.optJSONArray(request.optString("hosId"));
                return types == null ? error(1, "未找到该医院")
                        : new JSONObject().put("errCode", 0).put("dataList", types);
            case "100203":
            case "100204":
                JSONObject person = persons.optJSONObject(request.optString("psnId"));
                if (person == null) {
                    return error(1, "用户不存在");
                }
                if (code.equals("100203")) {
                    return new JSONObject().put("errCode", 0).put("name", person.getString("name"))
                            .put("idCard", person.getString("idCard"));
                }
                String name = request.optString("name").trim();
                if (name.isEmpty()) {
                    return error(2, "姓名不能为空");
                }
                person.put("name", name);
                String idCard = request.optString("idCard").trim();
                if (!idCard.isEmpty()) {
                    person.put("idCard", idCard);
                }
                return new JSONObject().put("errCode", 0);
            default:
                return error(404, "未知的请求：" + code);
        }
    }

    private static JSONObject error(int errCode, String errMsg) {
        return new JSONObject(Map.of("errCode", errCode, "errMsg", errMsg));
    }

    public static void main(String[] args) throws Exception {
        int port = new HospitalServer(Integer.parseInt(args[0])).port();
        System.out.println("hospital stand-in listening on http://localhost:" + port + "/");
    }
}
