/*
 * Makes a grey copy of a texture by reading its pixmap pixel by pixel and writing the luminance of
 * each into a new RGBA8888 pixmap, which the caller then owns.
 */
package com.valvinia.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/**
 * Texture helpers.
 */
public class TextureUtil {

	/** A grey copy of the texture's pixels, alpha kept. */
	public static Pixmap getGrayPixmap(Texture texture) {
		// consumePixmap needs prepared texture data, so it is prepared here first if needed.
		if (!texture.getTextureData().isPrepared()) {
			texture.getTextureData().prepare();
		}
		Pixmap source = texture.getTextureData().consumePixmap();
		Pixmap gray = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);
		Color color = new Color();
		for (int x = 0; x < source.getWidth(); x++) {
			for (int y = 0; y < source.getHeight(); y++) {
				Color.rgba8888ToColor(color, source.getPixel(x, y));
				// Weighted luminance: pure red (1, 0, 0) becomes a grey of 0.299.
				float lum = color.r * 0.299f + color.g * 0.587f + color.b * 0.114f;
				color.set(lum, lum, lum, color.a);
				gray.drawPixel(x, y, Color.rgba8888(color));
			}
		}
		// The source is freed only when the texture data says it hands the pixmap over for
		// disposal; otherwise the data keeps it.
		if (texture.getTextureData().disposePixmap()) {
			source.dispose();
		}
		return gray;
	}
}
