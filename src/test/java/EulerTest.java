/*
 * Checks the explicit Euler integrator of the two coupled FitzHugh-Nagumo systems against expected
 * values computed in the test. Each test builds an Euler from one fixed start row and a
 * FitzParameter whose coupling, delays and noise are chosen per test. It takes single steps of DT
 * and reads the stored rows through getLastData and dataList. The tests cover one plain step, the
 * delayed coupling terms, noise, the excitation pulse, growth of the row list and the empty row
 * returned for an out-of-range index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The rules the simulation rests on: the Euler step, the delayed terms, noise, pulse and storage.
 */
public class EulerTest
{
	/**
	 * Step size used by every test; the delays 0.005 and 0.003 are whole multiples of it, 5 and 3
	 * steps.
	 */
	static final double DT=0.001;

	static FitzParameter param(double C,double tau,double K,double tauK,double noiseV1)
	{
		// Only C, tau, K, tau_K and the first noise amplitude vary; the values checked later show
		// eps1 = 0.1, eps2 = 0.2, and v1 and v2 moving by u1 + 0.7 and u2 + 0.9.
		return(new FitzParameter(0.1,0.2,0.7,0.9,C,tau,K,tauK,noiseV1,0.0));
	}

	static Euler euler(FitzParameter param)
	{
		// Start row at time 0 with u1 = 0.5, v1 = 0.1, u2 = -0.3, v2 = 0.2, as the first step's
		// expected values confirm.
		return(new Euler(new ArrayZeile(0.0,0.5,0.1,-0.3,0.2,0.0),param));
	}

	/** u1 of the next row, by hand, with the delayed values u2(t-tau) and u1(t-tau_K) given */
	static double nextU1(ArrayZeile r,FitzParameter p,double u2Delayed,double u1Delayed)
	{
		// Both coupling terms sit inside the bracket divided by eps1, so they scale with 1/eps1
		// like the cubic term.
		return(r.mU1+DT*(r.mU1-r.mU1*r.mU1*r.mU1/3-r.mV1+p.mC*(u2Delayed-r.mU1)+p.mK*(u1Delayed-r.mU1))/p.mEps1);
	}

	@Test
	public void oneStepIsExplicitEulerOnTheModel()
	{
		Euler eul=euler(param(0.3,0.0,0.0,0.0,0.0));
		eul.doStep(DT);
		ArrayZeile r=eul.getLastData();
		assertEquals(DT,r.mTime,1e-15);
		// Traced: u1³ = 0.125 and the coupling is C(u2 - u1) = 0.3·(-0.3 - 0.5), all over eps1 =
		// 0.1; with tau = 0 the delayed u2 is the current one.
		assertEquals(0.5+DT*((0.5-0.125/3-0.1)/0.1+0.3*(-0.3-0.5)/0.1),r.mU1,1e-12);
		assertEquals(0.1+DT*(0.5+0.7),r.mV1,1e-12);
		// System 2 mirrors system 1 with eps2 = 0.2 and coupling 0.3·(u1 - u2); (-0.3)³ = -0.027
		// gives the +0.027/3.
		assertEquals(-0.3+DT*((-0.3+0.027/3-0.2)/0.2+0.3*(0.5+0.3)/0.2),r.mU2,1e-12);
		assertEquals(0.2+DT*(-0.3+0.9),r.mV2,1e-12);
	}

