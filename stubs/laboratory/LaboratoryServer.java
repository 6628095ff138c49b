/* Stand-in for the laboratory server that network/Requests.kt talks to (it can't be had here): a
 * small working HTTPS server on 127.0.0.1. It issues one-time codes for certificate serials,
 * verifies the CMS signatures it gets (BouncyCastle), issues tokens and checks them on every other
 * call, serves the protocols of protocols.json with a small PDF each, records the signatures of
 * those PDFs and drops signed protocols from the awaiting list. Its certificate chains to the root
 * in src/main/assets/root_certs. Start: LaboratoryServer PORT. */
package laboratory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class LaboratoryServer {
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static final ASN1ObjectIdentifier SNILS = new ASN1ObjectIdentifier("1.2.643.100.3");
    private static final Provider BC = new BouncyCastleProvider();

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** One-time codes and the certificate serial each was issued for. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Issued tokens and their {TokenID, uid}. */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> uids = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong();
    /** Accepted signatures by protocol id. */
    private final Map<Long, byte[]> signatures = new ConcurrentHashMap<>();
    private final JsonObject laboratory;
    private final List<JsonObject> protocols = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final HttpsServer server;

    public LaboratoryServer(int port) throws Exception {
        JsonObject data;
        try (Reader reader = new InputStreamReader(
                LaboratoryServer.class.getResourceAsStream("protocols.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        laboratory = data.getAsJsonObject("laboratory");
        data.getAsJsonArray("protocols").forEach(p -> protocols.add(p.getAsJsonObject()));

        server = loopbackHttps(port);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** An HTTPS server on loopback with this server's certificate, not yet started. */
    public static HttpsServer loopbackHttps(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = LaboratoryServer.class.getResourceAsStream("server.p12")) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        return https;
    }

    public static void main(String[] args) throws Exception {
        LaboratoryServer server = new LaboratoryServer(Integer.parseInt(args[0]));
        System.out.println("Laboratory server on https://127.0.0.1:" + server.getPort() + "/api/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/protocol-")) {
                send(exchange, 200, "application/pdf", pdf(protocol(path.replaceAll("\\D", ""))));
            } else if (path.equals("/api/auth/certAuth")) {
                certAuth(exchange);
            } else if (path.equals("/api/auth/gettoken")) {
                getToken(exchange);
            } else if (!authorized(exchange)) {
                error(exchange, 401, "Ошибка авторизации", "Токен недействителен");
            } else if (path.equals("/api/system/crmlist")) {
                JsonObject sets = new JsonObject();
                sets.add("laboratory", laboratory);
                json(exchange, 200, Map.of("sets", sets));
            } else if (path.equals("/api/laboratory/requests/protocols/list")) {
                list(exchange);
            } else if (path.equals("/api/laboratory/requests/protocols/sign/preview")) {
                String id = form(exchange).get("id").get(0);
                protocol(id);
                String host = exchange.getRequestHeaders().getFirst("Host");
                json(exchange, 200, Map.of("href", "https://" + host + "/files/protocol-" + id + ".pdf"));
            } else if (path.equals("/api/laboratory/requests/protocols/sign/getProt")) {
                String id = exchange.getRequestURI().getQuery().replaceFirst("^id=", "");
                send(exchange, 200, "application/pdf", pdf(protocol(id)));
            } else if (path.equals("/api/laboratory/requests/protocols/sign/saveCert")) {
                saveCert(exchange);
            } else {
                error(exchange, 404, "Не найдено", path);
            }
        } catch (Exception e) {
            error(exchange, 400, "Ошибка запроса", String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void certAuth(HttpExchange exchange) throws IOException {
        String serial = body(exchange).get("sn").getAsString();
        String code = new BigInteger(128, random).toString(16);
        codes.put(code, serial);
        json(exchange, 200, Map.of("ok", true, "code", code));
    }

    private void getToken(HttpExchange exchange) throws Exception {
        JsonObject request = body(exchange);
        byte[] code = Base64.getDecoder().decode(request.get("pwd").getAsString());
        String serial = codes.remove(new String(code, StandardCharsets.UTF_8));
        if (serial == null) {
            error(exchange, 403, "Ошибка авторизации", "Код не выдавался или уже использован");
            return;
        }
        X509CertificateHolder certificate = verify(Base64.getDecoder().decode(request.get("login").getAsString()), code);
        String signer = certificate.getSerialNumber().toString(16);
        if (!serial.equalsIgnoreCase("0".repeat(Math.max(0, 32 - signer.length())) + signer)) {
            error(exchange, 403, "Ошибка авторизации", "Код подписан другим сертификатом");
            return;
        }
        RDN[] snils = certificate.getSubject().getRDNs(SNILS);
        String token = new BigInteger(160, random).toString(16);
        String[] ids = {String.valueOf(counter.incrementAndGet()),
                String.valueOf(uids.computeIfAbsent(serial, s -> counter.incrementAndGet()))};
        tokens.put(token, ids);
        json(exchange, 200, Map.of(
                "user", Map.of("snils", snils.length == 0 ? "" : IETFUtils.valueToString(snils[0].getFirst().getValue())),
                "token", Map.of("token", token, "tokenid", Long.parseLong(ids[0]), "uid", Long.parseLong(ids[1]))));
    }

    private boolean authorized(HttpExchange exchange) {
        String[] ids = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
        return ids != null && ids[0].equals(exchange.getRequestHeaders().getFirst("TokenID"))
                && ids[1].equals(exchange.getRequestHeaders().getFirst("uid"));
    }

    private void list(HttpExchange exchange) throws IOException {
        Map<String, List<String>> form = form(exchange);
        List<String> statuses = form.getOrDefault("filterModel[status][values][]", List.of());
        List<String> etps = form.getOrDefault("filterModel[etp][values][]", List.of());
        List<JsonObject> awaiting = new ArrayList<>();
        for (JsonObject protocol : protocols) {
            if (!signatures.containsKey(protocol.get("id").getAsLong())
                    && statuses.contains(protocol.get("status").getAsString())
                    && etps.contains(protocol.get("etp").getAsString())) {
                awaiting.add(protocol);
            }
        }
        int start = Math.min(Integer.parseInt(form.get("startRow").get(0)), awaiting.size());
        int end = Math.max(start, Math.min(Integer.parseInt(form.get("endRow").get(0)), awaiting.size()));
        int pageSize = Math.max(1, Integer.parseInt(form.get("endRow").get(0)) - start);
        json(exchange, 200, Map.of("records", protocols.size(), "recordsFiltered", awaiting.size(),
                "page", start / pageSize, "rows", awaiting.subList(start, end)));
    }

    private void saveCert(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        JsonObject protocol = protocol(request.get("id").getAsString());
        byte[] signature = Base64.getDecoder().decode(request.get("sign").getAsString());
        try {
            verify(signature, pdf(protocol));
        } catch (Exception e) {
            error(exchange, 422, "Подпись отклонена", String.valueOf(e.getMessage()));
            return;
        }
        signatures.put(protocol.get("id").getAsLong(), signature);
        json(exchange, 200, Map.of("ok", true));
    }

    /**
     * Checks that signature is a detached CMS signature of exactly data whose every signer verifies
     * against its certificate in the message; returns the first signer's certificate.
     */
    private static X509CertificateHolder verify(byte[] signature, byte[] data) throws Exception {
        if (new CMSSignedData(signature).getSignedContent() != null) {
            throw new CMSException("Подпись не отсоединённая");
        }
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), signature);
        X509CertificateHolder first = null;
        for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
            X509CertificateHolder certificate =
                    (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(certificate))) {
                throw new CMSException("Подпись не прошла проверку");
            }
            if (first == null) first = certificate;
        }
        if (first == null) throw new CMSException("В подписи нет подписантов");
        return first;
    }

    private JsonObject protocol(String id) {
        for (JsonObject protocol : protocols) {
            if (protocol.get("id").getAsString().equals(id)) return protocol;
        }
        throw new IllegalArgumentException("Протокол " + id + " не найден");
    }

    /** A one-page PDF naming the protocol. */
    static byte[] pdf(JsonObject protocol) {
        String text = "Protocol No. " + protocol.get("prnum").getAsString() + " of "
                + protocol.get("pdate").getAsString();
        String stream = "BT /F1 18 Tf 72 760 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** The fields of a multipart/form-data body, each with its values in order. */
    private static Map<String, List<String>> form(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, List<String>> form = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int name = part.indexOf("name=\"");
            int content = part.indexOf("\r\n\r\n");
            if (name < 0 || content < 0) continue;
            form.computeIfAbsent(part.substring(name + 6, part.indexOf('"', name + 6)), k -> new ArrayList<>())
                    .add(part.substring(content + 4, part.length() - 2));
        }
        return form;
    }

    private void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void error(HttpExchange exchange, int status, String title, String message) throws IOException {
        json(exchange, status, Map.of("title", title, "mess", message));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
