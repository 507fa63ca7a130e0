/*
 * Static string helpers cover three jobs. The first reshapes field labels that end in dots and a
 * colon, following the letturaFacilitataCampi setting; this applies only under Look.AJ6 and not
 * when the active program is a help program. The second reduces text to Latin-1 by mapping common
 * punctuation outside that range to ASCII look-alikes. The third folds each character into 7-bit
 * range.
 */
package jclient;

public class JUtility
{
  /**
   * Set through setContext; while it is null, the help-program check is skipped.
   */
  private static SharedObjects context;

  public static void setContext(final SharedObjects context)
  {
    JUtility.context = context;
  }

  public static String adaptStringFullStopLabel(String s)
  {
    if(!Look.AJ6)
    {
      return s;
    }

    Programma p = null;
    if(context!=null)
    {
      p = context.getProgrammaAttivo();
    }

    if(p!=null && p.isHelpProgram())
    {
      return s;
    }

    // Matches only strings that end in one or more dots followed by a colon, e.g. "Codice....:".
    if(Look.letturaFacilitataCampi!=0 && s.matches(".*(\\.)+:"))
    {
      int len = s.length();
      if(Look.letturaFacilitataCampi==2)
      {
        // Mode 2 keeps the original length: "Codice....:" (11 chars) becomes "Codice:" (7) with 4
        // leading spaces. Any other non-zero mode replaces the dots and colon with one space.
        s=s.replaceAll("(\\.)+:",":");
        int newlen = s.length();

        int diff = len-newlen;
        StringBuffer spaces = new StringBuffer("");

        while(spaces.length()<diff)
        {
          spaces.append(" ");
        }
        spaces.append(s);
        s = spaces.toString();
      }
      else
      {
        s=s.replaceAll("(\\.)+:"," ");
      }
    }

    // In mode 1 the last colon becomes a space and any text after it is kept; the trim test
    // guarantees a colon, so ind is never negative.
    if(Look.letturaFacilitataCampi==1 && s.trim().endsWith(":"))
    {
      int ind = s.lastIndexOf(':');
      String result = "";
      if(ind>=0)
      {
        result = s.substring(0, ind);
      }

      result += " ";

      result += s.substring(ind+1);
      s = result;
    }

    return s;
  }


  public static String convertiInLatin1(final String s)
  {
    // A first scan returns the string unchanged when every char is at most 0xFF, avoiding a copy.
    boolean daConvertire = false;
    for(int i = 0;i<s.length() && ! daConvertire;i++)
    {
      daConvertire = s.charAt(i) >0xFF;
    }
    if( ! daConvertire)
    {
      return s;
    }
    final StringBuilder ret = new StringBuilder(s.length());


    for(int index = 0; index < s.length(); )
    {
        // codePointAt with charCount walks surrogate pairs as single code points, so one unmapped
        // character outside the Basic Multilingual Plane yields a single '?'.
        int c = s.codePointAt(index);
        index += Character.charCount(c);
        if(c <= 0xFF)
        {
          ret.append((char)c);
        }
        else if((c >= 0x2018)&&(c <= 0x201B) || (c == 0x2032))
        {
          ret.append('\'');
        }
        else if((c >= 0x201C)&&(c <= 0x201F) || (c == 0x2033))
        {
          ret.append('"');
        }
        else if((c >= 0x2010)&&(c <= 0x2015) || (c == 0x2212))
        {
          ret.append('-');
        }
        else if(c == 0x2026)
        {
          ret.append("...");
        }
        else if(c == 0x2022)
        {
          ret.append('*');
        }
        else if(c == 0x20AC)
        {
          ret.append("EUR");
        }
        else if((c >= 0x2000)&&(c <= 0x200A) || (c == 0x202F) || (c == 0x205F))
        {
          ret.append(' ');
        }
        else if((c >= 0x200B)&&(c <= 0x200F) || (c == 0x2060) || (c == 0xFEFF))
        {
          /* invisible character - ignore */
        }
        else
        {
          ret.append('?');
        }
    }
    return ret.toString();

  }

  public static String getOnlyASCIICharacters(String s)
  {
    String ret="";
    for(int i=0;i<s.length();i++)
    {
      char c=s.charAt(i);
      // Folds each char into 0 to 127 by remainder, e.g. 233 becomes 105; the values 0, 1 and
      // newline then become '_'.
      c%=128;
      if(c==0||c==1||c=='\n') c='_';
      ret+=c;
    }
    return ret;
  }
}
