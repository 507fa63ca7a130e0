/*
 * Implements a Swing button that, when Look.AJ6 is set, paints itself: a rounded background from a
 * theme color, an optional drop shadow, a border ring on rollover or press, and type-specific
 * marks such as an arrow, three dots or a double line for lateral buttons. Its label is built from
 * an action text and a function-key name, and the button is enabled only while at least one of
 * them is non-empty. setBounds caches the requested bounds and calls initShape, which builds the
 * shapes that paintComponent and its paint helpers fill, so those shapes exist only after the
 * first setBounds. On handheld devices, bottom-row (FONDO) buttons hide the key name and squeeze
 * their font horizontally to fit. They also draw vector icons for some keys and briefly highlight
 * each press using a one-shot timer.
 */
package jclient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalButtonUI;

import jclient.temi.Tema;

public class JButtonHtml extends JButton {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds one of the six type constants below; it is assigned only in the constructor and drives
	 * every shape and paint choice.
	 */
	private int type;						// normale, laterale o pannello mascherablile
	public static final int NORMAL = 0;
	public static final int LATERAL = 1;
	public static final int PANMAS = 2;
    public static final int FONDO = 3;
    public static final int FIRST_CLOSABLE_LATERAL = 4;
	public static final int CLOSABLE_LATERAL = 5;
    /**
     * The press highlight stays on at least this long after the mouse is released, because the
     * timer is restarted on release rather than on press.
     */
    private static final int DURATA_MINIMA_EFFETTO_PRESSIONE_MS = 150;
    private static final Color COLORE_ICONA_CONFERMA = new Color(90, 230, 110);
    private static final Color COLORE_ICONA_FINE = new Color(255, 90, 90);
    // Icone vettoriali: spezzate di coppie (x, y) relative al centro del bottone, in unita' di semiLato;
    // verde = conferma/F10, l'invio usa il colore del testo.
    private static final double[][] ICONA_CONFERMA = {{-0.60, 0.05, -0.15, 0.50, 0.65, -0.45}};
    /**
     * Two polylines: the first runs down the right side and then left along the bottom, and the
     * second is a chevron whose point meets it at (-0.65, 0.25), forming a return-key arrow.
     */
    private static final double[][] ICONA_INVIO = {{0.65, -0.65, 0.65, 0.25, -0.65, 0.25}, {-0.25, -0.15, -0.65, 0.25, -0.25, 0.65}};
    private static final int ARCWIDTH_FONDO = 5;
    private static final int ARCHEIGHT_FONDO = 5;
    /**
     * Pixels kept free beside the text when computing the width available to it in
     * adattaLarghezzaAlTesto.
     */
    private static final int MARGINE_SICUREZZA_TESTO = 2;
    /**
     * Lower bound on the horizontal scale factor, so squeezed text is never drawn narrower than
     * 40% of its proportional width.
     */
    private static final double COMPRESSIONE_MINIMA_TESTO = 0.4;
    private static final int ARCWIDTH_LATERAL = 5;
    private static final int ARCHEIGHT_LATERAL = 5;
    private static final int ARCWIDTH_PANMAS = 15;
    private static final int ARCHEIGHT_PANMAS = 15;
    private static final Color COLORE_OMBRA = new Color(0,0,0,128);
    private static final Color COLORE_DISABILITATO = new Color(190,190,190);
	/**
	 * Used both as the shadow offset in initShape and, plus one, as the inset that setBounds
	 * applies to FONDO buttons.
	 */
	private static final int SPESSORE_OMBRA = 1;

    /**
     * Set to 2 by initShape for FONDO, NORMAL and PANMAS buttons; for other types it stays 0 and
     * shapeBorder stays null.
     */
    private int spessoreBordo = 0;
	private Shape shapeShadow;
    private Area shapeBorder;
    private Shape shapeBackground;
    private Shape shapeArrow = null;
	/**
	 * Last getBounds() value the shapes were built from, in parent coordinates; contains also
	 * tests points against it.
	 */
	private Shape shapeBounds = null;
    /**
     * Theme color before any HSB variation; setButtonColor derives the actual background from it.
     */
    private Color coloreBase;
    private float hueVariation = 0f;
    private float saturationVariation = 0f;
    private float brightnessVariation = 0f;
    private SharedObjects context;
	private Tema lastTema = null;
	/**
	 * The -1 values make sure the first setBounds call with real, non-negative bounds is never
	 * skipped by the unchanged-bounds check.
	 */
	private int lastX = -1;
	private int lastY = -1;
	private int lastWidth = -1;
	private int lastHeight = -1;
	private String azione = "";
	private String tastoFunzione = "";
    /**
     * Created only for FONDO buttons on handheld devices; it stays null for every other button.
     */
    private Timer timerPressione;
    private boolean evidenziaPressione = false;
    // Colore esplicitamente impostato via setForegroundColor(): riapplicato quando il bottone viene abilitato
    private Color foregroundForzato;

