package plot;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Stand-in for the Plot component of the outside plot library, which no registry serves. It
 * hands the drawing on to JFreeChart: each numbered data set is one series of an XY line chart.
 */
public class Plot extends ChartPanel
{
	private static final long serialVersionUID = 1L;
	private XYSeriesCollection mData=new XYSeriesCollection();
	private Map<Integer,XYSeries> mSets=new HashMap<Integer,XYSeries>();
	private XYLineAndShapeRenderer mRenderer;

	public Plot()
	{
		super(ChartFactory.createXYLineChart(null,null,null,null));
		setMinimumDrawWidth(0);
		setMinimumDrawHeight(0);
		plot().setDataset(mData);
		mRenderer=(XYLineAndShapeRenderer)plot().getRenderer();
		getChart().getLegend().setVisible(false);
	}

	/** "points" draws each point as a small mark */
	public void setMarksStyle(String style)
	{
		onEdt(() -> {
			mRenderer.setDefaultShapesVisible("points".equals(style));
			mRenderer.setAutoPopulateSeriesShape(false);
			mRenderer.setDefaultShape(new Rectangle2D.Double(-1.0,-1.0,2.0,2.0));
		});
	}

	public void addLegend(int dataset,String legend)
	{
		onEdt(() -> {
			XYSeries set=set(dataset);
			set.setKey(legend);
			mRenderer.setSeriesVisibleInLegend(mData.indexOf(set),true);
			getChart().getLegend().setVisible(true);
		});
	}

	public void setXLabel(String label)
	{
		onEdt(() -> plot().getDomainAxis().setLabel(label));
	}

	public void setYLabel(String label)
	{
		onEdt(() -> plot().getRangeAxis().setLabel(label));
	}

	/** A plot whose range is never set scales to its data */
	public void setXRange(double min,double max)
	{
		onEdt(() -> plot().getDomainAxis().setRange(min,max));
	}

	public void setYRange(double min,double max)
	{
		onEdt(() -> plot().getRangeAxis().setRange(min,max));
	}

	/** A point that is not connected starts a new line: a gap (y NaN) is put before it */
	public void addPoint(int dataset,double x,double y,boolean connected)
	{
		onEdt(() -> {
			XYSeries set=set(dataset);
			if(!connected && !set.isEmpty()) set.add(x,Double.NaN);
			set.add(x,y);
		});
	}

	/** Empties that data set alone */
	public void clear(int dataset)
	{
		onEdt(() -> set(dataset).clear());
	}

	private XYPlot plot()
	{
		return(getChart().getXYPlot());
	}

	/** The series of a data set, made on first use; it shows in the legend once it has one */
	private XYSeries set(int dataset)
	{
		XYSeries set=mSets.get(dataset);
		if(set==null)
		{
			set=new XYSeries(dataset,false,true);
			mSets.put(dataset,set);
			mData.addSeries(set);
			mRenderer.setSeriesVisibleInLegend(mData.indexOf(set),false);
		}
		return(set);
	}

	/** Every change runs on the event thread, since JFreeChart is not thread-safe */
	private void onEdt(Runnable change)
	{
		if(SwingUtilities.isEventDispatchThread()) change.run();
		else SwingUtilities.invokeLater(change);
	}
}
