/*
 * Plain x/y holder with setters. Scaling and subtraction return new vectors and leave both
 * operands unchanged.
 */
package org.kc.and.utility;

/**
 * Mutable 2D vector, as used by Calculations.intersection.
 */
public class Vector2D {
	private double x;
	private double y;

	public Vector2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	/** @return a new vector, this times f */
	public Vector2D mul(double f) {
		return new Vector2D(x * f, y * f);
	}

	/** @return a new vector, this minus v */
	public Vector2D rem(Vector2D v) {
		// For example, (3,4).rem((1,1)) gives (2,3).
		return new Vector2D(x - v.x, y - v.y);
	}
}
