/*
 * Stand-in for the Radaee PDF engine (com.radaee.pdf), a commercial native library that no registry serves.
 * A render matrix from PDF page points (origin bottom-left, y up) to bitmap pixels:
 * x' = sx * x + x0, y' = sy * y + y0 (a negative sy turns the page the right way up).
 */
package com.radaee.pdf;

public class Matrix {
	float sx, sy, x0, y0;

	public Matrix(float sx, float sy, float x0, float y0) {
		this.sx = sx;
		this.sy = sy;
		this.x0 = x0;
		this.y0 = y0;
	}

	public void Destroy() {
	}
}
