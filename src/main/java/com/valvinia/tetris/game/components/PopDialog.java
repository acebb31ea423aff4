/*
 * A non-movable dialog with a nine-patch panel and a centered title. The title font is built at
 * size 30 from only the title's characters. Buttons come from initButton, which subclasses
 * override, and any button result sends message 4 with the dialog's name. dispose releases the
 * fonts and detaches the close button, listeners and children.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.valvinia.Facade;
import com.valvinia.core.Assets;
import com.valvinia.core.ui.BaseDialog;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.util.Tool;

public class PopDialog extends BaseDialog {
	protected Button closeBtn;
	protected BitmapFont font;

	public PopDialog(String title, float width, float height) {
		// NinePatch borders are given as left, right, top, bottom, so the 70 px top band frames
		// the title, and padTop(60) keeps content below it.
		super(title, new Window.WindowStyle(TTFontManager.buildFreeTypeBitmapFont(30,
				Tool.removeDuplicate(title)), Color.WHITE, new NinePatchDrawable(new NinePatch(
				Assets.instance(1).get("panel_bg.png", Texture.class), 40, 40, 70, 40))));
		
		setSize(width, height);
		padTop(60);
		padLeft(6);
		padRight(6);
		padBottom(0);
		setTitleAlignment(Align.center);
		setMovable(false);
		
		Table buttonTable = getButtonTable();
		buttonTable.defaults().padBottom(18);
		buttonTable.defaults().width(130);
		buttonTable.defaults().height(60);
		buttonTable.align(Align.center | Align.top);

		// This runs during the superclass constructor, so an override sees none of its subclass's
		// constructor work and field initializers yet.
		initButton(null);
	}
	
	protected void initButton(Object obj) {
		closeBtn = new CloseButton();
		button(closeBtn);
	}

	protected void disposeFont() {
		// Releases the title font and any subclass font; exceptions are swallowed so the rest of
		// dispose still runs.
		Window.WindowStyle style = getStyle();
		try {
			if (style != null && style.titleFont != null)
				style.titleFont.dispose();
			if (font != null) {
				font.dispose();
				font = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void result(Object object) {
		//发送关闭消息
		Facade.getInstance().sendMessage(4, getName());
	}

	@Override
	public void dispose() {
		disposeFont();
		closeBtn.remove();
		clearListeners();
		clearChildren();
	}

}
