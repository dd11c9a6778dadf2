/*
 * Fits a feed-forward network that maps the hour of day, taken from epoch seconds, to a
 * measurement value, and trains it by backpropagation. training calls scaleData to centre and
 * scale the samples flagged good, then either runs 30 restarts from fresh weights or continues one
 * run from existing weights; each run is doTraining, which calls backpropagate once per good
 * sample on every pass. getOutput undoes the scaling through the shared scale and offset fields,
 * so scaleData or setScale must run before predictions are meaningful. main reads data, trains,
 * marks samples whose residual exceeds five times the returned error, and opens three plot
 * windows.
 */
package com.branorio.jnn.ffbp;

import com.branorio.jnn.ffbp.goesnp.GOESNOPReader;
import com.branorio.jnn.util.TimeUtil;
import com.branorio.plot.twod.DataModel;
import com.branorio.plot.twod.DataPoint;
import com.branorio.plot.twod.DefaultPlotRender;
import com.branorio.plot.twod.PlotData;
import com.branorio.plot.ui.swing.XYPlot;

import javafx.scene.paint.Color;

import javax.swing.JFrame;

/**
 * A feed forward nerual network class of the hour of day using the back prepagation for training
 *
 */
public class TimeFFBP
{
    //Learning parameters, selected by nn_struct[2]-1
    //The structure as follows, {eta_0, alpha}, the momentum is 0 all the time
    public static final double[][] LEARNINGPARAMS={{0.0150,0.1000},{0.0100,0.0350},{0.0050,0.0300},{0.0015,0.010}};
    public static final double[] MOMS = {0.0001, 0.000, 0.000};

    /**
     * scaleData maps a value x to scale*(x-offset), and getOutput inverts this as y/scale+offset.
     */
    protected double scale;
    protected double offset;
    public static final int DAY_IN_MILISECONDS=86400000; // 24*60*60*1000
    public static final int HOUR_IN_MILISECONDS=3600000; // 60*60*1000
    /**
     * Threshold on the relative change of the summed error between passes, below which a training
     * loop stops.
     */
    public static final double MIN_ERROR=1.0e-8;
    public static final int DEFAULTITER=500;
    /**
     * Caps the passes of doTraining and retrain, and sizes current_errors, so pass indices there
     * never exceed the array.
     */
    public static final int MAXITER=1500;
    //Neural network, the first one (tail) is the Input layer and the end (head) is the output layer
    protected NNLayer head;
    protected NNLayer tail;
    protected double mom;
    protected double min_error;
    protected int max_iter;
    protected double t0;
    protected int t0_index;
    /**
     * With debug on, holds the per-pass error array of the restart that ended with the lowest
     * error.
     */
    protected double[] errors;
    /**
     * Indexed by pass number in doTraining and superSABTraining; superSABTraining stops after 100
     * passes, which fits in this array of MAXITER entries.
     */
    protected double[] current_errors;
    /**
     * Final error of each of the 30 restarts, filled only with debug on.
     */
    protected double[] random_error;
    public static boolean debug=true;
    /**
     * The learning rate is recomputed as eta_0+alpha*(max_iter-pass)/max_iter, so it falls from
     * eta_0+alpha towards eta_0.
     */
    protected double eta_0;
    protected double alpha;

    /**
     * Calculate the hours of the day for the given epoch times
     * The given times are in seconds since Jan 1st, 1970.
     * @param time, The times in seconds
     * @return the hours of the day
     **/
    protected double[] getHours(double[] time)
    {
	    double[] hours=new double[time.length];
	    for(int i=0;i<time.length;i++) hours[i]=getHour(time[i]);
	    return hours;
    }

