/*
 * Plays sounds through the client after the JServerStub has placed them in its common folder and a
 * CACHE line has had the client copy them into the local cache. The tests cover the internal
 * JavaFX player playing once, repeating and stopping, an external command chosen by the file
 * suffix, the refusal messages, and the audio setting that silences everything.
 */
package jclient.media;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import javafx.scene.media.MediaPlayer;
import jclient.ConServer;
import jclient.utility.FileUtility;

/**
 * PLAY and STOP from the stand-in's console, after CACHE has put the sound in the cache folder.
 */
class AudioTest extends ConServer
{
  /**
   * About a second of silence: 40 MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono.
   */
  private void suono(String nome) throws Exception
  {
    // Each frame is 417 bytes, because a layer III frame holds 144 × bitrate ÷ sample rate bytes:
    // 144 × 128000 ÷ 44100 ≈ 417.96, rounded down with no padding. Only the first four bytes of
    // each frame are set, and the rest stays zero.
    byte[] mp3 = new byte[40 * 417];
    // The loop steps one whole frame at a time, so i + 3 always stays inside the 16680 bytes.
    for(int i = 0; i < mp3.length; i += 417)
    {
      mp3[i] = (byte) 0xFF;
      mp3[i + 1] = (byte) 0xFB;
      mp3[i + 2] = (byte) 0x90;
      mp3[i + 3] = (byte) 0xC0;
    }
    Files.write(new File(server.getDownload().getParentFile(), "comuni/" + nome).toPath(), mp3);
    server.invia("CACHE " + nome);
    // Playback must wait for the complete cached copy, otherwise PLAY could find the file missing
    // or short.
    attendi(() -> new File(FileUtility.getAbsoluteCachePath(nome)).length() == mp3.length);
  }

  @Test
  void ilPlayerInternoSuonaFinoAllaFineERipeteFinoAStop() throws Exception
  {
    sessione();
    suono("breve.mp3");
    server.invia("PLAY breve.mp3|false");
    attendi(() -> context.getMP3Player().mediaPlayer != null);
    MediaPlayer primo = context.getMP3Player().mediaPlayer;
    // More than a second has played and the current time has reached the total duration, so the
    // first player ran to its end.
    attendi(() -> primo.getCurrentTime().toMillis() > 1000 && primo.getCurrentTime().equals(primo.getTotalDuration()));
    server.invia("PLAY breve.mp3|true");
    // A new PLAY replaces the player object instead of restarting the old one.
    attendi(() -> context.getMP3Player().mediaPlayer != primo);
    MediaPlayer secondo = context.getMP3Player().mediaPlayer;
    // A completed cycle count of at least one shows that the true flag made the sound loop.
    attendi(() -> secondo.getCurrentCount() >= 1);
    server.invia("STOP");
    attendi(() -> secondo.getStatus() == MediaPlayer.Status.STOPPED);
    assertNotSame(primo, secondo);
  }

  @Test
  void unComandoPerIlSuffissoAvviaIlPlayerEsterno() throws Exception
  {
    File copia = new File(cartella, "suonato.mp3");
    // The command for the mp3 suffix copies %f to a known file, so the copy reaching 16680 bytes
    // shows that %f became the cached sound's path.
    impostazioni.setProperty("comando.mp3", "cp %f \"" + copia + "\"");
    sessione();
    suono("esterno.mp3");
    server.invia("PLAY esterno.mp3|false");
    attendi(() -> copia.length() == 40 * 417);
  }

  @Test
  void iMessaggiDelPlayerInterno() throws Exception
  {
    sessione();
    suono("breve.mp3");
    server.invia("PLAY breve.wav|false");
    messaggio("Impossibile riprodurre il file \"breve.wav\"\nTipo di estensione non valida.");
    server.invia("PLAY manca.mp3|false");
    messaggio("Impossibile riprodurre il file \"manca.mp3\"\nFile non presente nella cartella cache.");
    // Lowering the release the client sees below 03.10 is the only thing that makes this otherwise
    // valid PLAY fail.
    context.getCommunicationSocket().getCommunicationParameter().setReleaseServer("03.09");
    server.invia("PLAY breve.mp3|false");
    messaggio("Impossibile riprodurre il file \"breve.mp3\"\nRelease jserver inferiore a \"03.10\".");
  }

  @Test
  void conLAudioSpentoNienteSuona() throws Exception
  {
    File nota = new File(cartella, "nota.txt");
    // With audio off, neither the external command nor the bad extension may run anything or show
    // a message.
    impostazioni.setProperty("audio", "false");
    impostazioni.setProperty("comando.mp3", "touch \"" + new File(cartella, "suonato") + "\"");
    impostazioni.setProperty("inputRequestFile", nota.getPath());
    sessione();
    suono("breve.mp3");
    server.invia("PLAY breve.mp3|false");
    server.invia("PLAY breve.wav|false");
    // This line is sent last, and its note file is waited for as the sign that the earlier PLAY
    // lines have been reached.
    server.invia("INPUT c|1|false");
    attendi(nota::exists);
    assertFalse(new File(cartella, "suonato").exists());
    assertNull(attendiFinestra(MESSAGGIO, 100));
  }
}
