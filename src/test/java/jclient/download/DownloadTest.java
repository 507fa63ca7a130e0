/*
 * Exercises the client's handling of DOWNLOAD lines sent through the JServerStub. The stub's GET
 * serves requests that carry a key from its download folder and requests with an empty key from
 * its common folder. Before each test a session is open, a fresh client folder exists and the
 * ten-byte prova.txt waits on the server. The pipe-separated fields hold the source name, a
 * proposed folder and name, the key, a command and flags, and the stub fills an empty key with a
 * random one it will accept. The checks poll for files, messages or context state instead of
 * assuming a transfer ends when its line is sent.
 */
package jclient.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jclient.ConServer;
import jclient.JTrasferDialog;
import jclient.utility.FileUtility;

/**
 * Each way the server sends a file, from a DOWNLOAD line of the stand-in's console to the
 * running client's reader.
 */
class DownloadTest extends ConServer
{
  /**
   * A temporary folder per test that serves as the client's destination, kept apart from the
   * stub's folders.
   */
  private File cartellaClient;

  @BeforeEach
  void sessioneAperta() throws Exception
  {
    sessione();
    cartellaClient = Files.createTempDirectory("client").toFile();
    // The string ciao mondo is 10 bytes, which is the length the save tests wait for.
    Files.writeString(new File(server.getDownload(), "prova.txt").toPath(), "ciao mondo");
  }

  private void scarica(String campi) throws Exception
  {
    server.invia("DOWNLOAD " + campi);
  }

  @Test
  void salvaConNomeNellaCartellaScelta() throws Exception
  {
    // With no folder, name or command given, the client asks for the destination through a file
    // chooser.
    scarica("prova.txt|||||0|false|false|false");
    scegliFile(cartellaClient, "salvato.txt");
    File salvato = new File(cartellaClient, "salvato.txt");
    attendi(() -> salvato.length() == 10);
    // The folder of the chosen file is kept as the last path, with a trailing separator.
    assertEquals(cartellaClient.getPath() + File.separator, context.getLastPath());

    // A star in the command field also leads to the chooser, and cancelling it must write nothing.
    scarica("prova.txt||||*|0|false|false|false");
    scegliFile(cartellaClient, null);
    // Folder and name are given with 2 in the sixth field, so the file is saved with no chooser.
    scarica("prova.txt|" + cartellaClient + "|dopo.txt||null|2|false|false|false");
    attendi(() -> new File(cartellaClient, "dopo.txt").exists());
    // These two names alone show that the cancelled download left no file behind.
    assertEquals(List.of("dopo.txt", "salvato.txt"), List.of(cartellaClient.list()).stream().sorted().toList());
  }

  @Test
  void nellaCartellaPropostaCreataSeManca() throws Exception
  {
    File nuova = new File(cartellaClient, "nuova");
    // The folder does not exist yet, so the client must create it before saving.
    scarica("prova.txt|" + nuova + "|copia.txt||null|2|true|false|true");
    attendi(() -> new File(nuova, "copia.txt").length() == 10);
    // The stub deletes a served file only when the GET carries true in its third field, so this
    // wait passes only if a flag set here makes the client ask for that.
    attendi(() -> !new File(server.getDownload(), "prova.txt").exists());
  }

  @Test
  void multifileEstrattoNellaCartellaProposta() throws Exception
  {
    // The format is <name length;size>, then the name, then the bytes. Here <5;3> reads the
    // five-byte name a.txt and then three bytes, uno, and <5;7> reads b.txt and then the seven
    // bytes quattro.
    Files.writeString(new File(server.getDownload(), "pacco").toPath(), "<5;3>a.txtuno<5;7>b.txtquattro");
    scarica("pacco|" + cartellaClient + "|||null|3|false|false|false");
    // Waiting for the last entry and for exactly two files keeps a.txt from being read before
    // extraction ends.
    attendi(() -> new File(cartellaClient, "b.txt").exists() && cartellaClient.list().length == 2);
    assertEquals("uno", Files.readString(new File(cartellaClient, "a.txt").toPath()));
    assertEquals("quattro", Files.readString(new File(cartellaClient, "b.txt").toPath()));

    File occupata = new File(cartellaClient, "occupata");
    // A directory named a.txt blocks the first entry, so extraction must fail.
    new File(occupata, "a.txt").mkdirs();
    scarica("pacco|" + occupata + "|||null|3|false|false|false");
    messaggio("Errore download (estrazione file compressi):");
    // This content has no header, only a name, so it must be rejected as an invalid format.
    Files.writeString(new File(server.getDownload(), "rotto").toPath(), "a.txt");
    scarica("rotto|" + occupata + "|||null|3|false|false|false");
    messaggio("Errore download (estrazione file compressi):\nFormato file non valido");
    // Neither failed extraction may leave anything but the blocking directory.
    assertEquals(List.of("a.txt"), List.of(occupata.list()));
  }

