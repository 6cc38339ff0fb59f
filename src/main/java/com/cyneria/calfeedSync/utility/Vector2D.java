/*
 * Mutable 2D point or vector of doubles: add, subtract and scale return new instances and leave
 * this one unchanged, while setX and setY change it in place.
 */
package com.cyneria.calfeedSync.utility;

/**
 * Represents a 2d vector/point.
 */
public class Vector2D {

	private double x, y;
	
	public Vector2D(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

    public Vector2D add(Vector2D v) {
        return new Vector2D(x + v.getX(), y + v.getY());
    }

    public Vector2D subtract(Vector2D v) {
        return new Vector2D(x - v.getX(), y - v.getY());
    }

    /**
     * Scaling by -1 reverses the direction.
     */
    public Vector2D scale(double multiplier) {
        return new Vector2D(x * multiplier, y * multiplier);
    }

    public String toString() {
        return String.format("X: %s Y: %s", x, y);
    }

}
