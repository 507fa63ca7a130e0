package jclient;

/**
 * Look settings shared by the whole client: AJ6 draws the themed rounded buttons, AJ7 shows the
 * action as the button text with the key in small, stileBottone picks the button style and
 * letturaFacilitataCampi (0, 1, 2) how field labels ending in dots and colon are rewritten.
 */
public class Look
{
  public static boolean AJ6 = true;
  public static boolean AJ7 = true;
  public static int stileBottone = 0;
  public static int letturaFacilitataCampi = 0;
}
