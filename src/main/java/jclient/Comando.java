package jclient;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * The line sent to the server for a key: action, separator, key name and newline, as "Fine|End".
 */
public class Comando
{
  private final SharedObjects context;
  private final String azione;
  private final String separatore;
  private final KeyStroke tasto;

  public Comando(SharedObjects context, String azione, String separatore, KeyStroke tasto)
  {
    this.context = context;
    this.azione = azione;
    this.separatore = separatore;
    this.tasto = tasto;
  }

  @Override
  public String toString()
  {
    return azione + separatore + (tasto != null ? KeyEvent.getKeyText(tasto.getKeyCode()) : "") + "\n";
  }
}
