/*
 * Builds an internal frame at the given position and size, resizable, maximizable and iconifiable
 * but not closable, with a Plot inside that draws points, and shows it at once.
 */
import java.awt.Dimension;

import javax.swing.JInternalFrame;

import plot.Plot;

/**
 * Klasse, wird zum erzeugen eines Inneren Fensters benoetigt.
 */
public class GraphFrame extends JInternalFrame
{
	Plot graph;
	public GraphFrame(String title, int left, int top, int width, int height)
	{
		super(title, true, false, true, true);
		setLocation(left, top);
		setSize(width, height);
		graph = new Plot();
		graph.setSize(new Dimension(width, height));
		graph.setMarksStyle("points");
		getContentPane().add(graph);
		setVisible(true);
	}
}
