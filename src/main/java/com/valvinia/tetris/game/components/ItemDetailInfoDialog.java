/*
 * Popup describing one item: its image, price, the side it targets and a wrapped description, with
 * the item name as the dialog title. The constructor builds a font holding only the glyphs these
 * texts need and places everything relative to the image. Closing it sends two facade messages,
 * the first carrying this dialog's name and the second the name of the dialog that opened it.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.valvinia.Facade;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.tetris.game.vo.Item;
import com.valvinia.util.Tool;

/**
 * 道具详细介绍Dialog
 */
public class ItemDetailInfoDialog extends PopDialog{
    public static final String name="ItemDetailInfoDialog";
    private String prevActorName;
    private ItemImage itemImg;
    private Label priceLabel,targetLabel,descLabel;

    /**
     * itemId must name an existing item, since the title lookup dereferences the result before
     * anything else runs.
     */
    public ItemDetailInfoDialog(float width, float height,int itemId,String prevActorName){
        super(ItemManager.getInstance().getItem(itemId).getName(),width,height);
        this.prevActorName=prevActorName;

        setName(name);
        padLeft(20);
        padRight(20);

        Item item=ItemManager.getInstance().getItem(itemId);
        // The glyph set is the fixed label text, all ten digits for the price, and the item's name
        // and description, with duplicates removed before the font is generated.
        font = TTFontManager.buildFreeTypeBitmapFont(16, Tool.removeDuplicate("购买所需作用对象己或他方0123456789："+item.getName()+item.getDesc()));

        itemImg=new ItemImage(60,itemId);
        itemImg.setPosition(getPadLeft(), getHeight() - getPadTop() - itemImg.getHeight() - 6f);
        addActor(itemImg);

        priceLabel=new Label("购买所需："+item.getBuy(),new Label.LabelStyle(font, Color.WHITE));

        int type=item.getEffect().getTargetType();
        // Target type 1 shows the own side, 2 shows the other side, and any other value shows
        // either side.
        String targetTypeStr;
        if(type==1){
            targetTypeStr="己方";
        }else if(type==2){
            targetTypeStr="他方";
        }else{
            targetTypeStr="己方或他方";
        }
        targetLabel=new Label("作用对象："+targetTypeStr,new Label.LabelStyle(font, Color.WHITE));
        descLabel=new Label(item.getDesc(),new Label.LabelStyle(font, Color.WHITE));

        // priceLabel is aligned to the image's top and targetLabel to its bottom, each 4 px inside.
        priceLabel.setPosition(itemImg.getX()+itemImg.getWidth()+4f,itemImg.getY()+itemImg.getHeight()-priceLabel.getHeight()-4f);
        targetLabel.setPosition(priceLabel.getX(),itemImg.getY()+4f);

        descLabel.setWrap(true);
        descLabel.setSize(getWidth() - (getPadLeft() + getPadRight()), 60f);
        descLabel.setAlignment(Align.topLeft);//左上对齐
        // The description sits 6 px under the image, spans the inner width and is 60 px tall,
        // wrapping from its top-left corner.
        descLabel.setPosition(itemImg.getX(),itemImg.getY()-descLabel.getHeight()-6f);

        addActor(priceLabel);
        addActor(targetLabel);
        addActor(descLabel);
    }

    @Override
    protected void result(Object object) {
        Facade.getInstance().sendMessage(4,getName());
        Facade.getInstance().sendMessage(7,prevActorName);//重新显示上一个dialog
    }

    @Override
    public void dispose() {
        super.dispose();        

        priceLabel.clear();
        targetLabel.clear();
        descLabel.clear();
        priceLabel.remove();
        targetLabel.remove();
        descLabel.remove();

        itemImg.clear();
        itemImg.remove();
        itemImg.dispose();
    }
}