    /**
     * Construct a Neural network with a given structure
     * @param nn_struct, the neural network structure
     **/
    public TimeFFBP(int []nn_struct)
    {
        // buildLayer returns the input layer, and head is reached from it; nn_struct[2] must be 1
        // to 4 to index LEARNINGPARAMS, e.g. {1,2,1,1} gives eta_0=0.015 and alpha=0.1.
        tail=NNLayer.buildLayer(nn_struct,NNLayer.TANH);
        max_iter=MAXITER;
        current_errors=new double[max_iter];

        eta_0=LEARNINGPARAMS[nn_struct[2]-1][0];
        alpha=LEARNINGPARAMS[nn_struct[2]-1][1];
        head=tail.getHead();
    }

    protected double getHour(double t)
    {
        // Truncates to whole seconds, takes the milliseconds within the day and converts them to
        // hours: t=90000 gives 90,000,000 mod 86,400,000 = 3,600,000, i.e. 1.0; Java's % keeps the
        // sign, so negative times give negative hours.
        long mili_seconds=((long)t)*1000L;
	mili_seconds%=DAY_IN_MILISECONDS;
        return (double)mili_seconds/HOUR_IN_MILISECONDS;
    }

    public double getOutput(double time)
    {
	    // The network works in scaled units, so its output is mapped back with the current scale
	    // and offset.
	    double []input={getHour(time)};
        double output=tail.feedForward(input)[0];
        return output/scale+offset;
    }

    protected double []scaleData(double[]data, byte []dqf)
    {
	// Only samples with dqf 1 feed the statistics; with none, mean is 0/0 and every scaled value
	// is NaN.
	double mean=0,min=Double.MAX_VALUE;
	double max=Double.NEGATIVE_INFINITY,diff;
	double []scaled=new double[data.length];
	t0_index=0;
	int num_data=0;
	//get mean, min and max values of the good data
	for(int i=0;i<data.length;i++)
	{
		if(dqf[i]==1)
		{
			mean+=data[i];
			max=max>data[i]?max:data[i];
			if(min>data[i]) min=data[i];
			num_data++;
		}
	}
	mean/=num_data;
	diff=max-mean;
	// Whichever side lies farther from the mean sets diff: good values 2, 4, 9 give mean 5, diff
	// 4, scale 0.225, so 9 maps to 0.9 and 2 to -0.675; if all good values are equal, diff is 0
	// and scale is infinite.
	if((max-mean)<(mean-min)) diff=(mean-min);
	scale=0.9/diff;
	offset=mean;
	// Every sample is scaled, including those flagged bad, which can fall outside ±0.9.
	for(int i=0;i<data.length;i++) scaled[i]=scale*(data[i]-offset);
	return scaled;
    }

    public void printWeight()
    {
        tail.printWeight();
    }

    /**
     * Training for a single data point
     *
     **/
    protected double backpropagate(double _time, double result)
    {
        double []input={getHour(_time)};
	    double []data={result};
        // The forward pass on this input comes first and its output gives the returned difference
        // (prediction minus target); the backward pass then starts at the output layer with the
        // target.
        double diff=tail.feedForward(input)[0]-result;
        head.backPropagate(data);
        return diff;
    }

    /**
     * SuperSAB algorithm for training a single data point
     *
     **/
    protected double superSAB(double _time, double result)
    {
        double []input={getHour(_time)};
	    double []data={result};
        double diff=tail.feedForward(input)[0]-result;
        head.superSAB(data);
        return diff;
    }

    /**
     * Half the sum of squared residuals over good samples, computed with forward passes only, so
     * weights are left unchanged.
     */
    protected double calculateError(double []time, double []results, byte[] dqf)
    {
    	int num_sample=time.length;
		double []input=new double[1];
        double squared_sum=0;
        double diff;
    	for(int i=0;i<num_sample;i++)
    	{
    		if(dqf[i]==1)
    		{
    			input[0]=getHour(time[i]);
				double []output=tail.feedForward(input);
				diff=results[i]-output[0];
				squared_sum+=diff*diff*0.5;
			}
    	}
		return squared_sum;
    }

