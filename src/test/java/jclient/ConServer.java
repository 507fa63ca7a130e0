package jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.JServerStub;

/**
 * The stand-in server on a free port of 127.0.0.1, the client's context pointing at it, and a
 * Robot that works its windows.
 */
public abstract class ConServer
{
  /**
   * A window that shows a JOptionPane's message.
   */
  protected static final Predicate<Window> MESSAGGIO = w -> trova(w, JOptionPane.class) != null;

  protected JServerStub server;
  protected SharedObjects context;
  protected Properties settings = new Properties();
  protected Properties impostazioni = new Properties();
  protected File cartella;
  protected Robot robot;

  @BeforeEach
  protected void avviaServer() throws Exception
  {
    cartella = Files.createTempDirectory("jserver").toFile();
    settings.setProperty("porte", "0");
    settings.setProperty("utente.demo", "demo");
    settings.setProperty("tasti", "F3=Indietro|F10=Conferma|Fine=Esci");
    settings.setProperty("cartella", cartella.getPath());
    settings.setProperty("comuni", new File(cartella, "comuni").getPath());
    new File(cartella, "comuni").mkdirs();
    server = new JServerStub(settings);
    server.avvia();
    impostazioni.setProperty("host", "127.0.0.1");
    impostazioni.setProperty("port", String.valueOf(server.getPorta(0)));
    impostazioni.setProperty("audio", "true");
    context = new SharedObjects(new ClientParameter(impostazioni));
    JUtility.setContext(context);
    robot = new Robot();
    robot.setAutoDelay(20);
  }

  @AfterEach
  protected void chiudiServer() throws Exception
  {
    server.chiudi();
    // A client thread may still open a window once the server has closed: none is left to block
    // the next test's windows.
    for(int giro = 0; giro < 10 && (giro == 0 || attendiFinestra(Window::isShowing, 500) != null); giro++)
    {
      SwingUtilities.invokeAndWait(() ->
      {
        for(Window w : Window.getWindows())
        {
          w.dispose();
        }
      });
    }
  }

  /**
   * Logs in as JClient does, typing the name and password in the login frame, and opens the
   * main window with its reader.
   */
  protected Thread sessione() throws Exception
  {
    JClient client = new JClient(context);
    Thread login = new Thread(() ->
    {
      try
      {
        client.login(new CommunicationParameter("127.0.0.1", server.getPorta(0)));
      }
      catch(Exception e)
      {
        throw new IllegalStateException(e);
      }
    });
    login.start();
    accedi("demo", "demo");
    login.join(20000);
    client.apriFinestra();
    Thread lettore = client.avviaLettura();
    attendi(() -> context.getSessione().getComponentCount() > 0 && trova(context.getSessione(), JButtonHtml.class) != null);
    return lettore;
  }

  protected void accedi(String nome, String password) throws Exception
  {
    attendiFuoco(w -> w instanceof FrameLogin);
    digita(nome + "\n" + password + "\n");
  }

  protected void digita(String testo)
  {
    for(char c : testo.toCharArray())
    {
      int codice = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
      boolean maiuscola = Character.isUpperCase(c);
      if(maiuscola)
      {
        robot.keyPress(KeyEvent.VK_SHIFT);
      }
      Component prima = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      tasto(codice);
      if(maiuscola)
      {
        robot.keyRelease(KeyEvent.VK_SHIFT);
      }
      if(c == '\n')
      {
        // Enter moves the focus later, on the event thread: what follows waits for it.
        for(long fine = System.currentTimeMillis() + 5000; System.currentTimeMillis() < fine
            && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == prima;)
        {
          robot.delay(50);
        }
        robot.waitForIdle();
      }
    }
    robot.waitForIdle();
  }

  protected void tasto(int codice)
  {
    robot.keyPress(codice);
    robot.keyRelease(codice);
  }

  protected void clicca(Component c) throws Exception
  {
    // A click lands on a window only once it is mapped: it waits for the window to be active.
    attendiFinestra(w -> w == SwingUtilities.getWindowAncestor(c) && w.isFocused(), 5000);
    Point p = c.getLocationOnScreen();
    robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
  }

  protected static void attendi(Callable<Boolean> condizione) throws Exception
  {
    long fine = System.currentTimeMillis() + 30000;
    while(!condizione.call())
    {
      if(System.currentTimeMillis() > fine)
      {
        throw new AssertionError("condizione mai vera" + finestre());
      }
      Thread.sleep(100);
    }
  }

