package backendstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend, which is not part of this code and can't be had here: a small
 * HTTP server (the JDK's com.sun.net.httpserver, with Gson) answering only the calls the app makes.
 * States with their districts and talukas, and banks, come from seed.json beside this folder;
 * dealers and orders that the app posts are kept in memory and answered from; product images are
 * served from products/. Form POSTs in, JSON out.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backendstub.BackendStub
 * (arguments: port, default 8080, and the data folder, default stubs/backend).
 */
public class BackendStub {
    private static final Gson GSON = new Gson();

    /** The dealers posted to pin_location, each with every field sent and its outlet_id. */
    public final List<Map<String, String>> dealers = new ArrayList<>();
    /** The orders posted to place_order, oldest first. */
    public final List<JsonObject> orders = new ArrayList<>();

    private final JsonObject seed;
    private final File productsDir;
    private final HttpServer server;

    public BackendStub(int port, File dataDir) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        productsDir = new File(dataDir, "products");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendStub stub = new BackendStub(port, new File(args.length > 1 ? args[1] : "stubs/backend"));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + stub.getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("products/")) {
                File image = new File(productsDir, new File(path).getName());
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer;
            switch (path) {
                case "get_state":
                    answer = states();
                    break;
                case "get_district_taluka":
                    answer = districts(form.get("state_id"));
                    break;
                case "pin_location":
                    answer = pinLocation(form);
                    break;
                case "update_pin_location":
                    answer = updatePinLocation(form);
                    break;
                case "get_bank_list":
                    answer = retro(true, "", seed.get("banks"));
                    break;
                case "get_order_list":
                    answer = orderList(form.get("empId"));
                    break;
                case "place_order":
                    answer = placeOrder(form);
                    break;
                default:
                    send(exchange, 404, "text/plain", ("no call " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonArray states() {
        JsonArray states = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("states")) {
            JsonObject state = new JsonObject();
            state.add("fld_state_id", element.getAsJsonObject().get("fld_state_id"));
            state.add("fld_name", element.getAsJsonObject().get("fld_name"));
            states.add(state);
        }
        return states;
    }

    /** The state's districts, each with its talukas; none for an unknown state. */
    private JsonArray districts(String stateId) {
        for (JsonElement element : seed.getAsJsonArray("states")) {
            if (element.getAsJsonObject().get("fld_state_id").getAsString().equals(stateId)) {
                return element.getAsJsonObject().getAsJsonArray("districts");
            }
        }
        return new JsonArray();
    }

    private Map<String, String> pinLocation(Map<String, String> form) {
        for (Map<String, String> dealer : dealers) {
            if (dealer.get("mobile_no").equals(form.get("mobile_no"))) {
                return Map.of("status", "already_exists_delar");
            }
        }
        Map<String, String> dealer = new HashMap<>(form);
        dealer.put("outlet_id", String.valueOf(dealers.size() + 1));
        dealers.add(dealer);
        return Map.of("status", "success");
    }

    private Map<String, String> updatePinLocation(Map<String, String> form) {
        for (Map<String, String> dealer : dealers) {
            if (dealer.get("outlet_id").equals(form.get("outlet_id"))) {
                dealer.putAll(form);
                return Map.of("status", "success");
            }
        }
        return Map.of("status", "error", "message", "No dealer with outlet_id " + form.get("outlet_id"));
    }

    private JsonObject orderList(String empId) {
        JsonArray result = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).get("empId").getAsString().equals(empId)) {
                result.add(orders.get(i));
            }
        }
        return result.size() == 0 ? retro(false, "No orders found", null) : retro(true, "", result);
    }

    private JsonObject placeOrder(Map<String, String> form) {
        String empId = form.get("empId");
        if (empId == null || empId.isEmpty()) {
            return retro(false, "Employee id is required", null);
        }
        JsonArray lines = form.containsKey("productJsonString")
                ? JsonParser.parseString(form.get("productJsonString")).getAsJsonArray() : new JsonArray();
        if (lines.size() == 0) {
            return retro(false, "Order should contain at least one product", null);
        }
        JsonObject order = new JsonObject();
        String orderNo = "ORD" + (1001 + orders.size());
        order.addProperty("empId", empId);
        order.addProperty("fld_order_no", orderNo);
        order.addProperty("fld_order_date", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()));
        order.addProperty("fld_total_qty", form.get("totalQuantity"));
        order.addProperty("fld_grand_total", form.get("grandTotal"));
        order.addProperty("fld_order_type", form.get("orderType"));
        order.addProperty("fld_order_type_id", form.get("orderTypeId"));
        order.addProperty("fld_status", "0");
        order.add("orderDetails", lines);
        orders.add(order);
        JsonObject answer = retro(true, "Order " + orderNo + " placed successfully", null);
        answer.addProperty("result", "success");
        return answer;
    }

    private static JsonObject retro(boolean status, String message, JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        answer.add("result", result);
        return answer;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
