package org.kc.and.utility;

import android.graphics.Point;
import android.util.Pair;

public abstract class Calculations {

	/**
	 * Approximately pi/180, so 90 degrees gives about 1.5708 rad.
	 */
	private static final double radfaktor = 0.0174532925;

	/**
	 * gibt mithilfe eines mitZentrum, Radius und Winkel einen Punkt <br>
	 * auf einem Kreis zurück
	 * 
	 * @param center
	 *            - der Mittelpunkt des Kreises
	 * @param r
	 *            - der Radius
	 * @param angle
	 *            - der Winkelwert im Bogenmaß
	 * @return einen Punkt auf dem Kreis
	 */
	public static Point circlePointAtAngle(Point center, double r, double angle) {
		Point p = new Point();
		// The angle is in radians here. The int cast truncates toward zero, so 2.9 becomes 2.
		p.set((int) (center.x + (r * Math.cos(angle))),
				(int) (center.y + (r * Math.sin(angle))));
		return p;
	}

	/**
	 * gibt mithilfe eines Radius und Winkel einen Punkt auf einem Kreis zurück
	 * siehe @circlePointAtAngle
	 * 
	 * @param r
	 *            - der Radius
	 * @param angle
	 *            - der Winkelwert in Grad
	 * @return einen Punkt auf dem Kreis um den Ursprung
	 */
	public static Point circlePointAtAngle(double r, double angle) {
		// This overload takes degrees and converts before the trig calls.
		angle = toRAD(angle);
		Point p = new Point();
		p.set((int) (r * Math.cos(angle)), (int) (r * Math.sin(angle)));
		return p;
	}

	/**
	 * konvertiert Deg zu Rad
	 * 
	 * @param deg
	 *            - Wert von 0-360 in NF-KS
	 * @return double - Wert von 0-2Pi in NF-KS
	 */
	public static double toRAD(double deg) {
		return radfaktor * deg;
	}

	/**
	 * konvertiert Rad zu Deg
	 * 
	 * @param rad
	 *            - Wert von 0-2Pi in NF-KS
	 * @return double - Wert von 0-360 in NF-KS
	 */
	public static double toDEG(double rad) {
		return rad / radfaktor;
	}

	/**
	 * Solves v1b + alpha*v1d = v2b + beta*v2d for two lines given as base and direction, and
	 * returns (alpha, beta). Example: v1d=(1,1), v2b=(2,0), v2d=(-1,1) meet at (1,1), giving (1,
	 * 1). v1d may be changed in place below.
	 */
	public static Pair<Double, Double> intersection(Vector2D v1b,
			Vector2D v1d, Vector2D v2b, Vector2D v2d) {
		// durch * -1 wird der Richtungsvektor v2d
		// auf die Seite von v1d gebracht
		v2d = v2d.mul(-1);

		// v2b-v1b ist der Vektor vEq der die Gleichung
		// auf der Seite Ohne varaiblen darstellt
		Vector2D vEq = v2b.rem(v1b);

		// jetzt wird des Gleichungssystem in seiner freiheitsgrade reduziert

		// wenn ein wert 0 wird wird er verändert, damit nicht
		// durch 0 geteilt wird
		if (v1d.getX() * v1d.getY() * v2d.getX() * v2d.getY() == 0) {
			// A zero component is replaced by 1e-17 so the divisions by v1d.getX() and db stay
			// finite.
			if (v1d.getX() == 0)
				v1d.setX(1.0e-17);
			if (v1d.getY() == 0)
				v1d.setY(1.0e-17);
			if (v2d.getX() == 0)
				v2d.setX(1.0e-17);
			if (v2d.getY() == 0)
				v2d.setY(1.0e-17);
		}

		// mit dem Faktor v1d.getY() / v1d.getX() wird die x-Gleichung
		// von der y-Gleichung abgezogen, wodurch der alphaFaktor wegfällt

		double faktor = v1d.getY() / v1d.getX();

		double db = v2d.getY() - v2d.getX() * faktor;
		double de = vEq.getY() - vEq.getX() * faktor;

		// db * betaFaktor = de
		// durch teilen ergibt sich der betaFaktor
		double betaFaktor = de / db;

		// durch einsetzen von betaFaktor in die x-Gleichung
		// ergibt sich der alphafaktor
		double alphaFaktor = (vEq.getX() - v2d.getX() * betaFaktor)
				/ v1d.getX();

		return new Pair<Double, Double>(alphaFaktor, betaFaktor);
	}

}
