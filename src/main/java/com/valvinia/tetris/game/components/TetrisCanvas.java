/*
 * Maintains a Tetris playfield as an integer grid padded by nof cells on every side and mirrors it
 * into pooled BoxActor children drawn over a translucent background. Callers must run reset()
 * before placing pieces, since the constructors only size the widget and the grid is built there.
 * update(shape,x,y) stamps a landed piece into the grid, redraws the touched rows, finds full rows
 * and plays a clear animation whose end callback shifts rows down. The garbage-row methods shift
 * the stack up or down, and startY and endY bound the occupied rows for redraws and the game-over
 * test.
 */
package com.valvinia.tetris.game.components;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.valvinia.core.Assets;
import com.valvinia.core.ui.FrameAnimationPlayer;
import com.valvinia.util.CallBackRunnable;

public class TetrisCanvas extends Group{
	/**
	 * Shared by every canvas: actors freed by any instance are reused by the next update of any
	 * other.
	 */
	protected static final Array<BoxActor> pool=new Array<BoxActor>();
	protected Assets assets=Assets.instance(1);
	/**
	 * Cell value v is drawn with region v-1, so value 1 uses the first box region.
	 */
	protected Array<TextureAtlas.AtlasRegion> boxRegions=assets.getRegionsFromAtlas("tetris.pack", "box");
	/**
	 * Indexed grid[row][column] with row 0 at the bottom, since indexTo maps larger rows to larger
	 * y; 0 is empty and 1000 marks padding.
	 */
	protected int[][] grid;
	/**
	 * Visible column count until a constructor adds the padding; after that it is the full padded
	 * width.
	 */
	protected int xn=10;
	/**填充的方块的边数：上下左右*/
    protected int nof=4;
    /**
     * Parallel to grid, holding the actor that shows each cell; allocated on the first update.
     */
    protected BoxActor[][] boxActorArray=null;
    protected int boxSize;
    protected int yn;
    /**
     * Lowest and highest rows touched; endY is the top of the stack and moves with every row
     * shift.
     */
    protected int startY;
    protected int endY;
    protected Texture bg;
    
	/**
	 * Example: maxWidth 300 and maxHeight 610 give boxSize 30, 20 visible rows, a 300x600 widget
	 * and an 18x28 padded grid.
	 */
	public TetrisCanvas(float maxWidth,float maxHeight){
		boxSize=(int)(maxWidth/xn);
		yn=(int)(maxHeight/boxSize);
		float width=boxSize*xn;
		float height=boxSize*yn;
		xn=xn+nof*2;
		yn=yn+nof*2;
		this.setSize(width, height);
		initBackground();
	}
	
	/**
	 * @param hBoxNum 不含填充的
	 * @param vBoxNum 不含填充的
	 */
	public TetrisCanvas(float size,FixSizeType type,int hBoxNum,int vBoxNum){
		// Box size comes from the fixed side, rounded: fixWidth with size 300 and 10 columns gives
		// 30, and the other side follows from the row count.
		xn=hBoxNum;
		yn=vBoxNum;
		if(type==FixSizeType.fixWidth){
			boxSize=Math.round(size/xn);
			setSize(xn*boxSize,yn*boxSize);
		}
		else{
			boxSize=Math.round(size/yn);
			setSize(xn*boxSize,yn*boxSize);
		}
		xn=xn+nof*2;
		yn=yn+nof*2;
		initBackground();
	}
	
	/**
	 * Creates the grid, puts both row bounds on the bottom visible row and pools every box actor.
	 */
	public void reset(){
		this.initGrid();
		startY=nof;
		endY=nof;
		this.clear();
	}
	
	protected void initBackground() {
		// Reads the current widget size, so it has to follow setSize in the constructors.
		Pixmap bgPm=new Pixmap((int)getWidth(),(int)getHeight(),Pixmap.Format.RGBA8888);
		bgPm.setColor(0, 0, 0, 0.4f);
		bgPm.fillRectangle(0, 0 , (int)getWidth(), (int)getHeight());
		bg=new Texture(bgPm);
	}
	
