/*
 * Runs the falling piece of a Tetris board on top of the grid that TetrisCanvas keeps. It spawns
 * pieces from seven templates with a random colour and rotation, moves them left, right and down
 * against the grid, rotates them with a shift that tries to clear overlaps, and locks them when
 * they can no longer fall. The piece position is the grid cell of the shape matrix's bottom-left
 * corner, and row numbers grow upward, so falling decrements the row. Sideways moves, rotations,
 * spawns and grid changes recompute the landing shadow and the random phantom copies through
 * fixCopyShape. Listeners hear about new pieces, locked pieces and cleared rows through notify.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.valvinia.Facade;
import com.valvinia.core.ui.TriggerListener;
import com.valvinia.tetris.game.manager.SoundManager;
import com.valvinia.util.Tool;

public class MainTetrisCanvas extends TetrisCanvas {

	/**
	 * Name of the event sent with a ShapeInfo snapshot when the current piece cannot fall further,
	 * just before the piece is handed to update.
	 */
	public static final String down_stop_event = "down_stop_event";
	/**
	 * Name of the event that carries the screen centres of cleared rows after a line clear.
	 */
	public static final String clear_line_pos = "clear_line_pos";

	private int[][] currShape;// 当前窗口显示的图形
	private boolean died;// 判断游戏是否结束
	/**
	 * Preview piece; it becomes currShape on the next spawn and is then replaced by a fresh random
	 * one.
	 */
	private int[][] nextShapes;// 下一个图形
	private Array<int[][]> shapes = new Array<int[][]>();// 下落图形

	private int[] rotationAngle = new int[] { 0, 90, 180, 270, 360 };// 图形的旋转角度

	/**
	 * Returned by nextShape when a new piece was spawned; MODE_TO_NEXT is returned when the
	 * current piece was rotated instead.
	 */
	private static final int MODE_NEXT = 1;
	private static final int MODE_TO_NEXT = 2;

	/**
	 * Grid column and row of the bottom-left cell of currShape's matrix; the matrix's last row
	 * sits on row currShapeIndexY and earlier matrix rows lie at higher y.
	 */
	private int currShapeIndexX = 0;
	private int currShapeIndexY = 0;
	/**
	 * Row where the current piece would come to rest; -1 while the shadow is off, which makes
	 * drawShape skip it.
	 */
	private int shadowShapeIndexY = 0;

	private boolean showShadow = false;// 显示阴影
	private boolean showPhantom = false;// 显示幻影
	/**
	 * Each entry is {column, resting row} of one phantom copy; fixCopyShape refills it with four
	 * entries.
	 */
	private Array<int[]> phantomPoss = null;

	public MainTetrisCanvas(float maxWidth, float maxHeight) {
		super(maxWidth, maxHeight);
		initShapes();
	}

	public MainTetrisCanvas(float size, FixSizeType type, int hBoxNum, int vBoxNum) {
		super(size, type, hBoxNum, vBoxNum);
		initShapes();
	}

	public int[][] getCurrentShape() {
		return currShape;
	}

	/**
	 * Seven 4x4 templates whose filled cells are 1; randomGetShape works on copies, so these
	 * arrays stay unchanged.
	 */
	private void initShapes() {
		shapes.clear();

		shapes.add(new int[][] { { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, });

		shapes.add(new int[][] { { 0, 0, 0, 0 }, { 1, 1, 0, 0 }, { 0, 1, 1, 0 }, { 0, 0, 0, 0 }, });

		shapes.add(new int[][] { { 0, 1, 0, 0 }, { 0, 1, 0, 0 }, { 0, 1, 1, 0 }, { 0, 0, 0, 0 }, });

		shapes.add(new int[][] { { 0, 0, 0, 0 }, { 0, 1, 1, 0 }, { 0, 1, 1, 0 }, { 0, 0, 0, 0 }, });

		shapes.add(new int[][] { { 0, 0, 1, 0 }, { 0, 0, 1, 0 }, { 0, 1, 1, 0 }, { 0, 0, 0, 0 }, });

		shapes.add(new int[][] { { 0, 0, 0, 0 }, { 0, 1, 1, 0 }, { 1, 1, 0, 0 }, { 0, 0, 0, 0 }, });

		shapes.add(new int[][] { { 0, 0, 0, 0 }, { 0, 1, 0, 0 }, { 1, 1, 1, 0 }, { 0, 0, 0, 0 }, });
	}

	/**
	 * Picks a template uniformly, paints its filled cells with a colour id from 1 to 7, then
	 * rotates it by one of the five entries of rotationAngle (0 and 360 are both listed).
	 */
	private int[][] randomGetShape() {
		int shapeId = MathUtils.random(0, shapes.size - 1);

		// 随机化颜色id
		// A copy, so the template keeps its colour 1 for later picks.
		int[][] shape = Tool.copy(shapes.get(shapeId));

		// Colour ids 1..7 later select boxRegions entry id - 1 in drawShape.
		int boxId = MathUtils.random(1, 7);
		// 颜色id为1时不处理
		if (boxId != 1) {
			for (int i = 0; i < shape.length; i++) {
				for (int j = 0; j < shape[i].length; j++) {
					if (shape[i][j] != 0) {
						shape[i][j] = boxId;
					}
				}
			}
		}

		// 随机化旋转角度
		return Tool.rotateMatrix(shape, rotationAngle[MathUtils.random(0, rotationAngle.length - 1)]);
	}

	/**
	 * With no current piece, spawns the preview (or a random piece on the first call), places it
	 * and makes a new preview, returning MODE_NEXT; otherwise rotates the current piece and
	 * returns MODE_TO_NEXT. Both paths end by refreshing shadow and phantoms.
	 */
	private int nextShape() {
		int mode;

		if (currShape == null) {
			if (nextShapes != null) {// 使用预先生成的下一个形状
				currShape = nextShapes;
			} else {
				// 重新生成
				currShape = randomGetShape();
			}

			// 重置形状坐标
			int[] info = Tool.getMatrixInfo(currShape);
			// The spawn column is fixed at nof + 3; the row subtracts info[1] from yn - nof + 1,
			// so the starting row depends on that value from getMatrixInfo.
			currShapeIndexX = (nof + 3);
			currShapeIndexY = (yn - nof + 1 - info[1]);

			// 重新生成下一个形状
			nextShapes = randomGetShape();

			// 生成一个形状后发出此消息
			Facade.getInstance().sendMessage(100);
			// Listeners receive this ChangeEvent after each spawn, when getNextShape already
			// returns the new preview.
			ChangeListener.ChangeEvent event = new ChangeListener.ChangeEvent();
			event.setTarget(this);
			this.notify(event, false);
			mode = MODE_NEXT;
		} else {
			// Only reached through toNext, after judgeToNext has shifted the position to fit the
			// rotated matrix.
			currShape = Tool.rotateMatrix(currShape);
			mode = MODE_TO_NEXT;
		}

		fixCopyShape(currShape);
		return mode;
	}

	/**
	 * 调整阴影位置
	 * 
	 * @param currShape
	 * @param topY
	 */
	private void fixCopyShape(int[][] currShape, int topY) {
		// Both searches start at topY + 4 and scan downward, so with the default topY of endY the
		// scan starts four rows above it.
		if (currShape != null) {
			if (showShadow) {
				shadowShapeIndexY = fixShapeShadowPosition(currShape, currShapeIndexX, topY + 4);
			}

			if (showPhantom) {// 显示幻影
				if (phantomPoss == null) {
					phantomPoss = new Array<int[]>();
				} else {
					phantomPoss.clear();
				}
				int[] info = Tool.getMatrixInfo(currShape);
				// Four phantom copies, each at a random column; the range widens by the empty
				// columns on each side of the 4-wide matrix so filled cells can reach both edges.
				// Example: info[3] = 1 and info[2] = 2 give a right gap of 1, so x runs from nof -
				// 1 to xn - nof - 3.
				for (int i = 0; i < 4; i++) {
					int leftEmptyOffset = info[3];
					int rightEmptyOffset = 4 - leftEmptyOffset - info[2];

					int xIndex = MathUtils.random(nof - leftEmptyOffset, xn - nof - 4 + rightEmptyOffset);
					int yIndex = fixShapeShadowPosition(currShape, xIndex, topY + 4);
					phantomPoss.add(new int[] { xIndex, yIndex });
				}
			}
		}
	}

	/**
	 * Refreshes the overlays from the default start row endY; falling needs no refresh because the
	 * search starts from a fixed row, not from the piece.
	 */
	private void fixCopyShape(int[][] currShape) {
		fixCopyShape(currShape, endY);
	}

	/**
	 * Walks down from shapeY and returns the first row where judgeToDown fails, which is where the
	 * piece rests; returns -1 if it never blocks, and drawShape ignores negative rows.
	 */
	private int fixShapeShadowPosition(int[][] shape, int shapeX, int shapeY) {
		int i = shapeY;
		for (; i >= 0; i--) {
			if (judgeToDown(shape, shapeX, i)) {
				continue;
			}

			return i;
		}

		return i;
	}

	/**
	 * 判断向右调整移动的偏移量
	 * 
	 * @param nextShape
	 *            下一步坐标
	 * @return
	 */
	private int changeToNextRightMoveOffset(int[][] nextShape) {
		// Counts the rotated matrix's filled cells that land on occupied grid cells at the current
		// position and proposes shifting right by that count; the second pass returns -1 if the
		// shifted matrix still overlaps. Example: two overlapping cells lead to a test two columns
		// right. Rows outside 0..yn-1 are ignored in both passes.
		int bbx = currShapeIndexX, bby = currShapeIndexY;

		int offset = 0;
		for (int i = 0; i < nextShape.length; i++) {
			for (int j = 0; j < nextShape.length; j++) {
				if (nextShape[nextShape.length - 1 - j][i] == 0) {
					continue;
				}

				int y = bby + j;
				int x = bbx + i;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					offset++;
				}
			}
		}

		bbx += offset;
		for (int i = nextShape.length - 1; i >= 0; i--) {
			for (int j = 0; j < nextShape.length; j++) {
				if (nextShape[nextShape.length - 1 - j][i] == 0) {
					continue;
				}

				int y = bby + j;
				int x = bbx + i;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					return -1;
				}
			}
		}

		return offset;
	}

	/**
	 * 判断向左调整移动的偏移量
	 * 
	 * @param nextShape
	 *            下一步坐标
	 * @return
	 */
	private int changeToNextLeftMoveOffset(int[][] nextShape) {
		// Mirror of the right-hand check: the same overlap count, tested as a shift to the left.
		int bbx = currShapeIndexX, bby = currShapeIndexY;

		int offset = 0;
		for (int i = nextShape.length - 1; i >= 0; i--) {
			for (int j = 0; j < nextShape.length; j++) {
				if (nextShape[nextShape.length - 1 - j][i] == 0) {
					continue;
				}

				int y = bby + j;
				int x = bbx + i;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					offset++;
				}
			}
		}

		bbx -= offset;
		for (int i = 0; i < nextShape.length; i++) {
			for (int j = 0; j < nextShape.length; j++) {
				if (nextShape[nextShape.length - 1 - j][i] == 0) {
					continue;
				}

				int y = bby + j;
				int x = bbx + i;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					return -1;
				}
			}
		}

		return offset;
	}

	/**
	 * 判断向上调整移动的偏移量
	 * 
	 * @param nextShape
	 *            下一步坐标
	 * @return
	 */
	private int changeToNextUpMoveOffset(int[][] nextShape) {
		// The same overlap count, tested as a shift upward; matrix rows are walked from the bottom
		// one, placed at y = bby, upward.
		int bbx = currShapeIndexX, bby = currShapeIndexY;

		int offset = 0;
		for (int i = nextShape.length - 1; i >= 0; i--) {
			int[] shapeRow = nextShape[nextShape.length - 1 - i];
			for (int j = 0; j < shapeRow.length; j++) {
				if (shapeRow[j] == 0) {
					continue;
				}

				int y = bby + i;
				int x = bbx + j;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					offset++;
				}
			}
		}

		bby += offset;
		for (int i = 0; i < nextShape.length; i++) {
			for (int j = 0; j < nextShape[i].length; j++) {
				if (nextShape[nextShape.length - 1 - i][j] == 0) {
					continue;
				}

				int y = bby + i;
				int x = bbx + j;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					return -1;
				}
			}
		}

		return offset;
	}

	/**
	 * 判断向下调整移动的偏移量
	 * 
	 * @param nextShape
	 *            下一步坐标
	 * @return
	 */
	private int changeToNextDownMoveOffset(int[][] nextShape) {
		// The same overlap count, tested as a shift downward.
		int bbx = currShapeIndexX, bby = currShapeIndexY;

		int offset = 0;
		for (int i = 0; i < nextShape.length; i++) {
			for (int j = 0; j < nextShape[i].length; j++) {
				if (nextShape[nextShape.length - 1 - i][j] == 0) {
					continue;
				}

				int y = bby + i;
				int x = bbx + j;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					offset++;
				}
			}
		}

		bby -= offset;
		for (int i = nextShape.length - 1; i >= 0; i--) {
			int[] shapeRow = nextShape[nextShape.length - 1 - i];
			for (int j = 0; j < shapeRow.length; j++) {
				if (shapeRow[j] == 0) {
					continue;
				}

				int y = bby + i;
				int x = bbx + j;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					return -1;
				}
			}
		}

		return offset;
	}

	/**
	 * Rotates a trial copy, tries a right then a left shift for columns and an up then a down
	 * shift for rows, and writes each accepted offset into currShapeIndexX or currShapeIndexY;
	 * nextShape then performs the real rotation at that position. An offset of 0 means no overlap
	 * and keeps the position.
	 */
	private boolean judgeToNext() {
		boolean result = false;
		int[][] nextShape = Tool.rotateMatrix(currShape);
		int offset = changeToNextRightMoveOffset(nextShape);
		if (offset >= 0) {// 向右调整偏移量
			currShapeIndexX += offset;
		} else {
			offset = changeToNextLeftMoveOffset(nextShape);
			if (offset >= 0) {// 向左调整偏移量
				currShapeIndexX -= offset;
			} else {
				return result;
			}
		}

		// The vertical check runs after currShapeIndexX has been updated, so it sees the
		// horizontally shifted placement.
		offset = changeToNextUpMoveOffset(nextShape);
		if (offset >= 0) {// 向上调整偏移量
			currShapeIndexY += offset;
		} else {
			offset = changeToNextDownMoveOffset(nextShape);
			if (offset >= 0) {// 向下调整偏移量
				currShapeIndexY -= offset;
			} else {
				return result;
			}
		}

		result = true;
		return result;
	}

	// 判断是否可以向下移动（是否可以继续移动)
	private boolean judgeToDown(int[][] shape, int shapeIndexXInGrid, int shapeIndexYInGrid) {
		// Tests each filled cell against the grid cell one row below; cells whose row below is
		// outside 0..yn-1 are skipped, so only occupied grid cells stop the fall.
		for (int i = shape.length - 1; i >= 0; i--) {
			int[] shapeRow = shape[shape.length - 1 - i];
			for (int j = 0; j < shapeRow.length; j++) {
				if (shapeRow[j] == 0) {
					continue;
				}

				int y = shapeIndexYInGrid + i - 1;
				int x = shapeIndexXInGrid + j;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Tests the grid cell one column left of each filled cell, in the same row; the first occupied
	 * one ends the search with false.
	 */
	private boolean judgeToLeft(int[][] shape, int shapeIndexXInGrid, int shapeIndexYInGrid) {
		boolean success = true;
		for (int i = 0; i < shape.length; i++) {
			for (int j = 0; j < shape.length; j++) {
				if (shape[shape.length - 1 - j][i] == 0) {
					continue;
				}

				int y = shapeIndexYInGrid + j;
				int x = shapeIndexXInGrid + i - 1;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					success = false;
					break;
				}
			}

			if (!success) {
				break;
			}
		}

		return success;
	}

	/**
	 * Same test against the cell one column to the right.
	 */
	private boolean judgeToRight(int[][] shape, int shapeIndexXInGrid, int shapeIndexYInGrid) {
		boolean success = true;
		int shapeSize = shape.length;
		for (int i = shapeSize - 1; i >= 0; i--) {
			for (int j = 0; j < shapeSize; j++) {
				if (shape[shapeSize - 1 - j][i] == 0) {
					continue;
				}

				int y = shapeIndexYInGrid + j;
				int x = shapeIndexXInGrid + i + 1;
				if (y < 0 || y >= yn) {
					continue;
				}

				if (grid[y][x] != 0) {
					success = false;
					break;
				}
			}

			if (!success) {
				break;
			}
		}

		return success;
	}

	/**
	 * Rotation entry point: nothing changes unless judgeToNext found a fitting shift.
	 */
	public void toNext() {
		if (judgeToNext()) {
			nextShape();
		}
	}

	/**
	 * Moves the piece one row down; when blocked, sends down_stop_event, passes the piece to
	 * update, whose result becomes the game-over flag, and clears currShape. changeToNextShape
	 * decides whether a new piece spawns at once. Does nothing while no piece exists.
	 */
	public void toDown(boolean changeToNextShape) {
		if (currShape == null) {
			return;
		}

		if (!judgeToDown(currShape, currShapeIndexX, currShapeIndexY)) {// 判断能否继续下落，不能下落则更新游戏画布
			// The event is sent before update is called, with the piece's final position.
			TriggerListener.TriggerEvent<ShapeInfo> event = new TriggerListener.TriggerEvent<ShapeInfo>(down_stop_event,
					new ShapeInfo(currShape, currShapeIndexX, currShapeIndexY));
			event.setTarget(this);
			this.notify(event, false);

			died = update(currShape, currShapeIndexX, currShapeIndexY);

			// 清除数据
			currShape = null;
			
			if (changeToNextShape) {// 生成下一个形状
				nextShape();
			}
		} else {
			currShapeIndexY--;
		}
	}

	public void toDown() {
		toDown(true);
	}

	public void toBottom() {
		for (int i = currShapeIndexY; i >= 0; i--) {
			toDown(false);

			if (currShape == null) {
				nextShape();
				break;
			}
		}
		
		SoundManager.play("quick_down.ogg");
	}

	/**
	 * Shifts one column left only if no filled cell would hit an occupied cell, then refreshes
	 * shadow and phantoms for the new column.
	 */
	public void toLeft() {
		if (judgeToLeft(currShape, currShapeIndexX, currShapeIndexY)) {
			--currShapeIndexX;
			fixCopyShape(currShape);
		}
	}

	public void toRight() {
		if (judgeToRight(currShape, currShapeIndexX, currShapeIndexY)) {
			++currShapeIndexX;
			fixCopyShape(currShape);
		}
	}

	/**
	 * Draws a shape with its bottom matrix row at shapeY; copy mode draws at 30% of the actor's
	 * alpha for shadow and phantoms. Negative shapeY (shadow off or no resting row) and cells
	 * outside isInViewBounds are skipped.
	 */
	private void drawShape(Batch batch, int[][] shape, int shapeX, int shapeY, boolean copy) {
		if (shape == null || shapeY < 0) {
			return;
		}

		for (int i = 0; i < shape.length; i++) {
			for (int j = 0; j < shape[i].length; j++) {
				final int boxValue = shape[shape.length - 1 - i][j];
				// Values 0 and 1000 are never drawn; any other value v uses boxRegions entry v -
				// 1.
				if (boxValue == 0 || boxValue == 1000) {// 透明色
					continue;
				}

				int x = shapeX + j;
				int y = shapeY + i;
				if (!isInViewBounds(x, y)) {
					continue;
				}

				if (!copy) {
					TextureRegion region = boxRegions.get(boxValue - 1);
					batch.draw(region, getX() + indexTo(x), getY() + indexTo(y), boxSize, boxSize);
				} else {
					Color c = batch.getColor();
					batch.setColor(c.r, c.g, c.b, getColor().a * 0.3f);
					TextureRegion region = boxRegions.get(boxValue - 1);
					batch.draw(region, getX() + indexTo(x), getY() + indexTo(y), boxSize, boxSize);
					batch.setColor(c);
				}
			}
		}
	}

	/**
	 * After the base class clears the rows, refreshes the overlays against the new grid and sends
	 * clear_line_pos with one point per cleared row: the centre of the cell at column 5, 7, 9 and
	 * so on in that row. Example: lines {3, 4} give the centres of cells (5, 3) and (7, 4). A null
	 * array returns before the base class is called.
	 */
	@Override
	protected void clearLinesAfter(int[] lines) {
		if (lines == null) {
			return;
		}

		super.clearLinesAfter(lines);
		fixCopyShape(currShape);

		Array<float[]> pos = new Array<float[]>();
		int startX = 5;// 消行位置的起始列
		for (int line : lines) {
			pos.add(new float[] { indexTo(startX) + boxSize / 2, indexTo(line) + boxSize / 2 });
			startX += 2;
		}

		// 消行后发出此消息，附带消行位置
		TriggerListener.TriggerEvent<Array<float[]>> event = new TriggerListener.TriggerEvent<Array<float[]>>(
				clear_line_pos, pos);
		event.setTarget(this);
		this.notify(event, false);
	}

	/**
	 * Each grid change in these overrides refreshes shadow and phantoms so they match the new
	 * rows.
	 */
	@Override
	public Array<int[]> addLineToBottom(int line) {
		Array<int[]> list = super.addLineToBottom(line);
		fixCopyShape(currShape);
		return list;
	}

	@Override
	public void addLineToBottom(int line, Array<int[]> boxValues) {
		super.addLineToBottom(line, boxValues);
		fixCopyShape(currShape);
	}

	@Override
	public void clearLineFromBottom(int line) {
		super.clearLineFromBottom(line);
		fixCopyShape(currShape);
	}

	/**
	 * Turning phantoms off empties the positions; turning them on computes four new ones at once.
	 */
	public void setShowPhantom(boolean showPhantom) {
		this.showPhantom = showPhantom;

		if (!showPhantom) {
			if (phantomPoss != null) {
				phantomPoss.clear();
			}
		} else {
			fixCopyShape(currShape);
		}
	}

	public boolean isShowPhantom() {
		return showPhantom;
	}

	public int[][] getNextShape() {
		return nextShapes;
	}

	@Override
	public boolean isGameOver() {
		return died;
	}

	public boolean isShowShadow() {
		return showShadow;
	}

	/**
	 * Turning the shadow off parks its row at -1; turning it on computes the resting row.
	 */
	public void setShowShadow(boolean showShadow) {
		this.showShadow = showShadow;
		if (showShadow) {
			fixCopyShape(currShape);
		} else {
			shadowShapeIndexY = -1;
		}
	}

	/**
	 * Clears the game-over flag and the piece, then spawns through nextShape; a preview left from
	 * the previous game becomes the first piece.
	 */
	@Override
	public void reset() {
		super.reset();

		died = false;
		currShapeIndexY = (yn - nof + 1);
		currShape = null;

		nextShape();
	}

	/**
	 * Draws the grid through the base class, then the live piece, then its shadow and phantoms on
	 * top, only while a piece exists.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (currShape != null) {
			drawShape(batch, currShape, currShapeIndexX, currShapeIndexY, false);
			if (showShadow) {
				drawShape(batch, currShape, currShapeIndexX, shadowShapeIndexY, true);
			}

			if (showPhantom && phantomPoss != null) {
				for (int[] xy : phantomPoss) {
					drawShape(batch, currShape, xy[0], xy[1], true);
				}
			}
		}
	}
}
