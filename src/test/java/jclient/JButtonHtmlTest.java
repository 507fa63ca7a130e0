/*
 * Checks how JButtonHtml paints itself from the current theme of a context built on empty
 * settings. Each button kind's background is sampled from an offscreen paint. An HSB variation
 * always starts from the theme colour rather than the current background. With the palmare
 * setting, a FONDO button's long text is squeezed sideways.
 */
package jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jclient.temi.Tema;

class JButtonHtmlTest
{
  private final Properties impostazioni = new Properties();
  private final SharedObjects context = new SharedObjects(new ClientParameter(impostazioni));
  /**
   * The theme is read once from the same context the buttons use, so the expected colours follow
   * whatever theme the empty settings select.
   */
  private final Tema tema = context.getClientParameter().getTemaCorrente();

  /**
   * The button must already have bounds, as bottone gives it, because a BufferedImage of width or
   * height zero cannot be created.
   */
  private static int pixel(JButtonHtml bottone, int x, int y)
  {
    BufferedImage immagine = new BufferedImage(bottone.getWidth(), bottone.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = immagine.createGraphics();
    g.setClip(0, 0, immagine.getWidth(), immagine.getHeight());
    bottone.paint(g);
    g.dispose();
    return immagine.getRGB(x, y);
  }

  private JButtonHtml bottone(int tipo)
  {
    JButtonHtml bottone = new JButtonHtml(context, "", tipo);
    bottone.setBounds(0, 0, 100, 30);
    return bottone;
  }

  @Test
  void ogniTipoDipintoConIlTemaCorrente() throws Exception
  {
    // The painting and the property changes run on the event thread, as Swing components expect.
    SwingUtilities.invokeAndWait(() ->
    {
      assertEquals(tema.getColoreSfondoJButtonHTML().getRGB(), pixel(bottone(JButtonHtml.NORMAL), 50, 15));
      assertEquals(tema.getColoreSfondoJButtonHTML().getRGB(), pixel(bottone(JButtonHtml.LATERAL), 50, 15));
      assertEquals(tema.getColoreSfondoBottonePanMas().getRGB(), pixel(bottone(JButtonHtml.PANMAS), 50, 15));
      assertEquals(tema.getColoreSfondoJButtonHTML().getRGB(), pixel(bottone(JButtonHtml.FIRST_CLOSABLE_LATERAL), 50, 15));
      assertEquals(tema.getColoreSfondoJButtonHTML().getRGB(), pixel(bottone(JButtonHtml.CLOSABLE_LATERAL), 7, 15));
      JButtonHtml fondo = bottone(JButtonHtml.FONDO);
      assertEquals(tema.getBackgroundBottoniAvisfunz().getRGB(), pixel(fondo, 48, 14));
      assertEquals(tema.getForegroundBottoniAvisfunz(), fondo.getForeground());
      // With a function key and an empty action, the FONDO button draws its text in grey.
      fondo.setTastoFunzione("F3");
      fondo.setAzione("");
      assertEquals(Color.GRAY, fondo.getForeground());
    });
  }

  @Test
  void unPuntoNelBottoneSpostatoVieneDaiSuoiLimiti()
  {
    JButtonHtml bottone = bottone(JButtonHtml.NORMAL);
    bottone.setBounds(50, 40, 100, 30);
    assertTrue(bottone.contains(10, 10));
    // AJ6 is a static field shared by every test, so the finally block sets it back to true.
    Look.AJ6 = false;
    try
    {
      assertTrue(bottone.contains(10, 10));
    }
    finally
    {
      Look.AJ6 = true;
    }
  }

  @Test
  void variazioneHSBEApplicaTemaPartonoDalColoreBase() throws Exception
  {
    JButtonHtml bottone = bottone(JButtonHtml.NORMAL);
    Color base = tema.getColoreSfondoJButtonHTML();
    float[] hsb = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
    // Calling this twice with -0.2 lowers the brightness by 0.2 and not by 0.4, because each
    // variation is applied to the theme colour.
    bottone.setButtonHSBVariation(0f, 0f, -0.2f);
    bottone.setButtonHSBVariation(0f, 0f, -0.2f);
    assertEquals(new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2] - 0.2f)), bottone.getBackground());
    // The brightness is clamped, so 2 added to any start gives full brightness, 1.
    bottone.setButtonHSBVariation(0f, 0f, 2f);
    assertEquals(new Color(Color.HSBtoRGB(hsb[0], hsb[1], 1f)), bottone.getBackground());
    // applicaTema replaces a colour set by hand with the theme's colour and records the theme it
    // applied.
    bottone.setBackground(Color.RED);
    bottone.applicaTema();
    assertEquals(base, bottone.getBackground());
    assertSame(tema, bottone.getLastTema());
  }

  @Test
  void sulPalmareIlTestoDelTastoDiFondoECompresso() throws Exception
  {
    impostazioni.setProperty("palmare", "true");
    SwingUtilities.invokeAndWait(() ->
    {
      JButtonHtml bottone = bottone(JButtonHtml.FONDO);
      bottone.setTastoFunzione("F2");
      bottone.setAzione("Un testo troppo lungo per il tasto");
      assertEquals("Un testo troppo lungo per il tasto", bottone.getText());
      // The squeeze shows as a font transform whose x scale is smaller than its y scale. The ratio
      // must be at least 0.4 and below 1, while the short text Ok brings it back to exactly 1.
      double compressione = bottone.getFont().getTransform().getScaleX() / bottone.getFont().getTransform().getScaleY();
      assertTrue(compressione >= 0.4 && compressione < 1, "compressione " + compressione);
      bottone.setAzione("Ok");
      assertEquals(1.0, bottone.getFont().getTransform().getScaleX() / bottone.getFont().getTransform().getScaleY());
      // With F10 this button clears its text, and its centre pixel no longer matches the FONDO
      // background.
      bottone.setTastoFunzione("F10");
      assertEquals("", bottone.getText());
      assertNotEquals(tema.getBackgroundBottoniAvisfunz().getRGB(), pixel(bottone, bottone.getWidth() / 2, bottone.getHeight() / 2));
    });
  }
}
