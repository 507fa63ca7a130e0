/*
 * Stand-in for the client's server (jserver): not the real server, a small one for runs and tests
 * on this machine. It listens on the ports of its settings file (jserver.properties beside it),
 * answers CLOUD with its list of connections and LOGIN against its users, sends the keys after a
 * login, serves GET and DATE from its folders, takes PUT, and prints every line that it gets. Each
 * line typed on its console goes to the client's session ("^A" or nothing before the command).
 * Run: java stubs/JServerStub.java [settings file]
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class JServerStub
{
  private final Properties settings;
  private final File comuni;
  private final File download;
  private final File upload;
  private final ArrayList<ServerSocket> serverSockets = new ArrayList<>();
  private final Set<Socket> connessioni = ConcurrentHashMap.newKeySet();
  private final Set<String> chiavi = ConcurrentHashMap.newKeySet();
  private final BlockingQueue<String> ricevute = new LinkedBlockingQueue<>();
  private volatile OutputStream sessione;
  private volatile String pathUpload = "";

  public JServerStub(Properties settings)
  {
    this.settings = settings;
    String cartella = settings.getProperty("cartella", "").trim();
    File dati = cartella.isEmpty() ? new File(System.getProperty("java.io.tmpdir"), "jserver-stub") : new File(cartella);
    comuni = new File(settings.getProperty("comuni", "stubs/comuni").trim());
    download = new File(dati, "download");
    upload = new File(dati, "upload");
    download.mkdirs();
    upload.mkdirs();
  }

  public static void main(String[] args) throws IOException
  {
    Properties settings = new Properties();
    try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/jserver.properties"))
    {
      settings.load(in);
    }
    JServerStub server = new JServerStub(settings);
    server.avvia();
    System.out.println("jserver stub: porte " + settings.getProperty("porte") + ", file in " + server.download + ", ricevuti in " + server.upload);
    BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
    String riga;
    while((riga = console.readLine()) != null)
    {
      server.invia(riga);
    }
  }

  public void avvia() throws IOException
  {
    for(String porta : settings.getProperty("porte", "0").split(","))
    {
      ServerSocket ss = new ServerSocket(Integer.parseInt(porta.trim()), 50, InetAddress.getLoopbackAddress());
      serverSockets.add(ss);
      avviaThread(() ->
      {
        while(true)
        {
          Socket s = ss.accept();
          connessioni.add(s);
          avviaThread(() ->
          {
            try
            {
              servi(s, ss.getLocalPort());
            }
            finally
            {
              connessioni.remove(s);
            }
          });
        }
      });
    }
  }

  public int getPorta(int i)
  {
    return serverSockets.get(i).getLocalPort();
  }

  public File getDownload()
  {
    return download;
  }

  public File getUpload()
  {
    return upload;
  }

  public void chiudi() throws IOException
  {
    for(ServerSocket ss : serverSockets)
    {
      ss.close();
    }
    // The sessions end with the server.
    for(Socket s : connessioni)
    {
      s.close();
    }
  }

  /**
   * Sends a console line to the session; a DOWNLOAD without a key gets a fresh one, the only kind
   * that GET takes.
   */
  public void invia(String riga) throws IOException
  {
    riga = riga.startsWith("^A") ? riga.substring(2) : riga.startsWith("\u0001") ? riga.substring(1) : riga;
    if(riga.trim().isEmpty())
    {
      return;
    }
    if(sessione == null)
    {
      System.out.println("nessuna sessione");
      return;
    }
    String[] campi = riga.split(" ", 2);
    String[] valori = campi.length > 1 ? campi[1].split("\\|", -1) : new String[0];
    if(campi[0].equals("DOWNLOAD") && valori.length > 3 && valori[3].isEmpty())
    {
      valori[3] = UUID.randomUUID().toString();
      chiavi.add(valori[3]);
      riga = "DOWNLOAD " + String.join("|", valori);
    }
    if(campi[0].startsWith("UPLOAD") || campi[0].equals("SCAN"))
    {
      pathUpload = valori[0];
    }
    scrivi(sessione, "\u0001" + riga);
  }

  /**
   * The next line received, printed or not yet, that starts with inizio ("^A" for the control
   * character); null after 30 seconds.
   */
  public String attendi(String inizio) throws InterruptedException
  {
    long fine = System.currentTimeMillis() + 30000;
    String riga;
    while((riga = ricevute.poll(fine - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
    {
      if(riga.startsWith(inizio))
      {
        return riga;
      }
    }
    return null;
  }

  private void servi(Socket s, int porta) throws IOException
  {
    try (s)
    {
      InputStream in = s.getInputStream();
      OutputStream out = s.getOutputStream();
      String riga = leggi(in);
      if(riga == null)
      {
        return;
      }
      String[] campi = riga.substring(1).split(" ", 2);
      String[] valori = campi.length > 1 ? campi[1].split("\\|", -1) : new String[0];
      switch(campi[0])
      {
        case "CLOUD":
          for(int i = 1; settings.getProperty("connessione." + i) != null; i++)
          {
            scrivi(out, settings.getProperty("connessione." + i));
          }
          scrivi(out, "");
          break;
        case "LOGIN":
          login(in, out, valori, porta);
          break;
        case "GET":
          File file = new File(valori[0].isEmpty() ? comuni : download, valori[1]);
          if(!valori[0].isEmpty() && !chiavi.contains(valori[0]))
          {
            scrivi(out, "\u0001ERROR chiave non valida");
          }
          else if(!file.isFile())
          {
            scrivi(out, "\u0001ERROR file non trovato: " + valori[1]);
          }
          else
          {
            scrivi(out, "\u0001SIZE " + file.length());
            out.write(Files.readAllBytes(file.toPath()));
            out.flush();
            if(Boolean.parseBoolean(valori[2]))
            {
              file.delete();
            }
          }
          break;
        case "DATE":
          File comune = new File(comuni, valori[0]);
          scrivi(out, comune.isFile() ? "\u0001DATE " + comune.lastModified() : "\u0001ERROR file non trovato: " + valori[0]);
          break;
        case "PUT":
          ricevi(in, valori);
          scrivi(out, "\u0001DONE");
          break;
        default:
      }
    }
  }

  private void login(InputStream in, OutputStream out, String[] valori, int porta) throws IOException
  {
    String utente = valori[0];
    if(utente.trim().isEmpty() || valori.length < 2 || !valori[1].equals(settings.getProperty("utente." + utente)))
    {
      scrivi(out, "\u0001KO " + (utente.trim().isEmpty() ? "Nome utente mancante" : "Utente o password errati"));
      return;
    }
    String release = settings.getProperty("release", "03.10");
    for(int i = 1; settings.getProperty("connessione." + i) != null; i++)
    {
      String[] connessione = settings.getProperty("connessione." + i).split("\\|");
      if(Integer.parseInt(connessione[3].trim()) == porta)
      {
        release = connessione[2];
      }
    }
    scrivi(out, "\u0001OK " + release);
    sessione = out;
    scrivi(out, "\u0001KEYS " + settings.getProperty("tasti", "Fine=Esci"));
    String riga;
    while((riga = leggi(in)) != null && !riga.startsWith("Fine|"))
    {
      if(riga.startsWith("\u0001OK "))
      {
        scrivi(out, new File(new File(upload, pathUpload), riga.substring(4)).exists() ? "\u0001EXISTS" : "\u0001OK");
      }
    }
    sessione = null;
  }

  /**
   * Stores a PUT under its path and name; a multifile (<nameLength;size>name and the bytes, a
   * file after the other) is unpacked there instead.
   */
  private void ricevi(InputStream in, String[] valori) throws IOException
  {
    File cartella = new File(upload, valori[0]);
    cartella.mkdirs();
    byte[] dati = in.readNBytes(Integer.parseInt(valori[2]));
    if(!Boolean.parseBoolean(valori[3]))
    {
      Files.write(new File(cartella, valori[1]).toPath(), dati);
      return;
    }
    int pos = 0;
    while(pos < dati.length)
    {
      int fine = pos;
      while(dati[fine] != '>')
      {
        fine++;
      }
      String[] dimensioni = new String(dati, pos + 1, fine - pos - 1, StandardCharsets.ISO_8859_1).split(";");
      int lunghezzaNome = Integer.parseInt(dimensioni[0]);
      int dimensione = Integer.parseInt(dimensioni[1]);
      String nome = new String(dati, fine + 1, lunghezzaNome, StandardCharsets.ISO_8859_1);
      Files.write(new File(cartella, new File(nome).getName()).toPath(), java.util.Arrays.copyOfRange(dati, fine + 1 + lunghezzaNome, fine + 1 + lunghezzaNome + dimensione));
      pos = fine + 1 + lunghezzaNome + dimensione;
    }
  }

  private String leggi(InputStream in) throws IOException
  {
    ByteArrayOutputStream riga = new ByteArrayOutputStream();
    int c;
    while((c = in.read()) != '\n')
    {
      if(c < 0)
      {
        return null;
      }
      riga.write(c);
    }
    String letta = riga.toString(StandardCharsets.ISO_8859_1);
    System.out.println("< " + letta.replace("\u0001", "^A"));
    ricevute.add(letta.replace("\u0001", "^A"));
    return letta;
  }

  private static void scrivi(OutputStream out, String riga) throws IOException
  {
    synchronized(out)
    {
      out.write((riga + "\n").getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
    }
  }

  private interface Azione
  {
    void esegui() throws IOException;
  }

  private static void avviaThread(Azione azione)
  {
    new Thread(() ->
    {
      try
      {
        azione.esegui();
      }
      catch(IOException e)
      {
        if(!"Socket closed".equals(e.getMessage()))
        {
          System.out.println("jserver stub: " + e);
        }
      }
    }).start();
  }
}
