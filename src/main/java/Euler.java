import java.text.NumberFormat;
import java.util.Random;

/**
 * Explicit Euler integrator that stores every step in dataList so delayed terms can be read back
 * by index.
 */
class Euler
{
	ArrayZeile mCurrentVal;
	FitzParameter mFitzParam;
	Random gauss=new Random();
	int pulsecount=0;
	double pulsesize=0.0;
    NumberFormat nf=NumberFormat.getInstance();
	/** Datenliste, beinhaltet alles Fitzugh Parameter weiter oben */
	int mLength=2000;
	int mZeilenCnt=0;
	int mDelayIndexTau=-1,mDelayIndexTauK=-1;
	ArrayZeile dataList [];

	/** Konstruktor,übernimmt ersten Datensatz */
	public Euler(ArrayZeile initial,FitzParameter fitzParam)
	{
		updateParam(fitzParam);
		dataList=new ArrayZeile[mLength];
		// A copy of the initial state is row 0, so delayed terms read it until tau has elapsed.
		dataList[mZeilenCnt++]=mCurrentVal=initial.add(new ArrayZeile());
		calcDelayIndices();
	}

	/** Berechnet Index im Vektor fuer Entscheidung, welchen Wert der zeitliche verzoegerte Term hat */
	private void calcDelayIndices()
	{
		// Delays are converted to row counts assuming a step of 0.001; e.g. tau 0.05 gives
		// ceil(50)+1 = 51 rows back. Other step sizes shift the delay.
		mDelayIndexTau=mZeilenCnt-(int)Math.ceil(mFitzParam.mTau/0.001)-1;
		mDelayIndexTauK=mZeilenCnt-(int)Math.ceil(mFitzParam.mTauK/0.001)-1;
	}

	/** Zurueckgeben des zeitlichen letzten Termes */
	public ArrayZeile getLastData()
	{
		return(dataList[mZeilenCnt-1]);
	}
	
	/** Zurueckgeben des zeitlichen letzten Termes minus n */
	public ArrayZeile getLastData(int n)
	{
		if(n>0 && n<mZeilenCnt)
		{ 
			return(dataList[mZeilenCnt-n-1]);
		}
		return(new ArrayZeile());
	}

	/** Berechnet einen Zeitschritt mit Euler, uebergeben wird Zeitschritt */
	public void doStep(double length)
	{
		// Doubles capacity when full, so appends stay amortised constant and old rows keep their
		// indices.
		if(mZeilenCnt==dataList.length )
		{	//Vergroessern falls noetig
			int newSize=2*dataList.length;
			ArrayZeile tmp []=new ArrayZeile[newSize];
			System.arraycopy(dataList,0,tmp,0,dataList.length);
			dataList=tmp;
		}

		//Werte setzen
		// Derivatives are evaluated at mCurrentVal before it is replaced, as explicit Euler
		// requires.
		dataList[mZeilenCnt]=mCurrentVal.add( calcDerivs().skalareMultip(length));
		if(mFitzParam.mNoiseV1>0.0 || mFitzParam.mNoiseV2>0.0)
		{
			// Noise is scaled by sqrt(length), so its variance grows linearly with the step size.
			dataList[mZeilenCnt].mV1+=mFitzParam.mNoiseV1*gauss.nextGaussian()*
				Math.sqrt(length);
			dataList[mZeilenCnt].mV2+=mFitzParam.mNoiseV2*gauss.nextGaussian()*
				Math.sqrt(length);
		}
		dataList[mZeilenCnt].mTime+=length;
		// Uses the new row's mU1 and the delayed row, so the stored force reflects the state after
		// this step.
		dataList[mZeilenCnt].mKforce= mFitzParam.mK*(dataList[clipToZero(mDelayIndexTauK)].mU1-dataList[mZeilenCnt].mU1);
		mCurrentVal=dataList[mZeilenCnt];

		mZeilenCnt++;
		// Delay indices advance with the row count so they keep pointing the same number of rows
		// back.
		mDelayIndexTau++; mDelayIndexTauK++;
	}

	/**Hilfsfunktion, setzt negative Zahlen auf zero; wird für die Delayrechnung innerhalb des Systems gebraucht*/
	private int clipToZero(int number)
	{
		// Early in a run the delayed index is negative; reading row 0 stands in for the missing
		// history.
		if(number<0) return(0); 
		return(number);
	}

