/*
 * Drives JClient against the stub server using the Robot. A connection is chosen by typing a
 * search and Enter, or none by Escape. A login is refused with the server's message and then
 * accepted. A function-key button press and a typed key each reach the server as a command, after
 * which the reader thread stops.
 */
package jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.KeyEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import jclient.cloudConnection.ChooseConnectionFrame;
import jclient.cloudConnection.CloudConnectionElement;

class JClientTest extends ConServer
{
  /**
   * scegliConnessione runs on another thread, so the test thread stays free to type into the frame
   * while the future waits for the choice.
   */
  private CompletableFuture<CloudConnectionElement> scelta()
  {
    return CompletableFuture.supplyAsync(() ->
    {
      try
      {
        return new JClient(context).scegliConnessione();
      }
      catch(Exception e)
      {
        throw new IllegalStateException(e);
      }
    });
  }

  @Test
  void sceltaDellaConnessioneFiltrataDaCerca() throws Exception
  {
    impostaConnessioni();
    CompletableFuture<CloudConnectionElement> scelta = scelta();
    attendiFuoco(w -> w instanceof ChooseConnectionFrame);
    // Typing prova leaves the Prova entry to be picked by Enter, so the search matches regardless
    // of case.
    digita("prova\n");
    CloudConnectionElement cce = scelta.get(20, TimeUnit.SECONDS);
    assertEquals("Prova", cce.getEnvironment());
    assertEquals(8502, cce.getTcpPort());
  }

  @Test
  void annullaNonSceglieNulla() throws Exception
  {
    impostaConnessioni();
    CompletableFuture<CloudConnectionElement> scelta = scelta();
    attendiFuoco(w -> w instanceof ChooseConnectionFrame);
    tasto(KeyEvent.VK_ESCAPE);
    assertNull(scelta.get(20, TimeUnit.SECONDS));
  }

  /**
   * These go into the settings that avviaServer gave the stub server. The second and fourth fields
   * come back as the environment and the TCP port.
   */
  private void impostaConnessioni()
  {
    settings.setProperty("connessione.1", "Esempio Srl|Produzione|03.10|8501");
    settings.setProperty("connessione.2", "Esempio Srl|Prova|02.03|8502");
  }

  @Test
  void loginRifiutatoConIlMessaggioDelServerPoiAccettato() throws Exception
  {
    JClient client = new JClient(context);
    CommunicationParameter cp = new CommunicationParameter("127.0.0.1", server.getPorta(0));
    CompletableFuture<Void> login = CompletableFuture.runAsync(() ->
    {
      try
      {
        client.login(cp);
      }
      catch(Exception e)
      {
        throw new IllegalStateException(e);
      }
    });
    accedi("demo", "sbagliata");
    messaggio("Utente o password errati");
    // After a refusal, login keeps waiting, and the next try is typed into the same login frame.
    assertFalse(login.isDone());
    accedi("demo", "demo");
    login.get(20, TimeUnit.SECONDS);
    assertEquals("03.10", cp.getReleaseServer());
    assertEquals("^ALOGIN demo|demo", server.attendi("^ALOGIN demo|demo"));
  }

  @Test
  void unClicSuUnTastoMandaIlSuoComando() throws Exception
  {
    Thread lettore = sessione();
    JButtonHtml f10 = null;
    // Every child of the session's first component is cast to JButtonHtml, so that container must
    // hold only these buttons. F10's action, Conferma, comes from the tasti setting in ConServer.
    for(java.awt.Component c : ((java.awt.Container) context.getSessione().getComponent(0)).getComponents())
    {
      if(((JButtonHtml) c).getTastoFunzione().equals("F10"))
      {
        f10 = (JButtonHtml) c;
      }
    }
    assertEquals("Conferma", f10.getAzione());
    premi(f10);
    ricevuta("F10|F10");
    // End sends Fine, and after that command the reader thread is expected to stop within ten
    // seconds.
    tasto(KeyEvent.VK_END);
    ricevuta("Fine|End");
    lettore.join(10000);
    assertFalse(lettore.isAlive());
  }
}
