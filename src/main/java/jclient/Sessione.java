/*
 * Panel with a 50-pixel-high row of buttons at the bottom, rebuilt whenever the server sends a
 * KEYS line through setTasti. A button's click and its key binding send the same Comando line over
 * the shared socket. Bindings go in the WHEN_IN_FOCUSED_WINDOW input map, so a key works wherever
 * focus is in the window. It also routes message dialogs and reports the server release from the
 * current connection.
 */
package jclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import jclient.utility.TransferUi;

/**
 * The session inside the main window: the function-key buttons the server gives, and the parent of
 * the session's messages.
 */
public class Sessione extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final SharedObjects context;
  /**
   * One row, zero columns: each button gets an equal share of the width, however many there are.
   */
  private final JPanel pannelloTasti = new JPanel(new GridLayout(1, 0, 6, 0));

  public Sessione(SharedObjects context)
  {
    this.context = context;
    setLayout(new BorderLayout());
    pannelloTasti.setBorder(new EmptyBorder(6, 6, 6, 6));
    pannelloTasti.setPreferredSize(new Dimension(0, 50));
    add(pannelloTasti, BorderLayout.SOUTH);
  }

  /**
   * One FONDO button a key of a line such as "F3=Indietro|F10=Conferma|Fine=Esci"; a click, or the
   * key itself, sends the key's Comando to the server.
   */
  public void setTasti(String tasti)
  {
    // The old buttons, key bindings and actions are all dropped, so keys of the previous set stop
    // firing.
    pannelloTasti.removeAll();
    getInputMap(WHEN_IN_FOCUSED_WINDOW).clear();
    getActionMap().clear();
    for(String voce : tasti.split("\\|"))
    {
      int ind = voce.indexOf('=');
      // An entry without '=' uses the whole entry as key and an empty action, e.g. "F3" gives key
      // F3 and action "".
      String tasto = ind < 0 ? voce : voce.substring(0, ind);
      KeyStroke keyStroke = getKeyStroke(tasto);
      // The line sent is key, "|", key text and newline, e.g. "Fine" sends "Fine|End\n" and "F3"
      // sends "F3|F3\n".
      final Comando comando = new Comando(context, tasto, "|", keyStroke);
      final JButtonHtml bottone = new JButtonHtml(context, "", JButtonHtml.FONDO);
      if(tasto.equals("Invio"))
      {
        bottone.setActionCommand("invio");
      }
      bottone.setTastoFunzione(tasto);
      bottone.setAzione(ind < 0 ? "" : voce.substring(ind + 1));
      bottone.addActionListener(e -> context.getCommunicationSocket().sendString(comando.toString()));
      pannelloTasti.add(bottone);
      // A key name that cannot be parsed still gets a button, but no keyboard binding.
      if(keyStroke != null)
      {
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(keyStroke, tasto);
        getActionMap().put(tasto, new AbstractAction()
        {
          private static final long serialVersionUID = 1L;

          @Override
          public void actionPerformed(ActionEvent e)
          {
            // doClick routes the key through the same listener as a mouse click.
            bottone.doClick();
          }
        });
      }
    }
    revalidate();
    repaint();
  }

  /**
   * Fine, Invio and Esc are mapped by name. Any other name is upper-cased and parsed, e.g. "f3"
   * becomes the F3 key. A name KeyStroke cannot parse gives null.
   */
  static KeyStroke getKeyStroke(String tasto)
  {
    switch(tasto)
    {
      case "Fine":
        return KeyStroke.getKeyStroke(KeyEvent.VK_END, 0);
      case "Invio":
        return KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      case "Esc":
        return KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      default:
        return KeyStroke.getKeyStroke(tasto.toUpperCase());
    }
  }

  public void setMessageDialog(Component parent, String message, String title, int type)
  {
    TransferUi.showMessageDialog(parent, message, title, type);
  }

  public String getReleaseServer()
  {
    // Reads through the current socket, so it is valid only once login has set it.
    return context.getCommunicationSocket().getCommunicationParameter().getReleaseServer();
  }
}
