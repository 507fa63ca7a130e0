/*
 * Drives the client through AUTH and INPUT lines sent from the JServerStub console, then checks
 * the lines that come back over the session and the files that appear on disk.
 */
package jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The authentication dialog and the input-request note, asked from the stand-in's console.
 */
class RichiesteTest extends ConServer
{
  @Test
  void autenticazioneInviataConInvioOFinitaConFine() throws Exception
  {
    sessione();
    server.invia("AUTH mario|false");
    // The first field of the AUTH line must already fill the user name of the dialog that takes
    // the focus.
    AutenticationDialog dialog = (AutenticationDialog) attendiFuoco(w -> w instanceof AutenticationDialog);
    assertEquals("mario", dialog.getUser());
    // Keys go to the focused dialog: Enter, the password, then Enter. The stub logs every line it
    // reads with the control character shown as ^A, so the reply must carry Inv, the user and the
    // password.
    digita("\nsegreta\n");
    ricevuta("^AAUTH Inv|mario|segreta");
    attendi(() -> !dialog.isDisplayable());

    server.invia("AUTH luigi|true");
    // Leaving out the first dialog stops an old window that still has the focus from satisfying
    // the wait.
    attendiFuoco(w -> w instanceof AutenticationDialog && w != dialog);
    digita("x");
    // Ending with End instead of Enter turns the first reply field into Fine and still sends the
    // partial password.
    tasto(KeyEvent.VK_END);
    ricevuta("^AAUTH Fine|luigi|x");
  }

  @Test
  void notaDellaRichiestaDiInputSoloSeImpostata() throws Exception
  {
    File nota = new File(cartella, "richiesta.txt");
    sessione();
    server.invia("INPUT n|12.5|true");
    // The AUTH round trip after the INPUT gives the client time to handle that INPUT while
    // inputRequestFile is still unset, before the note is checked.
    server.invia("AUTH anna|true");
    attendiFuoco(w -> w instanceof AutenticationDialog);
    tasto(KeyEvent.VK_END);
    ricevuta("^AAUTH Fine|anna|");
    assertFalse(nota.exists());
    // This is set on the running session, so the next INPUT must already use it.
    impostazioni.setProperty("inputRequestFile", nota.getPath());
    server.invia("INPUT c|37.5|true");
    attendi(nota::exists);
    String riga = Files.readString(nota.toPath());
    // The value 37.5 comes back with two decimals as 37.50, after a leading number and the type,
    // as one record per line.
    assertTrue(riga.matches("\\d+,c,37\\.50,true\\R"), riga);
  }
}
