package com.valvinia.tetris.game;

import com.badlogic.gdx.utils.IntMap;
import com.valvinia.tetris.game.vo.Player;

/**
 * The logged-in player and the room's seats: the own seat is index 0, the others take 1 and 2 in
 * the order they arrive.
 */
public class Global {
	/** The Preferences that keep the uuid and the settings. */
	public static final String PREFERENCES = "tetris";

	/**
	 * Read from the preferences at start; null until one has been saved.
	 */
	public static String uuid;
	public static int selfId;
	public static final IntMap<Player> playerMap = new IntMap<Player>();

	/** Player ids by seat index; 0 is an empty seat. */
	private static final int[] seats = new int[3];

	/** Gives the player a seat unless it has one: the own player 0, the others the first free of 1 and 2. */
	public static void fixPlayerPosIndex(int pid) {
		if (getPlayerPosIndex(pid) >= 0) {
			return;
		}
		// The own player always takes seat 0.
		if (pid == selfId) {
			seats[0] = pid;
			return;
		}
		// With seats 1 and 2 both taken, the player gets no seat and getPlayerPosIndex stays -1.
		for (int i = 1; i < seats.length; i++) {
			if (seats[i] == 0) {
				seats[i] = pid;
				return;
			}
		}
	}

	/** The player's seat index, or -1. */
	public static int getPlayerPosIndex(int pid) {
		for (int i = 0; i < seats.length; i++) {
			// A pid of 0 or less never matches, because 0 marks an empty seat.
			if (pid > 0 && seats[i] == pid) {
				return i;
			}
		}
		return -1;
	}

	/** The id of the player on that seat, or 0. */
	public static int getPlayerIdByPosIndex(int index) {
		// An index out of range reads as an empty seat.
		return index >= 0 && index < seats.length ? seats[index] : 0;
	}

	public static void removePlayerPosIndex(int pid) {
		int index = getPlayerPosIndex(pid);
		if (index >= 0) {
			seats[index] = 0;
		}
	}

	public static void clearPlayerPosIndex() {
		for (int i = 0; i < seats.length; i++) {
			seats[i] = 0;
		}
	}
}
