/*
 * Tests the Firebase messaging service. onNewToken stores the push token; LoginActivity then
 * exposes it and sends it with the login, so the backend records it per cpf. Messages are built
 * from raw Bundles. One with a notification payload must post a notification on the default
 * channel whose tap opens AddIdActivity in a new task. A data-only message must post nothing.
 */
package br.gov.garlatro.idestudantil.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.Servidor;
import br.gov.garlatro.idestudantil.activity.AddIdActivity;
import br.gov.garlatro.idestudantil.activity.LoginActivity;

import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IdEstudantilFirebaseMessagingServiceTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh service and
     * reads the same notification manager.
     */
    private final IdEstudantilFirebaseMessagingService servico =
            Robolectric.buildService(IdEstudantilFirebaseMessagingService.class).create().get();
    private final NotificationManager notificacoes =
            (NotificationManager) IdEstudantilApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void novoTokenESalvoEEnviadoComoPushIdNaEntrada() throws Exception {
        servico.onNewToken("push-123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen returns the token stored by onNewToken before any backend exists.
        assertEquals("push-123", login.getFBTokenId());

        Backend backend = Servidor.iniciar();
        try {
            login.findViewById(R.id.buttomLogin).performClick();
            Esperar.ate(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult pedido = shadowOf(login).getNextStartedActivityForResult();
            // The login starts a web request through a result intent. The form is submitted to
            // that request's URL, and the code parameter of the returned address is passed back as
            // the result extra.
            String retorno = Servidor.enviarFormulario(pedido.intent.getDataString(), Servidor.ANA);
            shadowOf(login).receiveResult(pedido.intent, Activity.RESULT_OK,
                    new Intent().putExtra("code", android.net.Uri.parse(retorno).getQueryParameter("code")));
            // The backend records push ids by cpf, so the wait ends once the login has sent this
            // one.
            Esperar.ate(() -> backend.pushIds.containsKey(Servidor.ANA));
            assertEquals("push-123", backend.pushIds.get(Servidor.ANA));
        } finally {
            // Stops the backend even when an assertion fails.
            backend.parar();
        }
    }

    @Test
    public void mensagemComNotificacaoEMostradaEAbreAddId() {
        Bundle mensagem = new Bundle();
        // gcm.n.e set to "1" marks the bundle as carrying a notification, and the title and body
        // go in the gcm.n keys.
        mensagem.putString("gcm.n.e", "1");
        mensagem.putString("gcm.n.title", "ID Estudantil");
        mensagem.putString("gcm.n.body", "Seu ID foi emitido");
        servico.onMessageReceived(new RemoteMessage(mensagem));

        assertEquals(1, shadowOf(notificacoes).getAllNotifications().size());
        Notification n = shadowOf(notificacoes).getAllNotifications().get(0);
        assertEquals(servico.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("ID Estudantil", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Seu ID foi emitido", n.extras.getString(Notification.EXTRA_TEXT));
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AddIdActivity.class.getName(), abre.getComponent().getClassName());
        // The intent must carry FLAG_ACTIVITY_NEW_TASK, because it is started from a notification
        // outside any task.
        assertTrue((abre.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void mensagemSoDeDadosNaoMostraNada() {
        Bundle mensagem = new Bundle();
        // Without gcm.n.e the message is data only.
        mensagem.putString("tipo", "atualizacao");
        servico.onMessageReceived(new RemoteMessage(mensagem));
        assertEquals(0, shadowOf(notificacoes).getAllNotifications().size());
    }
}
