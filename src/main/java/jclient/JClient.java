package jclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import jclient.cloudConnection.ChooseConnectionFrame;
import jclient.cloudConnection.CloudConnectionElement;
import jclient.cloudConnection.CloudConnectionResponse;
import jclient.download.DownloadException;
import jclient.download.DownloadFileIfMoreRecent;
import jclient.download.FileDownloader;
import jclient.media.RiproduzioneAudio;
import jclient.upload.FileUploader;
import jclient.utility.FileUtility;
import jclient.utility.ImageUtility;
import jclient.utility.InputRequestFileWriter;
import jclient.utility.MyLogger;
import jclient.utility.TransferUi;

/**
 * The start: settings, connection (chosen from the server's list with cloud on), login, the main
 * window, then the server's requests until it closes the session.
 */
public class JClient
{
  private final SharedObjects context;

  public JClient(SharedObjects context)
  {
    this.context = context;
  }

  /**
   * @param args the settings file; none: the jclient.properties shipped with the code
   */
  public static void main(String[] args) throws Exception
  {
    // AWT (the login frame's Robot) and the JavaFX player must load the same GTK, version 3.
    System.setProperty("jdk.gtk.version", "3");
    ClientParameter clientParameter = ClientParameter.load(args.length > 0 ? args[0] : null);
    SharedObjects context = new SharedObjects(clientParameter);
    JUtility.setContext(context);
    FileUtility.deleteOldTemporaryFile();
    JClient client = new JClient(context);

    int port = clientParameter.getPort();
    if(clientParameter.isCloud())
    {
      CloudConnectionElement connessione = client.scegliConnessione();
      if(connessione == null)
      {
        System.exit(0);
      }
      port = connessione.getTcpPort();
    }
    client.login(new CommunicationParameter(clientParameter.getHost(), port));
    client.apriFinestra();
    client.avviaLettura().join();
    System.exit(0);
  }

  /**
   * The server's connections in ChooseConnectionFrame; null after Annulla, Esc or closing it.
   */
  public CloudConnectionElement scegliConnessione() throws IOException, InterruptedException
  {
    ClientParameter clientParameter = context.getClientParameter();
    CommunicationSocket socket = new CommunicationSocket(new CommunicationParameter(clientParameter.getHost(), clientParameter.getPort()));
    final CloudConnectionResponse ccr;
    try
    {
      ccr = new CloudConnectionResponse(socket);
    }
    finally
    {
      socket.close();
    }
    synchronized(ccr)
    {
      ChooseConnectionFrame frame = TransferUi.call(() -> new ChooseConnectionFrame(ccr));
      ccr.wait();
      return frame.getSelectedConnectionElement();
    }
  }

