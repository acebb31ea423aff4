/*
 * Shows an item's remaining cooldown as a square tile, with the item name centred in it and the
 * seconds drawn from digit images along its bottom. setData looks up the name, updateSecs turns
 * the count into digit regions, and startTimer queues a one-second delay action. Each tick
 * decrements secs and rebuilds the digits through startTimer. Once the count reaches zero, the
 * actor removes itself from its parent.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.valvinia.core.Assets;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.vo.Item;

/**
 * 道具倒计时组件
 */
public class ItemCD extends Actor{
    private int secs=0;
    private Action action;
    private BitmapFont.TextBounds textBounds;
    private TextureRegion[] numRegions;
    private float numRegionsWidth=0;
    private float numRegionsHeight=0;
    private Runnable timerRunnable=null;
    private int itemId=-1;
    private String itemName=null;
    private BitmapFont font=null;


    /**
     * The id should be set before the tile is added to an ItemCDGroup, which keys its map on it;
     * an unknown id leaves itemName null, so only the digits are drawn.
     */
    public void setData(int itemId, int secs) {
        this.itemId = itemId;
        Item item = ItemManager.getInstance().getItem(itemId);
        if (item != null) {
            this.itemName = item.getName();
        }

        updateSecs(secs);
        startTimer();
    }

    public int getItemId() {
        return itemId;
    }


    public void setBitmapFont(BitmapFont font) {
        if (this.font != font) {
            if (this.font != null) {
                this.font.dispose();
            }
            this.font = font;
        }
    }

    public BitmapFont getBitmapFont() {
        return font;
    }

    /**
     * Negative counts clamp to 0, and single digits get a leading zero, so 7 becomes "07" and the
     * regions "num0" and "num7" are fetched; widths are summed for centring and the row height
     * comes from the first digit.
     */
    private void updateSecs(int secs) {
        if (secs < 0) {
            secs = 0;
        }
        this.secs = secs;
        String numStr = String.valueOf(secs);

        if (secs < 10) {
            numStr = "0" + numStr;
        }

        numRegions = new TextureRegion[numStr.length()];
        numRegionsWidth = 0;
        numRegionsHeight = 0;
        for (int i = 0; i < numRegions.length; ++i) {
            String charStr = numStr.substring(i, i + 1);
            numRegions[i] = Assets.instance(1).getRegionFromAtlas("nums.pack", "num" + charStr);

            numRegionsWidth += numRegions[i].getRegionWidth();
        }

        numRegionsHeight = numRegions[0].getRegionHeight();
    }

    private void startTimer() {
        // Clears any pending delay so that a repeated setData does not leave two countdowns
        // running.
        if (action != null) {
            this.clearActions();
        }

        // The runnable is built once and reused by every later tick.
        if (timerRunnable == null) {
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    if (secs > 0) {
                        --secs;
                    }

                    if (secs <= 0) {
                        remove();
                    } else {
                        startTimer();
                    }
                }
            };
        }


        updateSecs(secs);
        action = Actions.delay(1f, Actions.run(timerRunnable));
        this.addAction(action);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        //绘制道具名字
        if (itemName != null && font != null) {
            // On the first draw the name's bounds are only measured; from the next frame on the
            // name is drawn, with y raised by the text height because the font draws downward from
            // the given y.
            if (textBounds == null) {
                textBounds = font.getBounds(itemName);
            } else {
                Actor parentActor = getParent();

                if (parentActor != null) {
                    float x = getX() + (getWidth() - textBounds.width) / 2f;
                    float y = getY() + (getHeight() - textBounds.height) / 2f + textBounds.height;

                    textBounds = font.draw(batch, itemName, x, y);
                }
            }
        }

        if (numRegions == null) {
            return;
        }

        // Digits fill the bottom 30% of the tile: at height 60 the row is 18 tall, and with
        // 36-pixel digit images the scale is 0.5, so the row's centring uses the summed width
        // times 0.5.
        float bottomHeight = getHeight() * .3f;
        float numScale = bottomHeight / numRegionsHeight;
        float numW = numRegionsWidth * numScale;
        float numH = bottomHeight;
        float startX = getX() + (getWidth() - numW) / 2f;
        float startY = getY();

        TextureRegion region;
        float regionW = 0;
        for (int i = 0; i < numRegions.length; ++i) {
            region = numRegions[i];
            regionW = region.getRegionWidth() * numScale;
            batch.draw(region, startX, startY, regionW, numH);

            startX += regionW;
        }
    }

}
