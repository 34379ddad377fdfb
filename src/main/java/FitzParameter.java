/**
 * Bundles the model constants that the Euler integrator reads for the derivatives, delays, noise
 * and excitation pulse length.
 */
class FitzParameter
{
	double mEps1=0. ,mEps2=0.;
	double mA1=0.,mA2=0.;
	double mC=0.;
	/**
	 * A value of zero or less turns off the coupling delay.
	 */
	double mTau=0.;
	double mK=0.;
	double mTauK=0.;
	double mNoiseV1,mNoiseV2;
	
	/** Konstruktor, neuen Fitzugh Parametersatz uebergehen */
	public FitzParameter(double eps1, double eps2, double a1, double a2, 
			double C, double tau, double K, double tauK, double noiseV1, double noiseV2)
	{
		mEps1=eps1;
		mEps2=eps2;
		mA1=a1;
		mA2=a2;
		mC=C;
		mTau=tau;
		mK=K;
		mTauK=tauK;
		mNoiseV1=noiseV1;
		mNoiseV2=noiseV2;
	}
	
}