	protected void initGrid(){
		// Only rows below nof and the side columns become 1000; rows from nof upward between the
		// side columns, top padding included, start empty so pieces can enter there.
		grid=new int[yn][];
		int left=nof;
		int right=xn-nof-1;
		for(int i=0;i<yn;i++){
			if(grid[i]==null){
				grid[i]=new int[xn];
			}
			for(int j=0;j<xn;j++){
				if(j>=left&&j<=right&&i>=nof){
					grid[i][j]=0;
				}
				else{
					grid[i][j]=1000;
				}
			}
		}
	}
	
	protected boolean isInViewBounds(int indexX,int indexY){
		return indexX>=nof&&indexX<xn-nof&&indexY>=nof&&indexY<yn-nof;
	}
	
	protected float indexTo(int xy_index){
		// Example: with boxSize 30, index 4 maps to 0 and index 6 to 60.
		return (xy_index-nof)*boxSize;
	}
	
	public void setBox(int x,int y,int value){
		grid[y][x]=value;
	}
	
	public void update(int startY,int endY){
		// Needs the grid from reset(), whose dimensions the array takes.
		if(boxActorArray==null){
			boxActorArray=new BoxActor[grid.length][grid[0].length];
		}
		if(startY<0){
			startY=0;
		}
		if(endY<0){
			endY=yn-nof;
		}
		for(int i=startY;i<=endY;i++){
			for(int j=0;j<xn;j++){
				if(this.isInViewBounds(j, i)){
					BoxActor boxActor=boxActorArray[i][j];
					int boxValue=grid[i][j];
					if(boxValue!=0&&boxValue!=1000){	
						TextureRegion boxRegion=boxRegions.get(boxValue-1);
						if(boxActor==null){
							if(pool.size>0){
								boxActor=pool.pop();
								if(boxActor.getBoxRegion()!=boxRegion){
									boxActor.setBoxRegion(boxRegion);
									boxActor.setSize(boxSize, boxSize);
								}
							}
							else{
								boxActor=new BoxActor(boxSize,boxRegion);
								boxActor.setTouchable(Touchable.disabled);
								
							}
							// Position is set only when an actor is assigned to the cell; an actor
							// that stays only has its region refreshed.
							boxActor.setPosition(this.indexTo(j), this.indexTo(i));
							boxActorArray[i][j]=boxActor;
						}
						else{
							if(boxActor.getBoxRegion()!=boxRegion){
								boxActor.setBoxRegion(boxRegion);
							}
						}
						if(boxActor.getParent()==null){
							this.addActor(boxActor);
						}
					}
					else{
						if(boxActor!=null&&boxActor.getParent()!=null){
							boxActor.remove();
							pool.add(boxActor);
							boxActorArray[i][j]=null;
						}
					}
				}
			}
		}
	}
	
	public boolean update(int[][] shape,int x,int y){
		boolean gameover=false;
		// Shape rows are read from the last one, so the first row lands highest: a two-row shape
		// at y puts shape[0] on row y+1 and shape[1] on row y.
		for(int i=shape.length-1;i>=0;i--){
			for(int j=0;j<shape[i].length;j++){
				int value=shape[shape.length-1-i][j];
				if(value!=0){
					int shapeIndexX=x+j;
					int shapeIndexY=y+i;
					// Any cell inside the grid with both indices above 0 is written, padding
					// included.
					if(shapeIndexX>0&&shapeIndexX<xn&&shapeIndexY>0&&shapeIndexY<yn){
						grid[shapeIndexY][shapeIndexX]=value;
						if(shapeIndexY>endY){
							endY=shapeIndexY;
						}
						if(shapeIndexY<startY){
							startY=shapeIndexY;
						}
						// Reaching row yn-nof-1, the top visible row, ends the game; with 20
						// visible rows that is row 23.
						if(endY>=yn-nof-1){
							gameover=true;
						}
					}
				}
			}
		}
		this.update(startY, endY);
		// Full rows are found now but removed from the grid only after the clear animation ends,
		// so endY still counts them here.
		int[] clearLines=this.clearFullLines(this.fixFullLines());
		if(clearLines!=null&&clearLines.length>0){
			// The test is redone as if the cleared rows were gone: endY 23 with two full rows
			// counts as 21.
			int tempEndY=endY-clearLines.length;
			if(tempEndY>=yn-nof-1){
				gameover=true;
			}
			else{
				gameover=false;
			}
			FullLineEvent event=new FullLineEvent(clearLines.length);
			event.setTarget(this);
			this.notify(event, false);
		}
		return gameover;
	}
	