	/**
	 * For FIRST_CLOSABLE_LATERAL buttons, selects between the arrow shape (true) and three stacked
	 * dots (false).
	 */
	private boolean nestedPanelOpen = true;

	private int minimumButtonHeight = 0;

    // Creazione del bottone
	public JButtonHtml(SharedObjects _context, String testo) {
		this(_context, testo, NORMAL);
	}

	public JButtonHtml(SharedObjects _context, String testo, int typeIn) {
		super(testo);

		if (Look.AJ6) {
			setUI(new MetalButtonUI());
			setBorderPainted(true);
		}

		context = _context;
		type = typeIn;
		
		if (Look.AJ6) {
			// settiamo le considerazioni relative al tema scelto
			setFocusable(false);
			setContentAreaFilled(false);
			// Same color choice by type as applicaTema. Unlike applicaTema, the constructor does
			// not record lastTema, so getLastTema returns null until applicaTema is called.
			if(typeIn == PANMAS) {
				Tema tema = context.getClientParameter().getTemaCorrente();
				coloreBase = tema.getColoreSfondoBottonePanMas();
			} else if(typeIn == JButtonHtml.FONDO) {
				Tema tema = context.getClientParameter().getTemaCorrente();
				coloreBase = tema.getBackgroundBottoniAvisfunz();
				setForeground(tema.getForegroundBottoniAvisfunz());
			} else {
				Tema tema = context.getClientParameter().getTemaCorrente();
				coloreBase = tema.getColoreSfondoJButtonHTML();
			}
			setBackground(coloreBase);
			
			
		}

		// Registers the timer and mouse listener only on handhelds; the narrow margins leave more
		// room for the squeezed text and the icons.
		if (type == FONDO && context.getClientParameter().isPalmareDevice()) {
            // sui palmari i tasti di fondo evidenziano brevemente la pressione
            abilitaEffettoPressione();
            setMargin(new Insets(2, 2, 2, 2));
        }

	}

