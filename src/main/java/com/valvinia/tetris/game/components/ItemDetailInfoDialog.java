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
    private Label text1,text2,text3;

    /**
     * The item id must resolve to an item, because its name is read before anything else.
     */
    public ItemDetailInfoDialog(float width, float height,int itemId,String prevActorName){
        super(ItemManager.getInstance().getItem(itemId).getName(),width,height);
        this.prevActorName=prevActorName;

        setName(name);
        padLeft(20);
        padRight(20);

        Item item=ItemManager.getInstance().getItem(itemId);
        // The font holds only these fixed characters plus the item's name and description, so any
        // other text shown here needs its characters added.
        font = TTFontManager.buildFreeTypeBitmapFont(16, Tool.removeDuplicate("购买所需作用对象己或他方0123456789："+item.getName()+item.getDesc()));

        itemImg=new ItemImage(60,itemId);
        itemImg.setPosition(getPadLeft(), getHeight() - getPadTop() - itemImg.getHeight() - 6f);
        addActor(itemImg);

        text1=new Label("购买所需："+item.getBuy(),new Label.LabelStyle(font, Color.WHITE));

        int type=item.getEffect().getTargetType();
        String targetTypeStr;
        // Target type 1 is own side and 2 is other side; any other value shows both.
        if(type==1){
            targetTypeStr="己方";
        }else if(type==2){
            targetTypeStr="他方";
        }else{
            targetTypeStr="己方或他方";
        }
        text2=new Label("作用对象："+targetTypeStr,new Label.LabelStyle(font, Color.WHITE));
        text3=new Label(item.getDesc(),new Label.LabelStyle(font, Color.WHITE));

        // text1 is aligned to the image's top and text2 to its bottom, each 4 px inside.
        text1.setPosition(itemImg.getX()+itemImg.getWidth()+4f,itemImg.getY()+itemImg.getHeight()-text1.getHeight()-4f);
        text2.setPosition(text1.getX(),itemImg.getY()+4f);

        text3.setWrap(true);
        text3.setSize(getWidth() - (getPadLeft() + getPadRight()), 60f);
        text3.setAlignment(Align.topLeft);//左上对齐
        text3.setPosition(itemImg.getX(),itemImg.getY()-text3.getHeight()-6f);

        addActor(text1);
        addActor(text2);
        addActor(text3);
    }

    @Override
    protected void result(Object object) {
        // This dialog's close message is sent before the previous dialog is shown again.
        Facade.getInstance().sendMessage(4,getName());
        Facade.getInstance().sendMessage(7,prevActorName);//重新显示上一个dialog
    }

    @Override
    public void dispose() {
        super.dispose();        

        text1.clear();
        text2.clear();
        text3.clear();
        text1.remove();
        text2.remove();
        text3.remove();

        itemImg.clear();
        itemImg.remove();
        itemImg.dispose();
    }
}