	/**
	 * 在界面的最底部加入num行实心方块    
	 * @param line  >0
	 */
	public Array<int[]> addLineToBottom(int line){
		Array<int[]> list=new Array<int[]>();
		int bottomTargetY=line+nof;
		// Copying from the top down moves each row before it is overwritten; only inner columns
		// move, and endY+line must stay inside the grid.
		for(int k=endY;k>=nof;k--){
			System.arraycopy(grid[k], nof, grid[k+line], nof, xn-nof-nof);
		}
		int value;
		int[] values=new int[]{0,8};
		for(int i=nof;i<bottomTargetY;i++){
		   for(int j=nof;j<xn-nof;j++){
			   // Each new cell is empty or value 8 at even odds, and filled cells are recorded as
			   // {row, column, value} so the other overload can replay the same lines.
			   value=values[MathUtils.random(0,1)];
			   grid[i][j]=value;
			   if(value!=0){
				   list.add(new int[]{i,j,value});
			   }
		   }	
		}
		endY+=line;
		this.update(nof, endY);
		return list;
	}
	
	/**
	 * 在界面的最底部加入num行实心方块    
	 * @param line  >0
	 */
	public void addLineToBottom(int line,Array<int[]> boxValues){
		int bottomTargetY=line+nof;
		for(int k=endY;k>=nof;k--){
			System.arraycopy(grid[k], nof, grid[k+line], nof, xn-nof-nof);
		}
		for(int m=nof;m<bottomTargetY;m++){
			for(int n=nof;n<=xn-nof;n++){
				// The loop bound reaches the right padding column, whose 1000 value this check
				// leaves untouched.
				if(grid[m][n]==1000){
					continue;
				}
				grid[m][n]=0;
			}
		}
		int y,x,value;
		for(int[] values:boxValues){
			y=values[0];
			x=values[1];
			value=values[2];
			// Entries are applied when their row is at most line+nof; the caller's list is then
			// emptied.
			if(y<=bottomTargetY){
				grid[y][x]=value;
			}
		}
		boxValues.clear();
		endY+=line;
		this.update(nof, endY);
	}
	
	/**
	 * 在界面的最底部清除num行方块    
	 * @param line  >0
	 */
	public void clearLineFromBottom(int line){
		int bottomTargetY=nof+line-1;
		int offsetLine;
		if(endY>=bottomTargetY){
			offsetLine=line;
		}
		else{
			offsetLine=endY-nof+1;
		}
		for(int k=nof;k<=endY;k++){
			System.arraycopy(grid[k+offsetLine], nof, grid[k], nof, xn-nof-nof);
		}
		System.out.println("bottomTargetY:"+bottomTargetY+" offsetLine:"+offsetLine+"   endY:"+endY);
		// Redrawing before endY drops also refreshes the rows just vacated at the top.
		this.update(nof, endY);
		endY-=offsetLine;
	}
	
	/**
	 * Same threshold as update(shape,x,y), without the allowance for rows still waiting to be
	 * cleared.
	 */
	public boolean isGameOver(){
		return endY>=(yn-nof-1);
	}
	
