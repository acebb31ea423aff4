package com.valvinia.tetris;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.valvinia.core.ui.TriggerListener;
import com.valvinia.tetris.game.components.FullLineEvent;
import com.valvinia.tetris.game.components.MainTetrisCanvas;
import com.valvinia.tetris.game.components.ShapeInfo;
import com.valvinia.tetris.game.components.TetrisCanvas;
import org.junit.Before;
import org.junit.Test;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The board rules: an 18 x 28 grid, play cells in columns 4..13 and rows 4..23. */
public class CanvasTest {

	/** The canvas the room builds, with its grid and the end of the clear animation reachable. */
	static class Canvas extends MainTetrisCanvas {
		ShapeInfo stopped;
		int fullLines;

		Canvas() {
			// 440 high, with 10 play columns by 20 play rows.
			super(440, FixSizeType.fixHeight, 10, 20);
			// The reset comes before the listeners, so its events are not recorded.
			reset();
			addListener(new TriggerListener() {
				@Override
				public void trigger(TriggerEvent<?> event, Actor actor) {
					// The body of a stop event is the ShapeInfo of the piece that stopped.
					if (event.getType().equals(down_stop_event)) {
						stopped = (ShapeInfo) event.getBody();
					}
				}
			});
			addListener(event -> {
				if (event instanceof FullLineEvent) {
					fullLines = ((FullLineEvent) event).getLineCount();
				}
				// Returning false leaves the event unhandled for other listeners.
				return false;
			});
		}

		int[] row(int y) {
			// A clone, so later board changes do not alter the row already read.
			return grid[y].clone();
		}

		void animationEnded(int... lines) {
			// This clears the lines at once instead of waiting for the animation.
			clearLinesAfter(lines);
		}

		/** Moves the piece 12 times to the left (step -1) or to the right. */
		void move(int step) {
			// 12 steps are more than the 10 play columns, so the piece always reaches the wall.
			for (int i = 0; i < 12; i++) {
				if (step < 0) {
					toLeft();
				} else {
					toRight();
				}
			}
		}

		/** Drops the piece and gives {least x, most x, least y, most y} of its cells. */
		int[] drop() {
			toBottom();
			// 99 and -1 are start values that any cell beats.
			int[] span = { 99, -1, 99, -1 };
			int[][] m = stopped.matrix;
			for (int r = 0; r < m.length; r++) {
				for (int c = 0; c < m[r].length; c++) {
					if (m[r][c] != 0) {
						// Grid rows count upward, so the matrix's last row lies at stopped.y.
						int x = stopped.x + c, y = stopped.y + m.length - 1 - r;
						span[0] = Math.min(span[0], x);
						span[1] = Math.max(span[1], x);
						span[2] = Math.min(span[2], y);
						span[3] = Math.max(span[3], y);
					}
				}
			}
			return span;
		}

		/** Resets until the current piece is an upright I. */
		void uprightI() {
			// Pieces come at random, so this tries up to 1000 resets.
			for (int i = 0; i < 1000; i++) {
				reset();
				int[][] m = getCurrentShape();
				for (int c = 0; c < 4; c++) {
					if (m[0][c] != 0 && m[1][c] != 0 && m[2][c] != 0 && m[3][c] != 0) {
						return;
					}
				}
			}
			throw new AssertionError("no upright I came");
		}
	}

	@Before
	public void start() throws Exception {
		Headless.start();
	}

	/**
	 * A plain canvas, without the stop and full line listeners.
	 */
	private static TetrisCanvas board() {
		TetrisCanvas board = new TetrisCanvas(440, TetrisCanvas.FixSizeType.fixHeight, 10, 20);
		board.reset();
		return board;
	}

	/** Pieces move until a wall stops them, and a drop lands them on the floor, row 4. */
	@Test
	public void movesStopAtTheWallsAndDropsLandOnTheFloor() throws Exception {
		Headless.run(() -> {
			Canvas canvas = new Canvas();
			canvas.move(-1);
			int[] span = canvas.drop();
			// Column 4 is the left wall's inner edge and row 4 is the floor.
			assertEquals(4, span[0]);
			assertEquals(4, span[2]);
			canvas.move(1);
			// Column 13 is the right wall's inner edge.
			assertEquals(13, canvas.drop()[1]);
			return null;
		});
	}

	/** A turn that would cross a wall shifts the piece back inside instead of being refused. */
	@Test
	public void turnsAtTheWallsShiftThePieceInside() throws Exception {
		Headless.run(() -> {
			Canvas canvas = new Canvas();
			canvas.uprightI();
			canvas.move(-1);
			canvas.toNext();
			assertArrayEquals(new int[] { 4, 7, 4, 4 }, canvas.drop());
			canvas.uprightI();
			canvas.move(1);
			canvas.toNext();
			assertArrayEquals(new int[] { 10, 13, 4, 4 }, canvas.drop());
			return null;
		});
	}

