/*
 * Adds a roundRect method to libgdx's ShapeRenderer that draws with whatever shape type the caller
 * began, so it must be called between begin() and end(). Filled mode builds the shape from four
 * quarter-circle fans and three rectangles. Any other mode traces the outline with arcCurve, which
 * draws only the curve, joined by four straight edges.
 */
package com.valvinia.core.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.math.MathUtils;

public class ShapeRenderer extends com.badlogic.gdx.graphics.glutils.ShapeRenderer {

	/**
	 * Writes one vertex pair per segment directly to the underlying renderer, rotating the point
	 * by theta at each step. It returns the first point in [0..1] and the last in [2..3], and
	 * callers pass at least one segment, since zero would return null.
	 */
	private float[] arcCurve(float x, float y, float radius, float start, float degrees, int segments) {
		float theta = 2 * MathUtils.PI * (degrees / 360.0f) / segments; // 扫过的弧度
		float cos = MathUtils.cos(theta);
		float sin = MathUtils.sin(theta);
		float cx = radius * MathUtils.cos(start * MathUtils.degreesToRadians);
		float cy = radius * MathUtils.sin(start * MathUtils.degreesToRadians);
		Color color = getColor();
		ImmediateModeRenderer renderer = getRenderer();
		float[] xy = null;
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

	private float[] arcCurve(float x, float y, float radius, float start, float degrees) {
		// 保证最小的圆弧线段为1
		int segments = Math.max(1, (int) (6 * (float) Math.cbrt(radius) * (degrees / 360.0f)));
		return arcCurve(x, y, radius, start, degrees, segments);
	}

	public void roundRect(float x, float y, float width, float height, float radius) {
		ShapeType shapeType = getCurrentType();
		if (shapeType == ShapeType.Filled) { // 填充
			// 画圆弧
			arc(x + width - radius, y + height - radius, radius, 0, 90); // 右上
			arc(x + radius, y + height - radius, radius, 90, 90); // 左上
			arc(x + radius, y + radius, radius, 180, 90); // 左下
			arc(x + width - radius, y + radius, radius, 270, 90); // 右下
			// 画矩形
			rect(x + radius, y, width - 2 * radius, height);
			rect(x + width - radius, y + radius, radius, height - 2 * radius);
			rect(x, y + radius, radius, height - 2 * radius);
		} else { // 画线
			// 左下角，保存其终点作为下侧的结束点
			float[] xy = arcCurve(x + radius, y + radius, radius, 180, 90);
			// Kept because the bottom edge is drawn last and must end where the first arc ended,
			// at (x+radius, y).
			float[] bottomLeftXY = xy;
			// 左侧
			line(xy[0], xy[1], x, y + height - radius);
			// 左上角
			xy = arcCurve(x + radius, y + height - radius, radius, 90, 90);
			// 上侧
			line(xy[0], xy[1], x + width - radius, y + height);
			// 右上角
			xy = arcCurve(x + width - radius, y + height - radius, radius, 0, 90);
			// 右侧
			line(xy[0], xy[1], x + width, y + radius);
			// 右下角
			xy = arcCurve(x + width - radius, y + radius, radius, 270, 90);
			// 下侧
			line(xy[0], xy[1], bottomLeftXY[2], bottomLeftXY[3]);
		}
	}
}
