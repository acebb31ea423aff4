/*
 * Draws one rounded rectangle with its own ShapeRenderer, filled or as an outline depending on the
 * shape type fixed at construction. Position and size may change between calls, while radius and
 * type stay fixed. render() wraps each draw in its own begin/end pair and turns GL blending on
 * around it when the construction colour was translucent.
 */
package com.valvinia.core.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.MathUtils;

public class RoundRectRenderer {

	private ShapeRenderer rend;

	private boolean alpha = false;

	private float x, y, width, height, radius;

	private ShapeType type;

	public RoundRectRenderer(float x, float y, float width, float height, float radius, Color color, ShapeType type) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.radius = radius;
		this.type = type;
		rend = new ShapeRenderer();
		rend.setColor(color);
		// Blending is on for any transparent colour and is switched off after drawing; alpha 1
		// draws without it.
		if (color.a < 1) {
			alpha = true;
		}
	}

	public ShapeRenderer getShapeRenderer() {
		return rend;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void render() {
		if (alpha) {
			Gdx.gl.glEnable(GL20.GL_BLEND);
			Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
		draw(x, y, width, height, radius, rend, type);
		if (alpha) {
			Gdx.gl.glDisable(GL20.GL_BLEND);
		}
	}

	// 圆弧
	private float[] arc(float x, float y, float radius, float start, float degrees, ShapeRenderer rend) {
		// The segment count grows with the cube root of the radius and with the sweep; e.g. radius
		// 8 and 90 degrees give 6*2*0.25 = 3 segments of 30 degrees each, never fewer than one.
		int segments = Math.max(1, (int) (6 * (float) Math.cbrt(radius) * (degrees / 360.0f))); // 取最小的圆弧线段为1
		float theta = 2 * MathUtils.PI * (degrees / 360.0f) / segments; // 扫过的弧度
		float cos = MathUtils.cos(theta);
		float sin = MathUtils.sin(theta);
		float cx = radius * MathUtils.cos(start * MathUtils.degreesToRadians);
		float cy = radius * MathUtils.sin(start * MathUtils.degreesToRadians);
		Color color = rend.getColor();
		ImmediateModeRenderer renderer = rend.getRenderer();
		float[] xy = null;
		// Each segment writes one vertex pair straight into the immediate-mode renderer, so the
		// renderer must have begun in Line type. The point is rotated by theta at each step, and
		// only the curve is drawn, without the radii that ShapeRenderer.arc adds in Line mode.
		for (int i = 0; i < segments; i++) {
			renderer.color(color);
			renderer.vertex(x + cx, y + cy, 0);
			if (null == xy) {
				xy = new float[4];
				xy[0] = (x + cx);
				xy[1] = (y + cy);
			}
			float temp = cx;
			cx = cos * cx - sin * cy;
			cy = sin * temp + cos * cy;
			renderer.color(color);
			renderer.vertex(x + cx, y + cy, 0);
			xy[2] = (x + cx);
			xy[3] = (y + cy);
		}
		return xy;
	}

	private void draw(float x, float y, float width, float height, float radius, ShapeRenderer rend, ShapeType type) {
		// begin
		rend.begin(type);
		if (type == ShapeType.Filled) { // 填充
			// The centre column spans the full height and the side strips fill the space between
			// the corners; e.g. width 100, height 60 and radius 10 give an 80x60 middle and two
			// 10x40 strips, so the radius must not exceed half of either side.
			rend.rect(x + radius, y, width - 2 * radius, height); // 中间
			rend.rect(x + width - radius, y + radius, radius, height - 2 * radius); // 右
			rend.rect(x, y + radius, radius, height - 2 * radius); // 左
			// 画圆弧
			rend.arc(x + width - radius, y + height - radius, radius, 0, 90); // 右上
			rend.arc(x + radius, y + height - radius, radius, 90, 90); // 左上
			rend.arc(x + radius, y + radius, radius, 180, 90); // 左下
			rend.arc(x + width - radius, y + radius, radius, 270, 90); // 右下
		} else { // 画线
			// 左下角，保存其终点作为下侧的结束点
			float[] xy = arc(x + radius, y + radius, radius, 180, 90, rend);
			// Each straight edge runs from one arc's start to the end of the arc drawn after it.
			// The bottom edge, drawn last, ends at this saved end of the first arc, (x+radius, y).
			float[] bottomLeftXY = xy;
			// 左侧
			rend.line(xy[0], xy[1], x, y + height - radius);
			// 左上角
			xy = arc(x + radius, y + height - radius, radius, 90, 90, rend);
			// 上侧
			rend.line(xy[0], xy[1], x + width - radius, y + height);
			// 右上角
			xy = arc(x + width - radius, y + height - radius, radius, 0, 90, rend);
			// 右侧
			rend.line(xy[0], xy[1], x + width, y + radius);
			// 右下角
			xy = arc(x + width - radius, y + radius, radius, 270, 90, rend);
			// 下侧
			rend.line(xy[0], xy[1], bottomLeftXY[2], bottomLeftXY[3]);
		}
		// end
		rend.end();
	}

}
