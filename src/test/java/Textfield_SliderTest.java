/*
 * Checks that a Textfield_Slider keeps its slider and text field in step in both directions and
 * tells its change listener about typed input. The helper reaches the text field among the
 * component's own children. With a scale of 0.001, typing 0.25 must move the slider to 250, and
 * setting 125 must show the text 0.125.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import org.junit.Test;

/**
 * The slider and its text field keep each other in step, and changes reach the registered listener.
 */
public class Textfield_SliderTest
{
	static JTextField field(Textfield_Slider slider)
	{
		for(Component c : slider.getComponents())
		{
			// The first text field among the direct children is taken.
			if(c instanceof JTextField) return((JTextField)c);
		}
		throw new AssertionError("no text field");
	}

	@Test
	public void typedTextMovesTheSliderAndTellsTheListener()
	{
		Textfield_Slider slider=new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP,0,1000,10,"C","%.3f",0.001);
		ChangeEvent[] told=new ChangeEvent[1];
		// Only the latest event is kept, so the test sees whether any arrived and from which
		// source.
		slider.addChangeListener(e -> told[0]=e);
		field(slider).setText(String.format("%.3f",0.25));
		assertEquals(250,slider.getValue());
		assertSame(slider,told[0].getSource());
	}

	@Test
	public void movingTheSliderRewritesTheText()
	{
		Textfield_Slider slider=new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP,0,1000,10,"C","%.3f",0.001);
		slider.setValue(125);
		// The expected text is built with String.format, so the decimal separator of the default
		// locale matches.
		assertEquals(String.format("%.3f",0.125),field(slider).getText());
	}
}
