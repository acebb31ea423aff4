/*
 * Runs the multiplayer Tetris room screen. It lays out the player's own board, two opponent
 * boards, an on-screen arrow pad with a next-piece preview, and a start/ready button. Keyboard,
 * button, swipe and board clicks become moves on canvas1 or requests sent through MainProxy.
 * Server results come back as numbered messages to a Mediator registered at the end of init, which
 * updates boards, player blocks, ready markers and item effects. Play is driven by a
 * self-rescheduling fall action on canvas1. Starting a game attaches it with the control listeners
 * and sets isPlaying, and game over detaches them again.
 */
package com.valvinia.tetris.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.valvinia.Facade;
import com.valvinia.Mediator;
import com.valvinia.core.Assets;
import com.valvinia.core.SwitchScreenAdapter;
import com.valvinia.core.ui.TriggerListener;
import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.components.ControlAreaPreviewPanel;
import com.valvinia.tetris.game.components.FullLineEvent;
import com.valvinia.tetris.game.components.GoldCoinAnimation;
import com.valvinia.tetris.game.components.ItemSelectPanel;
import com.valvinia.tetris.game.components.MainTetrisCanvas;
import com.valvinia.tetris.game.components.OtherUserInfoBlock;
import com.valvinia.tetris.game.components.SelfUserInfoBlock;
import com.valvinia.tetris.game.components.ShapeInfo;
import com.valvinia.tetris.game.components.StartOrReadyButton;
import com.valvinia.tetris.game.components.TetrisCanvas;
import com.valvinia.tetris.game.components.UserInfoBlock;
import com.valvinia.tetris.game.manager.ItemManager;
import com.valvinia.tetris.game.manager.SoundManager;
import com.valvinia.tetris.game.manager.TTFontManager;
import com.valvinia.tetris.game.net.MainProxy;
import com.valvinia.tetris.game.vo.Item;
import com.valvinia.tetris.game.vo.Player;
import com.valvinia.util.CallBackRunnable;

import java.util.Iterator;

/**
 * 主界面
 */
public class MainScreen extends SwitchScreenAdapter {
	private Assets assets = Assets.instance(1);
	/**
	 * Looked up by name once; every server request this screen makes goes through this proxy.
	 */
	private final MainProxy mainProxy = (MainProxy) Facade.getInstance().retrieveProxy("MainProxy");

	/**
	 * The single pending fall step on canvas1, kept so removeMoveDownAction can cancel it before
	 * another is queued.
	 */
	private SequenceAction downAction;

	private StartOrReadyButton startBt;        //开始游戏按钮
	private Button upBt, downBt, leftBt, rightBt;

	private float parentPadding = 6;        //界面的填充

	private MainTetrisCanvas canvas1;       //自己的画布
	private TetrisCanvas canvas2;           //对手的画布
	private TetrisCanvas canvas3;

	private UserInfoBlock.HLine line1, line2;
	/**
	 * Read by the swipe handler, so a downward fling drops the piece only while a game runs.
	 */
	private boolean isPlaying = false;

	private IntMap<Image> readyImageMap = new IntMap<>();    //准备标记图片,key:玩家id , value:图片

	/**
	 * Indexed by the seat position that Global.getPlayerPosIndex returns: 0 is the local player
	 * and 1 and 2 are the opponents. canvasBorders uses the same order.
	 */
	private UserInfoBlock[] infoBlocks = new UserInfoBlock[3];
	private UserInfoBlock.CanvasBorder[] canvasBorders = new UserInfoBlock.CanvasBorder[3];
	private ControlAreaPreviewPanel controlAreaPreviewPanel;

	private ClickListener controlClickListener, canvasClickListener;
	private GestureDetector gestureDetector;
	private InputListener pcControlKeyListener;

	private ItemSelectPanel itemPanel;
	/**
	 * The last grow animation given to itemPanel, kept so a later board click can cancel it before
	 * starting another.
	 */
	private Action itemPanelScaleAction;

	private Mediator mediator;

	/**
	 * The layout and every listener are built here once; later methods only attach, detach or
	 * update them.
	 */
	public MainScreen() {
		super();
		init();
	}

