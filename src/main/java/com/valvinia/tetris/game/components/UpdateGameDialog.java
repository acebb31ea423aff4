/*
 * Pop-up dialog with a fixed message telling the player the game version is outdated and must be
 * updated from the app store; closing it hands control to an optional callback.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.util.Tool;

public class UpdateGameDialog extends PopDialog{
	public static final String name="UpdateGameDialog";
	private Runnable callback;
	private Label messageLabel;
	
	public UpdateGameDialog(){
		super("温馨提示",400,180);
		padLeft(26);
		padRight(26);
		this.setName(UpdateGameDialog.name);
		String text="游戏版本已过时，请到应用商店更新！";
		// The font holds only the message's distinct characters.
		font=TTFontManager.buildFreeTypeBitmapFont(16,Tool.removeDuplicate(text));
		messageLabel=new Label(text,new Label.LabelStyle(font, Color.WHITE));
		messageLabel.setAlignment(Align.center|Align.top);
		messageLabel.setSize(this.getWidth() - (this.getPadLeft()+this.getPadRight()), 60);
		messageLabel.setPosition(this.getPadLeft(), getHeight() - messageLabel.getHeight()-this.getPadTop()-6);
		this.addActor(messageLabel);
	}
	
	public void setCallback(Runnable callback) {
		this.callback = callback;
	}
	
	/**
	 * When the font is released the callback runs in place of the base result handling, which is
	 * reached only when no callback is set.
	 */
	@Override
	protected void disposeFont() {
		if(callback!=null)
			callback.run();
		else
			super.result(null);
		super.disposeFont();
	}

	@Override
	protected void result(Object object) {
	}
}
