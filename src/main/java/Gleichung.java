/*
 * Measures each new equation, stores the size as the preferred size and resizes the component to
 * fit it.
 */
import atp.cHotEqn;

import java.awt.Dimension;

class Gleichung extends cHotEqn
{
	private static final long serialVersionUID = 1L;
	Dimension m_prev = new Dimension();

	@Override
	public void setEquation(String gleichung)
	{

		super.setEquation(gleichung);
		// A null equation keeps the size measured before.
		if (gleichung != null)
		{
			m_prev = this.getSizeof(gleichung);
			this.setSize(this.getPreferredSize());
		}
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		return m_prev;
	}

}
