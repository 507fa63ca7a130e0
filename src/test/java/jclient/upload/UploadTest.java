/*
 * Starts uploads from UPLOAD, UPLOADDIR, UPLOADURL and SCAN lines on the JServerStub console. It
 * then checks both the lines the client sends back and what the stub stores under its upload
 * folder. The stub keeps the first field of such a line as the target path. When the client
 * announces a name with an OK line, the stub answers EXISTS if that name is already there, which
 * drives the overwrite cases. Each test starts with an open session and a client folder holding
 * a.txt and a.bin.
 */
package jclient.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jclient.ConServer;

/**
 * Each upload, from a line of the stand-in's console to the running client's reader.
 */
class UploadTest extends ConServer
{
  private File cartellaClient;

  @BeforeEach
  void sessioneAperta() throws Exception
  {
    sessione();
    cartellaClient = Files.createTempDirectory("client").toFile();
    Files.writeString(new File(cartellaClient, "a.txt").toPath(), "testo");
    Files.writeString(new File(cartellaClient, "a.bin").toPath(), "binario");
  }

  private String ricevuto(String nome) throws Exception
  {
    // Reads what the stub's PUT handling stored, as a path relative to its upload folder.
    return Files.readString(new File(server.getUpload(), nome).toPath());
  }

  @Test
  void fileSceltoConEstensioneForzata() throws Exception
  {
    // The forced extension txt makes the client refuse a.bin and show the chooser again. The file
    // is stored as nuovo.txt whatever the chosen file is called.
    server.invia("UPLOAD dest|nuovo.txt|txt|true");
    scegliFile(cartellaClient, "a.bin");
    messaggio("File con estensione non valida.");
    scegliFile(cartellaClient, "a.txt");
    ricevuta("^AOK a.txt");
    ricevuta("^ADONE");
    assertEquals("testo", ricevuto("dest/nuovo.txt"));
  }

  @Test
  void unNomeGiaSulServerChiedeDiSovrascrivereAnnullaInterrompe() throws Exception
  {
    Files.createDirectories(new File(server.getUpload(), "dest").toPath());
    // An existing dest/a.txt makes the stub answer EXISTS to the client's OK a.txt, and that
    // brings up the confirmation.
    Files.writeString(new File(server.getUpload(), "dest/a.txt").toPath(), "vecchio");
    server.invia("UPLOAD dest|||false");
    scegliFile(cartellaClient, "a.txt");
    conferma();
    ricevuta("^AREWRITE a.txt");
    ricevuta("^ADONE");
    assertEquals("testo", ricevuto("dest/a.txt"));
    server.invia("UPLOAD dest|||false");
    // Cancelling the chooser ends the upload as ABORTED.
    scegliFile(cartellaClient, null);
    ricevuta("^AABORTED");
  }

  @Test
  void cartellaInteraSulServerEFileDelClientCancellati() throws Exception
  {
    // The folder goes up as one multifile, and the last field true deletes the client's files
    // afterwards.
    server.invia("UPLOADDIR dest|" + cartellaClient + "|true");
    ricevuta("^AOK multifile");
    ricevuta("^ADONE");
    assertEquals("testo", ricevuto("dest/a.txt"));
    assertEquals("binario", ricevuto("dest/a.bin"));
    assertEquals(0, cartellaClient.list().length);
    server.invia("UPLOADDIR dest|" + new File(cartellaClient, "manca") + "|false");
    messaggio("Errore: la directory di cui fare l'upload non esiste");
    ricevuta("^AABORTED");

    // A plain file given as the folder fails while the temporary multifile is being built.
    File file = new File(cartellaClient, "c.txt");
    Files.writeString(file.toPath(), "tre");
    server.invia("UPLOADDIR dest|" + file + "|false");
    messaggio("Errore upload (creazione multifile temporaneo):");
    ricevuta("^AABORTED");
    // dest/a.txt is now a file on the stub, so storing a folder's files under it fails there. No
    // DONE comes back, and the client reports NOT DONE.
    server.invia("UPLOADDIR dest/a.txt|" + cartellaClient + "|true");
    ricevuta("^ANOT DONE");
    messaggio("Errore upload multifile");
    // The failed upload leaves c.txt in place despite the true flag.
    assertTrue(file.exists());
  }

  @Test
  void paginaDiUnURLRiscrittaSeForzataEPaginaMancante() throws Exception
  {
    // Port 0 lets the system pick a free port, which is read back below.
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/pagina.html", scambio ->
    {
      byte[] pagina = "<p>pagina</p>".getBytes();
      scambio.sendResponseHeaders(200, pagina.length);
      scambio.getResponseBody().write(pagina);
      scambio.close();
    });
    http.start();
    String indirizzo = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    try
    {
      server.invia("UPLOADURL web||" + indirizzo + "pagina.html|false");
      ricevuta("^AOK pagina.html");
      ricevuta("^ADONE");
      assertEquals("<p>pagina</p>", ricevuto("web/pagina.html"));
      // With the last field true, the existing page is rewritten with no confirmation step.
      server.invia("UPLOADURL web||" + indirizzo + "pagina.html|true");
      ricevuta("^AREWRITE pagina.html");
      ricevuta("^ADONE");
      // Only /pagina.html has a handler, so this URL gets a not-found reply.
      server.invia("UPLOADURL web|copia.html|" + indirizzo + "manca.html|false");
      messaggio("URL non trovata");
      ricevuta("^AABORTED");
    }
    finally
    {
      http.stop(0);
    }
  }

  @Test
  void scansioneConIlLimiteDiDimensione() throws Exception
  {
    // The empty extension gives png, and a limit of 1000000 lets the image through.
    server.invia("SCAN scan|foglio||false|1000000");
    ricevuta("^AOK foglio.png");
    ricevuta("^ADONE");
    assertTrue(new File(server.getUpload(), "scan/foglio.png").length() > 0);
    // A limit of 10 is below the scanned image's size, so the scan is refused before anything is
    // sent.
    server.invia("SCAN scan|grande|jpg|false|10");
    messaggio("Immagine troppo grande");
    ricevuta("^AABORTED");
  }
}
