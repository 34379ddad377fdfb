/*
 * Runs the whole program in its own windows and drives it the way its controls do, then checks the
 * running simulation, the plots and the saved file. Each test starts the program with init and
 * waits for the first computed row; afterwards the calculation thread is stopped and every window
 * disposed. Button presses call actionPerformed with the command string on the event thread.
 * Slider changes are made on that thread too, so their effect can be checked right away. The
 * calculation advances on wall-clock time, so results are polled with waitFor. Plot contents are
 * read from the JFreeChart series of each internal frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import plot.Plot;

/**
 * The program's jobs, run in its own window and driven as its buttons and sliders drive it.
 */
public class FitzHughNagumoTest
{
	/**
	 * Titles of the phase-plot frames, whose data set 0 holds the trajectory.
	 */
	static final String[] PHASE_PLOTS={"Phase Plot v1 vs u1","Phase Plot v2 vs u2","Phase Plot u1 vs u2","Phase Plot v1 vs v2"};
	@Rule
	public TemporaryFolder mTemp=new TemporaryFolder();
	FitzHughNagumo mApp;

	@Before
	public void start() throws Exception
	{
		mApp=new FitzHughNagumo();
		mApp.init();
		// Row 0 is the initial state, so a count above one means the calculation has taken a step.
		waitFor(() -> mApp.mEul.mZeilenCnt>1);
	}

	@After
	public void stop() throws Exception
	{
		// The calculation is stopped before the windows go, so no step runs after disposal and the
		// next test finds no window still showing.
		mApp.stopCalcThread();
		onEdt(() -> {
			for(Window w : Window.getWindows()) w.dispose();
		});
	}

	static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** Polls the condition for some seconds, as the calculation runs on wall-clock time */
	static void waitFor(BooleanSupplier condition) throws Exception
	{
		// Ten-second limit; the assertion fails the test once it passes.
		long end=System.currentTimeMillis()+10000;
		while(!condition.getAsBoolean())
		{
			assertTrue("condition not met in time",System.currentTimeMillis()<end);
			Thread.sleep(100);
		}
	}

	void press(String command) throws Exception
	{
		// The handler is called directly with the command string, as the matching button would.
		onEdt(() -> mApp.actionPerformed(new ActionEvent(mApp,ActionEvent.ACTION_PERFORMED,command)));
	}

	double time()
	{
		return(mApp.mEul.getLastData().mTime);
	}

	/** Two reads a poll apart give the same time */
	void waitUntilTimeStands() throws Exception
	{
		// A one-element array lets the lambda keep the previous read; -1 matches no simulated
		// time, so at least two polls are needed.
		double[] last={-1.0};
		waitFor(() -> {
			double t=time();
			boolean same=(t==last[0]);
			last[0]=t;
			return(same);
		});
	}

	JInternalFrame frame(String title)
	{
		for(JInternalFrame f : mApp.graphPanel.getAllFrames())
		{
			// An AssertionError naming the title follows if no frame matches.
			if(f.getTitle().equals(title)) return(f);
		}
		throw new AssertionError(title);
	}

	Plot plot(String title)
	{
		return(((GraphFrame)frame(title)).graph);
	}

	XYSeries series(String title,int dataset)
	{
		// Series are looked up by their key, the boxed data-set number.
		return(((XYSeriesCollection)plot(title).getChart().getXYPlot().getDataset()).getSeries(Integer.valueOf(dataset)));
	}

	static Frame shownFrame(String title)
	{
		for(Frame f : Frame.getFrames())
		{
			if(f.isShowing() && f.getTitle().equals(title)) return(f);
		}
		return(null);
	}

	static JFileChooser chooserIn(Container c)
	{
		for(Component k : c.getComponents())
		{
			if(k instanceof JFileChooser) return((JFileChooser)k);
			// Depth-first search through nested containers; the first chooser found wins.
			JFileChooser inner=(k instanceof Container) ? chooserIn((Container)k) : null;
			if(inner!=null) return(inner);
		}
		return(null);
	}