	@Test
	public void delayedTermsReadTheRowTauBackAndTheFirstRowBefore()
	{
		// tau = 0.005 is 5 steps back and tau_K = 0.003 is 3 steps back.
		FitzParameter p=param(0.5,0.005,0.3,0.003,0.0);
		Euler eul=euler(p);
		eul.doStep(DT);
		eul.doStep(DT);
		ArrayZeile first=eul.dataList[0];
		ArrayZeile r=eul.getLastData();
		eul.doStep(DT);
		// t = 0.002: less than either delay has passed
		assertEquals(nextU1(r,p,first.mU2,first.mU1),eul.getLastData().mU1,1e-12);
		for(int i=0;i<20;i++) eul.doStep(DT);
		// Row count before the next step; the newest row r is at index n-1, so the rows tau and
		// tau_K back are at n-1-5 and n-1-3.
		int n=eul.mZeilenCnt;
		r=eul.getLastData();
		eul.doStep(DT);
		ArrayZeile next=eul.getLastData();
		ArrayZeile tauBack=eul.dataList[n-1-5],tauKBack=eul.dataList[n-1-3];
		assertEquals(r.mTime-0.005,tauBack.mTime,1e-12);
		assertEquals(nextU1(r,p,tauBack.mU2,tauKBack.mU1),next.mU1,1e-12);
		// the stored force: K [u1(t - tau_K) - u1(t)]
		assertEquals(0.3*(tauKBack.mU1-next.mU1),next.mKforce,1e-12);
	}

	@Test
	public void noiseOnlyWhereAnAmplitudeIsAboveZero()
	{
		Euler quiet=euler(param(0.0,0.0,0.0,0.0,0.0));
		Euler noisy=euler(param(0.0,0.0,0.0,0.0,0.5));
		quiet.doStep(DT);
		noisy.doStep(DT);
		// Only the first system's amplitude is set, so only v1 changes; u1 is identical after one
		// step, which shows the noise enters through v1.
		assertEquals(quiet.getLastData().mU1,noisy.getLastData().mU1,0.0);
		assertNotEquals(quiet.getLastData().mV1,noisy.getLastData().mV1,0.0);
		assertEquals(quiet.getLastData().mV2,noisy.getLastData().mV2,0.0);
	}

	@Test
	public void pulseAddsToU1ForEps1Times3000Steps()
	{
		Euler plain=euler(param(0.0,0.0,0.0,0.0,0.0));
		Euler pulsed=euler(param(0.0,0.0,0.0,0.0,0.0));
		// Size 2.0 is stored as 2.0·60 = 120, so the first step adds 120·DT to u1.
		pulsed.excitationPulse(0.0,2.0);
		plain.doStep(DT);
		pulsed.doStep(DT);
		assertEquals(plain.getLastData().mU1+2.0*60*DT,pulsed.getLastData().mU1,1e-12);
		// eps1 = 0.1: 300 steps
		for(int i=1;i<299;i++) pulsed.doStep(DT);
		assertEquals(1,pulsed.pulsecount);
		pulsed.doStep(DT);
		assertEquals(0,pulsed.pulsecount);
	}

	@Test
	public void rowListGrowsPastItsFirstRowsAndKeepsThem()
	{
		Euler eul=euler(param(0.0,0.0,0.0,0.0,0.0));
		eul.doStep(DT);
		ArrayZeile first=eul.getLastData();
		for(int i=1;i<2500;i++) eul.doStep(DT);
		// row 0 holds the initial state
		assertEquals(2501,eul.mZeilenCnt);
		// Growing the list keeps the same row objects; the first computed row stays at index 1.
		assertSame(first,eul.dataList[1]);
		assertEquals(2.0,eul.dataList[2000].mTime,1e-9);
		assertEquals(2.5,eul.getLastData().mTime,1e-9);
		// getLastData(1) is the row just before the newest one.
		assertSame(eul.dataList[2499],eul.getLastData(1));
	}

	@Test
	public void lastDataOutOfRangeIsAnEmptyRow()
	{
		Euler eul=euler(param(0.0,0.0,0.0,0.0,0.0));
		for(int i=0;i<3;i++) eul.doStep(DT);
		// With four rows stored, 0, -1 and 4 each give a row of zeros.
		for(int n : new int[] {0,4,-1})
		{
			ArrayZeile r=eul.getLastData(n);
			assertEquals(0.0,r.mTime,0.0);
			assertEquals(0.0,r.mU1,0.0);
		}
	}
}