	/** Berechnet Ableitungen nach dem Fitzugh/Nagumo Modell */
	private ArrayZeile calcDerivs()
	{
		ArrayZeile deriv = new ArrayZeile();

		//Systemgleichungen
		
		double coupling1=0.0,coupling2=0.0;
		double selfcoupling1=0.0,selfcoupling2=0.0;
		
		//normal fzsystem
		deriv.mU1 = (mCurrentVal.mU1 - Math.pow(mCurrentVal.mU1,3)/3 - mCurrentVal.mV1) / mFitzParam.mEps1;
		deriv.mV1 = mCurrentVal.mU1 + mFitzParam.mA1;
		deriv.mU2 = (mCurrentVal.mU2 - Math.pow(mCurrentVal.mU2,3)/3 - mCurrentVal.mV2) / mFitzParam.mEps2;
		deriv.mV2 = mCurrentVal.mU2 + mFitzParam.mA2;

		//coupling
		if(mFitzParam.mTau>0 )
		{
			// Before tau has elapsed the coupling uses the first stored row, the initial state, and
			// resets the index to 0, so the first step past tau reads the row after it.
			if(mCurrentVal.mTime>mFitzParam.mTau )
			{
				coupling1= (mFitzParam.mC*(dataList[clipToZero(mDelayIndexTau)].mU2-mCurrentVal.mU1))/mFitzParam.mEps1;
				coupling2= (mFitzParam.mC*(dataList[clipToZero(mDelayIndexTau)].mU1-mCurrentVal.mU2))/mFitzParam.mEps2;
			}
			else
			{
				coupling1= (mFitzParam.mC*(dataList[0].mU2-mCurrentVal.mU1))/mFitzParam.mEps1;
				coupling2= (mFitzParam.mC*(dataList[0].mU1-mCurrentVal.mU2))/mFitzParam.mEps2;
				mDelayIndexTau=0;
			}
		}
		else
		{
			// With no delay the two systems couple through their current values directly.
			coupling1= (mFitzParam.mC*(mCurrentVal.mU2-mCurrentVal.mU1))/mFitzParam.mEps1;
			coupling2= (mFitzParam.mC*(mCurrentVal.mU1-mCurrentVal.mU2))/mFitzParam.mEps2;
		}
		deriv.mU1+=coupling1; deriv.mU2+=coupling2;

		//self-coupling
		if(mFitzParam.mTauK>0)
		{
			if(mCurrentVal.mTime>mFitzParam.mTauK )
			{
				selfcoupling1= (mFitzParam.mK*(dataList[clipToZero(mDelayIndexTauK)].mU1-mCurrentVal.mU1))/mFitzParam.mEps1;
				selfcoupling2= (mFitzParam.mK*(dataList[clipToZero(mDelayIndexTauK)].mU2-mCurrentVal.mU2))/mFitzParam.mEps2;
			}
			else
			{
				selfcoupling1= (mFitzParam.mK*(dataList[0].mU1-mCurrentVal.mU1))/mFitzParam.mEps1;
				selfcoupling2= (mFitzParam.mK*(dataList[0].mU2-mCurrentVal.mU2))/mFitzParam.mEps2;
				mDelayIndexTauK=0;
			}
		}
		deriv.mU1+= selfcoupling1; deriv.mU2+= selfcoupling2;
		
		//stimulation
		if(pulsecount>0 )
		{
			deriv.mU1+=pulsesize;
			pulsecount--;
		}

		return( deriv );
	}

	/** Setter: setzt Fitzugh Parameter auf neue Werte */
	public void updateParam(FitzParameter fparm)
	{
		mFitzParam=fparm;
		// Indices are recomputed from the current row count so a new tau takes effect immediately.
		calcDelayIndices();
	}

	/**Setzt Paramater für einen Anregungsimpuls, Parameter: stimsize->Intensität; die Impulsdauer haengt von mEps1 ab*/
	public void excitationPulse(double length, double stimsize)
	{
		// Pulse duration is mEps1*3000 steps; e.g. eps1 0.01 gives 30 steps. The length argument
		// is not used.
		pulsesize=stimsize*60;
		pulsecount=(int)(mFitzParam.mEps1 * 3000.0);
	}

	public void setSys1ToFixedPoint()
	{
		double a1=mFitzParam.mA1;
		// Requires at least one stored row. Sets u1=-a1 and v1=u1-u1^3/3, where du1 and dv1 are
		// both zero without coupling.
		dataList[mZeilenCnt-1].mU1 = -a1;
		dataList[mZeilenCnt-1].mV1 = -a1 - Math.pow(-a1,3)/3;
	}
}
