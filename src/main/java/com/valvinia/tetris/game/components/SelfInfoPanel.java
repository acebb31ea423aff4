/*
 * The local player's panel: a nine-patch frame and a 60 px head portrait, with labels for name,
 * gold, total score and title. setData must run before the labels exist; each label and its font
 * are built from the given player. A mediator registered at construction updates the gold value on
 * message 51. dispose removes every child, frees both fonts and removes the mediator.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.valvinia.Mediator;
import com.valvinia.core.Assets;
import com.valvinia.tetris.game.manager.Lv;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.tetris.game.vo.Player;
import com.valvinia.util.Tool;

public class SelfInfoPanel extends Group {
	private Image bg;
	private HeadPortrait head;
	private Label unameLabel;
	private Label goldLabel;
	private Label goldValueLabel;
	private Label lvLabel;

	private Label scoreLabel;
	
	private BitmapFont font;
	private BitmapFont lvNameFont;

	private Assets assets = Assets.instance(1);
	
	private Mediator mediator;
	
	public SelfInfoPanel(float width, float height) {
		setSize(width, height);
		bg = new Image(new NinePatchDrawable(new NinePatch(
				assets.getRegionFromAtlas("scene1.pack", "frame"), 62, 62, 58,
				20)));
		bg.setSize(width, height);
		addActor(bg);
		
		head = new HeadPortrait(60);
		// The head sits 70 px below the panel's top edge, 24 px from the left.
		head.setPosition(24, height - 70 - head.getHeight());
		addActor(head);

		mediator = new Mediator("SelfInfoPanel"){
			@Override
			public void handleMessage(int what, int arg1, int arg2, Object obj, Object data) {
				switch(what){
				case 51:{
					//刷新用户金币值
					if(goldValueLabel != null){
						// The sender must pass an int[] with the gold amount at index 0; before
						// setData, the null check skips the update.
						int[] result = (int[])obj;
						goldValueLabel.setText(String.valueOf(result[0]));
					}
					break;
				}}
			}

			@Override
			public int[] listMessageInterests() {
				return new int[]{
						51
						};
			}
		}.register();

	}

	public void setData(Player info){
		if(info != null){
			//设置头像和性别图标
			head.setImage(info.getHeadimg());
			head.setSex(info.getSex());
			//用户名
			this.font = TTFontManager.buildFreeTypeBitmapFont(14, Tool
					.removeDuplicate("消行总分值金币：0123456789" + info.getNickname()));
			unameLabel = new Label(info.getNickname(), new LabelStyle(this.font, Color.WHITE));
			// The name is vertically centered on the head; the gold row shares the head's bottom
			// edge.
			unameLabel.setPosition(head.getX()+head.getWidth()+4, head.getY()+(head.getHeight()-unameLabel.getHeight())/2);
			this.addActor(unameLabel);
			//金币
			goldLabel = new Label("金币：", new LabelStyle(this.font, Color.WHITE));
			goldLabel.setPosition(unameLabel.getX(), head.getY());
			this.addActor(goldLabel);

			goldValueLabel = new Label(String.valueOf(info.getGold()), new LabelStyle(this.font, Color.WHITE));
			goldValueLabel.setPosition(goldLabel.getX()+goldLabel.getWidth(), goldLabel.getY());
			this.addActor(goldValueLabel);

			scoreLabel = new Label("消行总分值：" + info.getScore(), new LabelStyle(this.font, Color.WHITE));
			// Score sits 8 px below the head, and the title row 4 px below the score, sized like
			// the gold caption.
			scoreLabel.setPosition(head.getX(), head.getY()-scoreLabel.getHeight()-8);
			this.addActor(scoreLabel);
			//职称
			String name = Lv.getLvName(info.getLv());
			String txt = "职称：" + name;
			this.lvNameFont = TTFontManager.buildFreeTypeBitmapFont(14, Tool.removeDuplicate(txt));
			lvLabel = new Label(txt, new LabelStyle(this.lvNameFont, Color.WHITE));
			lvLabel.setSize(goldLabel.getWidth(), goldLabel.getHeight());
			lvLabel.setPosition(scoreLabel.getX(), scoreLabel.getY()-lvLabel.getHeight()-4);
			this.addActor(lvLabel);
			
		}
	}
	public void dispose(){
		if(bg != null){
			bg.remove();
			bg = null;
		}
		if(head != null){
			head.clear();
			head.remove();
			head = null;
		}
		if(unameLabel != null){
			unameLabel.remove();
			unameLabel = null;
		}
		if(goldLabel != null){
			goldLabel.remove();
			goldLabel = null;
		}
		if(goldValueLabel != null){
			goldValueLabel.remove();
			goldValueLabel = null;
		}
		if(scoreLabel != null){
			scoreLabel.remove();
			scoreLabel = null;
		}
		if(lvLabel != null){
			lvLabel.remove();
			lvLabel = null;
		}
		if(this.font != null){
			font.dispose();
			font = null;
		}
		if(this.lvNameFont != null){
			lvNameFont.dispose();
			lvNameFont = null;
		}
		// The mediator goes last; any message 51 arriving after goldValueLabel is nulled hits the
		// null check and is ignored.
		if(this.mediator != null){
			mediator.remove();
			mediator = null;
		}
		this.clear();
	}
}
