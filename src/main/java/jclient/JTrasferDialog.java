/*
 * A transfer progress dialog shows a file name, the received and total kilobytes, a percentage bar
 * and an optional retry count. The constructor builds the Swing components through TransferUi.run.
 * Every setter posts a task through TransferUi.later that updates one field and calls updateView,
 * unless the dialog is already disposed. If construction fails, the dialog is marked disposed and
 * discarded before the error is rethrown, so later queued updates do nothing.
 */
package jclient;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import jclient.utility.TransferUi;

public class JTrasferDialog
{
  private MyJDialog dialog=null;
  private JProgressBar progressBar = null;
  private JLabel labelByte = null;
  private NumberFormat nf;
  private long receivedByte = 0;
  private long totalByte = 0;
  /**
   * Starts at 1; the tries text appears only once this exceeds 1.
   */
  private int nTries = 1;

  /**
   * Read and written only inside tasks passed to TransferUi; once true, all later setter and
   * dispose tasks are ignored.
   */
  private boolean disposed;

  public JTrasferDialog(final SharedObjects context, final String title , final String fileName)
  {
    TransferUi.run(() ->
    {
      try
      {
        initialize(context, title, fileName);
      }
      catch(RuntimeException | Error e)
      {
        // Marking disposed first turns later updates into no-ops, because the components may be
        // only partly built.
        disposed = true;
        if(dialog!=null)
        {
          dialog.dispose();
        }
        throw e;
      }
    });
  }

  private void initialize(final SharedObjects context, final String title, final String fileName)
  {
    dialog=new MyJDialog(context.getFrameInterfaccia(),title,false);

    JPanel jPanel = new JPanel();
    jPanel.setLayout(new GridLayout(6,1));

    jPanel.add(new JLabel(" "));

    JPanel jp0 = new JPanel();
    jp0.setLayout(new FlowLayout());
    jp0.add(new JLabel(fileName));
    jPanel.add(jp0);

    JPanel jpd = new JPanel();
    jpd.setLayout(new FlowLayout());
    labelByte = new JLabel(" 0 / 0 Kb ");
    jpd.add(labelByte);
    jPanel.add(jpd);

    progressBar = new JProgressBar(0,100);
    progressBar.setValue(0);
    progressBar.setStringPainted(true);


    JPanel jp1 = new JPanel();
    jp1.setLayout(new FlowLayout());
    jp1.add(progressBar);
    jPanel.add(jp1);

    JPanel jp2 = new JPanel();
    jp2.setLayout(new FlowLayout());
    jp2.add(new JLabel("Attendere prego..."));
    jPanel.add(jp2);

    jPanel.add(new JLabel(" "));

    dialog.setContentPane(jPanel);
    // The dialog never takes keyboard focus.
    dialog.setFocusableWindowState(false);

    Rectangle r = context.getFrameInterfaccia().getBounds();
    int w = 350;
    int h = 200;
    dialog.setBounds(r.x+(r.width-w)/2,r.y+(r.height-h)/2,w,h);
    // The close button does nothing; only dispose() removes the dialog.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.setResizable(false);
    dialog.setVisible(true);
    // Must be created before updateView, which formats the byte counts with it.
    nf = NumberFormat.getInstance();

    updateView();
  }

  public void setTotalByte(final long totalByte)
  {
    TransferUi.later(() ->
    {
      if(!disposed)
      {
        this.totalByte = totalByte;
        updateView();
      }
    });
  }

  public void update(final long receivedByte)
  {
    TransferUi.later(() ->
    {
      if(!disposed)
      {
        this.receivedByte = receivedByte;
        updateView();
      }
    });
  }

  public void setNTries(final int nTries)
  {
    TransferUi.later(() ->
    {
      if(!disposed)
      {
        this.nTries = nTries;
        updateView();
      }
    });
  }

  public void dispose()
  {
    TransferUi.later(() ->
    {
      if(!disposed)
      {
        disposed = true;
        dialog.dispose();
      }
    });
  }

  private void updateView()
  {
    double received = receivedByte;
    double total = totalByte;

    int perc;

    // A zero total shows 0% until setTotalByte supplies a value, avoiding a division by zero.
    if(total != 0.0d)
    {
      // E.g. 512000 of 2048000 bytes gives (0.25*100) = 25.
      perc = (int) ((received / total) * 100);
    }
    else
    {
      perc = 0;
    }

    // With nTries 3 this shows "( 3 / 5 )"; the denominator is fixed at 5.
    final String strTries = nTries > 1 ? "     ( " + nTries
            + " / " + 5 + " )" : "";
    // Long division truncates, e.g. 1536 bytes shows as 1 Kb.
    final String strRec = nf.format(receivedByte / 1024);
    final String strTot = nf.format(totalByte / 1024);
    final String text = strRec + " / "+strTot+" Kb "+strTries;

    progressBar.setValue(perc);
    labelByte.setText(text);
  }
}
