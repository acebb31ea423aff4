/*
 * Shows a player's head portrait and nickname beneath a Tetris canvas, placing both in the
 * canvas's parent group, so the canvas must already have a parent when the block is built. setInfo
 * fills both from a Player and puts the name beside the portrait, and clear blanks them for reuse.
 * Two nested images supply the canvas's nine-patch border and a horizontal divider line.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.valvinia.core.Assets;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.tetris.game.vo.Player;
import com.valvinia.util.Tool;

/**
 * 显示用户信息的界面区域
 */
public class UserInfoBlock{
	protected TetrisCanvas canvas;
	protected HeadPortrait head;
	protected Label unameLabel;
	protected BitmapFont font;
	protected String allText="";
	
	public UserInfoBlock(TetrisCanvas canvas){
		this.canvas=canvas;
		head=new HeadPortrait();
		this.getContainer().addActor(head);
		this.init();
	}
	
	protected Group getContainer(){
		return canvas.getParent();
	}
	
	protected void init(){
		head.setSize(60, 60);
		// The 60x60 portrait sits 8 pixels below the canvas's bottom-left corner.
		head.setPosition(canvas.getX(), this.canvas.getY()-head.getHeight()-8);	
	}
	
	protected void setHeadID(int id){
		// Ids of 0 or less keep the current image; the portrait is re-added if it has been
		// detached.
		if(id>0){
			head.setImage(id);
			if(head.getParent()==null){
				this.getContainer().addActor(head);
			}
		}
	}
	
	protected void setUserInfo(int headId,String userName,int sex){
		if(canvas==null){
			return;
		}
		this.setHeadID(headId);
		head.setSex(sex);
		String nameChars=Tool.removeDuplicate(userName);
		// The font is rebuilt only when the name's distinct characters change, and the old font is
		// disposed first.
		if(!allText.equals(nameChars)){
			if(font!=null){
				font.dispose();
			}
			allText=nameChars;
			font=TTFontManager.buildFreeTypeBitmapFont(16,allText);
		}
		if(userName!=null&&this.font!=null){
			
			if(unameLabel==null){
				unameLabel=new Label(userName,new Label.LabelStyle(font, Color.WHITE));
			}
			else{
				String text=String.valueOf(unameLabel.getText());
				if(!userName.equals(text)){
					// On a changed name the style takes the current font, and its previous font is
					// disposed unless it is that same object.
					Label.LabelStyle style=unameLabel.getStyle();
					if(style.font!=null&&style.font!=font){
						style.font.dispose();
					}
					style.font=font;
					unameLabel.setStyle(style);
				}
				unameLabel.setText(userName);
			}
			this.getContainer().addActor(unameLabel);
		}
	}

	public Actor getHeadPortrait() {
		return head;
	}

	public TetrisCanvas getCanvas() {
		return canvas;
	}

	public void setInfo(Player info) {
		this.setUserInfo(info.getHeadimg(), info.getNickname(), info.getSex());
		if(unameLabel!=null){
			// The label's top lines up with the portrait's top, 4 pixels to its right.
			unameLabel.setPosition(head.getX()+head.getWidth()+4, head.getY()+(head.getHeight()-unameLabel.getHeight()));
		}
	}
	
	public void clear(){
		if(head!=null){
			// -1 blanks the image and sex; the font and label object are kept for the next
			// setInfo.
			head.setImage(-1);
			head.setSex(-1);
		}
		if(unameLabel!=null){
			unameLabel.setText("");
			unameLabel.remove();
		}
	}
	
	public static class CanvasBorder extends Image{
		public CanvasBorder() {
			// NinePatch insets are left, right, top and bottom, so only the middle of the region
			// stretches.
			super(new NinePatchDrawable((new NinePatch(Assets.instance(1).getRegionFromAtlas("tetris.pack", "canvasBorder"),68,54,62,20))));
			this.setTouchable(Touchable.disabled);
		}
		
		public CanvasBorder(float width, float height){
			this();
			this.setSize(width, height);
		}
	}
	
	public static class HLine extends Image{
		public HLine() {
			super((Assets.instance(1).getRegionFromAtlas("tetris.pack", "canvasBorderLine")));
			this.setTouchable(Touchable.disabled);
		}
		
		public HLine(float width) {
			this();
			this.setWidth(width);
		}
	}
}
