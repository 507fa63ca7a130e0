package jclient;

/**
 * The program the server is running in the session; help programs keep their labels as written.
 */
public class Programma
{
  private final String nome;
  private final boolean helpProgram;

  public Programma(String nome, boolean helpProgram)
  {
    this.nome = nome;
    this.helpProgram = helpProgram;
  }

  public boolean isHelpProgram()
  {
    return helpProgram;
  }
}
