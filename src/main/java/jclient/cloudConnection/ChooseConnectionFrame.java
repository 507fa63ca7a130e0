/*
 * Shows the connections carried by a CloudConnectionResponse in a read-only table that can be
 * sorted and filtered, and lets the user pick one. Each word typed in the search field narrows the
 * rows. Connetti is enabled only while a row is selected. The Connetti and Annulla buttons, Enter,
 * Esc, double click and closing the window all end up calling notifyAll on the response object,
 * inside a block synchronized on it, to wake any thread waiting on that object's monitor. That
 * thread then reads getSelectedConnectionElement, which returns a value only after a confirmed
 * choice.
 */
package jclient.cloudConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

import jclient.MyJFrame;

public class ChooseConnectionFrame extends MyJFrame implements ActionListener {

  // Colori di rifinitura: righe alternate leggermente grigie e bordi discreti.
  private static final Color COLORE_RIGA_ALTERNATA = new Color(245, 247, 250);
  private static final Color COLORE_BORDO = new Color(220, 224, 230);
  private static final Color COLORE_TESTO_SECONDARIO = new Color(110, 115, 125);

  /**
   * This object is both the source of the connection list and the monitor on which the frame
   * signals that the user has finished choosing.
   */
  private final CloudConnectionResponse cloudConnectionResponse;
  /**
   * The table model gets this same list, so a model row index is also an index into this list.
   */
  private final ArrayList<CloudConnectionElement> arrayConnessioni;

  private final JTable table;
  private final TableRowSorter<ConnectionTableModel> sorter;
  private final JTextField searchField;
  private final JLabel countLabel;
  private final JButton annullaButton;
  private final JButton connettiButton;

  private CloudConnectionElement selectedElement = null;
  /**
   * Set only by a confirmed Connetti, so the getter returns null after Annulla, Esc or closing the
   * window.
   */
  private boolean okPressed = false;

  private static final long serialVersionUID = 1L;