    /**
     * Same loop as doTraining, but it rescales the results first, overwriting scale and offset,
     * records no per-pass errors and returns nothing.
     */
    public void retrain(double []time, double[] results, byte[] dqf)
    {
    	int num_sample=time.length;
    	double error=0;
    	double []scaled=scaleData(results, dqf);
    	double diff,prev_error=0.0,delta;
    	int num_loop=0;
    	//loop
      	boolean stop=false;
    	while(!stop)
    	{
            // Every 20 passes: with eta_0=0.015, alpha=0.1 and 1500 passes, pass 0 sets 0.115 and
            // the last update at pass 1480 sets about 0.0163.
            if((num_loop%20)==0)
            {
            	//Set eta depending on the iteration
            	double l=(eta_0+alpha*(max_iter-num_loop)/max_iter);
            	head.setParams(l,0.0);
            }
    		error=0;
        	for(int i=0;i<num_sample;i++)
        	{
        		if(dqf[i]==1)
        		{
        			diff=backpropagate(time[i],scaled[i]);
                	error+=diff*diff*0.5;
    			}
    		}
            num_loop++;
            // On the first pass prev_error is 0, so delta is 1; if error is 0 delta is NaN or
            // infinite, the comparison fails and the loop runs until max_iter.
            delta=Math.abs((prev_error-error)/error);
            prev_error=error;
            stop= delta<MIN_ERROR||num_loop>=max_iter;
    	}
    }

    /**
     * The second argument becomes alpha, the part of the rate that decays over the passes.
     */
    public void setLearningRate(double eta_0, double eta_1)
    {
	this.eta_0=eta_0;
	this.alpha=eta_1;
    }

    /**
     * With no weights yet, 30 restarts from fresh initial weights are run, and the weights of the
     * run with the lowest error are restored afterwards and its error returned. With existing
     * weights, one run continues from them.
     */
    public double training(double[] time, double[] results, byte[] dqf) throws Exception
    {
        // A null result means the layers report no weights yet, which selects the restart search
        // over continued training.
        double[] weight=getWeight();
        // Both branches rescale, so scale and offset always reflect the data passed here.
        double []scaled_data=scaleData(results, dqf);
        int index=0;
        double error;
        if(weight==null)
        {
            double min_error=Double.MAX_VALUE;
            if(debug) random_error=new double[30];
            do
            {
                head.reset();
                head.initTraining();
                // A fresh array per restart lets errors keep a reference to the best run's history
                // without later runs overwriting it.
                if(debug) current_errors=new double[max_iter];
                error=doTraining(time,scaled_data,dqf);
                if(debug)random_error[index]=error;
                // Strict comparison keeps the earliest of equal errors; a NaN error never wins.
                if(min_error>error)
                {
                    min_error=error;
                    weight=getWeight();
                    if(debug) errors=current_errors;
                }
                if(debug) System.out.println("Error="+error+" index="+index);
                index++;
            }while(index<30);
            // Reached only when no restart produced an error below Double.MAX_VALUE, e.g. all were
            // NaN.
            if(weight==null) throw new Exception("Null Weight Pointer");
            // The network holds the last restart's weights, so the best ones are restored before
            // returning.
            tail.setWeight(weight,0);
            error=min_error;
        }
        else
        {
            error=doTraining(time,scaled_data,dqf);
        }
	return error;
    }

    //SuperSABBP algorithm to get the weight for a tiny error
    public double superSABTraining(double []time, double[] results, byte[] dqf)
    {
    	double error=0.0;
    	double diff;
    	//initiate the learing rate for each node
    	head.initLearningRate(0.03);
    	int num_sample=time.length;
    	double prev_error=0.0,delta;
    	int num_loop=0;
    	//loop
      	boolean stop=false;
    	while(!stop)
    	{
    		error=0;
        	for(int i=0;i<num_sample;i++)
        	{
        		//only the data flagged as good
        		if(dqf[i]==1)
        		{
        			diff=superSAB(time[i],results[i]);
                	error+=diff*diff*0.5;
    			}
    		}
    		//Moniter output
            if(debug) current_errors[num_loop]=error;
            num_loop++;
            delta=Math.abs((prev_error-error)/error);
            prev_error=error;
            stop= delta<MIN_ERROR||num_loop>=100;
    	}

    	return error;
    }

