package com.branorio.jnn.ffbp.goesnp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;

public class GOESNOPReader {
	
	protected static double[] times;
	protected static float[][] bias;
	protected static float[][] gains;
	protected static float[][] space;
	protected static float[][] bbc;
	protected static float[][] space_sigma;
	protected static float[][] blb_sigma;
	
	protected static int current_index;
	
	static final String[] INPUTFILE={
		"g13ITDMISC_5062_01.txt",
		"g13ITDBIAS_5062_01.txt",
		"g13ITDGAIN_5062_01.txt",
		"g13ITDSPCT_5062_01.csv",
		"g13ITDBBCT_5062_01.csv",
		"g13ITDSTAT_5062_01.csv"
	};
	protected static final String[] ELNAMES={"bias","gain","spmean","ictmean"};
	
	protected float[][][] data;
	
	public static final String[] MONTH={
		"JANUARY",
		"FEBRUARY",
		"MARCH",
		"APRIL",
		"MAY",
		"JUNE",
		"JULY",
		"AUGUST",
		"SEPTEMBER",
		"OCTOBER",
		"NOVEMBER",
		"DECEMBER"
	};
	
	protected int start_index;
	protected int end_index;
	protected String group_name;
	protected int group_offset;
	
	public GOESNOPReader(){
		//1.read in the input data
		String datapath=System.getenv("ATLMAPATH");
		// File names are appended to the path without a separator, so ATLMAPATH must end with one.
		// The data go into static fields, so each new reader reloads them for every instance.
		this.readData(datapath);
		//2.convert the variables
		//1.bias[8][n]
		//2.gains[8][n]
		//3.spmean[8][n]
		//4.ictmean[8][n]
		data=new float[ELNAMES.length][bias.length][bias[0].length];
		data[0]=GOESNOPReader.bias;
		data[1]=GOESNOPReader.gains;
		data[2]=GOESNOPReader.space;
		data[3]=GOESNOPReader.bbc;
	}
	
	/**
	 * 
	 * @param  datapath the path to store ATL noise parameter files.
	 */
	public static void readData(String datapath){
		//1.read the time tags
		String time_file=datapath+INPUTFILE[0];
		GOESNOPReader.readTimeFile(time_file);
		//2.read the correction data
		GOESNOPReader.bias=new float[8][times.length];
		GOESNOPReader.gains=new float[8][times.length];
		GOESNOPReader.space=new float[8][times.length];
		GOESNOPReader.bbc=new float[8][times.length];
		GOESNOPReader.space_sigma=new float[8][times.length];
		GOESNOPReader.blb_sigma=new float[8][times.length];
		
		String bias_file=datapath+INPUTFILE[1];
		GOESNOPReader.readDataFile(bias_file,GOESNOPReader.bias);
		
		String gain_file=datapath+INPUTFILE[2];
		GOESNOPReader.readDataFile(gain_file,GOESNOPReader.gains);
		
		String space_file=datapath+INPUTFILE[3];
		GOESNOPReader.readDataFile(space_file,GOESNOPReader.space);
		
		String bbc_file=datapath+INPUTFILE[4];
		GOESNOPReader.readDataFile(bbc_file,GOESNOPReader.bbc);
		
		String stat_file=datapath+INPUTFILE[5];
		GOESNOPReader.readSTDData(stat_file);
		
	}
	
