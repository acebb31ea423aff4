/*
 * Draws an item's picture inset within its square bounds, greyed out when the set count is zero,
 * with the count shown in digit images at the top right. The constructor loads the picture for the
 * item id. setItemNum builds the grey copy and the digit regions, draw only reads them, and
 * dispose releases the textures.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.valvinia.core.Assets;
import com.valvinia.util.TextureUtil;

public class ItemImage extends Actor{
	private int itemId = 0;//道具id
	private int itemNum = -1;//如果不显示数量则为非法值
	private Texture img;
	private Texture grayImg;// 灰化的道具图片
	private Drawable borderImg;
	private TextureRegion[] numRegions;
	private float borderLineSize = 10;
	private Assets assets = Assets.instance(1);
	
	public ItemImage(float size,int itemId) {
		this.setSize(size,size);
		this.itemId=itemId;

		// A missing or unreadable picture falls back to item 1's image.
		try {
			img = new Texture("items/item" + itemId + ".png");
		} catch (Exception e) {
			img = new Texture("items/item1.png");
		}
		
		borderImg = new NinePatchDrawable(new NinePatch(assets.getRegionFromAtlas("tetris.pack", "headborder"), 14, 14,14,14));
	}
	
	/**
	 * 获取道具id
	 * @return
	 */
	public int getItemID() {
		return this.itemId;
	}
	
	public void setItemNum(int num) {
		// Counts at or below zero clamp to 0; until setItemNum runs, numRegions is null and no
		// count is drawn.
		num = num > 0 ? num : 0;

		if (itemNum != num) {//防止重复设置
			itemNum = num;

			if(grayImg!=null) {
				grayImg.dispose();
			}
			if( num == 0){
				grayImg = new Texture(TextureUtil.getGrayPixmap(img));
			}
			
			String numStr = String.valueOf(num);
			numRegions = new TextureRegion[numStr.length()];
			for (int i = 0; i < numRegions.length; ++i) {
				numRegions[i] = assets.getRegionFromAtlas("nums.pack", "num" + numStr.substring(i, i + 1));
			}
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha){
		Color color = batch.getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
    	
    	float x = getX();
    	float y = getY();
    	// The picture is drawn borderLineSize smaller and centred, so a 60 px actor gives a 50 px
    	// picture offset 5 px on each side.
    	float wh = getWidth() - borderLineSize;
    	
		if (itemNum <= 0 && grayImg != null) {
			batch.draw(grayImg, x + (getWidth() - wh) / 2f, y + (getHeight() - wh) / 2f, wh, wh);
		} else if (img != null) {
			batch.draw(img, x + (getWidth() - wh) / 2f, y + (getHeight() - wh) / 2f, wh, wh);
		}

		if (numRegions!=null){
			float h = getHeight()*0.22f;
			float scale = h / numRegions[0].getRegionHeight();
			// The row width assumes every digit is as wide as the first; the row ends at x + wh,
			// and its top sits borderLineSize below the actor's top.
			float allw = numRegions[0].getRegionWidth() * numRegions.length * scale;
			float startX = x + wh - allw;
			
			for (TextureRegion region: numRegions) {
				batch.draw(region, startX, getHeight() + y - borderLineSize - h, region.getRegionWidth() * scale, h);
				startX += region.getRegionWidth() * scale;
			}
		}
		
		batch.setColor(color);
		super.draw(batch, parentAlpha);
	}
	
	public void dispose() {
		borderImg = null;
		
		if (img!=null) {
			img.dispose();
			img=null;
		}
		if (grayImg!=null) {
			grayImg.dispose();
		}
	}
}