	@Override
	protected void init() {
		super.init();

		canvasBorders[0] = new UserInfoBlock.CanvasBorder();
		canvasBorders[1] = new UserInfoBlock.CanvasBorder();
		canvasBorders[2] = new UserInfoBlock.CanvasBorder();

		// Gap left under the own board's border; the border is first given the full stage height
		// minus this gap.
		float bottom = 20;

		//画出画布容器(黑色边框)
		canvasBorders[0].setHeight(stage.getHeight() - bottom);

		//画布,使用TetrisCanvas.FixSizeType.fixHeight 模式,安装画布高度固定
		//画布高度为容器的高度-边框的厚度*2
		//画布宽度和高度成比例
		canvas1 = new MainTetrisCanvas(canvasBorders[0].getHeight() - 16, TetrisCanvas.FixSizeType.fixHeight, 10, 20);
		//高度和宽度减去多余的部分
		canvasBorders[0].setWidth(canvas1.getWidth() + 16);
		float offsetH = (canvasBorders[0].getHeight() - 16) - canvas1.getHeight();
		// A fixed-height canvas can come out shorter than the requested height, so the border
		// shrinks by the difference (offsetH) and is later raised by it. Its top edge then stays
		// at the stage top. Example: stage 480 asks for 444; a 440 canvas gives offsetH 4, border
		// 456 at y 24, top 480.
		canvasBorders[0].setHeight(canvasBorders[0].getHeight() - offsetH);

		canvas1.reset();

		stage.addActor(canvas1);       //先放在Actor后面，避免被覆盖

		//设置画布2
		float otherCanvasHeight = stage.getHeight() * 0.65f;
		canvas2 = new TetrisCanvas(otherCanvasHeight, TetrisCanvas.FixSizeType.fixHeight, 10, 20);
		// Each opponent border is 8 px wider than its canvas on each side and 84 px taller. The
		// canvas sits 76 px above the border bottom and 8 px below its top, which leaves room
		// under it for the HLine drawn at 68.
		canvasBorders[1].setSize(canvas2.getWidth() + 16, canvas2.getHeight() + 84);
		// Pinned to the stage's top-left corner.
		canvasBorders[1].setPosition(0, stage.getHeight() - canvasBorders[1].getHeight());

		line1 = new UserInfoBlock.HLine(canvasBorders[1].getWidth() - 16);
		line1.setPosition(canvasBorders[1].getX() + 8, canvasBorders[1].getY() + 68);

		canvas2.setPosition(canvasBorders[1].getX() + 8, canvasBorders[1].getY() + 84 - 8);
		canvas2.reset();

		//画布3
		canvas3 = new TetrisCanvas(otherCanvasHeight, TetrisCanvas.FixSizeType.fixHeight, 10, 20);

		canvasBorders[2].setSize(canvasBorders[1].getWidth(), canvasBorders[1].getHeight());
		// The third board copies the second's size and sits one parentPadding to its right, also
		// aligned to the stage top.
		canvasBorders[2].setPosition(canvasBorders[1].getX() + canvasBorders[1].getWidth() + parentPadding, stage.getHeight() - canvasBorders[2].getHeight());

		line2 = new UserInfoBlock.HLine(canvasBorders[2].getWidth() - 16);
		line2.setPosition(canvasBorders[2].getX() + 8, canvasBorders[2].getY() + 68);

		canvas3.setPosition(canvasBorders[2].getX() + 8, canvasBorders[2].getY() + 84 - 8);
		canvas3.reset();

		stage.addActor(canvas2);
		stage.addActor(canvas3);

		//======================自己的信息容器================================
		canvasBorders[0].setPosition(canvasBorders[2].getX() + canvasBorders[2].getWidth() + parentPadding, offsetH + bottom);
		// canvas1 must be positioned here, 8 px inside its border, before the start button and the
		// arrow pad, because both are placed from its x and width.
		canvas1.setPosition(canvasBorders[0].getX() + 8, canvasBorders[0].getY() + 8);

		stage.addActor(canvasBorders[0]);
		stage.addActor(canvasBorders[1]);
		stage.addActor(canvasBorders[2]);
		stage.addActor(line1);
		stage.addActor(line2);


		// Each info block is bound to its canvas in seat order, matching the lookup in
		// getInfoBlock.
		infoBlocks[0] = new SelfUserInfoBlock(canvas1);
		infoBlocks[1] = new OtherUserInfoBlock(canvas2);
		infoBlocks[2] = new OtherUserInfoBlock(canvas3);

		// A 300 by 70 item panel whose size-18 font is built from the text of all item names. It
		// is only added to the stage when a board is clicked.
		itemPanel = new ItemSelectPanel(300, 70, TTFontManager.buildFreeTypeBitmapFont(18, ItemManager.getInstance().getAllItemNameText()));

		//设置开始游戏按钮(显示在canvas的中心)
		startBt = new StartOrReadyButton();
		startBt.setSize(140, 60);
		// Centred on canvas1; the button reaches the stage only when message 15 asks for it to be
		// shown.
		startBt.setPosition(canvas1.getX() + (canvas1.getWidth() - startBt.getWidth()) / 2,
				canvas1.getY() + (canvas1.getHeight() - startBt.getHeight()) / 2);

		//"上键"
		Drawable upBtDrawable1 = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("tetris.pack", "con_up")));
		Drawable upBtDrawable2 = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("tetris.pack", "con_up2")));
		// Each arrow button uses its plain region when up and its "2" region when pressed, with no
		// checked drawable.
		Button.ButtonStyle btStyle = new Button.ButtonStyle(upBtDrawable1, upBtDrawable2, null);
		upBt = new Button(btStyle);

		//"下键"
		Drawable downBtDrawable1 = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("tetris.pack", "con_down")));
		Drawable downBtDrawable2 = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("tetris.pack", "con_down2")));
		Button.ButtonStyle btStyle1 = new Button.ButtonStyle(downBtDrawable1, downBtDrawable2, null);
		downBt = new Button(btStyle1);

		//"左键"
		Drawable leftBtDrawable1 = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("tetris.pack", "con_left")));
		Drawable leftBtDrawable2 = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("tetris.pack", "con_left2")));
		Button.ButtonStyle btStyle2 = new Button.ButtonStyle(leftBtDrawable1, leftBtDrawable2, null);
		leftBt = new Button(btStyle2);

		//"右键"
		Drawable rightBtDrawable1 = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("tetris.pack", "con_right")));
		Drawable rightBtDrawable2 = new TextureRegionDrawable(new TextureRegion(assets.getRegionFromAtlas("tetris.pack", "con_right2")));
		Button.ButtonStyle btStyle3 = new Button.ButtonStyle(rightBtDrawable1, rightBtDrawable2, null);
		rightBt = new Button(btStyle3);

		//控制面板位于画布1右侧到stage右边缘之间
		//三个按钮横向排列时箭头尾部相互重叠(hMaskW),按比例缩放按钮使其填满该区域
		float hMaskW = 34F;
		// w1 is the natural width of the left-down-right row: three buttons minus the two overlaps
		// where the arrow tails cross.
		float w1 = leftBt.getWidth() * 3 - hMaskW * 2;
		// w2 is the free width from canvas1's right edge, past its 8 px border and a 2 px gap, up
		// to the stage's right edge, minus 2 px margins on both sides.
		float w2 = stage.getWidth() - (canvas1.getX() + canvas1.getWidth() + 8) - 2 * 2;
		// Example: 100 px buttons give w1 = 300 - 68 = 232. With w2 = 116 the scale is 0.5, so the
		// buttons become 50 px and the overlap becomes 17 px.
		float scale = w2 / w1;

		float btS = leftBt.getWidth() * scale;
		// The overlap must scale with the buttons, or the cross layout below would drift apart.
		hMaskW *= scale;

		//缩放按钮
		upBt.setSize(btS, btS);
		downBt.setSize(btS, btS);
		leftBt.setSize(btS, btS);
		rightBt.setSize(btS, btS);

		// Down is centred across w2 at the bottom. Left and right sit one button minus one overlap
		// higher, and up sits two buttons minus two overlaps higher. Continuing the example with
		// padding 6: down at y 6, left and right at 39, up at 72.
		downBt.setPosition(canvas1.getX() + canvas1.getWidth() + 8 + 2 + (w2 - downBt.getWidth()) / 2, parentPadding);
		upBt.setPosition(downBt.getX(), downBt.getHeight() * 2 - hMaskW * 2 + parentPadding);
		leftBt.setPosition(canvas1.getX() + canvas1.getWidth() + 8 + 2, downBt.getHeight() - hMaskW + parentPadding);
		// Right sits two buttons minus two overlaps to the right of left, so down fits between
		// them. In the example that is left.x + 66, with down at left.x + 33.
		rightBt.setPosition(leftBt.getX() + leftBt.getWidth() * 2 - hMaskW * 2, leftBt.getY());

		//控制区域预览面板
		controlAreaPreviewPanel = new ControlAreaPreviewPanel(btS, 4);
		// The preview panel is centred in a w2-wide square whose corner is the left button's x and
		// the down button's y, so it lands in the middle of the pad.
		float px = leftBt.getX() + (w2 - controlAreaPreviewPanel.getWidth()) / 2;
		float py = downBt.getY() + (w2 - controlAreaPreviewPanel.getHeight()) / 2;
		controlAreaPreviewPanel.setPosition(px, py);
		// getNextShape can return null; the preview then stays empty until the next change event
		// refreshes it.
		int[][] shape = canvas1.getNextShape();
		if (shape != null) {
			controlAreaPreviewPanel.setShapeData(shape);
		}

		stage.addActor(upBt);
		stage.addActor(downBt);
		stage.addActor(leftBt);
		stage.addActor(rightBt);
		stage.addActor(controlAreaPreviewPanel);

		// A FullLineEvent plays one of four sounds by line count, and counts outside 1 to 4 play
		// nothing. Any other change event from canvas1 is treated as a new piece and refreshes the
		// preview.
		canvas1.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (event instanceof FullLineEvent) {
					FullLineEvent evt = (FullLineEvent) event;
					int lineCount = evt.getLineCount();
					if (lineCount == 1) {
						SoundManager.play("del1.ogg");
					} else if (lineCount == 2) {
						SoundManager.play("del2.ogg");
					} else if (lineCount == 3) {
						SoundManager.play("del3.ogg");
					} else if (lineCount == 4) {
						SoundManager.play("del4.ogg");
					}
				} else {
					int[][] shape = canvas1.getNextShape();
					if (shape != null) {
						controlAreaPreviewPanel.setShapeData(shape);
					}
				}
			}
		});
		// canvas1 raises string-typed triggers. A down_stop_event sends the landed piece's matrix
		// and grid position with requestFall.
		canvas1.addListener(new TriggerListener() {
			@Override
			public void trigger(TriggerEvent<?> event, Actor actor) {
				String type = event.getType();
				if (type.equals("down_stop_event")) {
					ShapeInfo obj = (ShapeInfo) event.getBody();
					mainProxy.requestFall(obj.matrix, obj.x, obj.y);
				} else if (type.equals("clear_line_pos")) {
					// clear_line_pos carries positions local to canvas1. Each position spawns a
					// coin there, raised 14 px, which flies to the own head portrait in 0.8 s and
					// is then removed from the stage.
					Array<float[]> pos = (Array) event.getBody();
					if (pos != null) {
						float offsetY = 14;
						for (float[] p : pos) {
							final GoldCoinAnimation coinAnimation = new GoldCoinAnimation();
							float xx = canvas1.getX() + p[0] - coinAnimation.getWidth() / 2;
							float yy = canvas1.getY() + p[1] - coinAnimation.getHeight() / 2 + offsetY;

							coinAnimation.setPosition(xx, yy);
							stage.addActor(coinAnimation);

							Actor head = infoBlocks[0].getHeadPortrait();

							float cx = head.getX() + (head.getWidth() - coinAnimation.getWidth()) / 2;
							float cy = head.getY() + (head.getHeight() - coinAnimation.getHeight()) / 2 + offsetY;

							coinAnimation.addAction(Actions.sequence(Actions.moveTo(cx, cy, 0.8f), Actions.removeActor()));
							coinAnimation.play();
						}
					}
				}
			}
		});


		//监听键盘事件
		pcControlKeyListener = new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Input.Keys.UP) {
					canvas1.toNext();
				} else if (keycode == Input.Keys.LEFT) {
					canvas1.toLeft();
				} else if (keycode == Input.Keys.RIGHT) {
					canvas1.toRight();
				} else if (keycode == Input.Keys.DOWN) {
					canvas1.toDown();
				} else if (keycode == Input.Keys.SPACE) {
					canvas1.toBottom();
				//数字键1-6对自己使用对应id的道具
				} else if (keycode == Input.Keys.NUM_1) {
					mainProxy.requestUseItem(Global.selfId, Global.selfId, 1);
				} else if (keycode == Input.Keys.NUM_2) {
					mainProxy.requestUseItem(Global.selfId, Global.selfId, 2);
				} else if (keycode == Input.Keys.NUM_3) {
					mainProxy.requestUseItem(Global.selfId, Global.selfId, 3);
				} else if (keycode == Input.Keys.NUM_4) {
					mainProxy.requestUseItem(Global.selfId, Global.selfId, 4);
				} else if (keycode == Input.Keys.NUM_5) {
					mainProxy.requestUseItem(Global.selfId, Global.selfId, 5);
				} else if (keycode == Input.Keys.NUM_6) {
					mainProxy.requestUseItem(Global.selfId, Global.selfId, 6);
				}
				return true;
			}
		};

		// One listener shared by all four arrow buttons; the event target tells which button was
		// hit. It is attached only during play.
		controlClickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Actor bt = event.getTarget();
				if (bt != null) {
					// Up plays the rotation sound, and the other three arrows share con_btn.
					if (bt == upBt) {
						canvas1.toNext();
						SoundManager.play("rotation.ogg");
					} else {
						if (bt == downBt) {
							canvas1.toDown();
						} else if (bt == leftBt) {
							canvas1.toLeft();
						} else if (bt == rightBt) {
							canvas1.toRight();
						}
						SoundManager.play("con_btn.ogg");
					}
				}
				super.clicked(event, x, y);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The preview panel is shown in its pressed state from touch down until touch up
				// on any arrow.
				controlAreaPreviewPanel.setState(true);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				controlAreaPreviewPanel.setState(false);
				super.touchUp(event, x, y, pointer, button);
			}
		};

		// Any TextButton click plays the click sound, but only startBt sends a request, chosen by
		// its current label: ready or start sends requestReady, and cancel sends
		// requestReadyCancel.
		ClickListener textBtListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Actor actor = event.getTarget();
				if (actor instanceof TextButton) {
					TextButton textBt = (TextButton) actor;
					String btText = textBt.getText().toString();

					if (textBt == startBt) {
						if (btText.equals("ready") || btText.equals("start")) {
							mainProxy.requestReady();
						} else if (btText.equals("cancel")) {
							mainProxy.requestReadyCancel();
						}
					}
					SoundManager.play("clicksound.ogg");
				}
				super.clicked(event, x, y);
			}
		};


		// Sits ahead of the stage in the multiplexer built by getInputProcessor.
		gestureDetector = new GestureDetector(new GestureDetector.GestureAdapter() {
			private Vector2 touchDownXY = new Vector2();
			// A swipe counts only if it began inside this 180 by 180 square at the stage's
			// bottom-left corner.
			private Rectangle rect = new Rectangle(0, 0, 180, 180);

			//屏幕按下
			@Override
			public boolean touchDown(float x, float y, int pointer, int button) {
				// Screen y grows downward, so it is flipped with the stage height before the
				// rectangle test.
				touchDownXY.set(x, stage.getHeight() - y);
				return super.touchDown(x, y, pointer, button);
			}

			@Override
			public boolean fling(float velocityX, float velocityY, int button) {
				if (isPlaying && rect.contains(touchDownXY)) {
					//向下滑动,直接落到底部
					if (velocityY > 0) {
						canvas1.toBottom();
					}
				}
				return false;
			}
		});

		// Maps the clicked board to its seat's player id. pid stays 0 for an empty seat or an
		// unmatched canvas, and then nothing happens. Boards whose game is over are ignored.
		canvasClickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Actor actor = event.getTarget();
				if (actor instanceof TetrisCanvas) {
					TetrisCanvas canvas = (TetrisCanvas) actor;
					int pid = 0;
					if (canvas == canvas1) {
						pid = Global.getPlayerIdByPosIndex(0);
					} else if (canvas == canvas2) {
						pid = Global.getPlayerIdByPosIndex(1);
					} else if (canvas == canvas3) {
						pid = Global.getPlayerIdByPosIndex(2);
					}

					if (pid > 0) {
						if (canvas.isGameOver()) {
							return;
						}
						if (itemPanelScaleAction != null) {
							itemPanel.removeAction(itemPanelScaleAction);
						}
						// The panel is re-animated only when it switches to a new target. It grows
						// from 0.2 to full scale in 0.2 s, centred on the board, and if that
						// centre lies left of the stage edge it also slides to x 0.
						if (pid != itemPanel.getTargetPlayer()) {
							itemPanel.setScale(0.2f);
							float w = itemPanel.getWidth();
							float h = itemPanel.getHeight();
							float centerX = (canvas.getX() + (canvas.getWidth() - w) / 2);
							float centerY = (canvas.getY() + (canvas.getHeight() - h) / 2);

							itemPanel.setOrigin(itemPanel.getWidth() / 2, itemPanel.getHeight() / 2);
							itemPanel.setPosition(centerX, centerY);

							if (centerX < 0) {
								itemPanelScaleAction = Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.moveTo(0, centerY, 0.2f));
							} else {
								itemPanelScaleAction = Actions.scaleTo(1, 1, 0.2f);
							}
							itemPanel.addAction(itemPanelScaleAction);
						}


						//道具作用目标类型: 1 自己, 2 对手, 3 所有人
						Array<int[]> item_id_num = new Array<>();
						// Items are filtered by who is targeted: the own board offers target types
						// 1 and 3, and opponent boards offer 2 and 3. Each entry is {item id,
						// owned count}.
						Array<Item> items = ItemManager.getInstance().getItems();
						for (int i = 0; i < items.size; i++) {
							Item item = items.get(i);
							int targetType = item.getEffect().getTargetType();
							int itemId = item.getId();
							int itemNum = ItemManager.getInstance().getItemNum(itemId);

							if (pid == Global.selfId) {
								if (targetType == 1 || targetType == 3) {
									item_id_num.add(new int[]{itemId, itemNum});
								}
							} else {
								if (targetType == 2 || targetType == 3) {
									item_id_num.add(new int[]{itemId, itemNum});
								}
							}
						}

						itemPanel.setData(pid, item_id_num);

						// Added to the stage once; later clicks reuse the same actor with new
						// data.
						if (itemPanel.getStage() == null) {
							stage.addActor(itemPanel);
						}
					}
				}
				super.clicked(event, x, y);
			}
		};

		// The panel triggers with the chosen item id. An id above 0 with a target set sends
		// requestUseItem from the local player and closes the panel.
		itemPanel.addListener(new TriggerListener() {
			@Override
			public void trigger(TriggerEvent<?> event, Actor target) {
				int itemId = (int) event.getBody();
				if (itemId > 0) {
					ItemSelectPanel itemPanel = (ItemSelectPanel) event.getTarget();
					if (itemPanel != null && itemPanel.getTargetPlayer() > 0) {
						mainProxy.requestUseItem(Global.selfId, itemPanel.getTargetPlayer(), itemId);
						itemPanel.remove();
					}
				}
			}
		});

		// Registered last in init, so every actor and listener its handlers touch already exists.
		mediator = new Mediator("MainScreen") {
			@Override
			public int[] listMessageInterests() {
				// Each id returned here has a matching case in handleMessage.
				return new int[]{20, 11, 12, 13, 14, 16, 15, 4007, 30, 4015, 31, 16777215, 16777213, 142, 143, 121, 144};
			}

			@Override
			public void handleMessage(int what, int arg1, int arg2, Object obj, Object bindData) {
				switch (what) {
					//道具冷却
					case 143: {
						SelfUserInfoBlock block = (SelfUserInfoBlock) getInfoBlock(Global.selfId);
						if (block != null) {
							block.addCd(arg1, arg2);
						}
						break;
					}
					//重置玩家信息
					case 144:
						updatePlayerInfo(arg1, arg2);
						break;

					//游戏开始
					case 142: {
						// obj must be a Float here. Unlike message 20, this path does not clear
						// ready markers, hide the start button or attach canvasClickListener.
						float moveDownInterval = (float) obj;
						isPlaying = true;
						addControlEventListener();
						addMoveDownAction(moveDownInterval);
						break;
					}
					//游戏结束
					case 16777213:
						removeControlEventListener();
						removeMoveDownAction();
						isPlaying = false;
						break;
					//更新玩家信息
					case 16777215:
						mainProxy.requestUpdate(0);
						break;
					//开始/准备按钮状态
					case 15:
						// arg1 picks the label: 1 gives start, 2 gives ready, and anything else
						// gives cancel. That label decides which request textBtListener sends.
						if (arg1 == 1) {
							startBt.setText("start");
						} else if (arg1 == 2) {
							startBt.setText("ready");
						} else {
							startBt.setText("cancel");
						}

						// arg2 of 1 shows the button; other values leave it as it is.
						if (arg2 == 1 && startBt.getStage() == null) {
							stage.addActor(startBt);
						}
						break;
					//玩家信息
					case 14:
						Player playerInfo = (Player) obj;
						if (playerInfo != null) {
							UserInfoBlock infoBlock = getInfoBlock(playerInfo.getId());
							if (infoBlock != null) {
								infoBlock.setInfo(playerInfo);
							}
						}
						break;
					//退出房间
					case 16:
						exitRoom((int) obj);
						break;
					//房主变更
					case 11:
						MainScreen.this.fixRoomOwner((int) obj);
						break;
					//准备
					case 12:
						MainScreen.this.ready((int) obj);
						break;
					//取消准备
					case 13:
						MainScreen.this.readyCancel((int) obj);
						break;
					//同步下落
					case 4007:
						MainScreen.this.fall(arg1, (ShapeInfo) obj);
						break;

					//道具动画
					case 31:
						MainScreen.this.playEffectAnimation(arg1, arg2);
						break;
					//同步画布块数据
					case 121: {
						// Resets the board, then writes each {row, column, value} triple. minY
						// takes the first row and then any lower one, and maxY the highest.
						// Example: rows 5, 3, 7 give update(3, 7). A row of 0 does not stay as
						// minY, and an empty array skips the update.
						TetrisCanvas canvas = getCanvas(arg1);
						Array<int[]> array = (Array<int[]>) obj;
						if (canvas != null && array != null) {
							canvas.reset();
							int minY = 0;
							int maxY = 0;
							for (int[] values : array) {
								int indexY = values[0];
								int indexX = values[1];
								int value = values[2];
								if (minY <= 0) {
									minY = indexY;
								} else if (indexY < minY) {
									minY = indexY;
								}
								if (indexY > maxY) {
									maxY = indexY;
								}
								canvas.setBox(indexX, indexY, value);
							}
							if (minY > 0 && maxY > 0) {
								canvas.update(minY, maxY);
							}
						}
						break;
					}
					//开始游戏
					case 20:
						if (obj != null) {
							// A null obj becomes startGame(0), which clears markers and hides the
							// button but starts no fall and adds no controls.
							MainScreen.this.startGame((float) obj);
						} else {
							MainScreen.this.startGame(0);
						}
						break;

					//道具效果
					case 30: {
						MainScreen.this.runItemEffect(arg1, arg2, obj, bindData);
						break;
					}
					//道具效果结束
					case 4015: {
						MainScreen.this.stopItemEffect(obj);
						break;
					}
				}
			}
		}.register();

		startBt.addListener(textBtListener);
	}

	/**
	 * 更新玩家信息
	 *
	 * @param uid
	 */
	private void updatePlayerInfo(int uid, int flag) {
		// Only the local player's block is refreshed from playerMap; other ids and unknown players
		// are left unchanged.
		Player player = Global.playerMap.get(uid);
		if (player != null) {
			UserInfoBlock block = getInfoBlock(uid);
			if (uid == Global.selfId) {
				SelfUserInfoBlock selfBlock = (SelfUserInfoBlock) block;
				selfBlock.setInfo(player);
			}
		}
	}


	/**
	 * Holds every argument of one effect step, so the delayed callback can start the next step
	 * with the same values.
	 */
	private static class EffectAnimationParam {
		public float x1, y1;
		public float x2, y2;
		public float interval;
		public int amount;
		public float maxScale;
		public float minScale;
		public int index;
		public float duration;

		public EffectAnimationParam(float x1, float y1, float x2, float y2, float interval, int amount, float maxScale, float minScale, int index, float duration) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
			this.interval = interval;
			this.amount = amount;
			this.maxScale = maxScale;
			this.minScale = minScale;
			this.index = index;
			this.duration = duration;
		}
	}

	private void playEffectAnimation(final float x1, final float y1, final float x2, final float y2, final float interval, final int amount, final float maxScale, final float minScale, final int index, final float duration) {
		Image img = new Image(assets.getRegionFromAtlas("tetris.pack", "eff"));

		// Each step is smaller by (max - min) / amount. With 0.4, 0.05 and 10 the offset is 0.035,
		// so step 0 has scale 0.4 and step 9 has 0.085.
		float scaleOffset = (maxScale - minScale) / amount;
		img.setScale(maxScale - index * scaleOffset);

		EffectAnimationParam param = new EffectAnimationParam(x1, y1, x2, y2, interval, amount, maxScale, minScale, index, duration);
		// After interval seconds this callback starts step index + 1. The chain stops once index
		// reaches amount, so amount images leave interval seconds apart.
		RunnableAction callback = Actions.run(new CallBackRunnable<EffectAnimationParam>(param) {
			@Override
			public void run() {
				int index = param.index + 1;
				if (index < param.amount) {
					playEffectAnimation(param.x1, param.y1, param.x2, param.y2, param.interval, param.amount,
							param.maxScale, param.minScale, index,
							param.duration);
				}
			}
		});

		img.setOrigin(img.getWidth() / 2, img.getHeight() / 2);
		img.setPosition(x1 - img.getWidth() / 2, y1 - img.getHeight() / 2);
		// The image centre travels from (x1, y1) to (x2, y2) over duration and is then removed.
		// The delay runs in parallel, so the next step starts while this one is still moving.
		img.addAction(Actions.parallel(Actions.sequence(Actions.moveTo(x2 - img.getWidth() / 2, y2 - img.getHeight() / 2, duration), Actions.removeActor()), Actions.delay(interval, callback)));

		stage.addActor(img);
	}

	private void playEffectAnimation(int pid, int target) {
		UserInfoBlock block1 = getInfoBlock(pid);
		UserInfoBlock block2 = getInfoBlock(target);
		if (block1 != null && block2 != null) {
			Actor headPortrait = block1.getHeadPortrait();
			TetrisCanvas targetCanvas = block2.getCanvas();
			if (headPortrait != null && targetCanvas != null) {

				float x1 = headPortrait.getX() + headPortrait.getWidth() / 2;
				float y1 = headPortrait.getY() + headPortrait.getHeight() / 2;
				float x2 = targetCanvas.getX() + targetCanvas.getWidth() / 2;
				float y2 = targetCanvas.getY() + targetCanvas.getHeight() / 2;
				// A trail from the user's head portrait centre to the target board's centre: 10
				// images 0.04 s apart, each flying for 1 s, the last leaving at 0.36 s.
				this.playEffectAnimation(x1, y1, x2, y2, 0.04f, 10, 0.4f, 0.05f, 0, 1);
			}
		}
	}

	@Override
	protected void back() {
		// Only asks the server. The screen actually leaves in exitRoom, when the exit message
		// names the local player.
		mainProxy.requestExitRoom();
	}

	/**
	 * 房主变更
	 *
	 * @param pid
	 */
	private void fixRoomOwner(int pid) {
		// The local player gets no marker. An image already stored for pid in readyImageMap is
		// reused and recentred. Room-owner and ready images share this map, so startGame,
		// readyCancel and exitRoom remove either kind.
		if (Global.selfId != pid) {
			TetrisCanvas canvas = getCanvas(pid);
			if (canvas != null) {
				Image img = readyImageMap.get(pid);
				if (img == null) {
					img = new Image(assets.getRegionFromAtlas("tetris.pack", "roomowner"));
				}
				img.setPosition(canvas.getX() + (canvas.getWidth() - img.getWidth()) / 2,
						canvas.getY() + (canvas.getHeight() - img.getHeight()) / 2);

				stage.addActor(img);
				readyImageMap.put(pid, img);
			}
		}
	}

	//准备
	private void ready(int pid) {
		// The local player's readiness shows only in the button label. Opponents get a ready image
		// centred on their board, stored by id so readyCancel and startGame can remove it.
		if (Global.selfId == pid) {
			startBt.setText("cancel");
		} else {
			TetrisCanvas canvas = getCanvas(pid);
			if (canvas != null) {
				Image img = readyImageMap.get(pid);
				if (img == null) {
					img = new Image(assets.getRegionFromAtlas("tetris.pack", "ready"));
				}

				img.setPosition(canvas.getX() + (canvas.getWidth() - img.getWidth()) / 2,
						canvas.getY() + (canvas.getHeight() - img.getHeight()) / 2);

				stage.addActor(img);
				readyImageMap.put(pid, img);
			}
		}

		Player player = Global.playerMap.get(pid);

	}

	/**
	 * 取消准备
	 *
	 * @param pid
	 */
	private void readyCancel(int pid) {
		if (Global.selfId == pid) {
			startBt.setText("ready");
		} else {
			// Removed from both the stage and the map, so a later ready creates a fresh image.
			Image img = readyImageMap.get(pid);
			if (img != null) {
				img.remove();
				readyImageMap.remove(pid);
			}
		}
	}

	private void startGame(float moveDownInterval) {
		// Every marker is taken off the stage before the map is emptied.
		Iterator<IntMap.Entry<Image>> iter = readyImageMap.iterator();
		while (iter.hasNext()) {
			IntMap.Entry<Image> entry = iter.next();
			Image img = entry.value;
			if (img != null && img.getStage() != null) {
				img.remove();
			}
		}
		readyImageMap.clear();

		startBt.setToOldText();
		startBt.remove();

		// An interval of 0 or less only tidies the room: no fall chain, controls or board clicks
		// are added.
		if (moveDownInterval <= 0) {
			return;
		}
		addMoveDownAction(moveDownInterval);
		addControlEventListener();
		isPlaying = true;

		// The own board is always clickable; the opponent boards are clickable only when their
		// seat holds a player id.
		canvas1.addListener(canvasClickListener);

		int playerId = Global.getPlayerIdByPosIndex(1);
		if (playerId > 0) {
			canvas2.addListener(canvasClickListener);
		}

		playerId = Global.getPlayerIdByPosIndex(2);
		if (playerId > 0) {
			canvas3.addListener(canvasClickListener);
		}
	}

	/**
	 * 退出房间
	 *
	 * @param exitRoomPid 退出房间的玩家id
	 */
	private void exitRoom(int exitRoomPid) {
		// The local player's exit leaves the screen and clears all seat indices. Another player's
		// exit clears their info block, board and marker, and then frees their seat. Freeing comes
		// last because getInfoBlock and getCanvas need the seat index.
		if (exitRoomPid == Global.selfId) {
			super.back();
			Global.clearPlayerPosIndex();

			System.out.println("exitRoom success");
		} else if (exitRoomPid > 0) {
			UserInfoBlock infoBlock = getInfoBlock(exitRoomPid);
			if (infoBlock != null) {
				infoBlock.clear();
			}

			TetrisCanvas canvas = getCanvas(exitRoomPid);
			if (canvas != null) {
				canvas.reset();
				Image img = readyImageMap.get(exitRoomPid);
				if (img != null) {
					readyImageMap.remove(exitRoomPid).remove();
				}

				if (exitRoomPid != Global.selfId) {
					Global.removePlayerPosIndex(exitRoomPid);
				}
			}
		}
	}

	private void fall(int uid, ShapeInfo info) {
		TetrisCanvas canvas = getCanvas(uid);
		if (canvas != null) {
			// update returns true when that board's game has ended. The board then stops taking
			// item clicks, and the item panel closes if it targets that player.
			boolean gameover = canvas.update(info.matrix, info.x, info.y);
			if (gameover) {
				canvas.removeListener(canvasClickListener);
				if (itemPanel != null) {
					int pid = itemPanel.getTargetPlayer();
					if (pid==uid) {
						itemPanel.remove();
					}
				}
			}
		}
	}

	/**
	 * 道具效果处理
	 *
	 * @param targetId
	 * @param effectParam
	 * @param obj
	 * @param bindData
	 */
	private void runItemEffect(int targetId, int effectParam, Object obj, Object bindData) {
		// The type of obj selects the effect. An Array adds effectParam rows to the target board,
		// and an Integer turns on shadow (1) or phantom (2) for the local player with a cooldown.
		// A Float sets the local fall interval, with bindData as the item id for the cooldown. A
		// null obj clears effectParam rows from the bottom.
		if (obj != null) {
			//增加块
			if (obj instanceof Array) {
				addLineByItemEffect(targetId, effectParam, (Array) obj);
			}
			//功能开启
			else if (obj instanceof Integer) {
				int itemId = ((Integer) obj).intValue();

				if (targetId == Global.selfId) {
					if (itemId == 1) {
						canvas1.setShowShadow(true);
					} else if (itemId == 2) {
						canvas1.setShowPhantom(true);
					}
				}
				//自己
				if (targetId == Global.selfId) {
					((SelfUserInfoBlock) infoBlocks[0]).addCd(itemId, effectParam);
				}
			}

			//下落间隔修改
			else if (obj instanceof Float) {
				//自己
				if (targetId == Global.selfId) {
					float moveDownStepTime = ((Float) obj).floatValue();
					addMoveDownAction(moveDownStepTime);
				}
				if (targetId == Global.selfId) {
					((SelfUserInfoBlock) infoBlocks[0]).addCd((Integer) bindData, effectParam);
				}
			}
		} else {
			clearLineByItemEffect(targetId, effectParam);
		}
	}

	/**
	 * 停止道具效果
	 *
	 * @param obj
	 */
	private void stopItemEffect(Object obj) {
		// Reverses runItemEffect on canvas1 only. A Float restores the fall interval; any other
		// value is cast to an Integer item id, where 1 hides the shadow and 2 hides the phantom.
		if (obj != null) {
			if (obj instanceof Float) {
				float moveDownTimeInterval = ((Float) obj).floatValue();
				addMoveDownAction(moveDownTimeInterval);
			} else {
				int itemId = ((Integer) obj).intValue();
				if (itemId == 1) {
					canvas1.setShowShadow(false);
				} else if (itemId == 2) {
					canvas1.setShowPhantom(false);
				}
			}
		}
	}

	private TetrisCanvas getCanvas(int pid) {
		int index = Global.getPlayerPosIndex(pid);
		// Seat index 0, 1 or 2 selects a canvas; any other index gives null, which every caller
		// checks.
		return index == 0 ? canvas1 : (index == 1 ? canvas2 : (index == 2 ? canvas3 : null));
	}

	private UserInfoBlock getInfoBlock(int pid) {
		int index = Global.getPlayerPosIndex(pid);
		return index == 0 ? infoBlocks[0] : (index == 1 ? infoBlocks[1] : (index == 2 ? infoBlocks[2] : null));
	}

	private void addLineByItemEffect(int pid, int lineNum, Array<int[]> array) {
		TetrisCanvas canvas = getCanvas(pid);
		if (canvas != null) {
			canvas.addLineToBottom(lineNum, array);
		}
	}

	private void clearLineByItemEffect(int pid, int lineNum) {
		TetrisCanvas canvas = getCanvas(pid);
		if (canvas != null) {
			canvas.clearLineFromBottom(lineNum);
		}
	}

	@Override
	public void render(float delta) {
		super.render(delta);
	}

	/**
	 * 添加控制事件监听
	 */
	private void addControlEventListener() {
		// Attaches the key and arrow listeners, then routes input through getInputProcessor so
		// swipes reach gestureDetector as well.
		stage.addListener(pcControlKeyListener);
		upBt.addListener(controlClickListener);
		downBt.addListener(controlClickListener);
		leftBt.addListener(controlClickListener);
		rightBt.addListener(controlClickListener);

		Gdx.input.setInputProcessor(getInputProcessor());
	}

	/**
	 * 移除控制事件监听
	 */
	private void removeControlEventListener() {
		if (pcControlKeyListener != null) {
			stage.removeListener(pcControlKeyListener);
		}
		if (controlClickListener != null) {
			upBt.removeListener(controlClickListener);
			downBt.removeListener(controlClickListener);
			leftBt.removeListener(controlClickListener);
			rightBt.removeListener(controlClickListener);

			// While not playing the stage alone receives input, so swipes are ignored.
			Gdx.input.setInputProcessor(stage);

		}
	}

	/**
	 * 添加自由落体
	 */
	private void addMoveDownAction(float secs) {
		// Cancels any queued step first, so only one fall chain runs. A call with a new interval
		// changes the speed from the next step on.
		removeMoveDownAction();
		downAction = Actions.sequence(Actions.delay(secs), Actions.run(new CallBackRunnable<Float>(secs) {
			@Override
			public void run() {
				// Each step moves the piece down once and requeues itself with the same secs. On
				// game over it closes a self-targeted item panel, resets the label to start, stops
				// the chain, detaches the controls and board clicks, and clears cooldowns.
				if (!canvas1.isGameOver()) {
					canvas1.toDown();
					addMoveDownAction(param.floatValue());
				} else {
					if (itemPanel != null) {
						int pid = itemPanel.getTargetPlayer();
						if (pid == Global.selfId) {
							itemPanel.remove();
							isPlaying = false;
						}
					}
					startBt.setText("start");

					removeMoveDownAction();
					removeControlEventListener();
					canvas1.removeListener(canvasClickListener);

					((SelfUserInfoBlock) infoBlocks[0]).clearCd();
				}
			}
		}));
		// The chain lives on canvas1, so it advances only while canvas1 is acted on by the stage.
		canvas1.addAction(downAction);
	}

	private void removeMoveDownAction() {
		if (downAction != null) {
			canvas1.removeAction(downAction);
		}
	}

	@Override
	protected InputProcessor getInputProcessor() {
		// Gestures are checked first, then the stage.
		return new InputMultiplexer(gestureDetector, stage);
	}

	@Override
	public void dispose() {
		// The mediator is unregistered before the base disposal, so no further message reaches
		// this screen's disposed actors.
		mediator.remove();
		super.dispose();
	}
}
