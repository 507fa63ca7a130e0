/*
 * Checks the range rules of ForegroundColorAttribute. An end before its start, or a start of -1
 * with a real end, is refused, but -1,-1 with no colour is accepted. Ordering goes by the start
 * alone, and equality by both bounds, ignoring colour and the flag.
 */
package jclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ForegroundColorAttributeTest
{
  @Test
  void intervalliDiColore()
  {
    assertThrows(RuntimeException.class, () -> new ForegroundColorAttribute(5, 2, Color.RED, false));
    assertThrows(RuntimeException.class, () -> new ForegroundColorAttribute(-1, 2, Color.RED, false));
    new ForegroundColorAttribute(-1, -1, null, false);

    ForegroundColorAttribute a = new ForegroundColorAttribute(2, 5, Color.RED, false);
    // The bounds are inclusive: 5 lies in both 2–5 and 5–8, so ranges that only touch still
    // intersect.
    assertTrue(a.intersects(new ForegroundColorAttribute(5, 8, Color.BLUE, false)));
    assertTrue(a.intersects(new ForegroundColorAttribute(0, 2, Color.BLUE, false)));
    assertTrue(a.intersects(new ForegroundColorAttribute(0, 9, Color.BLUE, false)));
    // A gap of one, 5 then 6, is enough to keep two ranges apart.
    assertFalse(a.intersects(new ForegroundColorAttribute(6, 8, Color.BLUE, false)));
    assertFalse(a.intersects(new ForegroundColorAttribute(0, 1, Color.BLUE, false)));

    assertTrue(a.compareTo(new ForegroundColorAttribute(3, 4, Color.RED, false)) < 0);
    // 2–5 and 2–9 compare as equal, yet equals tells them apart.
    assertEquals(0, a.compareTo(new ForegroundColorAttribute(2, 9, Color.RED, false)));
    assertEquals(a, new ForegroundColorAttribute(2, 5, Color.BLUE, true));
    assertFalse(a.equals(new ForegroundColorAttribute(2, 6, Color.RED, false)));
  }
}
