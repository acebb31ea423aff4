/*
 * Draws one tetromino preview, centered on a square background. The background can be a Color,
 * Texture, TextureRegion or Drawable. setShapeData trims the matrix, computes an offset that
 * centers it in the panel, and picks one atlas region from the first non-zero cell. draw paints
 * the background, then every non-zero cell with that region.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.valvinia.core.Assets;
import com.valvinia.util.Tool;

public class PreviewPanel extends Actor {
	protected Drawable bg;
	private TextureRegion boxRegion;
	private float shapeDrawStartX;
	private float shapeDrawStartY;
	private int[][] trimShape;
	private int smallBlockSize;

	public PreviewPanel(int smallBlockSize, int col_row, Object background) {
		float wh = smallBlockSize * col_row;
		setSize(wh, wh);
		this.smallBlockSize = smallBlockSize;
		setBackground(background);
	}

	public PreviewPanel(float size, int col_row, Object backgroundColor) {
		// Cell size is truncated: size 100 with 3 cells gives 33, so the panel is 99 wide.
		this((int) (size / col_row), col_row, backgroundColor);
	}

	public void setBackground(Object background) {
		if (background != null) {
			// A Color is baked into a Texture from a filled Pixmap, which can be disposed once the
			// texture holds the pixels. Unlisted types, or null, leave bg unchanged.
			if (background instanceof Color) {
				Pixmap bgPm = new Pixmap((int) getWidth(), (int) getHeight(),
						Pixmap.Format.RGBA8888);
				bgPm.setColor((Color) background);
				bgPm.fillRectangle(0, 0, (int) getWidth(), (int) getHeight());
				bg = new TextureRegionDrawable(new TextureRegion(new Texture(bgPm)));
				bgPm.dispose();
			} else if (background instanceof Texture) {
				bg = new TextureRegionDrawable(new TextureRegion((Texture) background));
			} else if (background instanceof TextureRegion) {
				bg = new TextureRegionDrawable((TextureRegion) background);
			} else if (background instanceof Drawable) {
				bg = (Drawable) background;
			}
		}
	}

	public void setShapeData(int[][] shape) {
		if (shape != null) {
			int[] shapeInfo = Tool.getMatrixInfo(shape);
			// Element 2 of the info is used as the width in cells and element 0 as the height; an
			// 80 px panel with a 3x2 shape of 20 px cells starts at x=10, y=20.
			shapeDrawStartX = (getWidth() - shapeInfo[2] * smallBlockSize) / 2f;
			shapeDrawStartY = (getHeight() - shapeInfo[0] * smallBlockSize) / 2f;
			trimShape = Tool.trimMatrix(shape, shapeInfo);
			boxRegion = null;
			// the first non-empty cell decides the block texture
			for (int i = 0; i < trimShape.length; i++) {
				for (int j = 0; j < trimShape[i].length; j++) {
					int boxValue = trimShape[i][j];
					if (boxValue != 0) {
						boxRegion = Assets.instance(1).getRegionsFromAtlas("tetris.pack", "box")
								.get(boxValue - 1);
						return;
					}
				}
			}

		}
	}

	protected void drawBackground(Batch batch) {
		if (bg != null) {
			bg.draw(batch, getX(), getY(), getWidth(), getHeight());
		}
	}

	private void drawShape(Batch batch) {
		if (trimShape != null) {
			float x, y = shapeDrawStartY;
			for (int i = 0; i < trimShape.length; i++) {
				x = shapeDrawStartX;
				for (int j = 0; j < trimShape[i].length; j++) {
					// Rows are read bottom-up because the batch's y grows upward, which puts
					// matrix row 0 at the top.
					int boxValue = trimShape[trimShape.length - 1 - i][j];
					if (boxValue != 0 && boxRegion != null)
						batch.draw(boxRegion, (int)(getX() + x), (int)(getY() + y), smallBlockSize, smallBlockSize);
					x += smallBlockSize;
				}
				y += smallBlockSize;
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		drawBackground(batch);
		drawShape(batch);
		super.draw(batch, parentAlpha);
	}
}
