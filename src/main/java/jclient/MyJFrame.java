/*
 * JFrame subclass with no behaviour of its own.
 */
package jclient;

import javax.swing.JFrame;

public class MyJFrame extends JFrame
{
  private static final long serialVersionUID = 1L;
}
