/*
 * Stacks ItemCD countdown tiles in a vertical column and keeps one tile per item id. Every add
 * variant removes any existing tile with the same id, gives the new tile the group's shared font,
 * records it in an id-keyed IntMap and re-lays out the children. Actors that are not ItemCD are
 * not added at all. Removal and clear keep the map in step with the children.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.SnapshotArray;

public class ItemCDGroup extends Group{
    /**
     * Maps each item id to its current tile; it is used to find the tile that a newly added one
     * replaces.
     */
    private IntMap<ItemCD> map=new IntMap<ItemCD>();
    private BitmapFont itemFont;

    public ItemCDGroup(float width, float height, BitmapFont itemFont){
        this.itemFont = itemFont;

        setSize(width, height);
    }

    @Override
    public void addActor(Actor actor){
        if(actor instanceof ItemCD){
            ItemCD cd=(ItemCD)actor;
            int id=cd.getItemId();

            // Re-adding an item id replaces its tile, so a restarted cooldown shows once rather
            // than twice.
            if(map.containsKey(id)){
                ItemCD existActor= map.remove(id);
                if (existActor != null) {
                    existActor.remove();
                }
            }

            cd.setBitmapFont(itemFont);
            map.put(id, cd);

            super.addActor(actor);
            update();
        }
    }

    @Override
    public void addActorAt(int index, Actor actor) {
        if (actor instanceof ItemCD) {
            ItemCD cd = (ItemCD) actor;
            int id = cd.getItemId();

            if (map.containsKey(id)) {
                ItemCD existActor = map.remove(id);
                if (existActor != null) {
                    existActor.remove();
                }
            }

            cd.setBitmapFont(itemFont);
            map.put(id, cd);

            super.addActorAt(index, actor);
            update();
        }
    }

    @Override
    public void addActorBefore(Actor actorBefore, Actor actor) {
        if (actor instanceof ItemCD) {
            ItemCD cd = (ItemCD) actor;
            int id = cd.getItemId();

            if (map.containsKey(id)) {
                ItemCD existActor = map.remove(id);
                if (existActor != null) {
                    existActor.remove();
                }
            }

            cd.setBitmapFont(itemFont);
            map.put(id, cd);

            super.addActorBefore(actorBefore, actor);
            update();
        }
    }

    @Override
    public void addActorAfter(Actor actorAfter, Actor actor) {
        if (actor instanceof ItemCD) {
            ItemCD cd = (ItemCD) actor;
            int id = cd.getItemId();

            if (map.containsKey(id)) {
                ItemCD existActor = map.remove(id);
                if (existActor != null) {
                    existActor.remove();
                }
            }

            cd.setBitmapFont(itemFont);
            map.put(id, cd);

            super.addActorAfter(actorAfter, actor);
            update();
        }
    }

    @Override
    public boolean removeActor(Actor actor, boolean unfocus) {
        boolean result = false;

        if (actor instanceof ItemCD) {
            ItemCD cd = (ItemCD) actor;
            int id = cd.getItemId();

            if (map.containsKey(id)) {
                map.remove(id);
            }

            result = super.removeActor(actor, unfocus);
            update();
        }

        return result;
    }

    @Override
    public void clear() {
        // The id map is emptied together with the children, so later adds do not try to replace
        // tiles that are already detached.
        map.clear();
        super.clear();
    }

    /**
     * Lays tiles out top-down in square cells one sixth of the group's height: at height 300 each
     * tile is 50 by 50, the first sits at y 250 and the next at 200, and hidden children take no
     * cell. A seventh visible tile would sit below the group.
     */
    private void update(){
        float w=getWidth();
        float h=getHeight();

        // A group with no size yet gets no layout, so its tiles keep whatever size they already
        // had.
        if(w<=0||h<=0){
            return;
        }

        float itemSize=h/6f;//显示最多6个
        float startX=0;
        float startY=h-itemSize;

        SnapshotArray<Actor> array=getChildren();
        // begin and end iterate over a snapshot; the begun array can be longer than the child
        // count, so null slots are skipped.
        Actor[] cds= array.begin();

        Actor cd;
        for(int i=0;i<cds.length;++i){
            cd=cds[i];
            if(cd!=null&&cd.isVisible()){
                cd.setSize(itemSize,itemSize);
                cd.setPosition(startX,startY);

                startY-=itemSize;
            }
        }
        array.end();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

    }
}