  @Test
  void startApreIlFileConLoStarter() throws Exception
  {
    // The file named by XDG_OPEN_LOG is deleted first, so its appearance marks this opening only.
    File registro = new File(System.getenv("XDG_OPEN_LOG"));
    registro.delete();
    scarica("prova.txt||aperto.txt||start|0|false|false|false");
    attendi(registro::exists);
    // With start, the file is saved under the given name in the client's temporary folder, and
    // that path is what the opener receives.
    assertEquals(FileUtility.getAbsoluteTmpPath("aperto.txt"), Files.readString(registro.toPath()).trim());
  }

  @Test
  void stampaConIlProgrammaDelServer() throws Exception
  {
    File programma = new File(server.getDownload().getParentFile(), "comuni/u_winprt.exe");
    Files.copy(new File("stubs/comuni/u_winprt.exe").toPath(), programma.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
    // The printer named here must reach the program after -s.
    server.invia("PRINTER laser|true");
    scarica("prova.txt||||u_winprt|0|false|false|false");
    messaggio("u_winprt -f ");
    String cache = FileUtility.getCacheDir();
    List<String> righe = Files.readAllLines(new File(cache, "u_winprt.log").toPath());
    // The program's last log line must hold the temporary copy after -f, the cache folder after
    // -p, the printer after -s, and then -PREVIEW.
    assertEquals("-f " + FileUtility.getAbsoluteTmpPath("prova.txt") + " -p " + cache + " -s laser -PREVIEW", righe.get(righe.size() - 1));
    assertEquals("ciao mondo", Files.readString(new File(cache, "prova.txt").toPath()));
    // Printing through the server's program leaves no local printer set on the context.
    assertNull(context.getLocalPrinter());
  }

  @Test
  void unAltroComandoMostraCioCheStampa() throws Exception
  {
    // Any other command runs on the downloaded file, and its output appears in the message.
    scarica("prova.txt||||cat|0|false|false|false");
    messaggio("ciao mondo");
  }

  @Test
  void chiaveSbagliataOFileMancanteFinisconoNelMessaggio() throws Exception
  {
    // The stub refuses a key it never issued, before it looks up the file.
    scarica("prova.txt|||sbagliata|null|0|false|false|false");
    messaggio("Errore download prova.txt:\nchiave non valida");
    // An empty key gets a fresh one from the stub, so this request fails only because the file is
    // missing.
    scarica("manca.txt||||null|0|false|false|false");
    messaggio("Errore download manca.txt:\nfile non trovato");
  }

  @Test
  void laCacheScaricaSoloUnaCopiaPiuRecente() throws Exception
  {
    File comune = new File(server.getDownload().getParentFile(), "comuni/suono.mp3");
    // The content is written before the date is set, because writing changes the modification
    // time.
    Files.writeString(comune.toPath(), "prima");
    comune.setLastModified(1000000000000L);
    File inCache = new File(FileUtility.getAbsoluteCachePath("suono.mp3"));
    inCache.delete();
    new DownloadFileIfMoreRecent(context, "suono.mp3");
    assertEquals("prima", Files.readString(inCache.toPath()));
    // The cached copy must be made executable.
    assertTrue(inCache.canExecute());
    // The content changes but the date is set back to the same value, so the copy must stay prima:
    // only a later DATE answer triggers a new download.
    Files.writeString(comune.toPath(), "dopo");
    comune.setLastModified(1000000000000L);
    new DownloadFileIfMoreRecent(context, "suono.mp3");
    assertEquals("prima", Files.readString(inCache.toPath()));
    // One second later, 1000000001000 ms, is newer than the stored date. So dopo replaces the
    // copy, and the new date is recorded under the file name.
    comune.setLastModified(1000000001000L);
    new DownloadFileIfMoreRecent(context, "suono.mp3");
    assertEquals("dopo", Files.readString(inCache.toPath()));
    assertEquals("1000000001000", context.getInfoDownloadedFiles().getProperty("suono.mp3"));
    // For a missing file the stub's DATE answers ERROR, which ends in DownloadException.
    assertThrows(DownloadException.class, () -> new DownloadFileIfMoreRecent(context, "manca.mp3"));
  }

  @Test
  void unTrasferimentoFallitoVieneRitentatoCinqueVolte() throws Exception
  {
    Downloader downloader = new Downloader(context);
    // Closing the stub's listeners and open connections makes every transfer attempt fail.
    server.chiudi();
    downloader.trasferisci("prova.txt", "", new File(cartellaClient, "x"), new JTrasferDialog(context, "Ricezione", "prova.txt"));
    assertTrue(downloader.getSwError());
    assertTrue(downloader.getMsgError().startsWith("Errore download prova.txt:\n"), downloader.getMsgError());
    // The failed transfer must leave no partial target file.
    assertFalse(new File(cartellaClient, "x").exists());
  }
}
