package com.valvinia.util;

/**
 * Text and matrix helpers.
 */
public class Tool {

	/** Each character once, in the order first seen; null gives an empty string. */
	public static String removeDuplicate(String s) {
		StringBuilder sb = new StringBuilder();
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// This works on UTF-16 units, so each half of a surrogate pair is kept once. The
				// cost grows with the square of the length.
				if (sb.indexOf(String.valueOf(c)) < 0) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/** A new matrix turned a quarter clockwise. */
	public static int[][] rotateMatrix(int[][] matrix) {
		int rows = matrix.length;
		// The matrix needs at least one row, and all rows must be as long as row 0.
		int cols = matrix[0].length;
		int[][] result = new int[cols][rows];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				// Example: a 2 x 3 matrix becomes 3 x 2, and cell (0,0) moves to (0,1).
				result[j][rows - 1 - i] = matrix[i][j];
			}
		}
		return result;
	}

	/** A new matrix turned by angle degrees (0 to 360, in quarters). */
	public static int[][] rotateMatrix(int[][] matrix, int angle) {
		int[][] result = matrix;
		// 450 degrees is one quarter. An angle under 90, including a negative one, makes no turn.
		for (int i = 0; i < (angle / 90) % 4; i++) {
			result = rotateMatrix(result);
		}
		// A copy is made even when there is no turn, so the result is never the argument itself.
		return result == matrix ? copy(matrix) : result;
	}

	/**
	 * Measures the filled cells: {height, empty rows below them, width, empty columns left of
	 * them}. A matrix with no filled cell gives zeros.
	 */
	public static int[] getMatrixInfo(int[][] matrix) {
		int top = -1, bottom = -1, left = -1, right = -1;
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[i].length; j++) {
				if (matrix[i][j] != 0) {
					if (top < 0) {
						top = i;
					}
					bottom = i;
					if (left < 0 || j < left) {
						left = j;
					}
					if (j > right) {
						right = j;
					}
				}
			}
		}
		if (top < 0) {
			return new int[] { 0, 0, 0, 0 };
		}
		// Example: in a 4 x 4 matrix filled only in rows 1..2 and columns 1..3, this gives {2, 1,
		// 3, 1}.
		return new int[] { bottom - top + 1, matrix.length - 1 - bottom, right - left + 1, left };
	}

	/** Just the filled block that getMatrixInfo measured. */
	public static int[][] trimMatrix(int[][] matrix, int[] info) {
		int height = info[0], width = info[2];
		// Example: 4 rows, 1 empty row below and a height of 2 put the block's top at row 1.
		int top = matrix.length - info[1] - height;
		// Zeros from an empty matrix give a 0 x 0 result.
		int[][] result = new int[height][width];
		for (int i = 0; i < height; i++) {
			System.arraycopy(matrix[top + i], info[3], result[i], 0, width);
		}
		return result;
	}

	/** A new matrix with the same cells. */
	public static int[][] copy(int[][] matrix) {
		int[][] result = new int[matrix.length][];
		for (int i = 0; i < matrix.length; i++) {
			// The rows hold ints, so cloning each row makes a full copy.
			result[i] = matrix[i].clone();
		}
		return result;
	}
}