  protected static Window attendiFinestra(Predicate<Window> condizione) throws Exception
  {
    Window w = attendiFinestra(condizione, 30000);
    if(w == null)
    {
      throw new AssertionError("finestra mai vista" + finestre());
    }
    return w;
  }

  /**
   * The windows showing, the active one marked, for a failure's message.
   */
  private static String finestre()
  {
    String finestre = "; finestre:";
    for(Window w : Window.getWindows())
    {
      finestre += w.isShowing() ? " " + w.getClass().getSimpleName() + (w.isFocused() ? "(attiva)" : "") : "";
    }
    return finestre;
  }

  /**
   * The first showing window that the condition picks within the time, or null.
   */
  protected static Window attendiFinestra(Predicate<Window> condizione, long millisecondi) throws Exception
  {
    for(long fine = System.currentTimeMillis() + millisecondi; System.currentTimeMillis() < fine; Thread.sleep(100))
    {
      for(Window w : Window.getWindows())
      {
        if(w.isShowing() && condizione.test(w))
        {
          return w;
        }
      }
    }
    return null;
  }

  /**
   * Waits for the window that the condition picks to be active, ready for the keyboard. One that
   * does not get the focus by itself, with no window manager to give it, is clicked on where it
   * would put the focus, as a person would.
   */
  protected Window attendiFuoco(Predicate<Window> condizione) throws Exception
  {
    Window w = attendiFinestra(condizione);
    if(attendiFinestra(f -> f == w && f.isFocused(), 3000) == null)
    {
      Component c = w.getMostRecentFocusOwner();
      clicca(c != null ? c : w);
    }
    attendi(w::isFocused);
    return w;
  }

  /**
   * Waits for a message of a JOptionPane, checks its text begins as expected and closes it.
   */
  protected static void messaggio(String inizio) throws Exception
  {
    Window w = attendiFinestra(MESSAGGIO);
    String testo = String.valueOf(trova(w, JOptionPane.class).getMessage());
    SwingUtilities.invokeAndWait(w::dispose);
    assertEquals(inizio, testo.substring(0, Math.min(inizio.length(), testo.length())), testo);
  }

  /**
   * Clicks the first button (Yes) of the JOptionPane that is showing.
   */
  protected void conferma() throws Exception
  {
    premi(trova(attendiFinestra(MESSAGGIO), JButton.class));
  }

  /**
   * Answers the FileDialog that is showing: the file in the folder, or Cancel when file is null.
   */
  protected void scegliFile(File cartella, String file) throws Exception
  {
    FileDialog fd = (FileDialog) attendiFinestra(w -> w instanceof FileDialog);
    SwingUtilities.invokeAndWait(() ->
    {
      fd.setDirectory(cartella.getPath());
      fd.setFile(file);
    });
    Button[] bottoni = {null, null};
    attendi(() -> (bottoni[0] = trova(fd, Button.class)) != null);
    for(Component c : bottoni[0].getParent().getComponents())
    {
      bottoni[1] = (Button) c;
    }
    premi(bottoni[file != null ? 0 : 1]);
    attendi(() -> !fd.isShowing());
  }

  /**
   * Presses a dialog's button as a click on it does. With no window manager, a click of the Robot
   * can reach a dialog before it is mapped and be lost.
   */
  protected static void premi(Component bottone) throws Exception
  {
    SwingUtilities.invokeAndWait(() ->
    {
      if(bottone instanceof JButton)
      {
        ((JButton) bottone).doClick();
      }
      else
      {
        bottone.dispatchEvent(new ActionEvent(bottone, ActionEvent.ACTION_PERFORMED, ((Button) bottone).getActionCommand()));
      }
    });
  }

  @SuppressWarnings("unchecked")
  protected static <T> T trova(Component c, Class<T> tipo)
  {
    if(tipo.isInstance(c))
    {
      return (T) c;
    }
    if(c instanceof Container)
    {
      for(Component figlio : ((Container) c).getComponents())
      {
        T t = trova(figlio, tipo);
        if(t != null)
        {
          return t;
        }
      }
    }
    return null;
  }

  protected String ricevuta(String inizio) throws Exception
  {
    String riga = server.attendi(inizio);
    assertNotNull(riga, "il server non ha ricevuto " + inizio);
    return riga;
  }
}