    /**
     * Expects results already in scaled units; returns half the summed squared error of the final
     * pass.
     */
    public double doTraining(double []time, double[] results, byte[] dqf)
    {
    	double error=0.0;
    	double diff;
    	int num_sample=time.length;
    	double prev_error=0.0,delta;
    	int num_loop=0;
    	double []current_weight=null;
    	//loop
      	boolean stop=false;
    	while(!stop)
    	{
            if((num_loop%20)==0)
            {
            	//Set eta depending on the iteration
            	double l=(eta_0+alpha*(max_iter-num_loop)/max_iter);
            	head.setParams(l,0.0);
            }
    		error=0;
        	for(int i=0;i<num_sample;i++)
        	{
        		//only the data flagged as good
        		if(dqf[i]==1)
        		{
        			diff=backpropagate(time[i],results[i]);
                	error+=diff*diff*0.5;
    			}
    		}
    		//Moniter output
            if(debug) current_errors[num_loop]=error;
            num_loop++;
            delta=Math.abs((prev_error-error)/error);
            prev_error=error;
            stop= delta<MIN_ERROR||num_loop>=max_iter;
    	}

    	return error;
    }

    public double getScale()
    {
    	return this.scale;
    }

    public double getOffset()
    {
    	return this.offset;
    }

    public int getWeightNumber()
    {
        return tail.getWeightNumber(0);
    }

    public double []getMinErrors()
    {
        return errors;
    }

    public double []getRandomError()
    {
        return random_error;
    }

    public double []getWeight()
    {
        // The array is sized from the layer count of weights and filled from the input layer
        // onward; null when the layers report none.
        int num_w=getWeightNumber();
        double []weights=new double[num_w];
	boolean has_weight=tail.getWeight(weights,0);
        if(has_weight)
	    return weights;
	else return null;
    }

    public void setScale(double scale, double offset)
    {
    	this.scale=scale;
    	this.offset=offset;
    }

    public void setWeights(double []input)
    {
        int num_w=getWeightNumber();
        // On a length mismatch the weights stay as they were and only a message is printed.
        if(num_w!=input.length)
        {
                System.out.println("The input array has wrong length for the Nerual Netwrok defined");
                return ;
        }
        else
        {
            tail.setWeight(input,0);
        }
    }

    public void reset()
    {
        head.reset();
    }

    public static void main(String args[])
    {
    	GOESNOPReader reader=new GOESNOPReader();
    	int []nn_struct={1,2,1,1};
        double sigma=0.0;
    	double start_time=TimeUtil.getTimeFromString("2015/064");
    	double end_time=TimeUtil.getTimeFromString("2015/067");
    	double []time=reader.getTimes(start_time,end_time);
    	double []space_mean=reader.getSelectedSpaceMean(0);
    	byte []dqf=new byte[time.length];
    	// Every sample starts flagged good so training uses all of them.
    	for(int i=0;i<dqf.length;i++) dqf[i]=1;
    	//Neural network
    	TimeFFBP nn=new TimeFFBP(nn_struct);
    	try
    	{
    		// If training throws, sigma stays 0.0.
    		sigma=nn.training(time,space_mean,dqf);
    	}catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
        //Flag the outlier data points
        double limit=sigma*5;
        double diff;
        boolean is_outliers=false;
        for(int i=0;i<dqf.length;i++)
        {
            double output=nn.getOutput(time[i]);
            diff=Math.abs(output-space_mean[i]);
            if(diff>limit)
            {
                dqf[i]=0;
                is_outliers=true;
            }
            else dqf[i]=1;
        }
    	System.out.println("sigma is"+sigma);
    	plotData(time,space_mean,nn);
    	plotConvergence(nn.getMinErrors());
    	plotSearchError(nn.getRandomError());
    }

