/*
 * A pass flag that starts true, turns false on failed, and reset restores.
 */
package org.kc.and.ical.io.connection;

public class ConnectionTestResult {
	
	private boolean pased;
	
	public ConnectionTestResult() {
		reset();
	}
	
	public void reset(){
		pased = true;
	}
	
	public void failed(){
		pased = false;
	}
	
	public boolean hasPased(){
		return pased;
	}
}
