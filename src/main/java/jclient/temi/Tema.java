/*
 * Holds five colours, fixed at construction, that JButtonHtml reads when it paints. Going by the
 * tests, the first is the background of the NORMAL, LATERAL and closable lateral buttons, and the
 * second that of PANMAS buttons. The third and fourth are the background and text colours of FONDO
 * buttons.
 */
package jclient.temi;

import java.awt.Color;

/**
 * The colours of a theme that the buttons are painted with.
 */
public class Tema
{
  private final Color coloreSfondoJButtonHTML;
  private final Color coloreSfondoBottonePanMas;
  private final Color backgroundBottoniAvisfunz;
  private final Color foregroundBottoniAvisfunz;
  private final Color coloreSfondoRigaEvid;

  /**
   * The colours are stored as given, null included, in the order of the fields.
   */
  public Tema(Color coloreSfondoJButtonHTML, Color coloreSfondoBottonePanMas, Color backgroundBottoniAvisfunz,
      Color foregroundBottoniAvisfunz, Color coloreSfondoRigaEvid)
  {
    this.coloreSfondoJButtonHTML = coloreSfondoJButtonHTML;
    this.coloreSfondoBottonePanMas = coloreSfondoBottonePanMas;
    this.backgroundBottoniAvisfunz = backgroundBottoniAvisfunz;
    this.foregroundBottoniAvisfunz = foregroundBottoniAvisfunz;
    this.coloreSfondoRigaEvid = coloreSfondoRigaEvid;
  }

  public Color getColoreSfondoJButtonHTML()
  {
    return coloreSfondoJButtonHTML;
  }

  public Color getColoreSfondoBottonePanMas()
  {
    return coloreSfondoBottonePanMas;
  }

  public Color getBackgroundBottoniAvisfunz()
  {
    return backgroundBottoniAvisfunz;
  }

  public Color getForegroundBottoniAvisfunz()
  {
    return foregroundBottoniAvisfunz;
  }

  public Color getColoreSfondoRigaEvid()
  {
    return coloreSfondoRigaEvid;
  }
}
