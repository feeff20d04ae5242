/*
 * Wraps one mutable boolean flag, set by the constructor and afterwards changed only through
 * trunOn and turnOff.
 */
package org.kc.and.ical;

public class Switch {

	/**
	 * The false default is overwritten by the constructor argument.
	 */
	private boolean on = false;
	
	/* - - - Constructor - - - */
	public Switch(boolean on) {
			this.on=on;
	}
	/* - - - Methods - - - */
	public boolean isOn() {
			return this.on;
	}

	public void trunOn() {
		this.on = true;
	}
	
	public void turnOff() {
		this.on = false;
	}
}
