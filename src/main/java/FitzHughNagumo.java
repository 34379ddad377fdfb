/*
 * Two coupled FitzHugh-Nagumo oscillators are simulated and plotted live, with each system also
 * able to feed its own delayed u back into itself. The GUI is built on the Swing event thread:
 * sliders write into the shared mParam and pass it to mEul through updateParam, and buttons reach
 * actionPerformed by their action commands. A background thread in run() advances mEul in fixed
 * batches of Euler steps and adds the newest rows to seven internal graph frames. Restarting stops
 * that thread, builds a new Euler, and then calls startCalcThread, which recreates the graphs
 * before a new thread starts. The stored rows can be written to a tab-separated text file.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * This applet demonstrates two coupled FitzHugh-Nagumo systems with an additional feedback term
 */
public class FitzHughNagumo extends JApplet
                        implements MouseMotionListener,
                        Runnable, ActionListener {
    private static final long serialVersionUID = -1078141082331187103L;
    private static int      MAINFRAME_INITIAL_WIDTH = 800;
    private static int      MAINFRAME_INITIAL_HEIGHT = 800;
    private static int      GRAPHPANEL_INITIAL_WIDTH = 550;
    private static int      GRAPH_INITIAL_WIDTH = 275;
    private static int      GRAPH_INITIAL_HEIGHT = 285;
    private static int      GRAPH_YPOS_ROW1 = 0;
    /**
     * Integer arithmetic: ((800 - 285) - 30) / 2 = 485 / 2 = 242, so the second row starts at y =
     * 242 and ROW3 below is at y = 485.
     */
    private static int      GRAPH_YPOS_ROW2 = ((MAINFRAME_INITIAL_HEIGHT-GRAPH_INITIAL_HEIGHT)-30)/2;
    private static int      GRAPH_YPOS_ROW3 = (MAINFRAME_INITIAL_HEIGHT-GRAPH_INITIAL_HEIGHT)-30;
    /**
     * Smallest width, in simulated time units, that the time-series x axis may have; it keeps the
     * axis from collapsing when t is near 0 or both delays are 0.
     */
    private static double   MIN_TIME_SCALE_WIDTH = 1.0;
    /**
     * Arguments follow the order copied in init(): eps1, eps2, a1, a2, C, tau, K, tau_K, NoiseV1,
     * NoiseV2. So both systems start with eps = 0.01 and a = 1.3, and coupling, delays, feedback
     * and noise are all 0.
     */
    private static FitzParameter DEFAULT_PARAM = new FitzParameter(0.01, 0.01, 1.3, 1.3, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    /**
     * Places each system on the crossing of its nullclines, u = -a and v = u - u³/3, which the
     * equations in showEqns make a fixed point. With a = 1.3: u = -1.3 and v = -1.3 + 2.197/3 ≈
     * -0.5677.
     */
    private ArrayZeile             DEFAULT_ANFANGSBED = new ArrayZeile(0.0, -DEFAULT_PARAM.mA1, (-DEFAULT_PARAM.mA1-Math.pow(-DEFAULT_PARAM.mA1, 3.0)/3.0), -DEFAULT_PARAM.mA2, (-DEFAULT_PARAM.mA2-Math.pow(-DEFAULT_PARAM.mA2, 3.0)/3.0), 0.0);
    private static boolean  isRunningAsApplet = true;
    /**
     * Pause flag read by run() on every pass. When false the thread keeps looping and timing but
     * does no steps and no plotting.
     */
    private boolean         calcThreadRunning = false;
    private GraphFrame      graphTime1;                 // graph frame of the first system
    private GraphFrame      graphTime2;                 // graph frame of the second system
    private GraphFrame      graphFeedback;              // graph frame of the feedback term of the first system
    private GraphFrame      graphPhasev1u1;             // graph frame of the first system in phase space
    private GraphFrame      graphPhaseu1u2;             // graph frame of both systems' u variables in phase space
    private GraphFrame      graphPhasev1v2;             // graph frame of both systems' v variables in phase space
    private GraphFrame      graphPhasev2u2;             // graph frame of the second system in phase space
    private JInternalFrame  noiseFrame;                 // frame that holds the noise slider
    JDesktopPane            graphPanel;                 // contains all graph frames
    Textfield_Slider        jZeitSkalSlider1;           // time-scale slider of the first system
    Textfield_Slider        jZeitSkalSlider2;           // time-scale slider of the second system
    Textfield_Slider        jSchwellSlider1;            // threshold slider of the first system
    Textfield_Slider        jSchwellSlider2;            // threshold slider of the second system
    Textfield_Slider        jKopplungsStaerkeSlider;    // coupling strength slider
    Textfield_Slider        jKopplungsVerzSlider;       // coupling (time)delay slider
    Textfield_Slider        jRueckkoppSlider;           // feedback slider
    Textfield_Slider        jRueckkoppVerzSlider;       // feedback (time)delay slider
    Textfield_Slider        jNoise1Slider;              // noise slider of the first system
    Textfield_Slider        jNoise2Slider;              // noise slider of the second system
    Textfield_Slider        jStimSizeSlider;            // size of the excitation pulse
    JToggleButton           jStartStopButton;           // Start / Stop calculation
    /**
     * Shared by plotNullklines, run() and the "fix" action. When false, the next addPoint starts a
     * new line segment instead of joining the previous point, and each of those callers sets it
     * back to true after the first point.
     */
    boolean                 connectpoint = true;        // used in adding points to the graphs
    Thread                  EulerThread;
    long                    startTime = 0;              // initial starting time of the Euler thread
    long                    lastTime = 0;               // last calculation time of the Euler thread
    /**
     * Wall-clock milliseconds since the previous pass of run(); it becomes the simulated step size
     * after division by nSteps and 1000.
     */
    long                    delta = 0;                  // time delta of the time-series
    /**
     * Target period in milliseconds between passes of run(); startTime is advanced by this much
     * each pass, so the loop holds a fixed rate rather than sleeping a fixed time.
     */
    long                    delay = 60;                 // time delta of the Euler thread
    /**
     * With delay = 60 and a pass that takes 60 ms, each of the 60 steps covers 1 ms, so simulated
     * time tracks wall-clock seconds.
     */
    private static int      nSteps = 60;                // number of calculation steps per repainting graphs
    Euler                   mEul;
    /**
     * Multiplier on the longer delay that sets the visible time window. 4 is the zoomed view and 0
     * means the axis starts at t = 0; the "fullscale" action switches between the two.
     */
    int                     zoomfactor = 4;             // current max time difference displayed in the time series graphs
    ArrayZeile              mAnfangsbed;
    /**
     * Holds DEFAULT_PARAM itself until init() replaces it with a copy.
     */
    FitzParameter           mParam = DEFAULT_PARAM;
    
    
    /**
     * The GUI is built with invokeAndWait, so graphPanel, the sliders and jStartStopButton exist
     * before startCalcThread uses them. mEul is assigned before the thread starts, so run() never
     * sees it null.
     */
    public void init() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    createAndShowGUI();
                }
            });
        } catch(Exception e) {
            // A failure here is only printed; init() carries on and starts the thread anyway.
            System.err.println("createAndShowGUI didn't successfully complete: " + e.getMessage());
        }

        mEul = new Euler(DEFAULT_ANFANGSBED, DEFAULT_PARAM);
        startCalcThread();
        mAnfangsbed = new ArrayZeile();
        // Copying field by field makes the slider listeners, which write into mParam, leave the
        // static DEFAULT_PARAM untouched. That matters because the "reset" branch and
        // DEFAULT_ANFANGSBED read the defaults.
        mParam = new FitzParameter(DEFAULT_PARAM.mEps1, DEFAULT_PARAM.mEps2, DEFAULT_PARAM.mA1, DEFAULT_PARAM.mA2, DEFAULT_PARAM.mC, DEFAULT_PARAM.mTau, DEFAULT_PARAM.mK, DEFAULT_PARAM.mTauK, DEFAULT_PARAM.mNoiseV1, DEFAULT_PARAM.mNoiseV2);
    }

    public static void main(String[] args) {
        // Cleared before init() so that createAndShowGUI sets the window to exit the process on
        // close when the program runs standalone.
        isRunningAsApplet = false;
        JApplet theApplet = new FitzHughNagumo();
        theApplet.init();
    }
    
    /**
     * Draws the two nullclines of one system into its phase plot, using series 3 for system 1 and
     * series 4 for system 2. From the equations, the v-nullcline u = -a is a vertical line, and
     * the u-nullcline is the cubic v = u - u³/3.
     */
    private void plotNullklines(int system) {
        // The first point of each curve must not be joined to whatever that series drew last.
        connectpoint = false;
        if (system == 0x01) {
            // Steps of 1.0 give points at v = -1.5, -0.5, 0.5 and 1.5, which is enough to draw a
            // straight vertical line at u = -a1.
            for(double d = -1.5; d <= 1.5; d += 1.0) {
                graphPhasev1u1.graph.addPoint(3, -mParam.mA1, d, connectpoint);
                connectpoint = true;
            }
            connectpoint = false;
            // Steps of 0.01 from -2.3 to 2.3 give about 461 points. That is fine enough for the
            // cubic to look smooth across the phase plot's x range of -2 to 2.
            for(double d = -2.3; d <= 2.3; d += 0.01) {
                graphPhasev1u1.graph.addPoint(3, d, d-Math.pow(d,3.0)/3.0, connectpoint);
                connectpoint = true;
            }
        } else if (system == 0x02) {
            for(double d = -1.5; d <= 1.5; d += 1.0) {
                graphPhasev2u2.graph.addPoint(4, -mParam.mA2, d, connectpoint);
                connectpoint = true;
            }
            connectpoint = false;
            for(double d = -2.3; d <= 2.3; d += 0.01) {
                graphPhasev2u2.graph.addPoint(4, d, d-Math.pow(d,3.0)/3.0, connectpoint);
                connectpoint = true;
            }
        }
    }

    /**
     * Returns the left edge of the time-series axis so that the window spans zoomlevel times the
     * longer of tau and 2·tau_K, and never less than MIN_TIME_SCALE_WIDTH. Example: tau = 0, tau_K
     * = 1.5 and zoom 4 give a width of max(1, 3·4) = 12. At now = 20 the result is 8; at now = 10
     * it is 0 because the window has not yet filled.
     */
    private double calcTimeScaleMin(int zoomlevel, double now) {
        if (zoomlevel > 0) {
            /*
             * if we have a valid zoomfactor, calculate the new minimum of the timeseries scale
             * make sure we always show at least MIN_TIME_SCALE_WIDTH values in the graph
             * The earliest delay can be 2*TAU_K, take this into account if we have a valid
             * feedback
             */
            double fullscale = Math.max(MIN_TIME_SCALE_WIDTH, Math.max(mParam.mTau, 2.0*mParam.mTauK)*zoomlevel);
            // Clamping at 0 keeps the axis from showing negative time during start-up.
            if (now >= fullscale) {
                return now-fullscale;
            } else {
                return 0.0;
            }
        } else { // zoomfactor == 0 -> full scale
            return 0.0;
        }
    }

    /**
     * Rebuilds all seven graph frames from scratch, so every restart starts with empty plots. The
     * old frames are removed from graphPanel first so that repeated restarts do not stack copies.
     */
    private void createGraphs() {
        if (graphTime1 != null) {
            graphPanel.remove(graphTime1);
            graphTime1 = null;
        }
        if (graphTime2 != null) {
            graphPanel.remove(graphTime2);
            graphTime2 = null;
        }
        if (graphPhasev1u1 != null) {
            graphPanel.remove(graphPhasev1u1);
            graphPhasev1u1 = null;
        }
        if (graphPhasev2u2 != null) {
            graphPanel.remove(graphPhasev2u2);
            graphPhasev2u2 = null;
        }
        if (graphFeedback != null) {
            graphPanel.remove(graphFeedback);
            graphFeedback = null;
        }
        if (graphPhaseu1u2 != null) {
            graphPanel.remove(graphPhaseu1u2);
            graphPhaseu1u2 = null;
        }
        if (graphPhasev1v2 != null) {
            graphPanel.remove(graphPhasev1v2);
            graphPhasev1v2 = null;
        }
        // The layout is two columns at x = 0 and x = 275 (GRAPH_INITIAL_WIDTH), which together
        // fill the 550-pixel graph panel. The rows are at y = 0, 242 and 485.
        graphTime1 = new GraphFrame("Time Series System 1", 0, GRAPH_YPOS_ROW1, GRAPH_INITIAL_WIDTH, GRAPH_INITIAL_HEIGHT);
        graphTime1.graph.addLegend(0x00, "u1");
        graphTime1.graph.addLegend(0x01, "v1");
        graphTime1.graph.setXLabel("t");
        graphTime1.graph.setYRange(-2.0, 2.0);
        graphTime1.graph.setXRange(0.0, MIN_TIME_SCALE_WIDTH);
        graphTime2 = new GraphFrame("Time Series System 2", 0, GRAPH_YPOS_ROW2, GRAPH_INITIAL_WIDTH, GRAPH_INITIAL_HEIGHT);
        graphTime2.graph.addLegend(0x00, "u2");
        graphTime2.graph.addLegend(0x01, "v2");
        graphTime2.graph.setXLabel("t");
        graphTime2.graph.setYRange(-2.0, 2.0);
        graphTime2.graph.setXRange(0.0, MIN_TIME_SCALE_WIDTH);
        graphPhasev1u1 = new GraphFrame("Phase Plot v1 vs u1", GRAPH_INITIAL_WIDTH, GRAPH_YPOS_ROW1, GRAPH_INITIAL_WIDTH, GRAPH_INITIAL_HEIGHT);
        graphPhasev1u1.graph.setYLabel("v1");
        graphPhasev1u1.graph.setXLabel("u1");
        graphPhasev1u1.graph.setXRange(-2.0, 2.0);
        graphPhasev1u1.graph.setYRange(-1.0, 1.0);
        graphPhasev2u2 = new GraphFrame("Phase Plot v2 vs u2", GRAPH_INITIAL_WIDTH, GRAPH_YPOS_ROW2, GRAPH_INITIAL_WIDTH, GRAPH_INITIAL_HEIGHT);
        graphPhasev2u2.graph.setYLabel("v2");
        graphPhasev2u2.graph.setXLabel("u2");
        graphPhasev2u2.graph.setXRange(-2.0, 2.0);
        graphPhasev2u2.graph.setYRange(-1.0, 1.0);
        // Sits at the same position as graphPhasev2u2, so it stays hidden until the user brings it
        // forward.
        graphFeedback = new GraphFrame("Feedback System 1", GRAPH_INITIAL_WIDTH, GRAPH_YPOS_ROW2, GRAPH_INITIAL_WIDTH, GRAPH_INITIAL_HEIGHT);
        graphFeedback.graph.setYLabel("K [u1(t - tau_k) - u1(t)]");
        graphFeedback.graph.setXLabel("t");
        graphPhaseu1u2 = new GraphFrame("Phase Plot u1 vs u2", 0, GRAPH_YPOS_ROW3, GRAPH_INITIAL_WIDTH, GRAPH_INITIAL_HEIGHT);
        graphPhaseu1u2.graph.setYLabel("u1");
        graphPhaseu1u2.graph.setXLabel("u2");
        graphPhaseu1u2.graph.setXRange(-2.0, 2.0);
        graphPhaseu1u2.graph.setYRange(-2.0, 2.0);
        graphPhasev1v2 = new GraphFrame("Phase Plot v1 vs v2", GRAPH_INITIAL_WIDTH, GRAPH_YPOS_ROW3, GRAPH_INITIAL_WIDTH, GRAPH_INITIAL_HEIGHT);
        graphPhasev1v2.graph.setYLabel("v1");
        graphPhasev1v2.graph.setXLabel("v2");
        graphPhasev1v2.graph.setXRange(-1.0, 1.0);
        graphPhasev1v2.graph.setYRange(-1.0, 1.0);
        graphPanel.add(graphTime1);
        graphPanel.add(graphTime2);
        graphPanel.add(graphFeedback);
        graphPanel.add(graphPhasev1u1);
        graphPanel.add(graphPhaseu1u2);
        graphPanel.add(graphPhasev1v2);
        graphPanel.add(graphPhasev2u2);
        // The frames overlap (graphFeedback shares the second-row slot with graphPhasev2u2), so
        // this order decides which frames start out visible.
        graphTime2.moveToFront();
        graphPhasev2u2.moveToFront();
        graphPhaseu1u2.moveToFront();
        graphPhasev1v2.moveToFront();
        // Nullclines go into series 3 and 4, apart from the trajectory in series 0. This lets the
        // "clearPhase" and "fix" actions wipe the trajectory while the nullclines remain.
        plotNullklines(0x01);
        plotNullklines(0x02);
    }
    
    /**
     * Builds the main window: graphPanel in the centre for the internal graph frames, and a
     * vertically scrolling control column on the right. Every slider listener follows one pattern:
     * scale the integer slider value into a parameter, store it in mParam, and push mParam to
     * mEul.
     */
    private void createAndShowGUI() {
        JFrame mainFrame = new JFrame("FitzHugh-Nagumo applet");
        // controls are in controlsPanel
        JPanel controlsPanel = new JPanel();
        // all graphs are divided into separate frames which are children of the
        // graphPanel
        graphPanel = new JDesktopPane();
        JScrollPane jScrollPane = new JScrollPane(controlsPanel,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // prepare the noiseFrame ...
        controlsPanel.setPreferredSize(new Dimension(MAINFRAME_INITIAL_WIDTH-GRAPHPANEL_INITIAL_WIDTH-35, 760));
        // Not resizable, closable, maximizable or iconifiable, so the "noise" toggle button is its
        // only way in or out.
        noiseFrame = new JInternalFrame("Noise Options", false, false, false, false);
        noiseFrame.setLocation(0, GRAPH_YPOS_ROW1);
        // 275 by 185 pixels in the top-left slot, over graphTime1, but hidden and sent to the back
        // until toggled.
        noiseFrame.setSize(GRAPH_INITIAL_WIDTH, GRAPH_INITIAL_HEIGHT-100);
        graphPanel.add(noiseFrame);
        noiseFrame.setVisible(false);
        // ... and move it to the background
        noiseFrame.moveToBack();
        JPanel jNoisePanel = new JPanel();
        jNoisePanel.setLayout(new javax.swing.BoxLayout(jNoisePanel, javax.swing.BoxLayout.Y_AXIS));
        // The integer range 0..100 becomes a noise amplitude of 0.00 to 1.00 through the 0.01
        // factor, which matches the factor the listener applies.
        jNoise1Slider = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, 0, 100, 0, "<html>Noise Amplitude v<sub>1</sub></html>", "%.2f", 0.01);
        jNoise2Slider = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, 0, 100, 0, "<html>Noise Amplitude v<sub>2</sub></html>", "%.2f", 0.01);
        jNoise1Slider.setMajorTickSpacing(10);
        jNoise2Slider.setMajorTickSpacing(10);
        jNoise1Slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                mParam.mNoiseV1 = jNoise1Slider.getValue()*0.01;
                mEul.updateParam(mParam);
            }
        });
        jNoise2Slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                mParam.mNoiseV2 = jNoise2Slider.getValue() * 0.01;
                mEul.updateParam(mParam);
            }
        });
        jNoisePanel.add(jNoise1Slider);
        jNoisePanel.add(jNoise2Slider);
        noiseFrame.add(jNoisePanel);
        // set the controlsPanel layout manager
        controlsPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.PAGE_START;
        c.insets = new Insets(4,4,4,4);
        c.weighty = 0.0;
        c.weightx = 1.0;
        // GridBagConstraints is one shared object that is edited between add calls. Each add uses
        // the values set at that moment, so changing gridwidth or gridy here affects every later
        // control.
        c.gridwidth = 1;
        c.gridheight = 1;

        // acummulate the controls in a GridBagLayout
        c.gridx = -1;
        c.gridy = 0;
        jStartStopButton = new JToggleButton("Pause", false);
        jStartStopButton.setMnemonic(KeyEvent.VK_P);
        jStartStopButton.addActionListener(this);
        jStartStopButton.setActionCommand("startstop");
        JButton jResetButton = new JButton("Restart");
        jResetButton.setMnemonic(KeyEvent.VK_R);
        jResetButton.addActionListener(this);
        jResetButton.setActionCommand("restart");
        controlsPanel.add(jStartStopButton, c);
        controlsPanel.add(jResetButton, c);
        c.gridwidth = 2;
        c.gridheight = 1;
        c.gridx = 0;
        // gridy = -1 (RELATIVE) with gridx = 0 stacks each following control on a new row below
        // the previous one, two columns wide.
        c.gridy = -1;
        // Sliders hold integers, so epsilon is stored in thousandths. The default 0.01 becomes 10,
        // and the range 1..1000 maps to 0.001..1.000.
        jZeitSkalSlider1 = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, 1, 1000, (int)(DEFAULT_PARAM.mEps1*1000.0), "<html>Time Scale Separation \u03b5<sub>1</sub></html>", "%.3f", 0.001);
        jZeitSkalSlider1.setMajorTickSpacing(100);
        jZeitSkalSlider1.setMinorTickSpacing(50);
        controlsPanel.add(jZeitSkalSlider1, c);
        jZeitSkalSlider1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                mParam.mEps1 = jZeitSkalSlider1.getValue()*0.001;
                mEul.updateParam(mParam);
            }
        });
        jZeitSkalSlider2 = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, 1, 1000, (int)(DEFAULT_PARAM.mEps2*1000.0), "<html>Time Scale Separation \u03b5<sub>2</sub></html>", "%.3f", 0.001);
        jZeitSkalSlider2.setMajorTickSpacing(100);
        jZeitSkalSlider2.setMinorTickSpacing(50);
        controlsPanel.add(jZeitSkalSlider2, c);
        jZeitSkalSlider2.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                mParam.mEps2 = jZeitSkalSlider2.getValue()*0.001;
                mEul.updateParam(mParam);
            }
        });
        // The range -2000..2000 gives a from -2.0 to 2.0. The default 1.3 starts the slider at
        // 1300.
        jSchwellSlider1 = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, -2000, 2000, (int)(DEFAULT_PARAM.mA1*1000.0), "<html>Threshold Parameter a<sub>1</sub></html>", "%.3f", 0.001);
        jSchwellSlider1.setMajorTickSpacing(1000);
        jSchwellSlider1.setMinorTickSpacing(500);
        controlsPanel.add(jSchwellSlider1, c);
        jSchwellSlider1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                mParam.mA1 = jSchwellSlider1.getValue()*0.001;
                // The old nullcline series is cleared before redrawing; otherwise the previous
                // vertical line u = -a would stay in the plot.
                graphPhasev1u1.graph.clear(0x03);
                plotNullklines(0x01);
                mEul.updateParam(mParam);
            }
        });
        jSchwellSlider2 = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, -2000, 2000, (int)(DEFAULT_PARAM.mA2*1000.0), "<html>Threshold Parameter a<sub>2</sub></html>", "%.3f", 0.001);
        jSchwellSlider2.setMajorTickSpacing(1000);
        jSchwellSlider2.setMinorTickSpacing(500);
        controlsPanel.add(jSchwellSlider2, c);
        jSchwellSlider2.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                mParam.mA2 = jSchwellSlider2.getValue()*0.001;
                graphPhasev2u2.graph.clear(0x04);
                plotNullklines(0x02);
                mEul.updateParam(mParam);
            }
        });
        jKopplungsStaerkeSlider = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, 0, 1000, (int)(DEFAULT_PARAM.mC*1000.0), "Coupling Strength C", "%.3f", 0.001);
        jKopplungsStaerkeSlider.setMajorTickSpacing(100);
        jKopplungsStaerkeSlider.setMinorTickSpacing(50);
        controlsPanel.add(jKopplungsStaerkeSlider, c);
        jKopplungsStaerkeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                mParam.mC = jKopplungsStaerkeSlider.getValue()*0.001;
                mEul.updateParam(mParam);
            }
        });
        // 0..5000 thousandths gives a coupling delay of up to 5.0 time units. calcTimeScaleMin
        // widens the time axis to match.
        jKopplungsVerzSlider = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, 0, 5000, (int)(DEFAULT_PARAM.mTau*1000.0), "Coupling Delay \u03c4", "%.3f", 0.001);
        jKopplungsVerzSlider.setMajorTickSpacing(1000);
        jKopplungsVerzSlider.setMinorTickSpacing(500);
        controlsPanel.add(jKopplungsVerzSlider, c);
        jKopplungsVerzSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                mParam.mTau = jKopplungsVerzSlider.getValue()*0.001;
                mEul.updateParam(mParam);
            }
        });
        jRueckkoppSlider = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, 0, 1000, (int)(DEFAULT_PARAM.mK*1000.0), "Feedback Strength K", "%.3f", 0.001);
        jRueckkoppSlider.setMajorTickSpacing(100);
        jRueckkoppSlider.setMinorTickSpacing(50);
        controlsPanel.add(jRueckkoppSlider, c);
        jRueckkoppSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                mParam.mK = jRueckkoppSlider.getValue()*0.001;
                mEul.updateParam(mParam);
            }
        });
        // tau_K can reach 5.0, and calcTimeScaleMin doubles it, so the zoomed window can grow to
        // 2·5·4 = 40 time units.
        jRueckkoppVerzSlider = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, 0, 5000, (int)(DEFAULT_PARAM.mTauK*1000.0), "<html>Feedback Delay \u03c4<sub>K</sub></html>", "%.3f", 0.001);
        jRueckkoppVerzSlider.setMajorTickSpacing(1000);
        jRueckkoppVerzSlider.setMinorTickSpacing(500);
        controlsPanel.add(jRueckkoppVerzSlider, c);
        jRueckkoppVerzSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                mParam.mTauK = jRueckkoppVerzSlider.getValue()*0.001;
                mEul.updateParam(mParam);
            }
        });
        // The default 1000 gives a pulse of size 1.0, and the maximum 15000 gives 15.0.
        jStimSizeSlider = new Textfield_Slider(Textfield_Slider.HORIZONTAL_TEXT_ON_TOP, 0, 15000, 1000, "<html>Stim Size \u0394u<sub>1</sub></html>", "%.3f", 0.001);
        jStimSizeSlider.setMajorTickSpacing(1000);
        controlsPanel.add(jStimSizeSlider, c);
        JButton jPulsButton = new JButton("<html>E<u>x</u>citing Pulse (\u0394u1)</html>");
        jPulsButton.setMnemonic(KeyEvent.VK_X);
        jPulsButton.addActionListener(this);
        jPulsButton.setActionCommand("puls");
        controlsPanel.add(jPulsButton, c);
        JButton jFixButton = new JButton("Reset System 1 To Fixed Point");
        jFixButton.setMnemonic(KeyEvent.VK_F);
        jFixButton.addActionListener(this);
        jFixButton.setActionCommand("fix");
        controlsPanel.add(jFixButton, c);
        // Single-width cells: Show Eqs. sits in column 0 and Save.. is placed beside it by setting
        // gridx = 1 below.
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = -1;
        JButton jEquationButton = new JButton("Show Eqs.");
        jEquationButton.setMnemonic(KeyEvent.VK_E);
        jEquationButton.addActionListener(this);
        jEquationButton.setActionCommand("equations");
        controlsPanel.add(jEquationButton, c);
        c.gridx = 1;
        JButton jSaveButton = new JButton("Save..");
        jSaveButton.setMnemonic(KeyEvent.VK_S);
        jSaveButton.addActionListener(this);
        jSaveButton.setActionCommand("save");
        controlsPanel.add(jSaveButton, c);
        // REMAINDER makes each of the next three buttons take a whole row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridx = 0;
        JButton jClearPhaseButton = new JButton("Clear Phase Portraits");
        jClearPhaseButton.setMnemonic(KeyEvent.VK_C);
        jClearPhaseButton.addActionListener(this);
        jClearPhaseButton.setActionCommand("clearPhase");
        controlsPanel.add(jClearPhaseButton, c);
        JToggleButton jNoiseButton = new JToggleButton("<html><u>N</u>oise Options</html>");
        jNoiseButton.setMnemonic(KeyEvent.VK_N);
        jNoiseButton.addActionListener(this);
        jNoiseButton.setActionCommand("noise");
        controlsPanel.add(jNoiseButton, c);
        JToggleButton jZoomButton = new JToggleButton("<html>Show Full Time Sc<u>a</u>le</html>");
        jZoomButton.setMnemonic(KeyEvent.VK_A);
        jZoomButton.addActionListener(this);
        jZoomButton.setActionCommand("fullscale");
        controlsPanel.add(jZoomButton, c);
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = -1;
        // Only this last label has weighty 1.0 and fill BOTH, so it takes all spare height. That
        // keeps the controls above packed at the top and moves the label to the bottom.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        JLabel jCopyrightLabel = new JLabel("http://www.sample-institute.example, 2009", SwingConstants.LEADING);
        jCopyrightLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        controlsPanel.add(jCopyrightLabel, c);
    
        if (!isRunningAsApplet) {
            mainFrame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        }
        
        mainFrame.setPreferredSize(new Dimension(MAINFRAME_INITIAL_WIDTH, MAINFRAME_INITIAL_HEIGHT));
        mainFrame.setLayout(new BorderLayout());
        mainFrame.add(graphPanel, BorderLayout.CENTER);
        mainFrame.add(jScrollPane, BorderLayout.EAST);
        //Display the window.
        mainFrame.pack();
        mainFrame.setVisible(true);
    }
    
    public void mouseDragged(MouseEvent e) {
    }
    public void mouseMoved(MouseEvent e) {
    }
    
    /**
     * Recreates the graphs on every call, but starts a thread only when none is set, so calling it
     * while a thread is running just clears the plots.
     */
    public void startCalcThread( ){
        createGraphs();
        // createGraphs ends in plotNullklines, which leaves connectpoint true. Resetting it keeps
        // the first simulated point from being joined to the last nullcline point.
        connectpoint = false;
        if(EulerThread == null){
            EulerThread = new Thread(this);
            // Both clocks start together. lastTime measures the step size, and startTime is the
            // schedule that run() advances by delay each pass.
            startTime = lastTime = System.currentTimeMillis();
            EulerThread.start();
            calcThreadRunning = true;
            // Unselected is the look of "running", matching calcThreadRunning = true.
            jStartStopButton.setSelected(false);
        }
    }
    
    /**
     * Clearing EulerThread ends the loop in run(), whose condition compares the current thread
     * with this field.
     */
    public void stopCalcThread( ){
        Thread oldThread = EulerThread;
        EulerThread = null;
        calcThreadRunning = false;
        // Waits for the old thread's current pass, so it no longer uses the graphs or mEul that
        // a restart replaces.
        if (oldThread != null) {
            try { oldThread.join(); } catch (InterruptedException e) { }
        }
     }

    public void run() {
        // The loop stops once EulerThread points elsewhere, which stopCalcThread causes by nulling
        // it. An interrupt during the sleep also ends it.
        while (Thread.currentThread() == EulerThread) {
            //Now the actual time is measured to calculate the new values
            delta = System.currentTimeMillis()-lastTime;
            if (calcThreadRunning) {
                // Splits the elapsed wall-clock time evenly over nSteps steps. For example, delta
                // = 90 ms gives 1.5 ms per step, which is passed to doStep as 0.0015 time units.
                double d = (double)delta/nSteps;
                for (int i = 0; i < nSteps; i++) {
                    mEul.doStep(d/1000.0);
                }
                ArrayZeile tmpResult = mEul.getLastData();
                // Besides the newest row, a second row is fetched with argument nSteps/2 = 30. It
                // is plotted before the newest row in the time series and the single-system phase
                // plots, so each batch adds two points there.
                ArrayZeile tmpResult2 = mEul.getLastData(nSteps/2);
                // plot the calculated data
                if (graphPhasev1v2 != null) {
                    double timeScaleMin = calcTimeScaleMin(zoomfactor, tmpResult.mTime);
                    // The right edge is at least 1.0, so the axis has positive width at start-up.
                    // For example, at t = 0.3 it shows 0 to 1.
                    double timeScaleMax = Math.max(MIN_TIME_SCALE_WIDTH, tmpResult.mTime);
                    graphTime1.graph.setXRange(timeScaleMin, timeScaleMax);
                    graphTime2.graph.setXRange(timeScaleMin, timeScaleMax);
                    graphTime1.graph.addPoint(0x00, tmpResult2.mTime, tmpResult2.mU1, connectpoint); // u1 vs. time
                    graphTime1.graph.addPoint(0x01, tmpResult2.mTime, tmpResult2.mV1, connectpoint); // v1 vs. time
                    graphTime1.graph.addPoint(0x00, tmpResult.mTime, tmpResult.mU1, connectpoint); // u1 vs. time
                    graphTime1.graph.addPoint(0x01, tmpResult.mTime, tmpResult.mV1, connectpoint); // v1 vs. time
                    graphTime2.graph.addPoint(0x00, tmpResult2.mTime, tmpResult2.mU2, connectpoint); // u2 vs. time
                    graphTime2.graph.addPoint(0x01, tmpResult2.mTime, tmpResult2.mV2, connectpoint); // v2 vs. time
                    graphTime2.graph.addPoint(0x00, tmpResult.mTime, tmpResult.mU2, connectpoint); // u2 vs. time
                    graphTime2.graph.addPoint(0x01, tmpResult.mTime, tmpResult.mV2, connectpoint); // v2 vs. time
                    graphFeedback.graph.addPoint(0x00, tmpResult.mTime, tmpResult.mKforce, connectpoint); // feedback term K*(u1(t-tau_K)-u1(t))
                    graphPhaseu1u2.graph.addPoint(0x00, tmpResult.mU2, tmpResult.mU1, connectpoint); // u1 vs u2
                    graphPhasev1u1.graph.addPoint(0x00, tmpResult2.mU1, tmpResult2.mV1, connectpoint); // v1 vs u1
                    graphPhasev1u1.graph.addPoint(0x00, tmpResult.mU1, tmpResult.mV1, connectpoint); // v1 vs u1
                    graphPhasev2u2.graph.addPoint(0x00, tmpResult2.mU2, tmpResult2.mV2, connectpoint); // v2 vs u2
                    graphPhasev2u2.graph.addPoint(0x00, tmpResult.mU2, tmpResult.mV2, connectpoint); // v2 vs u2
                    graphPhasev1v2.graph.addPoint(0x00, tmpResult.mV2, tmpResult.mV1, connectpoint); // v1 vs v2
                    connectpoint = true;
                    graphPanel.repaint();
                }
            }// if (calcThreadRunning ..).
            // Advancing lastTime even while paused means delta covers only one pass at a time.
            // Resuming therefore does not produce one huge step for the paused interval.
            lastTime += delta;
            // Fixed-rate scheduling: a slow pass shortens the next sleep, and Math.max makes the
            // sleep 0 when the loop is already behind.
            startTime += delay;
            try{
                // screen update performance is limited by the following delay
                Thread.sleep(Math.max(0, startTime - System.currentTimeMillis()));
            } catch (InterruptedException e){ break; }
        }//end of while loop
    }// end of run() method

    //#########################################################################

    public void actionPerformed(ActionEvent e) {
        // Only flips the pause flag. The thread keeps running and simply skips stepping and
        // plotting while paused.
        if ("startstop".equals(e.getActionCommand())) {
            if (calcThreadRunning) {
                calcThreadRunning = false;
            } else {
                calcThreadRunning = true;
            }
        } else if ("reset".equals(e.getActionCommand())) {
            stopCalcThread();
            mEul = new Euler(DEFAULT_ANFANGSBED, DEFAULT_PARAM); // reset the calculation
            startCalcThread();
        } else if ("restart".equals(e.getActionCommand())) {
            stopCalcThread();
            // Starts again from the fixed-point initial state but keeps the current slider
            // parameters. The "reset" branch above uses DEFAULT_PARAM instead.
            mEul = new Euler(DEFAULT_ANFANGSBED, mParam); // reinitialize the Euler class
            startCalcThread();
        } else if ("puls".equals(e.getActionCommand())) {
            // the size of the excitation pulse is determined by the value of jStimSizeSlider
            mEul.excitationPulse(0.0, jStimSizeSlider.getValue()*0.001);
        } else if ("fix".equals(e.getActionCommand())) {
            mEul.setSys1ToFixedPoint();
            // The trajectory in series 0 is cleared and the next point starts a fresh line, so the
            // jump to the fixed point is not drawn as a stroke. The nullclines in series 3 remain.
            connectpoint = false;
            graphPhasev1u1.graph.clear(0x00);
        } else if ("equations".equals(e.getActionCommand())) {
            showEqns();
        } else if ("save".equals(e.getActionCommand())) {
            // before being able to save the data, stop the calculation thread
            if (calcThreadRunning) {
                // The calculation is paused so that dataList is not being extended while it is
                // written out. The toggle button is selected to match the paused state.
                jStartStopButton.setSelected(true);
                // The run is left paused after saving; the user resumes it with the Pause toggle.
                calcThreadRunning = false;
            }
            saveData();
        } else if ("clearPhase".equals(e.getActionCommand())) {
            clearPhasePortraits();
        } else if ("noise".equals(e.getActionCommand())) {
            // Sent to the back when hidden, and brought to the front when shown, so it appears
            // over the graph frames in its slot.
            if (noiseFrame.isVisible()) {
                noiseFrame.moveToBack();
                noiseFrame.setVisible(false);
            } else {
                noiseFrame.setVisible(true);
                noiseFrame.moveToFront();
            }
            
        } else if ("fullscale".equals(e.getActionCommand())) {
            // Switches between the zoomed window (4) and the whole history (0). The time axes
            // follow on the next pass of run(), because calcTimeScaleMin returns 0 when zoomfactor
            // is 0.
            if (zoomfactor == 0) {
                // reset to max zoomlevel
                zoomfactor = 4;
            } else {
                zoomfactor = 0;
                // set all plots to max axes range
                graphPhasev1u1.graph.setXRange(-2.0, 2.0);
                graphPhasev1u1.graph.setYRange(-1.0, 1.0);
                graphPhasev2u2.graph.setXRange(-2.0, 2.0);
                graphPhasev2u2.graph.setYRange(-1.0, 1.0);
                graphPhaseu1u2.graph.setXRange(-2.0, 2.0);
                graphPhaseu1u2.graph.setYRange(-2.0, 2.0);
                graphPhasev1v2.graph.setXRange(-1.0, 1.0);
                graphPhasev1v2.graph.setYRange(-1.0, 1.0);
            }
        }
    }

    /**
     * Only series 0, the simulated trajectory, is cleared, so the nullclines in series 3 and 4
     * stay visible.
     */
    private void clearPhasePortraits() {
        if (graphPhasev1v2 != null) {
            graphPhaseu1u2.graph.clear(0x00);
            graphPhasev1u1.graph.clear(0x00);
            graphPhasev1v2.graph.clear(0x00);
            graphPhasev2u2.graph.clear(0x00);
        }
    }
    
    private void saveData() {
        // getInstance uses the default locale, so decimal and grouping separators in the output
        // follow that locale.
        NumberFormat nf = NumberFormat.getInstance();
        JFileChooser dateidialog = new JFileChooser();
        int returnVal = dateidialog.showSaveDialog(this);
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File numericdateiname = dateidialog.getSelectedFile();
            String params = "#parameter: a1=" + mParam.mA1 + ", a2=" + mParam.mA2 + ", eps1=" + mParam.mEps1 + ", eps2=" + mParam.mEps2 + ", C=" + mParam.mC + ", tau=" + mParam.mTau + ", K=" + mParam.mK + ", tau_K=" + mParam.mTauK + ", NoiseV1=" + mParam.mNoiseV1 + ", NoiseV2=" + mParam.mNoiseV2;
            // The params line starts with '#', followed by a blank line and a '#' header, then one
            // tab-separated row per stored step.
            String header = "#time\tu1\tv1\tu2\tv2\t\t\t\t";
            // Create file
            try (FileWriter fstream = new FileWriter(numericdateiname);
                    BufferedWriter out = new BufferedWriter(fstream)) {
                out.write(params);
                out.newLine(); out.newLine();
                out.write(header);
                out.newLine();
                String tmp;
                // Raising the minimum fraction digits above the default maximum also raises the
                // maximum, so every value is written with exactly five decimals, such as 0.5 →
                // 0.50000.
                nf.setMinimumFractionDigits(5);
                // Writes the first mZeilenCnt rows of mEul.dataList in order as time, u1, v1, u2,
                // v2. The feedback term is not exported.
                for (int i = 0; i < mEul.mZeilenCnt; i++) {
                    tmp = nf.format(mEul.dataList[i].mTime) + "\t" + 
                        nf.format(mEul.dataList[i].mU1) + "\t" + 
                        nf.format(mEul.dataList[i].mV1) + "\t" + 
                        nf.format(mEul.dataList[i].mU2) + "\t" + 
                        nf.format(mEul.dataList[i].mV2);
                    out.write(tmp);
                    out.newLine();
                }
            } catch(Exception e) {
                System.err.println("Error: " + e.getMessage());
            }
        } // save data to file
    }

    public void showEqns() {
        // Each call opens a new window, and nothing here closes or reuses an earlier one.
        JFrame eqnsFrame = new JFrame("Equations");
        eqnsFrame.setSize(570, 250);
        Gleichung FHNGleichung = new Gleichung();
        eqnsFrame.getContentPane().add(FHNGleichung);
        eqnsFrame.setVisible(true);
        // The equations are passed as a LaTeX eqnarray string. They show both systems with the
        // cubic u-equation, mutual coupling C with delay tau, self-feedback K with delay tau_K,
        // and noise D·xi on the v-equations.
        FHNGleichung.setEquation("\\begin{eqnarray}" +
                "\t\\epsilon_1 \\dot{u}_1(t) &=& u_1(t) -\\frac{u^3_1(t)}{3} -v_1(t) + C  [u_2(t-\\tau) -u_1(t)] + K  [u_1(t-\\tau_K) -u_1(t)] \\\\ " +
                "\t\\dot{v}_1(t) &=& u_1(t) + a_1 + D_1 \\xi_1(t)\\\\ " +
                "\t\\epsilon_2 \\dot{u}_2(t) &=& u_2(t) -\\frac{u^3_2(t)}{3} -v_2(t) + C  [u_1(t-\\tau) -u_2(t)] + K  [u_2(t-\\tau_K) -u_2(t)] \\\\ " +
                "\t\\dot{v}_2(t) &=& u_2(t) + a_2 + D_2 \\xi_2(t) \\\\" +
                "\\end{eqnarray}");
    }
}