	/** Presses "Save.." and returns the file chooser of the dialog it opens */
	JFileChooser openSaveDialog() throws Exception
	{
		// The press is posted without waiting, so this thread can poll for the dialog while the
		// event thread is still in the handler.
		SwingUtilities.invokeLater(() -> mApp.actionPerformed(new ActionEvent(mApp,ActionEvent.ACTION_PERFORMED,"save")));
		JFileChooser[] chooser=new JFileChooser[1];
		waitFor(() -> {
			for(Window w : Window.getWindows())
			{
				// Only showing windows are searched, and the first chooser found is kept.
				if(w.isShowing() && chooser[0]==null) chooser[0]=chooserIn(w);
			}
			return(chooser[0]!=null);
		});
		return(chooser[0]);
	}

	@Test
	public void startOpensTheWindowAndTheSimulationAdvances() throws Exception
	{
		assertTrue(shownFrame("FitzHugh-Nagumo applet")!=null);
		waitFor(() -> time()>0.1 && series("Feedback System 1",0).getItemCount()>0);
	}

	@Test
	public void pauseStopsTimeAndPressedAgainGoesOn() throws Exception
	{
		press("startstop");
		waitUntilTimeStands();
		double t=time();
		press("startstop");
		waitFor(() -> time()>t);
	}

	@Test
	public void restartBeginsAtTheInitialStateWithTheCurrentParameters() throws Exception
	{
		// Slider steps are thousandths: 250 gives C = 0.25.
		onEdt(() -> mApp.jKopplungsStaerkeSlider.setValue(250));
		press("puls");
		waitFor(() -> mApp.mEul.getLastData().mU1>0.0);
		Euler old=mApp.mEul;
		press("restart");
		assertNotSame(old,mApp.mEul);
		assertEquals(0.25,mApp.mEul.mFitzParam.mC,1e-12);
		waitFor(() -> mApp.mEul.mZeilenCnt>1);
		// The restart begins again from u1 = u2 = -1.3, whatever state the pulse had reached.
		assertEquals(-1.3,mApp.mEul.dataList[0].mU1,1e-6);
		assertEquals(-1.3,mApp.mEul.dataList[0].mU2,1e-6);
	}

	@Test
	public void slidersSetTheParameterOfTheRunningEuler() throws Exception
	{
		// Typing into the slider's text field reaches both the stored parameters and the running
		// Euler before this call returns.
		onEdt(() -> Textfield_SliderTest.field(mApp.jKopplungsStaerkeSlider).setText(String.format("%.3f",0.25)));
		assertEquals(0.25,mApp.mParam.mC,1e-12);
		assertEquals(0.25,mApp.mEul.mFitzParam.mC,1e-12);
		onEdt(() -> mApp.jSchwellSlider1.setValue(500));
		assertEquals(0.5,mApp.mEul.mFitzParam.mA1,1e-12);
		// the vertical nullcline u1 = -a1 is drawn anew
		assertEquals(-0.5,series("Phase Plot v1 vs u1",3).getX(0).doubleValue(),1e-12);
	}

	@Test
	public void textThatDoesNotParseLeavesSliderAndParameter() throws Exception
	{
		onEdt(() -> Textfield_SliderTest.field(mApp.jSchwellSlider1).setText("abc"));
		// The slider keeps 1300, the default a1 = 1.3, since the text did not parse.
		assertEquals(1300,mApp.jSchwellSlider1.getValue());
		assertEquals(1.3,mApp.mParam.mA1,1e-12);
	}

	@Test
	public void noiseOptionsShowAndHideTheNoiseAmplitudes() throws Exception
	{
		press("noise");
		assertTrue(frame("Noise Options").isVisible());
		// These sliders use hundredths: 40 gives 0.4 and 60 gives 0.6.
		onEdt(() -> mApp.jNoise1Slider.setValue(40));
		onEdt(() -> mApp.jNoise2Slider.setValue(60));
		assertEquals(0.4,mApp.mEul.mFitzParam.mNoiseV1,1e-12);
		assertEquals(0.6,mApp.mEul.mFitzParam.mNoiseV2,1e-12);
		press("noise");
		assertFalse(frame("Noise Options").isVisible());
	}

	@Test
	public void pulseMakesU1SpikeWhileSystem2StaysAtRest() throws Exception
	{
		onEdt(() -> mApp.jStimSizeSlider.setValue(2000));
		press("puls");
		// 2000 thousandths is a size of 2.0, stored multiplied by 60.
		assertEquals(2.0*60,mApp.mEul.pulsesize,1e-9);
		waitFor(() -> mApp.mEul.getLastData().mU1>1.5);
		assertEquals(-1.3,mApp.mEul.getLastData().mU2,1e-6);
	}

