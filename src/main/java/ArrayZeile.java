/**
 * Holds one time step of two coupled u/v pairs, a time stamp and a force value, and gives the
 * Euler integrator a vector sum and scaling.
 */
class ArrayZeile
{
	double mTime=0.0;
	double mU1=0.0,mV1=0.0;
	double mU2=0.0,mV2=0.0;
	double mKforce=0.0;
	public ArrayZeile()
	{
	}
	public ArrayZeile(double t,double u1,double v1,double u2,double v2,double Kforce)
	{
		mTime=t;
		mU1=u1; mV1=v1; mU2=u2; mV2=v2;
		mKforce=Kforce;
	}
	
	public ArrayZeile add(ArrayZeile az2)
	{
		ArrayZeile res=new ArrayZeile();
		res.mTime=mTime+az2.mTime;
		// Kforce is copied from this row and not summed.
		res.mKforce=mKforce;
		res.mU1=mU1+az2.mU1;
		res.mV1=mV1+az2.mV1;
		res.mU2=mU2+az2.mU2;
		res.mV2=mV2+az2.mV2;
		return(res);
	}
	public ArrayZeile skalareMultip(double val)
	{
		ArrayZeile res=new ArrayZeile();
		// Time and Kforce pass through unscaled, so only the four state values are multiplied.
		res.mTime=mTime;
		res.mKforce=mKforce;
		res.mU1=mU1*val;
		res.mV1=mV1*val;
		res.mU2=mU2*val;
		res.mV2=mV2*val;
		return(res);
	}
}