	/**
	 * 找出满行,返回的是行数下标
	 * @return 行数下标
	 */
	protected int[] fixFullLines(){	
		int[] copy=null;
		int[] lines=null;
		int index=0;
		// A row is full when none of its inner cells is 0; indices come out ascending, at most
		// four, and null means none.
		for(int i=startY;i<=endY;i++){
			boolean lineIsFull=true;
			for(int j=nof;j<xn-nof;j++){
				int value=grid[i][j];
				if(value==0){
					lineIsFull=false;
					break;
				}
			}
			if(lineIsFull){
				if(lines==null){
					lines=new int[4];
				}
				lines[index]=i;
				index++;
				if(index>=lines.length){			
					copy=lines;
					return copy;
				}
			}
		}
		if(lines==null||index==0){
			return copy;
		}
		if(index>=lines.length){			
			copy=lines;
		}
		else{
			copy=new int[index];
			System.arraycopy(lines, 0, copy, 0, index);
		}
		return copy;
	}
	
	protected int[] clearFullLines(int[] lines){
		if(lines==null){
			return null;
		}
		else if(lines.length==0){
			lines=null;
		}
		else{
			Texture delTexture=assets.get("delani.png", Texture.class);
			// Frames are 620x40 tiles of the sheet, taken row by row.
			TextureRegion[][] regions=new TextureRegion(delTexture).split(620,40);
			Array<TextureRegion> regionArr=new Array<TextureRegion>();
			for(int i=0;i<regions.length;i++){
				for(int j=0;j<regions[i].length;j++){
					regionArr.add(regions[i][j]);	
				}
			}
			FrameAnimationPlayer animation=null;
			for(int y:lines){
				Animation anim=new Animation(0.1f,regionArr);
				animation=new FrameAnimationPlayer(getWidth(),boxSize,anim);
				animation.setPosition(0,(y-nof)*boxSize);
				animation.setPlayEndAfter(true);
				addActor(animation);
				animation.play();
			}
			// Only the last animation gets the callback, so the grid changes once, after that
			// animation ends.
			animation.setPlayEndAfter(new CallBackRunnable<int[]>(lines) {
				@Override
				public void run() {
					clearLinesAfter(param);
				}
			});
			return lines;
		}
		return null;
	}
	
	protected void clearLinesAfter(int[] lines){
		if(lines==null){
			return;
		}
		int[] copy=new int[lines.length];
		System.arraycopy(lines, 0, copy, 0, copy.length);
		int line;
		for(int i=0;i<copy.length;i++){
			line=copy[i];
			for(int k=line;k<=endY;k++){
				System.arraycopy(grid[k+1], nof, grid[k], nof, xn-nof-nof);
			}
			--endY;
			// Later indices drop by one because their rows moved down: {5,7} removes row 5, then
			// the old row 7, now row 6.
			for(int j=i+1;j<copy.length;j++){
				copy[j]--;
			}
		}
		// The redraw runs up to the old top, endY plus the count, so actors in the vacated rows
		// are pooled.
		this.update(lines[0], endY+lines.length);
	}
	
	public int getBoxSize() {
		return boxSize;
	}
	
	/**
	 * Unlike Group.clear, this detaches only box actors and pools them; other children such as
	 * clear animations stay.
	 */
	@Override
	public void clear() {
		if(boxActorArray==null){
			return;
		}
		for(int i=0;i<yn;i++){
			for(int j=0;j<xn;j++){
				BoxActor boxActor=boxActorArray[i][j];
				if(boxActor!=null){
					boxActor.remove();
					pool.add(boxActor);
					boxActorArray[i][j]=null;
				}
			}
		}
	}
	
	/**
	 * super.clear then removes every remaining child before the background texture is freed.
	 */
	public void dispose(){
		this.clear();
		super.clear();
		bg.dispose();
	}
	
	public enum FixSizeType {
		fixWidth,fixHeight
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(bg!=null){
			batch.draw(bg,getX(),getY(),getWidth(),getHeight());
		}
		super.draw(batch, parentAlpha);
	}
}