  /**
   * FrameLogin until the server takes the login; a refusal shows the server's message and a new
   * login frame on a new connection.
   */
  public void login(CommunicationParameter communicationParameter) throws IOException, InterruptedException
  {
    while(true)
    {
      CommunicationSocket socket = new CommunicationSocket(communicationParameter);
      context.setCommunicationSocket(socket);
      Object notifier = new Object();
      FrameLogin frameLogin;
      synchronized(notifier)
      {
        frameLogin = new FrameLogin(context, notifier);
        while(!frameLogin.isCompleted())
        {
          notifier.wait();
        }
      }
      TransferUi.run(frameLogin::dispose);
      socket.sendString("\u0001LOGIN " + frameLogin.getUser() + "|" + frameLogin.getPassword() + "\n");
      String risposta = socket.riceviComando();
      if(risposta != null && risposta.startsWith("\u0001OK"))
      {
        communicationParameter.setReleaseServer(risposta.substring(3).trim());
        return;
      }
      socket.close();
      TransferUi.showMessageDialog(null, risposta != null ? risposta.substring(3).trim() : "Connessione chiusa dal server",
          "Accesso negato", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * The main window, centred on the screen, holding the Sessione; closing it sends Fine like the
   * End key.
   */
  public void apriFinestra()
  {
    TransferUi.run(() ->
    {
      MyJFrame frame = new MyJFrame();
      Sessione sessione = new Sessione(context);
      frame.setTitle("JClient");
      frame.setIconImage(ImageUtility.getJARImage("jlogoAJ6small.png"));
      frame.getContentPane().add(sessione);
      frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter()
      {
        @Override
        public void windowClosing(WindowEvent e)
        {
          context.getCommunicationSocket().sendString(new Comando(context, "Fine", "|", Sessione.getKeyStroke("Fine")).toString());
        }
      });
      frame.setSize(800, 600);
      frame.setLocationRelativeTo(null);
      context.setFrameInterfaccia(frame);
      context.setSessione(sessione);
      frame.setVisible(true);
    });
  }

  /**
   * Reads the server's lines in a thread of its own and does each one, until the server closes.
   */
  public Thread avviaLettura()
  {
    Thread lettore = new Thread(() ->
    {
      try
      {
        String riga;
        while((riga = context.getCommunicationSocket().riceviComando()) != null)
        {
          try
          {
            esegui(riga);
          }
          catch(Exception e)
          {
            MyLogger.log(getClass().getName(), Level.SEVERE, riga, e);
          }
        }
      }
      catch(IOException e)
      {
        MyLogger.log(getClass().getName(), Level.SEVERE, null, e);
      }
    }, "Lettore comandi");
    lettore.start();
    return lettore;
  }

  private void esegui(final String riga) throws Exception
  {
    if(!riga.startsWith("\u0001"))
    {
      return;
    }
    int ind = riga.indexOf(' ');
    final String argomenti = ind < 0 ? "" : riga.substring(ind + 1);
    String[] c = argomenti.split("\\|", -1);
    switch(ind < 0 ? riga.substring(1) : riga.substring(1, ind))
    {
      case "KEYS":
        TransferUi.run(() -> context.getSessione().setTasti(argomenti));
        break;
      case "DOWNLOAD":
        FileDownloader fileDownloader = new FileDownloader(context, c[0], campo(c, 1), campo(c, 2), campo(c, 3));
        fileDownloader.setComando(campo(c, 4));
        fileDownloader.setNumeroTentativo(campo(c, 5) != null ? Integer.parseInt(c[5].trim()) : 0);
        fileDownloader.setDeleteOnServer(flag(c, 6));
        fileDownloader.setDeleteOnExit(flag(c, 7));
        fileDownloader.setSilentMode(flag(c, 8));
        fileDownloader.download();
        break;
      case "PRINTER":
        context.setLocalPrinter(campo(c, 0), flag(c, 1));
        break;
      case "CACHE":
        try
        {
          new DownloadFileIfMoreRecent(context, c[0]);
        }
        catch(DownloadException e)
        {
          TransferUi.showMessageDialog(context.getSessione(), "Errore download:\n" + e.getMessage());
        }
        break;
      case "UPLOAD":
        new FileUploader(context, c[0], campo(c, 1), campo(c, 2), flag(c, 3)).uploadFileScelto();
        break;
      case "UPLOADDIR":
        new FileUploader(context, c[0], c[1]).uploadDirectory(flag(c, 2));
        break;
      case "UPLOADURL":
        new FileUploader(context, c[0], campo(c, 1), c[2], flag(c, 3), true).uploadFromURL();
        break;
      case "SCAN":
        new FileUploader(context, c[0], c[1], campo(c, 2), flag(c, 3), Long.parseLong(c[4].trim())).uploadFromScanner();
        break;
      case "PLAY":
        RiproduzioneAudio.play(context, c[0], flag(c, 1));
        break;
      case "STOP":
        RiproduzioneAudio.stop(context);
        break;
      case "AUTH":
        autentica(c[0], flag(c, 1));
        break;
      case "INPUT":
        InputRequestFileWriter.write(context, c[0].charAt(0), Double.parseDouble(c[1]), flag(c, 2));
        break;
      default:
        MyLogger.log(getClass().getName(), Level.WARNING, "Comando sconosciuto: " + riga, null);
    }
  }

  /**
   * AutenticationDialog over the main window; answers AUTH action|user|password once it is
   * completed.
   */
  private void autentica(String user, boolean fixed) throws InterruptedException
  {
    Object notifier = new Object();
    AutenticationDialog dialog;
    synchronized(notifier)
    {
      dialog = new AutenticationDialog(context, notifier, user, fixed);
      while(!dialog.isCompleted())
      {
        notifier.wait();
      }
    }
    TransferUi.run(dialog::dispose);
    context.getCommunicationSocket().sendString("\u0001AUTH " + dialog.getAction() + "|" + dialog.getUser() + "|" + dialog.getPassword() + "\n");
  }

  /**
   * Field i of a line; an empty or missing field is null.
   */
  private static String campo(String[] c, int i)
  {
    return i < c.length && c[i].length() > 0 ? c[i] : null;
  }

  private static boolean flag(String[] c, int i)
  {
    return Boolean.parseBoolean(campo(c, i));
  }
}