	/**
	 * Read the time tag file and store the converted times.
	 * @param fileName
	 */
	protected static void readTimeFile(String fileName){
		try(BufferedReader reader=new BufferedReader(new FileReader(fileName))){
			List<String> time_list=new ArrayList<String>();
			//Skip a line.
			String line=reader.readLine();
			//JULIAN.DEC         YR MN    DA  TIME (UTC)     MIN.
			line=reader.readLine();
			// 1998.072   1998   3   13  02:26:00.000   2251440
			while(line!=null){
				time_list.add(line);
				line=reader.readLine();
			}
			
			// One entry for each line after the first, so times.length fixes how many columns
			// readDataFile and readSTDData fill.
			GOESNOPReader.times=new double[time_list.size()];
			
			for(int i=0;i<GOESNOPReader.times.length;i++){
				String time_tag=time_list.get(i);
				GOESNOPReader.times[i]=GOESNOPReader.convertTimeString(time_tag);
			}
			
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}//readTimeFile.
	
	/**
	 * Read in a data file with one column per channel.
	 * @param fileName
	 */
	protected static void readDataFile(String fileName,float[][] data){
		
		try(BufferedReader reader=new BufferedReader(new FileReader(fileName))){
			
			GOESNOPReader.current_index=0;
			//skip the first line.
			String line=reader.readLine();
			//JULIAN YR DA HR MN TT (UTC)      CH1    CH2    CH3    CH4   CH5     CH6     CH7    CH8
			line=reader.readLine();
			int index=0;
			// Reading stops after times.length data lines, so extra lines are ignored and a
			// shorter file leaves the remaining columns at 0.
			while(line!=null && index<GOESNOPReader.times.length){
				//1998.072 1998 3 13 2 26  00.000    57.74 -999.00 -999.00 -999.00 -999.00 135.64 -999.00  60.13
				String[] tokens=line.split("\\s+");
				for(int i=0;i<data.length;i++){
					// Row i takes the i-th of the last data.length tokens, the channel values after
					// the date and time columns. Values such as -999.00 are stored as they are.
					data[i][index]=Float.parseFloat(tokens[tokens.length-data.length+i]);
				}
				index++;
				line=reader.readLine();
			}//while.
		
		}catch(IOException ioe){
			ioe.printStackTrace();
		}//End try/catch.
		
	}//readDataFile.
	
	/**
	 * Get data time tags with in start and end interval.
	 * @param start -- start time since January 1, 1970 GMT (sec).
	 * @param end -- end time since January 1, 1970 GMT (sec).
	 * @return times in double array.
	 */
	public double[] getTimes(double start, double end){
		// Both bounds are inclusive, and times must be ascending. The indices found here stay in
		// this instance and bound every getSelected call. Example: times {10,20,30,40}, start 15
		// and end 35 give indices 1 and 2 and return {20,30}.
		boolean start_set=false;
		boolean end_set=false;
		//no time in the interval gives an empty selection.
		this.start_index=0;
		this.end_index=-1;
		for(int i=0;i<times.length;i++){
			if(!start_set && times[i]>=start){
				this.start_index=i;
				start_set=true;
			}//End if. 
			if(start_set && times[i]>end){
				this.end_index=i-1;
				end_set=true;
				break;
			}//End if.
		}//EndFor.
		//the end lies beyond the last time tag.
		if(start_set && !end_set){
			this.end_index=times.length-1;
		}//End if.
		double[] selected_times=new double[this.end_index-this.start_index+1];
		for(int i=this.start_index;i<=end_index;i++){
			selected_times[i-this.start_index]=times[i];
		}//End for.
		return selected_times;
	}//getTimes.
	
	/**
	 * Get the bias for a requested detector within the selected time intervals.
	 * @param det_index -- detector index.
	 * @return bias array.
	 */
	public double[] getSelectedBias(int det_index){
		// Uses the range left by the last getTimes(start,end) call; det_index must be 0 to 7.
		// Values widen from float to double.
		double[] selected_bias=new double[this.end_index-this.start_index+1];
		for(int i=this.start_index;i<=end_index;i++){
			selected_bias[i-this.start_index]=GOESNOPReader.bias[det_index][i];
		}//End for.
		return selected_bias;
	}//getSelectedBias.
	
	/**
	 * Get the blackbody values for a requested detector within the selected time intervals.
	 * @param det_index -- detector index.
	 * @return blackbody array.
	 */
	public double[] getSelectedBBC(int det_index){
		double[] selected_bbc=new double[this.end_index-this.start_index+1];
		for(int i=this.start_index;i<=end_index;i++){
			selected_bbc[i-this.start_index]=GOESNOPReader.bbc[det_index][i];
		}//End for.
		return selected_bbc;
	}//getSelectedBBC.
	
	/**
	 * Get the gain for a requested detector within the selected time intervals.
	 * @param det_index -- detector index.
	 * @return gain array.
	 */
	public double[] getSelectedGain(int det_index){
		double[] selected_gain=new double[this.end_index-this.start_index+1];
		for(int i=this.start_index;i<=end_index;i++){
			selected_gain[i-this.start_index]=GOESNOPReader.gains[det_index][i];
		}//End for.
		return selected_gain;
	}//getSelectedGain.
	
	/**
	 * Get the space mean for a requested detector within the selected time intervals.
	 * @param det_index -- detector index.
	 * @return spmean array.
	 */
	public double[] getSelectedSpaceMean(int det_index){
		double[] selected_space_mean=new double[this.end_index-this.start_index+1];
		for(int i=this.start_index;i<=end_index;i++){
			selected_space_mean[i-this.start_index]=GOESNOPReader.space[det_index][i];
		}//End for.
		return selected_space_mean;
	}//getSelectedSpaceMean.
	
	/**
	 * Read the space and blackbody sigma values from the statistics file.
	 * @param fileName
	 */
	protected static void readSTDData(String fileName){
		
		try(BufferedReader reader=new BufferedReader(new FileReader(fileName))){
			int offset=20;
			int blb_offset=offset+8*8;
			GOESNOPReader.current_index=0;
			//skip the first line.
			String line=reader.readLine();
			//YEAR  JULIAN DAY      SP MEAN     SP STD     SP SKEW    SP KURT     WIND DIR   WIND SPEED RF CORR MEAN RF CORR STD   TILT MEAN TILT STD  BIAS MEAN  BIAS STD   BIAS SKEW  BIAS KURT Bins N Bins Max Bins Rms Sym Index
			line=reader.readLine();
			int index=0;
			while(line!=null && index<GOESNOPReader.times.length){
				//1998   072   137.96     0.15    -3.05499     0.10520      -999.   -999.0000.00000                  
				String[] tokens=line.split("\\s+");
				// Space sigma comes from tokens 20 to 27 and the other sigma from tokens 84 to 91
				// (20+8*8). Every line must split into at least 92 tokens, or an
				// ArrayIndexOutOfBoundsException escapes the IOException handler.
				for(int i=0;i<8;i++){
					GOESNOPReader.space_sigma[i][index]=Float.parseFloat(tokens[offset+i]);
					blb_sigma[i][index]=Float.parseFloat(tokens[blb_offset+i]);
				}
				index++;
				line=reader.readLine();
			}//while.
		
		}catch(IOException ioe){
			ioe.printStackTrace();
		}//End try/catch.
		
	}//readSTDData.
	
	/**
	 * Convert a string with year, day of month, month name and time
	 * (hh:mm:ss.mmm) into a time as double since January 1, 1970 GMT in seconds.
	 * @param time_string
	 * @return time.
	 */
	protected static double convertTimeString(String time_string){
		time_string=time_string.trim();
		String[] tokens=time_string.split("\\s+");
		
		//1.get a GMT calendar
		Calendar cal=new GregorianCalendar();
		// The zone is set before the fields so that they are taken as GMT.
		cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
		//2.set year, month and day of month
		//year
		int year=Integer.parseInt(tokens[0]);
		//day of month
		int dayofmonth=Integer.parseInt(tokens[1]);
		//month
		String month=tokens[2].toUpperCase();
		int _month=-1;
		for(int i=0;i<GOESNOPReader.MONTH.length;i++){
			// The month token may be any prefix of a name in MONTH. Every match overwrites _month,
			// so the last one wins: "JU" gives JULY. With no match _month stays -1, which the
			// lenient calendar rolls to December of the previous year.
			if(GOESNOPReader.MONTH[i].startsWith(month)){
				_month=i;
			}//End if.
		}//End for.
		
		cal.set(GregorianCalendar.YEAR,year);
		cal.set(GregorianCalendar.MONTH,_month);
		cal.set(GregorianCalendar.DAY_OF_MONTH,dayofmonth);
		//3.set time
		//3:07:26.000
		String[] h_m_s=tokens[3].split(":");
		int hour=Integer.parseInt(h_m_s[0]);
		int minutes=Integer.parseInt(h_m_s[1]);
		String[] seconds=h_m_s[2].split("\\.");
		int _seconds=Integer.parseInt(seconds[0]);
		// The first three digits of the fraction are the milliseconds: ".250" and ".25" give 250 ms.
		int mili=Integer.parseInt((seconds[1]+"00").substring(0,3));
		cal.set(GregorianCalendar.HOUR_OF_DAY,hour);
		cal.set(GregorianCalendar.MINUTE,minutes);
		cal.set(GregorianCalendar.SECOND,_seconds);
		cal.set(GregorianCalendar.MILLISECOND,mili);
		
		return cal.getTimeInMillis()/1000.0;
	}//convertTimeString.
	
	/**
	 * The getters return the shared static arrays themselves, not copies.
	 */
	public double[] getTimes(){
		return GOESNOPReader.times;
	}//getTimes.
	
	public float[][] getBBC(){
		return GOESNOPReader.bbc;
	}//getBBC.
	
	public float[][] getBias(){
		return GOESNOPReader.bias;
	}//getBias.
	
	public float[][] getSpaceMean(){
		return GOESNOPReader.space;
	}//getSpaceMean.
	
	public float[][] getSpaceSigma(){
		return GOESNOPReader.space_sigma;
	}//getSpaceSigma.
	
	public float[][] getGain(){
		return GOESNOPReader.gains;
	}//getGain.
	
	public float[][] getBlbSigma(){
		return GOESNOPReader.blb_sigma;
	}//getBlbSigma.
	
	public static void main(String[] args) {
		GOESNOPReader reader=new GOESNOPReader();
		float[][] space_mean=reader.getSpaceMean();
		for(int i=0;i<8;i++){
			System.out.print(space_mean[i][0]+" ");
		}
	}

}
