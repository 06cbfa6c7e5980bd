package br.gov.garlatro.idestudantil;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.entity.Token;
import br.gov.garlatro.idestudantil.repository.IdentidadeRepository;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnIdentidade;

import backend.Backend;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The backend replacement of stubs/ on the app's address, and what a test does beside the app. */
public final class Servidor {
    public static final String ANA = "52998224725", PEDRO = "11144477735", LUCAS = "39053344705", CARLA = "15350946056";

    private Servidor() {
    }

    public static String dados() throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/backend/dados.json")), StandardCharsets.UTF_8);
    }

    public static Backend iniciar(String dados) throws Exception {
        // a new database for each test, in this test's own files
        Field banco = IdEstudantilDataBase.class.getDeclaredField("instance");
        banco.setAccessible(true);
        banco.set(null, null);
        // AsyncTasks in order on one thread of this test, as AsyncTask's serial executor runs them
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        String url = RuntimeEnvironment.getApplication().getString(R.string.end_point_id_estudantil);
        return new Backend(dados, Uri.parse(url).getPort());
    }

    public static Backend iniciar() throws Exception {
        return iniciar(dados());
    }

    /** The browser's part of the sign-in page: submits the form and returns where it redirects to. */
    public static String enviarFormulario(String urlLogin, String cpf) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(urlLogin).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("cpf=" + cpf).getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return c.getHeaderField("Location");
    }

    /** A token for cpf, signed by the backend, as the sign-in gives it. */
    public static String token(String cpf) throws IOException {
        String base = RuntimeEnvironment.getApplication().getString(R.string.end_point_id_estudantil);
        String code = Uri.parse(enviarFormulario(base + "govbr/login", cpf)).getQueryParameter("code");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "idestudantil/auth/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("{\"code\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String json = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return json.replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
    }

    /**
     * Signs cpf in (the app holds its token) and stores the identities of cpfs as the app stores
     * them from the backend (IdentidadeRepository.insertByReturnIdentidade).
     */
    public static Token entrar(String cpf, String... cpfs) throws Exception {
        Token token = new Token(token(cpf));
        token.setVarsToken();
        IdEstudantilApp.getInstance().setToken(token);
        String url = RuntimeEnvironment.getApplication().getString(R.string.end_point_id_estudantil);
        IdEstudantilService servico = ServiceGenerator.createService(IdEstudantilService.class, url);
        AtomicInteger guardadas = new AtomicInteger();
        IdentidadeRepository.CallBackDAO contar = new IdentidadeRepository.CallBackDAO() {
            @Override
            public void onSuccess(List<IdEstudantil> identidade) {
                guardadas.incrementAndGet();
            }

            @Override
            public void onError(Exception ex) {
                throw new AssertionError(ex);
            }
        };
        for (int i = 0; i < cpfs.length; i++) {
            String c = cpfs[i];
            int esperadas = i + 1;
            ReturnIdentidade id = banco(() -> servico.getDocumentos("Bearer " + token.access_token, c).execute().body().getData());
            IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), url, null, contar, null).insertByReturnIdentidade(id);
            Esperar.ate(() -> guardadas.get() == esperadas);
        }
        return token;
    }

    /** Runs a database call off the main thread, as Room requires. */
    public static <T> T banco(Callable<T> chamada) throws Exception {
        ExecutorService fora = Executors.newSingleThreadExecutor();
        try {
            return fora.submit(chamada).get();
        } finally {
            fora.shutdown();
        }
    }
}
