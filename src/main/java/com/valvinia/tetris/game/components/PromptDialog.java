/*
 * A confirmation dialog with a centered prompt and submit and cancel image buttons. result records
 * which button was pressed; dispose then runs the matching callback before releasing the inherited
 * resources and its own label and button.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.util.Tool;

public class PromptDialog extends PopDialog {
	private Label promptLabel;
	private Button submitBtn;
	private String clickFlag;
	private Runnable submitClickedRunnable;
	private Runnable cancelClickedRunnable;
	
	public PromptDialog(String title, String prompt,
			float width, float height) {
		super(title, width, height);
		padLeft(26);
		padRight(26);
		// This font goes into the inherited field so disposeFont releases it. Its glyphs cover
		// only the prompt's characters.
		font = TTFontManager.buildFreeTypeBitmapFont(16,
				Tool.removeDuplicate(prompt));
		
		promptLabel = new Label(prompt, new LabelStyle(font, Color.WHITE));
		promptLabel.setAlignment(Align.center | Align.top);
		promptLabel.setSize(getWidth() - (getPadLeft() + getPadRight()), 60);
		// The label spans the padded width, 26 on each side, and sits 6 px below the top padding.
		promptLabel.setPosition(getPadLeft(), getHeight() - promptLabel.getHeight() - getPadTop() - 6);
		this.addActor(promptLabel);
	}
	
	public PromptDialog(String prompt, float width, float height) {
		this("温馨提示", prompt, width, height);
	}

	@Override
	protected void initButton(Object obj) {
		// The "submit" and "cancel" objects come back through result and become clickFlag.
		submitBtn = new ImageButton(new SubmitButtonStyle());
		closeBtn = new ImageButton(new CancelButtonStyle());
		button(submitBtn, "submit");
		button(closeBtn, "cancel");		
	}

	@Override
	protected void result(Object object) {
		clickFlag = String.valueOf(object);
		super.result(object);
	}

	public void setButtonClickedRunnable(Runnable submitRun, Runnable cancelRun){
		this.submitClickedRunnable = submitRun;
		this.cancelClickedRunnable = cancelRun;
	}
	
	@Override
	public void dispose() {
		// Any flag other than "cancel", including null when no button was pressed, runs the submit
		// callback. Callbacks run before super.dispose releases the fonts.
		if("cancel".equals(clickFlag)){
			if(cancelClickedRunnable != null)
				cancelClickedRunnable.run();
		}else{
			if(submitClickedRunnable != null)
				submitClickedRunnable.run();
		}
		super.dispose();
		promptLabel.clear();
		promptLabel.remove();
		
		submitBtn.clear();
		submitBtn.remove();
		// Clearing the callbacks stops a second dispose from running them again.
		submitClickedRunnable = null;
		cancelClickedRunnable = null;
	}
		
}
