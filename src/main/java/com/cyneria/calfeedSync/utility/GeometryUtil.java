package com.cyneria.calfeedSync.utility;

import android.graphics.Point;
import android.util.Pair;

/**
 * Geometry related functions
 */
public abstract class GeometryUtil {

	/**
	 * Converts degrees into radians
	 * @param degree the degree to convert
	 * @return the corrisponding radian for the input
	 */
	public static double toRadians(double degree) {
		// degrees time 0.0174532925 equals radians
		return degree * 0.0174532925;
	}

	/**
	 * Converts a polar coordinate into a point.
	 * @param radius the radius out from (0, 0)
	 * @param angle the angle around (0, 0) in degrees
	 * @return the point representation of this polar coordinate
	 */
	public static Point polarToPoint(double radius, double angle) {
		// The angle is in degrees, so it is converted before calling Math.cos and Math.sin.
		double radians = toRadians(angle);
		Point p = new Point();
		// Casts truncate toward zero: radius 10 at angle 90 gives (0, 10), since the tiny cosine
		// truncates to 0.
		p.set((int) (radius*Math.cos(radians)), (int) (radius*Math.sin(radians)));
		return p;
	}

	/**
	 * Calculates the point where two lines intersect.  Where the solution is along the line vector zero is
	 * the position of point p1 and one is point p2.
	 * @param p1 the point for the first line
	 * @param vp1 the vector for the first line
	 * @param p2 the point for the second line
	 * @param vp2 the vector for the second line
	 * @return the result as pair of doubles, each representing the multiplier for it's respective line
	 * vector for the solution.
	 */
	public static Pair<Double, Double> intersectLines(Vector2D p1, Vector2D vp1, Vector2D p2, Vector2D vp2) {

		// scale returns a new vector, so the caller's vp2 is left unchanged; vp1 is not copied.
		vp2 = vp2.scale(-1); // flip the vector so that the result is zero at p1 and one at p2

		Vector2D diff = p2.subtract(p1);

		// handle the condition of a verticle or horizontal line
		if(vp1.getX()*vp1.getY()*vp2.getX()*vp2.getY() == 0) {
			// Zero components become 1e-17 so the divisions below never divide by zero; this
			// changes the caller's vp1 in place.
			if(vp1.getX() == 0) vp1.setX(1e-17);
			if(vp1.getY() == 0) vp1.setY(1e-17);
			if(vp2.getX() == 0) vp2.setX(1e-17);
			if(vp2.getY() == 0) vp2.setY(1e-17);
		}

		double slope = vp1.getY()/vp1.getX();
		// Solves a*vp1 + b*vp2 = diff by subtracting slope times the x equation from the y
		// equation. Example: p1 (0,0), vp1 (1,1), p2 (2,0), vp2 (-1,1) gives a = 1, b = 1.
		double b = (diff.getY() - diff.getX()*slope)/(vp2.getY() - vp2.getX()*slope);
		double a = (diff.getX()-vp2.getX()*b)/vp1.getX();
		return new Pair<Double, Double>(a, b);

	}
}