    private void abilitaEffettoPressione() {
        // A single, non-repeating firing clears the highlight and asks for a normal repaint.
        timerPressione = new Timer(DURATA_MINIMA_EFFETTO_PRESSIONE_MS, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                evidenziaPressione = false;
                repaint();
            }
        });
        timerPressione.setRepeats(false);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                if (isEnabled()) {
                    // Stopping a pending timer keeps a fast second press from being cleared by the
                    // first release's countdown. paintImmediately paints the highlight
                    // synchronously instead of queuing a repaint.
                    timerPressione.stop();
                    evidenziaPressione = true;
                    paintImmediately(0, 0, getWidth(), getHeight());
                }
            }

            public void mouseReleased(MouseEvent me) {
                // Only a press that set the highlight, which requires the button to be enabled,
                // starts the countdown on release.
                if (evidenziaPressione) {
                    timerPressione.restart();
                }
            }
        });
    }

	public int getType() {
		return type;
	}

    private boolean isTastoFunzioneNascosto() {
        // sui palmari i tasti di fondo non mostrano il nome del tasto funzione
        return type == FONDO && context.getClientParameter().isPalmareDevice();
    }

    /**
     * Icon keys get an empty label so text does not overlap the icon. Otherwise the action text is
     * used, with the key name as a fallback when the action is empty.
     */
    private String getTestoSenzaTastoFunzione() {
        if (isTastoConIcona()) {
            return "";
        }
        return (azione.length() > 0) ? azione : tastoFunzione;
    }

    /**
     * Only FONDO buttons on handhelds qualify, and only for F3, F4, F10, Fine, or an Enter key
     * identified through isTastoInvio.
     */
    private boolean isTastoConIcona() {
        return isTastoFunzioneNascosto()
                && (tastoFunzione.equals("F3") || tastoFunzione.equals("F4") || tastoFunzione.equals("F10") || tastoFunzione.equals("Fine") || isTastoInvio());
    }

    private boolean isTastoInvio() {
        // An Enter key is recognised by its action command "invio" together with a non-empty
        // function key, whatever the key's name is.
        return tastoFunzione.length() > 0 && "invio".equals(getActionCommand());
    }

    /**
     * isTastoConIcona gates every call, so the final branch is reached only for F3 or F4.
     */
    private void disegnaIcona(Graphics2D g2, int larghezza, int altezza) {
        if (isTastoInvio()) {
            disegnaLinee(g2, larghezza, altezza, ICONA_INVIO, getForeground());
        } else if (tastoFunzione.equals("F10")) {
            disegnaLinee(g2, larghezza, altezza, ICONA_CONFERMA, COLORE_ICONA_CONFERMA);
        } else if (tastoFunzione.equals("Fine")) {
            disegnaFrecciaIndietro(g2, larghezza, altezza);
        } else {
            // F4 freccia verso l'alto, F3 verso il basso
            disegnaFreccia(g2, larghezza, altezza, tastoFunzione.equals("F4"));
        }
    }

    // Disegna le spezzate dell'icona centrate nel bottone.
    private void disegnaLinee(Graphics2D g2, int larghezza, int altezza, double[][] linee, Color colore) {
        // For an 80x40 button, semiLato is 10 and the center is (40, 20), so the point (-0.60,
        // 0.05) maps to (34, 20.5).
        double semiLato = Math.min(larghezza, altezza) / 4.0;
        double xc = larghezza / 2.0;
        double yc = altezza / 2.0;
        Path2D.Double tracciato = new Path2D.Double();
        for (double[] linea : linee) {
            tracciato.moveTo(xc + linea[0] * semiLato, yc + linea[1] * semiLato);
            for (int i = 2; i < linea.length; i += 2) {
                tracciato.lineTo(xc + linea[i] * semiLato, yc + linea[i + 1] * semiLato);
            }
        }
        disegnaTracciato(g2, tracciato, semiLato, colore);
    }

    // Freccia di ritorno rossa (tasto Fine).
    private void disegnaFrecciaIndietro(Graphics2D g2, int larghezza, int altezza) {
        double semiLato = Math.min(larghezza, altezza) / 4.0;
        double xc = larghezza / 2.0;
        double yc = altezza / 2.0;
        Path2D.Double tracciato = new Path2D.Double();
        // The horizontal bar ends at (xc+0.2s, yc-0.2s), which is exactly the top of the arc's
        // bounding box, so the appended arc joins it without a visible gap.
        tracciato.moveTo(xc - 0.65 * semiLato, yc - 0.2 * semiLato);
        tracciato.lineTo(xc + 0.2 * semiLato, yc - 0.2 * semiLato);
        // Starting at 90 degrees and sweeping -180 traces the right half of the circle clockwise,
        // from top to bottom. It ends at (xc+0.2s, yc+0.7s), from where the next line runs back
        // left.
        tracciato.append(new Arc2D.Double(xc - 0.25 * semiLato, yc - 0.2 * semiLato, 0.9 * semiLato, 0.9 * semiLato, 90, -180, Arc2D.OPEN), true);
        tracciato.lineTo(xc - 0.3 * semiLato, yc + 0.7 * semiLato);
        // Draws a separate arrowhead whose tip is at the left end of the top bar.
        tracciato.moveTo(xc - 0.2 * semiLato, yc - 0.65 * semiLato);
        tracciato.lineTo(xc - 0.65 * semiLato, yc - 0.2 * semiLato);
        tracciato.lineTo(xc - 0.2 * semiLato, yc + 0.25 * semiLato);
        disegnaTracciato(g2, tracciato, semiLato, COLORE_ICONA_FINE);
    }

    private void disegnaTracciato(Graphics2D g2, Path2D tracciato, double semiLato, Color colore) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(colore);
        // The stroke width is one third of semiLato with a 2-pixel minimum: semiLato 10 gives
        // about 3.3 pixels. Round caps and joins soften the ends of the polylines.
        g2.setStroke(new BasicStroke((float) Math.max(2, semiLato / 3.0), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.draw(tracciato);
    }

    // Freccia (asta + punta), disegnata vettorialmente con antialias nel colore del testo.
    private void disegnaFreccia(Graphics2D g2, int larghezza, int altezza, boolean versoAlto) {
        // For a 60x40 button pointing up: lunghezza is 20, the head half-width is 10, the stem
        // half-width is 3, and the head length is 11. This gives a tip at y=10, a head base at
        // y=21 and a stem bottom at y=30, all around x=30.
        int lunghezza = Math.min(larghezza, altezza) / 2;
        int semiLarghezzaPunta = lunghezza / 2;
        int semiLarghezzaAsta = Math.max(1, lunghezza / 6);
        int lunghezzaPunta = lunghezza * 55 / 100;
        int xc = larghezza / 2;
        int yc = altezza / 2;
        int verso = versoAlto ? -1 : 1;
        int yPunta = yc + verso * lunghezza / 2;
        int yBasePunta = yPunta - verso * lunghezzaPunta;
        int yFondoAsta = yc - verso * lunghezza / 2;
        // The vertices run: tip, right head corner, right stem top, right stem bottom, left stem
        // bottom, left stem top, left head corner.
        int[] x = {xc, xc + semiLarghezzaPunta, xc + semiLarghezzaAsta, xc + semiLarghezzaAsta, xc - semiLarghezzaAsta, xc - semiLarghezzaAsta, xc - semiLarghezzaPunta};
        int[] y = {yPunta, yBasePunta, yBasePunta, yFondoAsta, yFondoAsta, yBasePunta, yBasePunta};
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getForeground());
        g2.fillPolygon(x, y, x.length);
    }

    @Override
    public void setText(String text) {
        // JButton's constructor also calls setText. At that point type still holds its default 0,
        // so the check below short-circuits before context is used.
        super.setText(text);
        if (isTastoFunzioneNascosto()) {
            // la compressione del font dipende dal testo: va ricalcolata
            setFont(getFont());
        }
    }

    @Override
    public void setFont(Font font) {
        // The font passed in is not used as given: its horizontal scale is recomputed from the
        // current text and width.
        if (font != null && isTastoFunzioneNascosto()) {
            Font adattato = adattaLarghezzaAlTesto(font);
            // Skipping an unchanged font avoids a property change and revalidation each time
            // setBounds or setText re-runs the fit.
            if (!adattato.equals(getFont())) {
                super.setFont(adattato);
            }
            return;
        }
        super.setFont(font);
    }

    // Riporta il font in proporzione e, se il testo eccede la larghezza disponibile nel bottone,
    // lo comprime orizzontalmente (con un limite minimo).
    private Font adattaLarghezzaAlTesto(Font font) {
        // The vertical scale is taken as the uniform scale, which undoes any earlier squeeze. For
        // example, a font scaled (0.6, 1) becomes (1, 1) before it is measured again.
        double scalaY = font.getTransform().getScaleY();
        Font proporzionato = font.deriveFont(AffineTransform.getScaleInstance(scalaY, scalaY));
        String testo = getText();
        if (testo == null || testo.length() == 0) {
            return proporzionato;
        }
        Insets insets = getInsets();
        // Before layout the width is 0, so disponibile is not positive and the proportional font
        // is returned unchanged.
        int disponibile = getWidth() - insets.left - insets.right - MARGINE_SICUREZZA_TESTO;
        int larghezza = getFontMetrics(proporzionato).stringWidth(testo);
        if (disponibile > 0 && larghezza > disponibile) {
            // With 50 pixels available and a 100-pixel text, the scale is 0.5. With a 200-pixel
            // text, the ratio 0.25 is raised to the 0.4 minimum, so the text can still overflow.
            double compressione = Math.max(COMPRESSIONE_MINIMA_TESTO, (double) disponibile / larghezza);
            return font.deriveFont(AffineTransform.getScaleInstance(scalaY * compressione, scalaY));
        }
        return proporzionato;
    }

	public void setAzione(String azione) {
		this.azione = azione;
		
		// se l'azione e' vuota cancelliamo il tasto
		if(azione.trim().length() == 0) {
			tastoFunzione = "";
		}
		
        // Three label modes: handheld FONDO buttons show only the action (or nothing for icons),
        // AJ7 with a style other than 2 shows the action with the key in the tooltip, and
        // otherwise the key and the action share the label.
        if (isTastoFunzioneNascosto()) {
            setText(getTestoSenzaTastoFunzione());
            setToolTipText(null);
            repaint();
        }
		else if(Look.AJ7 && Look.stileBottone != 2) {
			setText(azione);
			
			// inseriamo il tooltip
			if(tastoFunzione.length() > 0) {
				setToolTipText("[" + tastoFunzione + "]");
			} else {
				setToolTipText(null);
			}
		}
		else {
			setText(tastoFunzione + "    " + azione);
		}

		// Goes through the overridden setEnabled, so the foreground color is also updated on every
		// change of action.
		if(tastoFunzione.length() + this.azione.length() > 0) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}

	}
 	
	public void setTastoFunzione(String tastoFunzione) {
		
		this.tastoFunzione = tastoFunzione;
		
        // Uses the same label modes as setAzione, but the handheld branch here leaves any existing
        // tooltip untouched.
        if (isTastoFunzioneNascosto()) {
            setText(getTestoSenzaTastoFunzione());
            repaint();
        }
		else if(Look.AJ7 && Look.stileBottone != 2) {
			setText(azione);
			setToolTipText(tastoFunzione.length() > 0 ? "[" + tastoFunzione + "]" : null);
		}
		else {
			setText(tastoFunzione + "    " + azione);
		}

		if(tastoFunzione.length() + azione.length() > 0) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
    
    public String getAzione() {
        return azione;
    }
    
    public String getTastoFunzione() {
        return tastoFunzione;
    }

    /**
     * Re-applica al bottone le considerazioni relative al tema corrente
     * e memorizza il tema applicato in lastTema.
     */
    public void applicaTema() {
        // Sets the background to the plain theme color; an HSB variation set earlier is not
        // reapplied here.
        if (Look.AJ6) {
            Tema tema = context.getClientParameter().getTemaCorrente();
            lastTema = tema;
            if (type == PANMAS) {
                coloreBase = tema.getColoreSfondoBottonePanMas();
            } else if (type == JButtonHtml.FONDO) {
                coloreBase = tema.getBackgroundBottoniAvisfunz();
                setForeground(tema.getForegroundBottoniAvisfunz());
            } else {
                coloreBase = tema.getColoreSfondoJButtonHTML();
            }
            setBackground(coloreBase);
        }
    }

	/**
	 * Variations are offsets added to the HSB components of coloreBase. Each call replaces the
	 * previous offsets rather than adding to them.
	 */
	public void setButtonHSBVariation(float hue, float saturation, float brightness) {
        if (Look.AJ6) {
            hueVariation = hue;
            saturationVariation = saturation;
            brightnessVariation = brightness;
            setButtonColor();
        }
	}

    /**
     * Clamps to [0, 1] rather than wrapping, so a hue of 0.95 plus 0.1 becomes 1.0, not 0.05.
     */
    private float applicaVariazione(float val, float increment) {
        if (Look.AJ6) {
            float ret = val + increment;
            if (ret < 0f) {
                ret =0f;
            }
            else if (ret>1) {
                ret=1f;
            }
            return ret;
        } 
        return 0;
    }

	public Tema getLastTema() {
		return lastTema;
	}
	
    /**
     * HSBtoRGB yields an opaque color, so the original alpha is copied back. For example, a base
     * with alpha 128 keeps 128 after any variation.
     */
    private void setButtonColor() {
        if (Look.AJ6) {
            int red = coloreBase.getRed();
            int green = coloreBase.getGreen();
            int blue = coloreBase.getBlue();
            int alpha = coloreBase.getAlpha();

            float[] hsb = Color.RGBtoHSB(red, green, blue, null);
            float hue = hsb[0];
            float saturation = hsb[1];
            float brightness = hsb[2];
            hue = applicaVariazione(hue, hueVariation);
            brightness = applicaVariazione(brightness, brightnessVariation);
            saturation = applicaVariazione(saturation, saturationVariation);
            Color coloreHsb = new Color(Color.HSBtoRGB(hue, saturation, brightness));
            red = coloreHsb.getRed();
            green = coloreHsb.getGreen();
            blue = coloreHsb.getBlue();
            setBackground(new Color(red, green, blue, alpha));
        }

    }

    public void setBounds(int x, int y, int w, int h) {

		// The check compares the requested values before the FONDO adjustment, matching what the
		// caller passed last time.
		if(lastX == x && lastY == y && lastWidth == w && lastHeight == h) {
			return;
		}

		lastX = x;
		lastY = y;
		lastWidth = w;
		lastHeight = h;

        assert x >= 0 && y >= 0 && w >= 0 && h >= 0 : new RuntimeException("JButtonHtml.setBounds x=" + x + " y=" + y + " w=" + w + " h=" + h);

        //considerazioni per il FONDO
        if (type == FONDO) {
            // For FONDO, (10, 10, 100, 30) becomes (12, 12, 98, 28): the left and top edges move
            // in by 2 while the right and bottom edges stay where they were.
            x += SPESSORE_OMBRA+1;
            y += SPESSORE_OMBRA+1;
            w -= SPESSORE_OMBRA+1;
            h -= SPESSORE_OMBRA+1;
        }
 		super.setBounds(x, y, w, h);
 		initShape();
        if (isTastoFunzioneNascosto()) {
            // The available text width has just changed, so the handheld font squeeze is
            // recomputed.
            setFont(getFont());
        }
    }
    
    public void setBounds(Rectangle r) {
		// Delegating keeps the cache, the FONDO inset and the shape rebuild in a single place.
		setBounds(r.x, r.y, r.width, r.height);
	}
    
	protected void initShape() {
        if (Look.AJ6) {
            // calcoliamo l'angolo
            int arcWidth = 0;
            int arcHeight = 0;
            if (type == LATERAL || type == FIRST_CLOSABLE_LATERAL) {
                arcWidth = ARCWIDTH_LATERAL;
                arcHeight = ARCHEIGHT_LATERAL;
            }
            if (type == PANMAS) {
                arcWidth = ARCWIDTH_PANMAS;
                arcHeight = ARCHEIGHT_PANMAS;
            }
            if (type == FONDO) {
                arcWidth = ARCWIDTH_FONDO;
                arcHeight = ARCHEIGHT_FONDO;
            }

            // Shapes are rebuilt only when the bounds differ. Because the bounds are in parent
            // coordinates, a pure move also triggers a rebuild.
            if (!getBounds().equals(shapeBounds)) {
                shapeBounds = getBounds();
                shapeShadow = null;

                int pxlOmbra = 0;

                // For a 100x30 NORMAL button, the background is 99x29 at (0, 0) and the shadow is
                // 99x29 at (1, 1), so one pixel of shadow shows on the right and bottom.
                if (type == PANMAS || type == NORMAL) {
                    pxlOmbra = SPESSORE_OMBRA;
                    shapeShadow = new RoundRectangle2D.Float(pxlOmbra, pxlOmbra, getWidth() - pxlOmbra, getHeight() - pxlOmbra, arcWidth, arcHeight);
                }

                shapeBackground = new RoundRectangle2D.Float(0, 0, getWidth() - pxlOmbra, getHeight() - pxlOmbra, arcWidth, arcHeight);

                // i bottoni di fondo, normali e del pannello mascherabile hanno il bordino
                if (type == FONDO || type == NORMAL || type == PANMAS) {
                    spessoreBordo = 2;
                }

                if (spessoreBordo > 0) {
                    // The border is a ring: the background minus an inner rounded rectangle inset
                    // by 2 pixels. For 100x30 NORMAL, the inner rectangle is 95x25 at (2, 2).
                    shapeBorder = new Area(shapeBackground);
                    shapeBorder.subtract(new Area(new RoundRectangle2D.Float(spessoreBordo, spessoreBordo, getWidth() - pxlOmbra - (spessoreBordo * 2), getHeight() - pxlOmbra - (spessoreBordo * 2), arcWidth, arcHeight)));
                }
            }

            // calcoliamo la forma della freccia, nel caso sia un FIRST_CLOSABLE_LATERAL
            if (type == FIRST_CLOSABLE_LATERAL) {
                Rectangle r = getBounds();
                // The arrow occupies x from 3 to 13 near the top-left corner, with its head at y 3
                // to 9 and its stem reaching the bottom edge.
                int[] vettx = {7, 9, 13, 13, 11, 10, 9, 9, 7, 7, 6, 5, 3, 3};
                int[] vetty = {3, 3, 7, 9, 9, 8, 9, r.height, r.height, 9, 8, 9, 9, 7};
                shapeArrow = new Polygon(vettx, vetty, vettx.length);
            }
        }
    }

    public void setForegroundColor(Color colore) {
        // Remembered so that setEnabled(true) and setForegroundForzato can bring this color back
        // after other code changes the foreground.
        foregroundForzato = colore;
        super.setForeground(colore);
    }

    /**
     * Ripristina il colore esplicito del testo (setForegroundColor), se impostato.
     */
    public void setForegroundForzato() {
        if (foregroundForzato != null) {
            setForeground(foregroundForzato);
        }
    }

    /**
     * Only an enabling call gives priority to the forced color; disabling still switches to the
     * theme's or UIManager's disabled color.
     */
    public void setEnabled(boolean state) {
		Tema tema = context.getClientParameter().getTemaCorrente();
		
        // il colore di primo piano esplicitamente impostato prevale quando il bottone e' attivo
        if (state && foregroundForzato != null) {
            setForeground(foregroundForzato);
        }
        else if (Look.AJ6) {
            // settiamo il colore foreground
            if (state) {
				if(type == JButtonHtml.FONDO) {
					setForeground(tema.getForegroundBottoniAvisfunz());
				} else {
					setForeground((Color)(UIManager.getDefaults().get("Label.foreground")));
				}
            } else {
				if(type == JButtonHtml.FONDO) {
					setForeground(Color.GRAY);
				} else {
					setForeground((Color)(UIManager.getDefaults().get("Label.disabledForeground")));

				}
            }
        }
        else {
            if (state) {
                setForeground((Color)(UIManager.getDefaults().get("Label.foreground")));
            }
            else {
                setForeground((Color)(UIManager.getDefaults().get("Label.disabledForeground")));
            
            }
        }

        super.setEnabled(state);
    }

	public void setNestedPanelOpen(boolean nestedPanelOpen) {
		this.nestedPanelOpen = nestedPanelOpen;
	}

    protected void paintComponent(Graphics g) {
        // The shadow fill below is limited to the current clip; paintNormal fills the shadow again
        // without any clip.
        Area areaClipBounds = new Area(g.getClipBounds());

        if (Look.AJ6) {
            Graphics2D graphics = (Graphics2D) g;


            // Settiamo la qualita grafica e disegnamo l'ombra
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // controllo sull'esistenza della shapeShadow
            if (shapeShadow != null) {
                graphics.setColor(COLORE_OMBRA);
                Area area = new Area(shapeShadow);
                area.intersect(areaClipBounds);
                graphics.fill(area);
            }

            // disegnamo il background
            if (!isEnabled()) {
                paintDisabled(graphics);
            } else if (evidenziaPressione) {
                graphics.setColor(getBackground().brighter());
                graphics.fill(shapeBackground);
            } else if (getModel().isArmed()) {
                // pulsante premuto
                paintFocusAndRollover(graphics);
            } else if (isRolloverEnabled() && getModel().isRollover()) {
                paintFocusAndRollover(graphics);
            } else {
                paintNormal(graphics);
            }

            // Shape antialiasing is turned off again before the UI delegate paints the label on
            // the same Graphics.
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            graphics.setColor(getBackground());
        }

        // The UI delegate draws the label on top of the background already painted, since
        // content-area filling is off under AJ6.
        super.paintComponent(g);

        if (isTastoConIcona()) {
            // A copy of the Graphics keeps the icon's color, stroke and hints from leaking into
            // the key-label painting below.
            Graphics2D g2 = (Graphics2D) g.create();
            disegnaIcona(g2, getWidth(), getHeight());
            g2.dispose();
        }
 		
 		//tasto funzione con dimensione in percentuale del font del bottone
 		if(Look.AJ7 && Look.stileBottone == 0) {
	 		if(!isTastoFunzioneNascosto() && !tastoFunzione.equals(azione)) {
	 			//disegniamo il tasto-funzione in piccolo nell'angolo in basso a destra
	 			Dimension d = getSize();

	 			//setting dimensione testo
	 	 		int size = getFont().getSize();
	 	 		// Half of the button's font size: a 12-point font gives a 6-point label.
	 	 		Font font = getFont().deriveFont(size/100f*50f);
	 	 		FontMetrics fm = getFontMetrics(font);
	 	 		Rectangle2D rect = fm.getStringBounds(tastoFunzione, g);

	 	 		// Places the label's box 2 pixels in from the right and bottom edges. Adding the
	 	 		// ascent turns the box's top into the baseline that drawString expects.
	 	 		int xStartString = (int)(d.getWidth()-rect.getWidth()) - 2;
	 	 		int yStartString = (int)(d.getHeight()-rect.getHeight()-2);
	 	 		
	 	 		
	 	 		g.setFont(font);
	 	 		
	 	 		g.setColor(new Color(255, 255, 255));
	 	 		g.drawString(tastoFunzione, xStartString, yStartString +fm.getAscent( ));
	 		}
 		}
    }
    
    /**
     * FONDO buttons keep their normal background when disabled, and only their text turns gray
     * through setEnabled. CLOSABLE_LATERAL buttons paint nothing here.
     */
    private void paintDisabled(Graphics2D graphics) {
        Area areaClipBounds = new Area(graphics.getClipBounds());

        if (type == JButtonHtml.FONDO) {
            paintNormal(graphics);
        }
		else if(type != CLOSABLE_LATERAL) {		
	        graphics.setColor(COLORE_DISABILITATO);
	        Area area = new Area(shapeBackground);
	        area.intersect(areaClipBounds);
			graphics.fill(area);

	    	if (type == FIRST_CLOSABLE_LATERAL) {
	            graphics.setColor(Color.WHITE);
	
	            if (nestedPanelOpen) {
		            graphics.fill(shapeArrow);
	            }
	            else {
	            	Rectangle r = getBounds();
	            	// Three 5-pixel dots spaced 7 pixels apart span 19 pixels and are centered
	            	// vertically. At height 40, startY is 10 and the dots sit at 10, 17 and 24.
	            	int startY = (r.height - 19) / 2;
	            	graphics.fillOval(6, startY, 5, 5);
	            	graphics.fillOval(6, startY + 7, 5, 5);
	            	graphics.fillOval(6, startY + 14, 5, 5);
	            }
	        }
		}
    }
    
    /**
     * Compared with paintNormal, lateral backgrounds are brightened, the border ring is filled,
     * and the arrow or dots switch from white to the base color.
     */
    private void paintFocusAndRollover(Graphics2D graphics) {
        if (Look.AJ6) {
	    	if(type != CLOSABLE_LATERAL) {
	            Color coloreBackground = getBackground();
	            if (type ==  LATERAL || type == FIRST_CLOSABLE_LATERAL) {
	                // se e' un laterale schiariamo il colore
	                coloreBackground = coloreBackground.brighter();
	            }
	            graphics.setColor(coloreBackground);
	            graphics.fill(shapeBackground);
	    	}

            if (shapeBorder != null) {
                Color coloreBordo = Color.WHITE;
				// FONDO buttons take their border color from the theme's highlighted-row color
				// instead of white.
				if(type == JButtonHtml.FONDO) {
					Tema tema = context.getClientParameter().getTemaCorrente();
					coloreBordo = tema.getColoreSfondoRigaEvid();
				}
				
				
                graphics.setColor(coloreBordo);
                graphics.fill(shapeBorder);
            }

            if (type == FIRST_CLOSABLE_LATERAL) {
                graphics.setColor(coloreBase);

	            if (nestedPanelOpen) {
		            graphics.fill(shapeArrow);
	            }
	            else {
	            	Rectangle r = getBounds();
	            	int startY = (r.height - 19) / 2;
	            	graphics.fillOval(6, startY, 5, 5);
	            	graphics.fillOval(6, startY + 7, 5, 5);
	            	graphics.fillOval(6, startY + 14, 5, 5);
	            }
            }
            
            if(type == CLOSABLE_LATERAL) {
                // disegniamo una doppia linea verticale
                graphics.setColor(coloreBase);
                // Two 1-pixel lines at x=7 and x=8 make the 2-pixel vertical bar that is
                // CLOSABLE_LATERAL's only mark.
                graphics.drawLine(7, 0, 7, getHeight());
                graphics.drawLine(8, 0, 8, getHeight());
	            
            }
        }

    }

    private void paintNormal(Graphics2D graphics) {
        if (Look.AJ6) {
            // The shadow is filled here without any clip, on top of the clipped fill already made
            // in paintComponent.
            if (shapeShadow != null) {
                graphics.setColor(COLORE_OMBRA);
                graphics.fill(shapeShadow);
            }

            if(type != CLOSABLE_LATERAL) {
	            Color coloreBackground = getBackground();
	            graphics.setColor(coloreBackground);
	            graphics.fill(shapeBackground);
            }
            
            if (type == FIRST_CLOSABLE_LATERAL) {
	            graphics.setColor(Color.WHITE);

	            if (nestedPanelOpen) {
		            graphics.fill(shapeArrow);
	            }
	            else {
	            	Rectangle r = getBounds();
	            	int startY = (r.height - 19) / 2;
	            	graphics.fillOval(6, startY, 5, 5);
	            	graphics.fillOval(6, startY + 7, 5, 5);
	            	graphics.fillOval(6, startY + 14, 5, 5);
	            }
			}
	        if(type == CLOSABLE_LATERAL) {
	            // Only an enabled button shows the bar in the base color; when disabled it is
	            // drawn in the gray disabled color.
	            if(isEnabled()) {
	                // disegniamo una doppia linea verticale
	                graphics.setColor(coloreBase);
	            }
	            else {
	            	graphics.setColor(COLORE_DISABILITATO);
	            }
                graphics.drawLine(7, 0, 7, getHeight());
                graphics.drawLine(8, 0, 8, getHeight());
	        }
        }
    }

	protected void paintBorder(Graphics g) {
		// Under AJ6 no border is painted here; the only border is the shapeBorder ring filled
		// during rollover and press.
		if (!Look.AJ6) {
			super.paintBorder(g);
		}
	}

    public boolean contains(int x, int y) {
        // shapeBounds holds getBounds(), which is in parent coordinates, so with AJ6 the local
        // point is shifted by the button's position before testing. This relies on initShape having
        // run at least once through setBounds.
		if (Look.AJ6) {
	        // shapeBounds is a plain Rectangle, so the rounded corners still count as inside the
	        // button.
	        return shapeBounds.contains(x + getX(), y + getY());
		} else {
	        return super.contains(x, y);
		}
    }

	public boolean isSf1() {
		if (Look.AJ6) {
			// Needs AJ6, and either a label starting with "SF1" or a function key equal to "SF1".
			if(this.getText().startsWith("SF1") || this.tastoFunzione.equals("SF1")) {
				return true;
			}
		} 
		
		return false;
	}

	public void setBackground(Color colore) {
		// A null color re-derives the background from coloreBase and the HSB offsets instead of
		// clearing it. setButtonColor passes a non-null color, so this does not recurse, and
		// without AJ6 the background stays as it was.
		if (colore == null) {
			setButtonColor();
		} else {
			super.setBackground(colore);
		}
	}

}
