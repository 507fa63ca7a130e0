package jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JUtilityTest
{
  @AfterEach
  void lookDiPartenza()
  {
    Look.AJ6 = true;
    Look.letturaFacilitataCampi = 0;
    JUtility.setContext(null);
  }

  @Test
  void etichetteNeiTreModiDiLetturaFacilitata()
  {
    Look.letturaFacilitataCampi = 0;
    assertEquals("Nome....:", JUtility.adaptStringFullStopLabel("Nome....:"));
    Look.letturaFacilitataCampi = 1;
    assertEquals("Nome ", JUtility.adaptStringFullStopLabel("Nome....:"));
    assertEquals("Nome ", JUtility.adaptStringFullStopLabel("Nome:"));
    assertEquals("Nome....  ", JUtility.adaptStringFullStopLabel("Nome....: "));
    Look.letturaFacilitataCampi = 2;
    assertEquals("    Nome:", JUtility.adaptStringFullStopLabel("Nome....:"));
    assertEquals("Nome:", JUtility.adaptStringFullStopLabel("Nome:"));
  }

  @Test
  void etichetteInvariateSenzaAJ6OInUnProgrammaDiAiuto()
  {
    Look.letturaFacilitataCampi = 2;
    Look.AJ6 = false;
    assertEquals("Nome....:", JUtility.adaptStringFullStopLabel("Nome....:"));
    Look.AJ6 = true;
    SharedObjects context = new SharedObjects(new ClientParameter(new Properties()));
    JUtility.setContext(context);
    context.setProgrammaAttivo(new Programma("aiuto", true));
    assertEquals("Nome....:", JUtility.adaptStringFullStopLabel("Nome....:"));
    context.setProgrammaAttivo(new Programma("anagrafica", false));
    assertEquals("    Nome:", JUtility.adaptStringFullStopLabel("Nome....:"));
  }

  @Test
  void conversioneInLatin1()
  {
    String latin1 = "caff\u00e8 \u00e0 l'\u00e9t\u00e9";
    assertSame(latin1, JUtility.convertiInLatin1(latin1));
    assertEquals("'a' \"b\" c-d-e... 5 EUR * x?y", JUtility.convertiInLatin1(
        "\u2018a\u2019 \u201cb\u201d c\u2013d\u2014e\u2026 5\u2009\u20ac \u2022 x\ud83d\ude00y\u200b"));
  }

  @Test
  void soloCaratteriASCII()
  {
    assertEquals("caffi_a_b_", JUtility.getOnlyASCIICharacters("caff\u00e9\u0000a\u0001b\n"));
  }
}
