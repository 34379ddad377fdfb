import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Eine JSilder-Implementation, bei der zusaetzlich 
 * ein JTextField angezeigt wird, um den momentanen Wert anzuzeigen
 * oder um den Wert von Hand einzuegeben
 * Erlaubt vertikale und beide Formen von horizontaler Orientierung
**/

public class Textfield_Slider extends JPanel implements ChangeListener
{
	JLabel label;
	private JSlider slid;
	private JTextField tfield;
	private boolean TextFieldVisible=true;
	private double adjustValue=1.0;
	/**
	 * Must be a format accepting one double, as it is applied to value*adjustValue.
	 */
	private String formatString="%.0f";
	public static int VERTICAL=JSlider.VERTICAL;
	public static int HORIZONTAL=JSlider.HORIZONTAL;
	/**
	 * Any value other than VERTICAL creates a horizontal slider; this one only moves the label
	 * above it.
	 */
	public static int HORIZONTAL_TEXT_ON_TOP=20;
	ChangeListener changelisten;
	
	/**
	 * Konstruktor, erzeugt eine neue Textfield_Slider Instanz
	 * @param orientation: JSliders Orientierung (VERTICAL oder HORIZONTAL(_TEXT_ON_TOP) )
	 * @param min:  der JSlieder Mimimumwert
	 * @param max:   der JSlieder Maximumwert
	 * @param init:  der JSlieder Initialwert
	 * @param caption: der Text, den der JSlider anzeigen soll
	 * @param textfieldformat: der FormatString fuer das Textfield
	 * @param adjustvalue: der Wert, mit den der Slidervalue multipliziert wird
	**/
	public Textfield_Slider(int orientation,int min,int max,int init,String caption,String textfieldformat,double adjustvalue)
	{
		formatString=textfieldformat;
		adjustValue=adjustvalue;
		// The JSlider itself only knows VERTICAL or HORIZONTAL.
		if(orientation==VERTICAL) slid = new JSlider(JSlider.VERTICAL, min,max, init );
		else slid = new JSlider(JSlider.HORIZONTAL, min,max, init);
		slid.setPaintTicks(true);
		tfield=new JTextField(4);
		tfield.setText(String.format(formatString, init*adjustValue ));
		label =new JLabel(caption);
		
		//Anonyme Klasse um die Ereignisse abzufangen
		ChangeListener slidlisten = new ChangeListener()
		{
			public void stateChanged(ChangeEvent ce)
			{
				JSlider source = (JSlider)ce.getSource();
				int value = source.getValue();
				tfield.setText( String.format(formatString, value*adjustValue ));
			}
		};
			
		DocumentListener fieldlisten = new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				Document doc = e.getDocument();
				double value=0.0;
				try
				{
					// Parses with the default locale's number format. On a parse failure the
					// slider stays where it is.
					value = new DecimalFormat().parse( doc.getText(0, doc.getLength()) ).doubleValue();
				}
				catch (ParseException e1)
				{
					System.out.println("ParseException: " + e1.getMessage());
					return;
				}
				catch (BadLocationException e1)
				{
				}
				// Reverses the display scaling, e.g. text 2.5 with adjustValue 0.1 gives 25.
				value/=adjustValue;
				// The slider listener is removed during setValue so it does not rewrite the text
				// field while its document is being changed.
				slid.removeChangeListener(slidlisten);
				slid.setValue((int)Math.round(value));
				slid.addChangeListener(slidlisten);
			}
			// Deleting text does not move the slider; only insertions do.
			public void removeUpdate(DocumentEvent e)
			{
			}
			public void changedUpdate(DocumentEvent e)
			{
			}
		};
		
		//Hinzufuegen der Komponenten
		setLayout(new BorderLayout() );
		slid.addChangeListener(slidlisten);
		tfield.getDocument().addDocumentListener(fieldlisten);
		// Registered last so outside listeners see the change after the text field has been
		// updated.
		slid.addChangeListener(this);
		if(orientation==VERTICAL)
		{
			label.setHorizontalAlignment(SwingConstants.CENTER);
			tfield.setHorizontalAlignment(SwingConstants.RIGHT);
			add(label,"North");
			add(slid,"Center");
			tfield.setVisible(TextFieldVisible);
			add(tfield,"South");
		}
		else
		{
			label.setPreferredSize(new Dimension(label.getPreferredSize().width+5, label.getPreferredSize().height ) );
			label.setVerticalAlignment(SwingConstants.TOP);
			label.setHorizontalAlignment(SwingConstants.LEADING);
			tfield.setHorizontalAlignment(SwingConstants.RIGHT);
			// For other orientations no label is added.
			if(orientation==HORIZONTAL) add(label,"Before");
			else if(orientation==HORIZONTAL_TEXT_ON_TOP) add(label,"North");
				add(slid,"Center");
			tfield.setVisible(TextFieldVisible);
			add(tfield,"After");
		}
	}

	/**
	 * gibt Sliderwert zurueck
	 */
	public int getValue()
	{
		return(slid.getValue() );
	}
	
	/**
	 * setzt Sliderwert

	 */
	public void setValue(int value)
	{
		slid.setValue(value);
	}
	
	/**
	 * checkt, ob der Slider momentan danach aussieht, dass es bewegt wird.
	 * Wichtig, damit man berechnungen nicht fuer jeden Sliderwert durchfuehren muss
	 */
	public boolean getValueIsAdjusting()
	{
		return( slid.getValueIsAdjusting() );
	}
	
	/**
	 * gibt Maximum zurueck
	 */
	public int getMaximum()
	{
		return(slid.getMaximum() );
	}
	
	/**
	 * setzt Maximum
	 */
	public void setMaximum(int value)
	{
		slid.setMaximum(value);
	}
	
	/**
	 * gibt Minimum zurueck
	 */
	public int getMinimum()
	{
		return(slid.getMinimum() );
	}
	
	/**
	 * setzt Minimum
	 */
	public void setMinimum(int value)
	{
		slid.setMinimum(value);
	}
	
	/**
	* Textfeld Editierkontrolle
	*/
	public void setTextFieldEditable(boolean editable)
	{
		 tfield.setEditable(editable);
	}
	
	/**
	* Textfeld Editierwert
	*/
	public boolean getTextFieldEditable()
	{
		return(tfield.isEditable() );
	}
	
	/**
	* Textfeld Sichtbarkeit
	*/
	public void setTextFieldVisible(boolean visible)
	{
		TextFieldVisible=visible;
		tfield.setVisible(visible);
	}

	/**
	* Textfeld Sichtbarkeit abfragen
	*/
	public boolean getTextFieldVisible()
	{
		return(TextFieldVisible);
	}
	
	/**
	* Textfeld FormatString Einstellung
	*/
	public void setTextFieldFormatString(String s)
	{
		formatString=s;
	}
	
	/**
	* Textfeld FormatString Einstellung
	*/
	public String getTextFieldFormatString()
	{
		return(formatString);
	}
	
	/**
	* setzt den Wert, mit den der Slidervalue multipliziert wird
	*/
	public void setTextFieldAdjustValue(double value)
	{
		// Zero, infinite and NaN factors are ignored, so the division in the field listener stays
		// finite; the text is refreshed either way.
		if(value!=0.0 && !Double.isInfinite(value) && !Double.isNaN(value) ) adjustValue=value;
		tfield.setText( String.format(formatString, slid.getValue()*adjustValue ));
	}
	
	/**
	* gibt den wert zurueck, mit den der Slidervalue multipliziert wird
	*/
	public double getTextFieldAdjustValue()
	{
		return(adjustValue);
	}
	
	/**
	* Beschriftungsgroesse setzen
	*/
	public void setCaptionSize( Dimension newDimension )
	{
		label.setPreferredSize(newDimension);
	}
	
	/**
	 * gibt Beschriftungsdimension zurueck
	 */
	public Dimension getCaptionSize()
	{
		return(label.getPreferredSize() );
	}
	
	/**
	 * Anzeigemasse aktivieren
	 */
	public void setPaintTicks( boolean arg0 )
	{
		slid.setPaintTicks(arg0);
	}
	
	/**
	* Anzeigemasse Erkennung
	*/
	public boolean getPaintTicks()
	{
		return(slid.getPaintTicks() );
	}
	
	/**
	* Einteilung der Skala setzen
	*/
	public void setMajorTickSpacing(int n)
	{
		slid.setMajorTickSpacing(n);
	}
	
	/**
	* Einteilung der Skala auslesen
	*/
	public int getMajorTickSpacing()
	{
		return(slid.getMajorTickSpacing());
	}
	
	/**
	 * Einteilung der Skala setzen
	 */
	public void setMinorTickSpacing(int n)
	{
		slid.setMinorTickSpacing(n);
	}
	
	/**
	* Einteilung der Skala auslesen
	*/
	public int getMinorTickSpacing()
	{
		return(slid.getMinorTickSpacing());
	}
	
	/**
	* De-/Aktivierung des Objektes setzen
	*/
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		label.setEnabled(enabled);
		slid.setEnabled(enabled);
		tfield.setEnabled(enabled);
	}
	
	/**
	* Hashtable fuer Beschriftungen setzen
	*/
	public void setLabelTable(Hashtable<?,?> labelTable)
	{
		slid.setLabelTable(labelTable);
	}
	
	/**
	 * Sklalenbeschriftung setzen
	 */
	public void setPaintLabels(boolean b)
	{
		slid.setPaintLabels(b);
	}
	
	/**
	 * Sklalenbeschriftung abfragen
	 */
	public boolean getPaintLabels()
	{
		return(slid.getPaintLabels() );
	}
	
	/**
	 * Listener checker
	 */
	boolean doesListen=false;
	
	/**
	 * Listener hinzufuegen
	 */
	public void addChangeListener(ChangeListener cl)
	{
		// Only one listener is kept; a later call replaces the earlier one.
		changelisten=cl;
		doesListen=true;
	}
	
	/**
	 * leitet Aenderungen des Sliders an den registrierten Listener weiter
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Forwards with this panel as the source instead of the inner slider.
		if(doesListen) changelisten.stateChanged(new ChangeEvent(this));
	}
	

}
