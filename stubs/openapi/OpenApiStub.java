/*
 * Stand-in for the e-sign open API server, which can't be had here. It serves the url list of its
 * interfaces, the notify-url check and the api paths of stubs/openapi-registry.json, checks the
 * X-timevale signature of a request and signs the answer. Not part of the library.
 */
package openapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import esign.utils.IoUtils;
import esign.utils.PropertyConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OpenApiStub {

    public static final String  URLS_PATH = "/openapi/urls";

    private static final Pattern PART_NAME = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]*)\"");

    private final HttpServer          server;
    private final JsonObject          registry;
    private final String              notifyPath;
    private final KeyPair             keyPair;
    private final Map<String, String> publicKeys = new ConcurrentHashMap<String, String>();

    private OpenApiStub(int port) throws Exception {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs", "openapi-registry.json"))) {
            registry = JsonParser.parseReader(in).getAsJsonObject();
        }
        notifyPath = URI.create(notifyCheckUrl()).getPath();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        for (Map.Entry<String, JsonElement> project : registry.getAsJsonObject("projects").entrySet()) {
            JsonElement key = project.getValue().getAsJsonObject().get("publicKey");
            if (key != null) {
                publicKeys.put(project.getKey(), key.getAsString());
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {

            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public static OpenApiStub start(int port) throws Exception {
        return new OpenApiStub(port);
    }

    /** the port of asynchNotifyUrl in systemconfig.properties. */
    public static int defaultPort() throws Exception {
        return URI.create(notifyCheckUrl()).getPort();
    }

    private static String notifyCheckUrl() throws Exception {
        return new PropertyConfig("systemconfig.properties").getProperty("asynchNotifyUrl");
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** the base64 x.509 public key that checks the rsa signatures of the answers. */
    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** a project's base64 x.509 public key, for requests signed with RSA-SHA1. */
    public void registerPublicKey(String projectId, String publicKey) {
        publicKeys.put(projectId, publicKey);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body = IoUtils.readAll(exchange.getRequestBody());
        Headers headers = exchange.getRequestHeaders();
        String project = headers.getFirst("X-timevale-project-id");
        String alg = headers.getFirst("X-timevale-signature-algorithm");
        String signature = headers.getFirst("X-timevale-signature");
        String path = exchange.getRequestURI().getPath();
        JsonObject fields = fields(headers.getFirst("Content-Type"), body);

        JsonObject result;
        boolean signed = signature != null;
        if (signed && !checkSignature(project, alg, body, signature)) {
            result = reply(4002, "signature check failed");
            signed = false;
        } else if (path.equals(URLS_PATH)) {
            result = urlList(fields);
        } else if (path.equals(notifyPath)) {
            result = notifyCheck(fields);
        } else if (isApiPath(path)) {
            result = reply(0, "success");
            result.addProperty("method", exchange.getRequestMethod());
            result.addProperty("path", path);
            result.add("query", parseForm(exchange.getRequestURI().getRawQuery()));
            result.add("body", fields);
            result.add("parts", partNames(headers.getFirst("Content-Type"), body));
        } else {
            result = reply(4004, "unknown path: " + path);
        }

        byte[] out = result.toString().getBytes(StandardCharsets.UTF_8);
        if (signed) {
            exchange.getResponseHeaders().add("X-timevale-signature", sign(project, alg, out));
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JsonObject urlList(JsonObject form) {
        String id = field(form, "projectId", "projId");
        String type = field(form, "securityType", "httpType");
        String secret = projectSecret(id);
        if (secret.isEmpty() || !secret.equals(field(form, "projectSecret", "projSecret"))) {
            return reply(4001, "unknown project or wrong secret");
        }
        String scheme = "http".equals(type) ? "http" : "https";
        JsonArray urls = new JsonArray();
        for (Map.Entry<String, JsonElement> api : registry.getAsJsonObject("apis").entrySet()) {
            JsonObject url = new JsonObject();
            url.addProperty("urlKey", api.getKey());
            url.addProperty("urlValue", scheme + "://localhost:" + server.getAddress().getPort()
                + api.getValue().getAsString());
            urls.add(url);
        }
        JsonArray tsas = new JsonArray();
        for (Map.Entry<String, JsonElement> tsa : registry.getAsJsonObject("tsaServers").entrySet()) {
            JsonObject server = new JsonObject();
            server.addProperty("issuer", tsa.getKey());
            server.addProperty("url", tsa.getValue().getAsString());
            tsas.add(server);
        }
        JsonObject result = reply(0, "success");
        result.add("http".equals(scheme) ? "urls" : "https_urls", urls);
        result.add("tsaServers", tsas);
        return result;
    }

    private JsonObject notifyCheck(JsonObject form) {
        String url = field(form, "url");
        if (!registry.getAsJsonObject("projects").has(field(form, "projectId"))) {
            return reply(4001, "unknown project");
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return reply(4003, "notify url must be http(s): " + url);
        }
        return reply(0, "success");
    }

    private boolean isApiPath(String path) {
        for (Map.Entry<String, JsonElement> api : registry.getAsJsonObject("apis").entrySet()) {
            if (api.getValue().getAsString().equals(path)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkSignature(String project, String alg, byte[] body, String signature) {
        try {
            byte[] given = Base64.getDecoder().decode(signature);
            if ("RSA-SHA1".equals(alg)) {
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeys.get(project)))));
                verifier.update(body);
                return verifier.verify(given);
            }
            return "HMAC-SHA256".equals(alg) && MessageDigest.isEqual(hmac(projectSecret(project), body), given);
        } catch (GeneralSecurityException | RuntimeException ex) {
            return false;
        }
    }

    private String sign(String project, String alg, byte[] data) {
        try {
            if ("RSA-SHA1".equals(alg)) {
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(keyPair.getPrivate());
                signer.update(data);
                return Base64.getEncoder().encodeToString(signer.sign());
            }
            return Base64.getEncoder().encodeToString(hmac(projectSecret(project), data));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] hmac(String secret, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(data);
    }

    /** the registered secret of the project, "" when it is unknown. */
    private String projectSecret(String id) {
        JsonObject project = id == null ? null : registry.getAsJsonObject("projects").getAsJsonObject(id);
        return project == null ? "" : project.get("secret").getAsString();
    }

    private static JsonObject fields(String contentType, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType != null && contentType.startsWith("application/json")) {
            return JsonParser.parseString(text).getAsJsonObject();
        }
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            return parseForm(text);
        }
        return new JsonObject();
    }

    private static JsonObject parseForm(String text) throws IOException {
        JsonObject form = new JsonObject();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            form.addProperty(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static JsonArray partNames(String contentType, byte[] body) {
        JsonArray names = new JsonArray();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Matcher m = PART_NAME.matcher(new String(body, StandardCharsets.ISO_8859_1));
            while (m.find()) {
                names.add(m.group(1));
            }
        }
        return names;
    }

    /** the first of the named fields that the form has, else "". */
    private static String field(JsonObject form, String... names) {
        for (String name : names) {
            if (form.has(name)) {
                return form.get(name).getAsString();
            }
        }
        return "";
    }

    private static JsonObject reply(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("errCode", code);
        result.addProperty("msg", msg);
        return result;
    }

    public static void main(String[] args) throws Exception {
        OpenApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : defaultPort());
        System.out.println("e-sign open API stand-in at " + stub.baseUrl());
        System.out.println("url list: " + stub.baseUrl() + URLS_PATH);
        System.out.println("rsa public key of its answers: " + stub.getPublicKey());
        Thread.currentThread().join();
    }
}
