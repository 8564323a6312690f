package club;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the club's server: a small HTTPS server on localhost (the key aapt.sh makes) for
 * the tests and the start. It keeps the state its caller gives it (people and their families,
 * secret keys, credit, bonos, the shop) and changes it: a credit purchase takes the credit and adds
 * the bono. Card (TPV) and PayPal payments are billing: it answers unpaid unless its caller sets
 * billingPaid.
 */
public class ClubServer {
    public static final int PORT = 18443;
    static final String BASE = "https://localhost:" + PORT;
    public volatile boolean billingPaid;
    private final JSONObject state;
    private final List<JSONObject> operations = new ArrayList<>();
    private final HttpsServer server;

    public ClubServer(String state) throws Exception {
        this.state = new JSONObject(state);
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery() + "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) params.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        int status = 200;
        String body;
        try {
            synchronized (this) {
                body = answer(exchange.getRequestURI().getPath(), params);
            }
            if (body == null) status = 404;
            else if (body.startsWith(BASE)) {
                exchange.getResponseHeaders().add("Location", body);
                status = 302;
            }
        } catch (SecurityException e) {
            body = null;
            status = 403;
        } catch (Exception e) {
            body = null;
            status = 400;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply's body; the address to go to for a redirect; null for an unknown path. */
    private String answer(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "/api/person/login": {
                JSONObject person = find("personas", "usuario", params.get("user"));
                if (person == null || !person.getString("password").equals(params.get("password"))) {
                    return new JSONObject().put("message", "error").put("result", JSONObject.NULL).toString();
                }
                JSONObject type = new JSONObject().put("idTipoDeCliente", person.getInt("idTipoDeCliente"))
                        .put("permitirNuevoFamiliar", person.getBoolean("permitirNuevoFamiliar"));
                return success(member(person).put("secretKey", person.getString("secretKey")).put("tipoDeCliente", type));
            }
            case "/api/person/family/management": {
                JSONObject client = find("personas", "idPersona", params.get("clientID"));
                JSONArray family = new JSONArray();
                for (JSONObject person : all("personas", "familia", client.get("familia"))) family.put(member(person));
                return success(family);
            }
            case "/api/Bonos/GetBonosDisponiblesPersona": {
                JSONArray bonos = new JSONArray();
                for (JSONObject bono : all("bonos", "idPersona", authorised(params).get("idPersona"))) bonos.put(bono);
                return bonos.toString();
            }
            case "/api/Bonos/GetBonosParaComprar": {
                JSONObject shop = new JSONObject(state.getJSONObject("tienda").toString());
                return shop.put("Credito", authorised(params).getDouble("credito")).put("ListaBonos", state.getJSONArray("comprables")).toString();
            }
            case "/api/Bonos/ComprarBono":
                return purchase(authorised(params), find("comprables", "IdBono", params.get("idBono")), params.get("tipoDePago"));
            case "/tpv/pago": {
                JSONObject operation = operations.get(Integer.parseInt(params.get("operacion")));
                if (!billingPaid) return BASE + "/tpv/ko";
                give(operation.getJSONObject("persona"), operation.getJSONObject("bono"));
                return BASE + "/tpv/ok";
            }
            default:
                return null;
        }
    }

    private String purchase(JSONObject person, JSONObject bono, String paymentType) throws Exception {
        double credit = person.getDouble("credito");
        switch (paymentType) {
            case "0":
                operations.add(new JSONObject().put("persona", person).put("bono", bono));
                return new JSONObject().put("urlPago", BASE + "/tpv/pago").put("parametros", "operacion=" + (operations.size() - 1))
                        .put("urlOk", BASE + "/tpv/ok").put("urlKo", BASE + "/tpv/ko").toString();
            case "1":
                if (!billingPaid) return result(false, "El pago con PayPal no se ha completado");
                break;
            case "2":
                if (credit < bono.getDouble("Precio")) return result(false, "Crédito insuficiente");
                person.put("credito", credit - bono.getDouble("Precio"));
                break;
            default:
                return result(false, "Forma de pago no admitida");
        }
        give(person, bono);
        return result(true, "Bono añadido: " + bono.getString("Nombre"));
    }

    private void give(JSONObject person, JSONObject bono) throws Exception {
        state.getJSONArray("bonos").put(new JSONObject().put("idPersona", person.getInt("idPersona"))
                .put("Nombre", bono.getString("Nombre")).put("Descripcion", bono.getString("Descripcion")).put("Activo", true));
    }

    /** The person asked for, when the secret key belongs to someone of that person's family. */
    private JSONObject authorised(Map<String, String> params) throws Exception {
        JSONObject person = find("personas", "idPersona", params.get("idPersona"));
        JSONObject owner = find("personas", "secretKey", params.get("secretKey"));
        if (person == null || owner == null || person.getInt("familia") != owner.getInt("familia")) throw new SecurityException();
        return person;
    }

    private static JSONObject member(JSONObject person) throws Exception {
        JSONObject member = new JSONObject();
        for (String key : new String[] {"idPersona", "idTipoDeCliente", "nombre", "apellidos", "esCabezaDeFamilia"}) member.put(key, person.get(key));
        return member;
    }

    private List<JSONObject> all(String list, String key, Object value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray array = state.getJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            Object held = array.getJSONObject(i).opt(key);
            if (held != null && String.valueOf(held).equals(String.valueOf(value))) found.add(array.getJSONObject(i));
        }
        return found;
    }

    private JSONObject find(String list, String key, Object value) throws Exception {
        List<JSONObject> found = all(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String success(Object result) throws Exception {
        return new JSONObject().put("message", "success").put("result", result).toString();
    }

    private static String result(boolean done, String message) throws Exception {
        return new JSONObject().put("compraBonoRealizada", done).put("mensaje", message).toString();
    }
}
