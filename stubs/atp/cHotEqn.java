package atp;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

/**
 * Stand-in for the cHotEqn equation component of the outside library, which no registry serves.
 * It hands the LaTeX on to jlatexmath and paints the rendered icon.
 */
public class cHotEqn extends JComponent
{
	private static final long serialVersionUID = 1L;
	private TeXIcon mIcon;

	/** Renders the LaTeX in display style and repaints; null clears it */
	public void setEquation(String equation)
	{
		mIcon=(equation==null) ? null : render(equation);
		repaint();
	}

	/** Size of the rendered equation */
	public Dimension getSizeof(String equation)
	{
		TeXIcon icon=render(equation);
		return(new Dimension(icon.getIconWidth(),icon.getIconHeight()));
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if(mIcon!=null) mIcon.paintIcon(this,g,0,0);
	}

	private static TeXIcon render(String equation)
	{
		return(new TeXFormula(equation).createTeXIcon(TeXConstants.STYLE_DISPLAY,16));
	}
}
