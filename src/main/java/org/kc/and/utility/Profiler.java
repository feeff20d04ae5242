/*
 * Keeps named wall-clock timers in a static map and prints a summary to the Android log or to
 * standard output. Calls to start and stop go in pairs per name; each stop adds the elapsed
 * milliseconds to that timer's total and, when DOOUTPUT is set, prints that one duration. Callers
 * count loop passes with nextCycle, and doOutput prints the sum of all totals, the cycle count
 * and, for each timer, its total, its average per cycle and its percent of the sum.
 */
package org.kc.and.utility;

import android.util.Log;

import java.util.HashMap;

public abstract class Profiler {
	private static String TAG = "++Profiler++";
	
	public static byte OUTPUT_LOG = 1;
	public static byte OUTPUT_CONSOLE = 2;
	public static byte OUTPUT = OUTPUT_LOG;
	public static boolean DOOUTPUT = false;
	
	/**
	 * Starts at 1, so after n calls to nextCycle the count is n+1, and averages divide by that.
	 */
	private static int cycles = 1;
	
	public static void clearCycles() {
		cycles = 1;
	}
	
	public static int nextCycle() {
		return cycles++;
	}
	
	private static HashMap<String, TimerInfo> timers = new HashMap<String, TimerInfo>();
	
	public static void clearTimers() {
		timers = new HashMap<String, TimerInfo>();
	}
	
	public static void start(String index) {
		start(index, true);
	}
	
	public static void start(String index, boolean cycled) {
		if(timers.containsKey(index))
			timers.get(index).start();
		else {
			TimerInfo ti = new TimerInfo(cycled);
			ti.start();
			timers.put(index, ti);
		}
	}

	public static void stop(String index) {
		
		if(timers.containsKey(index)) {
			TimerInfo ti = timers.get(index);
			ti.stop();
			
			if(DOOUTPUT)
				if(OUTPUT == OUTPUT_LOG)
					Log.e(TAG, String.format("%1$s: %2$s ms",index,ti.duration));
				else
					System.out.println(String.format("%1$s: %2$s ms",index,ti.duration));
		}		
	}

	public static void doOutput() {
		long total = 0;
		
		for(TimerInfo ti : timers.values())
			total += ti.getTotal();
		
		if(OUTPUT == OUTPUT_LOG) {
			Log.e(TAG, "Profiler information:");
			Log.e(TAG, "Total: "+total+" ms");
			Log.e(TAG, "Cycles: "+cycles);
		} else {
			System.out.println("Profiler information:");
			System.out.println("Total: "+total+" ms");
			System.out.println("Cycles: "+cycles);			
		}
		
		for(String key : timers.keySet()) {
			TimerInfo ti = timers.get(key);
			if(OUTPUT == OUTPUT_LOG)
				Log.e(TAG, String.format(" -%1$s: %2$s ms, %3$s ms => %4$3.2f",key,ti.getTotal(),ti.getMedia(),(1.0f*ti.getTotal()/total)*100.0));
			else
				System.out.println(String.format(" -%1$s: %2$s ms, %3$s ms => %4$3.2f",key,ti.getTotal(),ti.getMedia(),(1.0f*ti.getTotal()/total)*100.0));
		}
		
	}
	
	public static class TimerInfo {
		private boolean cycled = true;
		private long start = 0;
		private long total = 0;
		private long duration = 0;
		
		public TimerInfo(boolean cycled) {
			this.cycled = cycled;
		};
		
		public void start() {
			start = System.currentTimeMillis();
		}
		
		public void stop() {
			duration = System.currentTimeMillis() - start;
			start = 0;
			total += duration;
		}
		
		public long getDuration() {
			return duration;
		}
		
		public double getMedia() {
			// Divides as longs before widening: total 10 ms over 3 cycles gives 3.0, not 3.33;
			// timers that are not cycled report their total.
			return cycled?total/Profiler.cycles:total;
		}
		
		public long getTotal() {
			return total;
		}
	}

}
