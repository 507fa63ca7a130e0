/*
 * Describes a coloured character range from start to end inclusive, with a colour and a
 * persistence flag. The constructor rejects reversed ranges, and it rejects a negative start that
 * carries a colour. The range tests, ordering and equality look only at the bounds.
 */
package jclient;

import java.awt.Color;

public class ForegroundColorAttribute
{
  private int start       = -1;
  private int end         = -1;
  private Color color     = null;
  private boolean persistente = false;
  
  public ForegroundColorAttribute(int start, int end, Color color, boolean persistente)
  {
    this.start=start;
    this.end = end;
    this.color=color;
    this.persistente=persistente;

    // A negative start is allowed only with a null colour, e.g. (-1, -1, null).
    if (start>end) throw new RuntimeException("Intervallo di colorazione non valido");
    if (start<0 && color!=null) throw new RuntimeException("Intervallo di colorazione non valido");
  }

  /**
   * Bounds are inclusive: [2,5] and [5,8] intersect because 5 lies in both; the third test covers
   * an argument that encloses this range.
   */
  public boolean intersects(ForegroundColorAttribute fca)
  {
    if (fca.getStart()>=start && fca.getStart()<=end) return true;
    if (fca.getEnd()>=start && fca.getEnd()<=end) return true;
    if (fca.getStart()<=start && fca.getEnd()>=end) return true;
    return false;
  }
  
  /**
   * Orders by start alone through subtraction; the class does not implement Comparable.
   */
  public int compareTo(ForegroundColorAttribute fca)
  {
    return start-fca.getStart();
  }
  
  /**
   * Equality ignores colour and persistence, so two ranges with the same bounds but different
   * colours are equal.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this==obj) return true;
    if (!(obj instanceof ForegroundColorAttribute)) return false;
    ForegroundColorAttribute fca = (ForegroundColorAttribute) obj;
    return (start==fca.start && end==fca.end);
  }
  
  public int getEnd()
  {
    return end;
  }

  public int getStart()
  {
    return start;
  }

  public Color getColor()
  {
    return color;
  }

  public boolean isPersistente()
  {
    return persistente;
  }
  
}