	/** Full rows are reported, and when they go the rows above move down, each over its gap. */
	@Test
	public void fullRowsAreClearedAndTheRowsAboveMoveDown() throws Exception {
		Headless.run(() -> {
			Canvas canvas = new Canvas();
			int[][] nineWide = { { 1, 1, 1, 1, 1, 1, 1, 1, 1 } };
			// Rows 4 and 6 get cells 4..12. Row 5 gets a cell at column 6 and row 7 one at column
			// 9.
			canvas.update(new int[][] { { 2 } }, 6, 5);
			canvas.update(new int[][] { { 3 } }, 9, 7);
			canvas.update(nineWide, 4, 4);
			canvas.update(nineWide, 4, 6);
			assertEquals(0, canvas.fullLines);
			// The three-tall piece fills column 13 in rows 4..6. This completes rows 4 and 6, but
			// row 5 still has gaps.
			canvas.update(new int[][] { { 4 }, { 4 }, { 4 } }, 13, 4);
			assertEquals(2, canvas.fullLines);

			// Row 5 falls one row to 4, and row 7 falls two rows to 5.
			canvas.animationEnded(4, 6);
			int[] empty = canvas.row(10);
			int[] row = canvas.row(4);
			assertEquals(2, row[6]);
			assertEquals(4, row[13]);
			assertEquals(0, row[5]);
			row = canvas.row(5);
			assertEquals(3, row[9]);
			assertEquals(0, row[4]);
			assertArrayEquals(empty, canvas.row(6));
			assertArrayEquals(empty, canvas.row(7));
			return null;
		});
	}

	/** Item rows come in at the bottom under the stack, and go again from the bottom. */
	@Test
	public void rowsAreAddedAndClearedAtTheBottom() throws Exception {
		Headless.run(() -> {
			Canvas canvas = new Canvas();
			// Row 10 is never touched and serves as the empty row to compare with.
			int[] empty = canvas.row(10);
			canvas.update(new int[][] { { 2 } }, 6, 4);
			Array<int[]> added = new Array<int[]>();
			// Each entry is {row, column, value}, as the asserts below read it.
			added.add(new int[] { 4, 4, 8 });
			added.add(new int[] { 5, 13, 8 });
			canvas.addLineToBottom(2, added);
			assertEquals(8, canvas.row(4)[4]);
			assertEquals(8, canvas.row(5)[13]);
			// Column 14 is past the play cells and holds 1000 after the rows come in.
			assertEquals(1000, canvas.row(5)[14]);
			assertEquals(0, canvas.row(4)[6]);
			// The cell placed at row 4 is pushed up by the two new rows.
			assertEquals(2, canvas.row(6)[6]);

			canvas.clearLineFromBottom(2);
			// Clearing two rows brings the cell back down to row 4.
			assertEquals(2, canvas.row(4)[6]);
			assertEquals(0, canvas.row(4)[4]);
			assertArrayEquals(empty, canvas.row(5));
			assertArrayEquals(empty, canvas.row(6));

			// Three rows asked of a two-row stack: the stack goes.
			canvas.update(new int[][] { { 2 } }, 6, 5);
			canvas.clearLineFromBottom(3);
			assertArrayEquals(empty, canvas.row(4));
			assertArrayEquals(empty, canvas.row(5));
			return null;
		});
	}

	/**
	 * A stack that reaches the top row, 23, ends the game, one row lower does not; pieces dropped
	 * in one place pile up to it.
	 */
	@Test
	public void aStackReachingTheTopRowIsGameOver() throws Exception {
		Headless.run(() -> {
			TetrisCanvas board = board();
			// Row 22 does not end the game, but row 23 does.
			assertFalse(board.update(new int[][] { { 1 } }, 6, 22));
			assertTrue(board.update(new int[][] { { 1 } }, 6, 23));
			assertTrue(board.isGameOver());

			Canvas canvas = new Canvas();
			int top = 0;
			// Every piece is at least one row high, so 40 drops are more than enough to reach row
			// 23.
			for (int i = 0; i < 40 && !canvas.isGameOver(); i++) {
				top = canvas.drop()[3];
			}
			assertTrue(canvas.isGameOver());
			assertTrue(top >= 23);
			return null;
		});
	}

	/** A piece that fills a row while the stack stays below the top row does not end the game. */
	@Test
	public void clearingARowBelowTheTopIsNotGameOver() throws Exception {
		Headless.run(() -> {
			TetrisCanvas board = board();
			// Column 6 is filled from row 5 to 22, one row short of the top.
			for (int y = 5; y <= 22; y++) {
				board.update(new int[][] { { 1 } }, 6, y);
			}
			board.update(new int[][] { { 1, 1, 1, 1, 1, 1, 1, 1, 1 } }, 4, 4);
			// This fills row 4 with the nine-wide row and column 13 while column 6 stops at 22.
			assertFalse(board.update(new int[][] { { 1 } }, 13, 4));
			return null;
		});
	}
}