  public ChooseConnectionFrame(CloudConnectionResponse ccr) {
    this.cloudConnectionResponse = ccr;
    this.arrayConnessioni = ccr.getArrayConnessioni();

    setTitle("Scegliere la connessione");

    // Font dell'interfaccia (lo stesso usato dai label di Swing); i dettagli della tabella
    // leggermente piu' grandi.
    Font baseFont = UIManager.getFont("Label.font");
    if (baseFont == null) {
      baseFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    }
    // Table cells use a 15-point font, larger than the base label font used elsewhere in the
    // frame.
    Font tableFont = baseFont.deriveFont(Font.PLAIN, 15.0f);

    JPanel mainPanel = new JPanel(new BorderLayout(0, 10));
    mainPanel.setBorder(new EmptyBorder(14, 16, 10, 16));

    // ----- Intestazione: titolo, istruzioni e campo di ricerca libera -----
    JPanel northPanel = new JPanel(new BorderLayout(0, 8));

    JPanel titlePanel = new JPanel(new GridLayout(2, 1, 0, 2));
    JLabel titleLabel = new JLabel("Scegliere la connessione");
    titleLabel.setFont(baseFont.deriveFont(Font.BOLD, 18.0f));
    JLabel subtitleLabel = new JLabel("Selezionare una riga e premere Connetti (oppure doppio click / Invio)");
    subtitleLabel.setFont(baseFont.deriveFont(Font.PLAIN, 12.0f));
    subtitleLabel.setForeground(COLORE_TESTO_SECONDARIO);
    titlePanel.add(titleLabel);
    titlePanel.add(subtitleLabel);
    northPanel.add(titlePanel, BorderLayout.NORTH);

    JPanel searchPanel = new JPanel(new BorderLayout(8, 0));
    JLabel searchLabel = new JLabel("Cerca:");
    searchLabel.setFont(baseFont.deriveFont(Font.PLAIN, 14.0f));
    searchField = new JTextField();
    searchField.setFont(baseFont.deriveFont(Font.PLAIN, 14.0f));
    searchField.setToolTipText("Filtra per azienda, ambiente, release o porta");
    searchField.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(COLORE_BORDO),
        new EmptyBorder(5, 6, 5, 6)));
    countLabel = new JLabel();
    countLabel.setFont(baseFont.deriveFont(Font.PLAIN, 12.0f));
    countLabel.setForeground(COLORE_TESTO_SECONDARIO);
    searchPanel.add(searchLabel, BorderLayout.WEST);
    searchPanel.add(searchField, BorderLayout.CENTER);
    searchPanel.add(countLabel, BorderLayout.EAST);
    northPanel.add(searchPanel, BorderLayout.SOUTH);

    mainPanel.add(northPanel, BorderLayout.NORTH);

    // ----- Tabella delle connessioni, ordinabile e filtrabile -----
    ConnectionTableModel model = new ConnectionTableModel(arrayConnessioni);
    table = new JTable(model);
    sorter = new TableRowSorter<>(model);
    table.setRowSorter(sorter);
    table.setFont(tableFont);
    // The row height is the font line height plus 12 pixels of vertical padding.
    table.setRowHeight(table.getFontMetrics(tableFont).getHeight() + 12);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setShowVerticalLines(false);
    table.setShowHorizontalLines(false);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.setFillsViewportHeight(true);
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setFont(baseFont.deriveFont(Font.BOLD, 14.0f));

    table.setDefaultRenderer(Object.class, new ConnectionCellRenderer());
    // Registered separately for Integer because JTable picks a default renderer by column class,
    // and the port column reports Integer.
    table.setDefaultRenderer(Integer.class, new ConnectionCellRenderer());

    // The preferred widths total 610 pixels (280+160+90+80), which fits inside the 700-pixel-wide
    // frame.
    table.getColumnModel().getColumn(0).setPreferredWidth(280);
    table.getColumnModel().getColumn(1).setPreferredWidth(160);
    table.getColumnModel().getColumn(2).setPreferredWidth(90);
    table.getColumnModel().getColumn(3).setPreferredWidth(80);

    JScrollPane jsp = new JScrollPane(table);
    jsp.setBorder(BorderFactory.createLineBorder(COLORE_BORDO));
    jsp.getViewport().setBackground(table.getBackground());
    mainPanel.add(jsp, BorderLayout.CENTER);

    // ----- Pulsanti di azione -----
    JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
    connettiButton = new JButton("Connetti");
    connettiButton.setFont(baseFont.deriveFont(Font.BOLD, 14.0f));
    connettiButton.addActionListener(this);
    // Starts disabled because no row is selected yet. The selection listener and updateFilter turn
    // it on and off later.
    connettiButton.setEnabled(false);
    annullaButton = new JButton("Annulla");
    annullaButton.setFont(baseFont.deriveFont(Font.PLAIN, 14.0f));
    annullaButton.addActionListener(this);
    Dimension buttonSize = new Dimension(110, 32);
    connettiButton.setPreferredSize(buttonSize);
    annullaButton.setPreferredSize(buttonSize);
    southPanel.add(annullaButton);
    southPanel.add(connettiButton);
    mainPanel.add(southPanel, BorderLayout.SOUTH);

    getContentPane().add(mainPanel);

    // Azioni predefinite: Invio su Connetti (se c'e' una riga selezionata), Esc su Annulla.
    getRootPane().setDefaultButton(connettiButton);

    // Listeners must be installed before updateFilter runs. With a single connection, updateFilter
    // auto-selects it, and only the selection listener turns that selection into an enabled
    // Connetti button.
    installListeners();
    updateFilter();

    int larghezza = 700;
    int altezza = 600;
    Rectangle r = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    // Centres the window on the screen, e.g. on a 1920x1080 screen x=(1920-700)/2=610 and
    // y=(1080-600)/2=240.
    setBounds((r.width - larghezza) / 2, (r.height - altezza) / 2, larghezza, altezza);
    setSize(new Dimension(larghezza, altezza));
    setVisible(true);

    // Cursore pronto nel campo di ricerca: si digita subito per filtrare.
    searchField.requestFocusInWindow();

    this.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // notifyAll must be called while holding the object's monitor. Closing the window leaves
        // okPressed false, so a woken waiter reads null.
        synchronized (ccr) {
          ccr.notifyAll();
        }
      }
    });
  }

  /** Collega i listener di interfaccia: filtro su digitazione, freccia-giu' e interazioni con la tabella. */
  private void installListeners() {
    // All three document events refilter, so typing, deleting and pasting each update the visible
    // rows at once.
    searchField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        updateFilter();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        updateFilter();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        updateFilter();
      }
    });

    // Dal campo di ricerca, la freccia giu' porta il focus sulla tabella.
    searchField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // The row-count check stops Down from selecting row 0 when the filter has hidden every
        // row.
        if (e.getKeyCode() == KeyEvent.VK_DOWN && table.getRowCount() > 0) {
          table.requestFocusInWindow();
          if (table.getSelectedRow() < 0) {
            table.setRowSelectionInterval(0, 0);
          }
        }
      }
    });

    // Connetti e' abilitato solo quando c'e' una riga selezionata.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        // This runs on every selection change, including the automatic selection made by
        // updateFilter and a selection cleared when the filter hides the selected row.
        connettiButton.setEnabled(table.getSelectedRow() >= 0);
      }
    });

    // Il doppio click su una riga conferma la scelta.
    table.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // The table fills the viewport height, so a double click can land on empty space below the
        // last row; rowAtPoint returns -1 there, and such clicks are ignored.
        if (e.getClickCount() == 2 && table.rowAtPoint(e.getPoint()) >= 0) {
          connettiButton.doClick();
        }
      }
    });

    // Invio sulla riga selezionata della tabella = Connetti.
    table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
        .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "connetti");
    // The Enter binding sits in the table's own ancestor-of-focused map. When the table has focus,
    // Enter confirms the choice instead of being handled by the table itself.
    table.getActionMap().put("connetti", new AbstractAction() {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        connettiButton.doClick();
      }
    });

    // Esc chiude la maschera annullando la scelta.
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "annulla");
    // The binding uses WHEN_IN_FOCUSED_WINDOW, so Esc cancels whether focus is in the search
    // field, the table or a button.
    getRootPane().getActionMap().put("annulla", new AbstractAction() {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        annullaButton.doClick();
      }
    });
  }

  /**
   * Applica il filtro di ricerca: ogni parola del testo digitato deve comparire (in una qualunque
   * colonna, senza distinguere maiuscole e minuscole) affinche' la riga resti visibile.
   * Aggiorna il contatore e, se resta un solo risultato, lo seleziona automaticamente.
   */
  private void updateFilter() {
    // An empty or blank search removes the filter, so every row is shown.
    String text = searchField.getText().trim();
    if (text.length() == 0) {
      sorter.setRowFilter(null);
    } else {
      ArrayList<RowFilter<Object, Object>> filtri = new ArrayList<>();
      for (String parola : text.split("\\s+")) {
        // Each word is quoted, so characters such as dots or brackets match literally, and (?i)
        // makes the match case-insensitive. With no column indices, a word may match any column,
        // the port included through its string form.
        filtri.add(RowFilter.regexFilter("(?i)" + Pattern.quote(parola)));
      }
      // The words are combined with AND. For example, "acme 80" keeps a row only if some column
      // contains "acme" and some column (possibly another one) contains "80".
      sorter.setRowFilter(RowFilter.andFilter(filtri));
    }
    // After filtering, getRowCount on the table gives the number of visible rows, while the list
    // size gives the total. For example, the label reads "3 di 12".
    int visibili = table.getRowCount();
    countLabel.setText(visibili + " di " + arrayConnessioni.size());
    if (visibili == 1) {
      // A single match is selected automatically, so Enter or Connetti can confirm it right away.
      table.setRowSelectionInterval(0, 0);
    } else if (table.getSelectedRow() < 0) {
      // If the filter hid the selected row, the selection is gone, so the button is disabled here
      // as well.
      connettiButton.setEnabled(false);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == annullaButton) {
      // Cancelling clears any earlier choice, and the code then falls through to the shared
      // notify-and-dispose block below.
      selectedElement = null;
    }
    if (e.getSource() == connettiButton) {
      int viewRow = table.getSelectedRow();
      if (viewRow < 0) {
        JOptionPane.showMessageDialog(this, "Nessuna connessione selezionata. Fare click su una riga.",
            "Attenzione", JOptionPane.ERROR_MESSAGE);
        // Returns without notifying or closing, so the frame stays open for another try.
        return;
      }
      // La riga e' filtrata/ordinata: si risale all'elemento tramite l'indice nel modello.
      selectedElement = arrayConnessioni.get(table.convertRowIndexToModel(viewRow));
      okPressed = true;
    }
    // Both buttons reach this block. The frame is hidden and disposed while the monitor is held,
    // after the choice fields have been set.
    synchronized (cloudConnectionResponse) {
      cloudConnectionResponse.notifyAll();
      this.setVisible(false);
      this.dispose();
    }
  }

  public CloudConnectionElement getSelectedConnectionElement() {
    // Both conditions are needed: okPressed shows that the choice was confirmed, and
    // selectedElement holds what was chosen.
    if (selectedElement != null && okPressed) {
      return selectedElement;
    } else {
      return null;
    }
  }

  /** Modello di sola lettura della tabella delle connessioni. */
  private static class ConnectionTableModel extends AbstractTableModel {

    private static final String[] COLONNE = { "Azienda", "Ambiente", "Release", "Porta" };
    private final ArrayList<CloudConnectionElement> connessioni;

    private static final long serialVersionUID = 1L;

    ConnectionTableModel(ArrayList<CloudConnectionElement> connessioni) {
      this.connessioni = connessioni;
    }

    @Override
    public int getRowCount() {
      return connessioni.size();
    }

    @Override
    public int getColumnCount() {
      return COLONNE.length;
    }

    @Override
    public String getColumnName(int column) {
      return COLONNE[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
      // Declaring column 3 as Integer makes the row sorter compare ports numerically rather than
      // as text.
      return column == 3 ? Integer.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      return false;
    }

    @Override
    public Object getValueAt(int row, int column) {
      CloudConnectionElement cce = connessioni.get(row);
      switch (column) {
      case 0:
        return cce.getCompanyName();
      case 1:
        return cce.getEnvironment();
      case 2:
        return cce.getRelease();
      default:
        // Porta TCP.
        return cce.getTcpPort();
      }
    }
  }

  /** Renderer con righe a zebra, margini interni per le celle e allineamento della porta a destra. */
  private static class ConnectionCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
      // hasFocus is passed as false, so the focused cell gets no focus border. The line below
      // replaces the border with inner padding on every call.
      super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
      setBorder(new EmptyBorder(0, 10, 0, 10));
      // Alignment is chosen from the value type, so ports align right and text aligns left.
      setHorizontalAlignment(value instanceof Integer ? SwingConstants.RIGHT : SwingConstants.LEFT);
      // Le righe non selezionate hanno colori a zebra; quella selezionata usa il colore standard.
      if (!isSelected) {
        // DefaultTableCellRenderer reuses one component for every cell, so the colours must be set
        // on each call. Row is a view index, so the stripes stay alternating after sorting or
        // filtering.
        setBackground(row % 2 == 0 ? table.getBackground() : COLORE_RIGA_ALTERNATA);
        setForeground(table.getForeground());
      }
      return this;
    }
  }
}