    public static void plotData(double[] time, double[] space_mean, TimeFFBP nn)
    {
    	JFrame frame = new JFrame("Drawing 2d XY plot"); 
        DataModel model=new DataModel();
        // Green line for the network output, red points for the measured values, both on a
        // millisecond time axis.
        model.setColor(Color.GREEN);
    	model.setPointStyle(0);
        model.setLineStyle(1);
        DataModel data=new DataModel();
    	data.setColor(Color.RED);
        data.setLineStyle(0);
    	data.setPointStyle(2);
    	float output;
    	long time_long;
    	float data_value;
        for(int i=0;i<time.length;i++)
        {
            output=(float)nn.getOutput(time[i]);
            // Seconds are converted to milliseconds for the x values.
            time_long=(long)(time[i]*1000.0);
            data_value=(float)space_mean[i];
            model.addDataPoint(new DataPoint(time_long,output));
            data.addDataPoint(new DataPoint(time_long,data_value));
        }
        //Plot the data
        DefaultPlotRender render=new DefaultPlotRender();
        render.setStyle(2);
        render.setAxisStyle(1);
        PlotData p_data=new PlotData(render);
        p_data.addDataSet(model);
        p_data.addDataSet(data);
        XYPlot plot=new XYPlot(p_data);
        plot.setBackground(java.awt.Color.WHITE);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); 
        frame.setContentPane(plot);
        frame.setSize(800, 400);
        frame.setVisible(true);
    }

        public static void plotConvergence(double []errors)
        {
                JFrame frame = new JFrame("Drawing 2d XY plot"); 
                DefaultPlotRender render=new DefaultPlotRender();
                render.setStyle(0);
                render.setXLabel("Iteration");
                render.setYLabel("Error");
                Color []colors={Color.BLUE,Color.RED,Color.GREEN};
                render.setAxisStyle(1);
                PlotData p_data=new PlotData(render);
                DataModel model=new DataModel();
                model.setLineStyle(1);
                model.setPointStyle(0);
                model.setColor(Color.BLUE);
                float x_value,y_value;
                for(int j=0;j<errors.length;j++)
                {
                        x_value=j+1;
			y_value=(float)errors[j];
			// Non-positive entries are skipped, so slots for passes that never ran, left at 0, are
			// not drawn.
			if(y_value>0)
			{
                        	model.addDataPoint(new DataPoint(x_value,y_value));
			}
                }
                p_data.addDataSet(model);
                XYPlot plot=new XYPlot(p_data);
                plot.setBackground(java.awt.Color.WHITE);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); 
                frame.setContentPane(plot);
                frame.setSize(800, 400);
                frame.setVisible(true);
        }
    
    public static void plotSearchError(double []errors)
    {
    	JFrame frame = new JFrame("Random Error"); 
        DefaultPlotRender render=new DefaultPlotRender();
        render.setStyle(0);
        render.setXLabel("Iteration");
        render.setYLabel("Error");
        render.setYStart(0.0);
        double max=0;
        // The y-axis top is the largest error rounded up to the next tenth: 0.234 gives (int)3.34
        // = 3 and an end of 0.3, while exactly 0.3 gives 0.4.
        for(int i=0;i<errors.length;i++) max=max<errors[i]?errors[i]:max;
        int max_int=(int)(max*10+1);
        max=max_int/10.0;
        render.setYEnd(max);
        Color []colors={Color.BLUE,Color.RED,Color.GREEN};
        render.setAxisStyle(1);
        PlotData p_data=new PlotData(render);
        DataModel model=new DataModel();
        model.setLineStyle(1);
        model.setPointStyle(4);
        model.setColor(Color.BLUE);
        float x_value,y_value;
        for(int j=0;j<errors.length;j++)
        {
        	x_value=j+1;
        	y_value=(float)errors[j];
        	model.addDataPoint(new DataPoint(x_value,y_value));
        }
        p_data.addDataSet(model);
        XYPlot plot=new XYPlot(p_data);
        plot.setBackground(java.awt.Color.WHITE);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); 
        frame.setContentPane(plot);
        frame.setSize(800, 400);
        frame.setVisible(true);
    }
}
