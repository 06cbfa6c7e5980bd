/*
 * Stand-in for the app's backend (IdEstudantilService, R.string.end_point_id_estudantil) and for
 * the government sign-in page that it hands out: one small HTTP server on this machine, written
 * from the app's calls. It keeps its data in memory, loaded from a JSON data file (dados.json):
 * people who can sign in, their student identities and links, the app versions and which cpfs have
 * a biometric record. Tokens are JWTs signed by this server.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    private final HttpServer server;
    private final String base;
    private final JsonObject versao;
    private final Map<String, JsonObject> pessoas = new LinkedHashMap<>();
    private final Map<String, String> codigos = new ConcurrentHashMap<>();
    private final byte[] segredo = new byte[32];
    /** The push id each user signed in with, to send them messages. */
    public final Map<String, String> pushIds = new ConcurrentHashMap<>();
    /** Document requests and LGPD consents received, in order. */
    public final List<JsonObject> pedidos = new ArrayList<>();

    public Backend(String dadosJson, int porta) throws IOException {
        JsonObject dados = JsonParser.parseString(dadosJson).getAsJsonObject();
        versao = dados.getAsJsonObject("versao");
        for (JsonElement p : dados.getAsJsonArray("pessoas")) {
            pessoas.put(p.getAsJsonObject().get("cpf").getAsString(), p.getAsJsonObject());
        }
        new SecureRandom().nextBytes(segredo);
        base = "http://127.0.0.1:" + porta + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new Backend(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8), Integer.parseInt(args[1]));
        System.out.println("backend em http://127.0.0.1:" + args[1] + "/");
    }

    public void parar() {
        server.stop(0);
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/govbr/")) {
                govbr(ex, path.substring(7), corpo);
            } else if (path.startsWith("/idestudantil/")) {
                api(ex, path.substring(14), corpo);
            } else {
                responder(ex, 404, erros("Não encontrado"));
            }
        } catch (RuntimeException e) {
            responder(ex, 400, erros("Requisição inválida"));
        }
    }

    // ---- sign-in page stand-in ----

    private void govbr(HttpExchange ex, String rota, String corpo) throws IOException {
        if (rota.equals("login") && ex.getRequestMethod().equals("GET")) {
            html(ex, 200, "<form method=\"post\" action=\"/govbr/login\">CPF <input name=\"cpf\"> <button>Entrar</button></form>");
        } else if (rota.equals("login")) {
            // Only a cpf found in the data is needed to sign in here, with no password, unlike the
            // gov.br page, which asks for the user's credentials before issuing a code.
            String cpf = formulario(corpo).get("cpf");
            if (cpf == null || !pessoas.containsKey(cpf)) {
                html(ex, 401, "<p>CPF não encontrado.</p>");
                return;
            }
            String code = UUID.randomUUID().toString();
            codigos.put(code, cpf);
            ex.getResponseHeaders().add("Location", base + "govbr/retorno?code=" + code);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else {
            html(ex, 200, "<p>Autenticado.</p>");
        }
    }

    // ---- the app's backend ----

    private void api(HttpExchange ex, String rota, String corpo) throws IOException {
        JsonObject req = corpo.isEmpty() ? new JsonObject() : JsonParser.parseString(corpo).getAsJsonObject();
        if (rota.equals("versao")) {
            responder(ex, 200, dados(respostaVersao(texto(req, "versao"))));
            return;
        }
        if (rota.equals("auth/endpoint")) {
            responder(ex, 200, dados(base + "govbr/login"));
            return;
        }
        if (rota.equals("auth/login")) {
            String cpf = codigos.remove(texto(req, "code"));
            if (cpf != null && texto(req, "push_id") != null) pushIds.put(cpf, texto(req, "push_id"));
            responder(ex, 200, cpf == null ? erros("Código de acesso inválido") : dados(token(cpf)));
            return;
        }
        String sub = usuario(ex.getRequestHeaders().getFirst("Authorization"));
        if (rota.equals("auth/revalidate-token")) {
            responder(ex, 200, sub == null ? erros("Token inválido") : dados(token(sub)));
            return;
        }
        if (sub == null) {
            responder(ex, 401, erros("Token inválido"));
            return;
        }
        String[] p = rota.split("/");
        if (rota.startsWith("api/estudante/idestudante/selfie")) {
            atualizarSelfie(ex, sub, req);
        } else if (rota.startsWith("api/estudante/idestudante/nova") || rota.startsWith("api/autorizacaolgpd")) {
            registrarPedido(ex, sub, rota, req);
        } else if (rota.startsWith("api/estudante/idestudante/")) {
            JsonObject e = estudanteDe(sub, p[3]);
            responder(ex, e == null ? 404 : 200, e == null ? erros("ID Estudantil não encontrado") : dados(e));
        } else if (rota.startsWith("api/estudante/verificar/")) {
            responder(ex, 200, dados(estudante(p[3]) != null));
        } else if (rota.startsWith("api/estudante/responsavel/")) {
            JsonObject e = estudante(p[4]);
            responder(ex, 200, e == null ? erros("Estudante não encontrado") : dados(responsaveis(e).contains(p[3])));
        } else if (rota.startsWith("api/estudante/")) {
            JsonObject e = estudanteDe(sub, p[2]);
            responder(ex, e == null ? 404 : 200, e == null ? erros("Estudante não encontrado") : e);
        } else if (rota.startsWith("api/biometria/validarfoto")) {
            validarFoto(ex, req, rota.startsWith("api/biometria/validarfotodocumento"));
        } else {
            responder(ex, 404, erros("Não encontrado"));
        }
    }

    private JsonObject respostaVersao(String v) {
        JsonObject r = new JsonObject();
        int status = comparar(v, texto(versao, "atual")) >= 0 ? 1 : comparar(v, texto(versao, "minima")) >= 0 ? 2 : 0;
        r.addProperty("status", status);
        r.addProperty("mensagem", status == 1 ? "" : texto(versao, status == 2 ? "mensagem_antiga" : "mensagem_bloqueio"));
        r.addProperty("versao", texto(versao, "atual"));
        r.addProperty("plataforma", "Android");
        return r;
    }

    private void atualizarSelfie(HttpExchange ex, String sub, JsonObject req) throws IOException {
        JsonObject e = estudanteDe(sub, texto(req, "cpf_estudante"));
        if (e == null) {
            responder(ex, 403, erros("Você não pode alterar a foto deste estudante"));
        } else if (!imagem(texto(req, "foto"))) {
            responder(ex, 400, erros("Foto inválida"));
        } else {
            e.getAsJsonObject("foto").addProperty("foto", texto(req, "foto"));
            responder(ex, 200, dados("Foto atualizada"));
        }
    }

    private void registrarPedido(HttpExchange ex, String sub, String rota, JsonObject req) throws IOException {
        String cpf = texto(req, "cpf_estudante");
        boolean documento = rota.contains("nova");
        if (cpf == null || (documento && !imagem(texto(req, "foto")))) {
            responder(ex, 400, erros("Dados incompletos"));
            return;
        }
        req.addProperty("tipo", documento ? "documento" : "lgpd");
        req.addProperty("solicitante", sub);
        synchronized (pedidos) {
            pedidos.add(req);
        }
        responder(ex, 200, dados("Pedido registrado"));
    }

    private void validarFoto(HttpExchange ex, JsonObject req, boolean documento) throws IOException {
        JsonObject pessoa = pessoas.get(texto(req, "cpf"));
        if (documento) {
            responder(ex, 200, dados(imagem(texto(req, "foto_doc_frente")) && imagem(texto(req, "foto_doc_verso"))));
        } else if (pessoa == null || !pessoa.has("datavalid") || !pessoa.get("datavalid").getAsBoolean()) {
            responder(ex, 200, erros("CPF não possui Datavalid"));
        } else {
            responder(ex, 200, dados(imagem(texto(req, "foto"))));
        }
    }

    /** The student's record, if the signed-in user is that student or one of the responsibles. */
    private JsonObject estudanteDe(String sub, String cpf) {
        JsonObject e = estudante(cpf);
        return e != null && (cpf.equals(sub) || responsaveis(e).contains(sub)) ? e : null;
    }

    private JsonObject estudante(String cpf) {
        JsonObject p = cpf == null ? null : pessoas.get(cpf);
        return p != null && p.has("numero") ? p : null;
    }

    private static List<String> responsaveis(JsonObject e) {
        List<String> r = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            String c = texto(e, "cpf_responsavel" + i);
            if (c != null) r.add(c);
        }
        return r;
    }

    // ---- tokens ----

    private String token(String cpf) {
        JsonObject p = pessoas.get(cpf);
        long agora = System.currentTimeMillis() / 1000;
        JsonObject c = new JsonObject();
        c.addProperty("sub", cpf);
        c.addProperty("nome", texto(p, "nome"));
        c.addProperty("email", texto(p, "email"));
        c.addProperty("telefone", texto(p, "telefone"));
        c.addProperty("dataNascimento", texto(p, "dt_nascimento"));
        c.addProperty("iss", base);
        c.addProperty("iat", agora);
        c.addProperty("exp", agora + 3600);
        String corpo = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64(c.toString().getBytes(StandardCharsets.UTF_8));
        return corpo + "." + b64(assinar(corpo));
    }

    /** The cpf of a valid, unexpired token, sent with or without "Bearer ". */
    private String usuario(String autorizacao) {
        if (autorizacao == null) return null;
        String[] partes = autorizacao.replaceFirst("^Bearer ", "").split("\\.");
        if (partes.length != 3 || !iguais(b64(assinar(partes[0] + "." + partes[1])), partes[2])) return null;
        JsonObject c = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(partes[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return c.get("exp").getAsLong() > System.currentTimeMillis() / 1000 ? texto(c, "sub") : null;
    }

    private static boolean iguais(String a, String b) {
        return java.security.MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] assinar(String texto) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(segredo, "HmacSHA256"));
            return mac.doFinal(texto.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---- helpers ----

    /** A JPEG or PNG in Base64. */
    private static boolean imagem(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return b.length > 4 && ((b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) || (b[0] == (byte) 0x89 && b[1] == 'P'));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static int comparar(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static String texto(JsonObject o, String campo) {
        return o.has(campo) && !o.get(campo).isJsonNull() ? o.get(campo).getAsString() : null;
    }

    private static Map<String, String> formulario(String corpo) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String par : corpo.split("&")) {
            String[] kv = par.split("=", 2);
            if (kv.length == 2) m.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JsonObject dados(Object valor) {
        JsonObject r = new JsonObject();
        r.add("data", new Gson().toJsonTree(valor));
        r.add("errors", new JsonArray());
        return r;
    }

    private static JsonObject erros(String mensagem) {
        JsonObject r = new JsonObject();
        JsonArray e = new JsonArray();
        e.add(mensagem);
        r.add("errors", e);
        return r;
    }

    private static void responder(HttpExchange ex, int status, JsonObject corpo) throws IOException {
        enviar(ex, status, "application/json", corpo.toString());
    }

    private static void html(HttpExchange ex, int status, String corpo) throws IOException {
        enviar(ex, status, "text/html; charset=utf-8", "<html><body><h1>gov.br</h1>" + corpo + "</body></html>");
    }

    private static void enviar(HttpExchange ex, int status, String tipo, String corpo) throws IOException {
        byte[] b = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", tipo);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
