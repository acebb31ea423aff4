/*
 * Generates bitmap fonts at run time from the sans.ttf generator held by the shared Assets
 * instance. The generator is fetched on the first build and cached in a static field. dispose
 * releases it and clears the field, so a later build fetches it again. Each font holds only the
 * glyphs of the text passed in.
 */
package com.valvinia.tetris.game.manager;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.valvinia.core.Assets;

/**
 * 实时生产的字体
 */

public class TTFontManager {
	
	private static FreeTypeFontGenerator fontGenerator = null;
	
	/**
	 * 根据字和字号动态生成字体
	 */
	public static TTFBitmapFont buildFreeTypeBitmapFont(int size, String text) {
		// The generator must already be loaded in Assets when the first font is built.
		if(fontGenerator == null) {
			fontGenerator = Assets.instance(1).get("fonts/sans.ttf", FreeTypeFontGenerator.class);
		}
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		//尺寸
		parameter.size = size;
		//文字
		parameter.characters = text;
		// Linear filtering in both scaling directions smooths glyphs drawn at other than their
		// generated size.
		parameter.minFilter = Texture.TextureFilter.Linear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		
		FreeTypeFontGenerator.FreeTypeBitmapFontData fontData = fontGenerator.generateData(parameter);
		TTFBitmapFont font = new TTFBitmapFont(fontData, fontData.getTextureRegions(), true);
		font.size = size;
		// The font takes ownership of its generated textures, so disposing the font frees them.
		font.setOwnsTexture(true);
		return font;
	}

	public static void dispose() {
		if(fontGenerator != null) {
			fontGenerator.dispose();
		}
		fontGenerator = null;
	}
	
	public static class TTFBitmapFont extends BitmapFont {
		/**
		 * Set only by buildFreeTypeBitmapFont; fonts made through the other constructors report 0.
		 */
		protected int size;

		public TTFBitmapFont() {
			super();
		}
		
		public TTFBitmapFont(BitmapFontData data, TextureRegion region, boolean integer) {
			super(data, region, integer);
		}

		public TTFBitmapFont(BitmapFontData data, TextureRegion[] regions, boolean integer) {
			super(data, regions, integer);
		}

		public TTFBitmapFont(boolean flip) {
			super(flip);
		}

		public TTFBitmapFont(FileHandle fontFile, boolean flip) {
			super(fontFile, flip);
		}

		public TTFBitmapFont(FileHandle fontFile, FileHandle imageFile,
				boolean flip, boolean integer) {
			super(fontFile, imageFile, flip, integer);
		}

		public TTFBitmapFont(FileHandle fontFile, FileHandle imageFile,
				boolean flip) {
			super(fontFile, imageFile, flip);
		}

		public TTFBitmapFont(FileHandle fontFile, TextureRegion region,
				boolean flip) {
			super(fontFile, region, flip);
		}

		public TTFBitmapFont(FileHandle fontFile, TextureRegion region) {
			super(fontFile, region);
		}

		public TTFBitmapFont(FileHandle fontFile) {
			super(fontFile);
		}

		public int getSize() {
			return size;
		}
	}
}
