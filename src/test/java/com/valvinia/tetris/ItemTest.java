package com.valvinia.tetris;

import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.components.ItemCD;
import com.valvinia.tetris.game.components.ItemCDGroup;
import com.valvinia.tetris.game.manager.ItemManager;
import org.junit.Test;
import stub.GameServerStub;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Using an item, and the countdowns that show running items. */
public class ItemTest {

	private static int count(int itemId) throws Exception {
		return Headless.run(() -> ItemManager.getInstance().getItemNum(itemId));
	}

	/** Uses the item through MainProxy and waits for the game's count to drop. */
	private static void use(int targetId, int itemId) throws Exception {
		int left = count(itemId);
		Headless.run(() -> {
			RoomTest.proxy().requestUseItem(Global.selfId, targetId, itemId);
			return null;
		});
		Headless.waitFor(() -> ItemManager.getInstance().getItemNum(itemId) == left - 1);
	}

	/**
	 * Item 6 adds rows on the rival: the game's copy of the rival's board gets the very cells the
	 * rival read, and the count drops. With none left, a use is refused and changes nothing.
	 */
	@Test
	public void addRowsLandOnTheRivalAndAreRefusedWithNoneLeft() throws Exception {
		GameServerStub server = Headless.startServer("1.0.0");
		try {
			RawClient rival = RoomTest.startRound(server);
			use(rival.uid, 6);
			ByteBuffer used = rival.read(4013);
			assertEquals(1, used.get());
			assertEquals(Global.selfId, used.getInt());
			assertEquals(rival.uid, used.getInt());
			assertEquals(6, used.get());
			used.getShort();
			used.get();
			assertEquals(3, used.get());
			assertEquals(2, used.getShort());
			Set<String> added = new TreeSet<String>();
			for (int n = used.getShort(); n > 0; n--) {
				added.add(used.get() + "," + used.get() + "=" + used.get());
			}
			assertEquals(added, Headless.run(() -> RoomTest.cells(RoomTest.rivalCanvas())));

			while (count(6) > 0) {
				use(rival.uid, 6);
			}
			Set<String> board = Headless.run(() -> RoomTest.cells(RoomTest.rivalCanvas()));
			Headless.run(() -> {
				RoomTest.proxy().requestUseItem(Global.selfId, rival.uid, 6);
				return null;
			});
			// Answered in order: once item 5 is counted, the refusal has been read.
			use(Global.selfId, 5);
			assertEquals(0, count(6));
			assertEquals(board, Headless.run(() -> RoomTest.cells(RoomTest.rivalCanvas())));
		} finally {
			RoomTest.leave(server);
		}
	}

	private static ItemCD countdown(int itemId, int secs) {
		ItemCD cd = new ItemCD();
		cd.setData(itemId, secs);
		return cd;
	}

	/** A countdown loses one a second and leaves its group at zero. */
	@Test
	public void aCountdownTicksEverySecondAndGoesAtZero() throws Exception {
		Headless.start();
		Headless.run(() -> {
			ItemCDGroup group = new ItemCDGroup(50, 300, null);
			ItemCD cd = countdown(3, 3);
			group.addActor(cd);
			group.act(1f);
			group.act(1f);
			assertSame(group, cd.getParent());
			group.act(1f);
			assertNull(cd.getParent());
			assertEquals(0, group.getChildren().size);
			return null;
		});
	}

	/**
	 * A group keeps one countdown an item, the newest, stacked from the top in slots of a sixth of
	 * its height; when one ends the others move up.
	 */
	@Test
	public void aGroupKeepsOneCountdownAnItemAndRestacks() throws Exception {
		Headless.start();
		Headless.run(() -> {
			ItemCDGroup group = new ItemCDGroup(50, 300, null);
			ItemCD ending = countdown(1, 1);
			ItemCD first = countdown(2, 9);
			group.addActor(ending);
			group.addActor(first);
			assertEquals(250, ending.getY(), 0);
			assertEquals(200, first.getY(), 0);

			ItemCD second = countdown(2, 9);
			group.addActor(second);
			ItemCD third = countdown(2, 9);
			group.addActor(third);
			assertNull(first.getParent());
			assertNull(second.getParent());
			assertEquals(2, group.getChildren().size);

			group.act(1f);
			assertNull(ending.getParent());
			assertEquals(250, third.getY(), 0);
			return null;
		});
	}
}
