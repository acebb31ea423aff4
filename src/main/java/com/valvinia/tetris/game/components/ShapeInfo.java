package com.valvinia.tetris.game.components;

/**
 * A piece where it stopped: its matrix (row 0 on top) and its grid cell.
 */
public class ShapeInfo {
	public final int[][] matrix;
	/**
	 * x is the grid column of matrix column 0. y is the grid row of the matrix's last row, as
	 * CanvasTest.drop reads it.
	 */
	public final int x;
	public final int y;

	public ShapeInfo(int[][] matrix, int x, int y) {
		this.matrix = matrix;
		this.x = x;
		this.y = y;
	}
}