	@Test
	public void fixPutsSystem1AtItsFixedPoint() throws Exception
	{
		press("puls");
		waitFor(() -> mApp.mEul.getLastData().mU1>0.0);
		press("startstop");
		// Fix is pressed while paused, so no step moves the state before it is read.
		waitUntilTimeStands();
		press("fix");
		assertEquals(-1.3,mApp.mEul.getLastData().mU1,0.0);
		// The fixed point lies on the cubic nullcline at u1 = -1.3: v1 = -1.3 + 2.197/3 ≈ -0.568.
		assertEquals(-1.3+Math.pow(1.3,3)/3,mApp.mEul.getLastData().mV1,1e-12);
	}

	@Test
	public void showEqsOpensTheEquations() throws Exception
	{
		press("equations");
		Frame eqns=shownFrame("Equations");
		Gleichung eq=(Gleichung)((JFrame)eqns).getContentPane().getComponent(0);
		// A nonzero preferred size shows the equations were rendered.
		assertTrue(eq.getPreferredSize().width>0 && eq.getPreferredSize().height>0);
	}

	@Test
	public void saveWritesParametersHeaderAndOneRowPerStep() throws Exception
	{
		onEdt(() -> mApp.jKopplungsStaerkeSlider.setValue(250));
		File file=mTemp.newFile("run.txt");
		JFileChooser chooser=openSaveDialog();
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// The file has three header lines plus one line per stored row.
		waitFor(() -> lines(file).size()==3+mApp.mEul.mZeilenCnt);
		List<String> lines=lines(file);
		assertTrue(lines.get(0).startsWith("#parameter: a1=1.3, a2=1.3, eps1=0.01"));
		assertTrue(lines.get(0).contains("C=0.25"));
		assertEquals("#time\tu1\tv1\tu2\tv2\t\t\t\t",lines.get(2));
		// Each data row has five tab-separated fields: time, u1, v1, u2, v2.
		assertEquals(5,lines.get(3).split("\t").length);
	}

	static List<String> lines(File file)
	{
		try
		{
			return(Files.readAllLines(file.toPath()));
		}
		catch(Exception e)
		{
			// The checked IOException is wrapped so the method can be called inside a
			// BooleanSupplier lambda.
			throw new AssertionError(e);
		}
	}

	@Test
	public void pauseToggleMatchesTheStateAfterSave() throws Exception
	{
		JFileChooser chooser=openSaveDialog();
		onEdt(() -> chooser.cancelSelection());
		// After the dialog closes the button is selected, and the time standing still shows the
		// simulation is paused.
		assertTrue(mApp.jStartStopButton.isSelected());
		waitUntilTimeStands();
		double t=time();
		onEdt(() -> mApp.jStartStopButton.doClick());
		assertFalse(mApp.jStartStopButton.isSelected());
		waitFor(() -> time()>t);
	}

	@Test
	public void clearPhaseEmptiesTrajectoriesAndKeepsNullclines() throws Exception
	{
		// Waiting until t > 0.3 makes sure the trajectories have points, and pausing stops new
		// ones arriving before the checks.
		waitFor(() -> time()>0.3);
		press("startstop");
		waitUntilTimeStands();
		for(String title : PHASE_PLOTS) assertTrue(series(title,0).getItemCount()>0);
		press("clearPhase");
		for(String title : PHASE_PLOTS) assertEquals(0,series(title,0).getItemCount());
		// Data sets 3 and 4 hold the nullclines, which the clear leaves in place.
		assertTrue(series("Phase Plot v1 vs u1",3).getItemCount()>0);
		assertTrue(series("Phase Plot v2 vs u2",4).getItemCount()>0);
	}

	double timeAxisStart()
	{
		return(plot("Time Series System 1").getChart().getXYPlot().getDomainAxis().getLowerBound());
	}

	@Test
	public void fullScaleShowsTheTimeSeriesFromZero() throws Exception
	{
		// The time window must first have moved past zero, or the full-scale change could not be
		// seen.
		waitFor(() -> timeAxisStart()>0.0);
		press("fullscale");
		assertEquals(0,mApp.zoomfactor);
		waitFor(() -> timeAxisStart()==0.0 && time()>1.0);
		press("fullscale");
		// Pressing again switches back from full scale (zoom 0) to zoom 4.
		assertEquals(4,mApp.zoomfactor);
	}
}
