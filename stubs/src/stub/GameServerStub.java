/*
 * A stand-in for the Tetris game's server, so that the client can be run and tested without it.
 * It is not the game's server: it speaks the client's wire (see ClientSocket and the proxies) on
 * one TCP port and computes each answer from what it was sent: guest players (1005/1007), the
 * version check, the shop (prices from the client's configs/items.xml), and one room of three
 * seats with readiness, rounds, each player's board kept with the client's TetrisCanvas rules,
 * scores and levels (configs/lv.xml), and items with their timed effects. Everything is kept in
 * memory only: a new instance knows no players.
 */
package stub;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each accepted socket gets its own daemon reader thread, which reads frames that begin with a
 * four-byte big-endian length and closes the link when that length is negative or over 1 MiB.
 * Every frame is handled under the one shared lock, so players, seats and boards are only touched
 * while it is held; the effect timers run on a single scheduler thread and take the same lock
 * before changing anything. handle ignores a command whose thousands differ from its module, reads
 * the remaining fields from a ByteBuffer, and answers with Out, which writes shorts, ints, floats
 * and length-prefixed UTF-8 strings big-endian before Conn.write frames the payload again. A round
 * starts when the first seat, the owner, sends ready; it takes the owner and every seat in state
 * 1, and it ends once none of them is still playing. A closed connection gives up its seat as if
 * its player had exited.
 */
public class GameServerStub {
	/** The client's grid: 10 x 20 cells inside 4 padding cells on every side. */
	static final int W = 18, H = 28, NOF = 4, PAD = 1000;
	/** TetrisCanvas's yn-nof-1: a board whose endY reaches it is over. */
	static final int TOP = H - NOF - 1;
	static final float NORMAL_INTERVAL = 0.8f;
	static final int SEATS = 3, START_GOLD = 1000, START_ITEMS = 3, SCORE_PER_ROW = 10, GOLD_PER_ROW = 5;
	static final int IN_ROOM = 0, READY = 1, PLAYING = 3;

	static class Item {
		int id, buy, targetType, type, param;
	}

	static class Effect {
		int itemId;
		long endMillis;
		ScheduledFuture<?> future;
	}

	static class Player {
		int id, gold, sex, score, lv = 1, state, endY;
		String uuid, nickname, headimg;
		float interval = NORMAL_INTERVAL;
		final Map<Integer, Integer> items = new LinkedHashMap<>();
		final Map<Integer, Effect> effects = new LinkedHashMap<>();
		final int[][] grid = new int[H][W];
		Conn conn;

		Player() {
			resetBoard();
		}

		/** As TetrisCanvas.initGrid and reset. */
		void resetBoard() {
			for (int y = 0; y < H; y++) {
				for (int x = 0; x < W; x++) {
					grid[y][x] = (x >= NOF && x < W - NOF && y >= NOF) ? 0 : PAD;
				}
			}
			endY = NOF;
		}

		int count(int itemId) {
			Integer n = items.get(itemId);
			return n == null ? 0 : n;
		}

		/** The non-empty visible cells as {y, x, value}. */
		List<int[]> cells() {
			List<int[]> list = new ArrayList<>();
			for (int y = NOF; y < H - NOF; y++) {
				for (int x = NOF; x < W - NOF; x++) {
					int v = grid[y][x];
					if (v != 0 && v != PAD) {
						list.add(new int[] {y, x, v});
					}
				}
			}
			return list;
		}
	}

	static class Conn {
		final int no;
		final Socket socket;
		final OutputStream out;
		Player player;

		Conn(int no, Socket socket) throws IOException {
			this.no = no;
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void write(byte[] payload) {
			synchronized (this) {
				try {
					out.write(ByteBuffer.allocate(4 + payload.length).putInt(payload.length).put(payload).array());
					out.flush();
				} catch (IOException e) {
					close();
				}
			}
		}

		void close() {
			quietly(socket);
		}
	}

	static void quietly(Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException ignored) {
		}
	}

	static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	/** Builds one payload: module short, command short, fields. */
	static class Out {
		final int module, cmd;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Out(int module, int cmd) {
			this.module = module;
			this.cmd = cmd;
			s(module).s(cmd);
		}

		Out b(int v) {
			bytes.write(v);
			return this;
		}

		Out s(int v) {
			return b(v >> 8).b(v);
		}

		Out i(int v) {
			return s(v >> 16).s(v);
		}

		Out f(float v) {
			return i(Float.floatToIntBits(v));
		}

		Out str(String v) {
			byte[] raw = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
			s(raw.length);
			bytes.write(raw, 0, raw.length);
			return this;
		}

		Out cells(List<int[]> list) {
			s(list.size());
			for (int[] c : list) {
				b(c[0]).b(c[1]).b(c[2]);
			}
			return this;
		}
	}

	private final int requestedPort;
	private final String version;
	private final Map<Integer, Item> items = new LinkedHashMap<>();
	/** lv.xml as {value, score}. */
	private final List<int[]> levels = new ArrayList<>();
	private final Object lock = new Object();
	private final Map<Integer, Player> players = new HashMap<>();
	private final Map<String, Player> byUuid = new HashMap<>();
	private final List<Player> seats = new ArrayList<>();
	private final List<Conn> conns = new ArrayList<>();
	private final Random random = new Random();
	private int nextPlayerId = 1, nextConnNo = 1;
	private boolean roundRunning, stopped;
	private ServerSocket server;
	private ScheduledThreadPoolExecutor timers;

	public GameServerStub(int port, String version, File configDir) {
		this.requestedPort = port;
		this.version = version;
		loadConfigs(configDir);
	}

	private void loadConfigs(File dir) {
		NodeList list = parseXml(new File(dir, "items.xml"), "item");
		for (int n = 0; n < list.getLength(); n++) {
			Element e = (Element) list.item(n);
			Item it = new Item();
			it.id = intAttr(e, "id");
			it.buy = intAttr(e, "buy");
			NodeList effects = e.getElementsByTagName("effect");
			if (effects.getLength() > 0) {
				Element ef = (Element) effects.item(0);
				it.targetType = intAttr(ef, "targetType");
				it.type = intAttr(ef, "type");
				it.param = intAttr(ef, "param");
			}
			items.put(it.id, it);
		}
		list = parseXml(new File(dir, "lv.xml"), "lv");
		for (int n = 0; n < list.getLength(); n++) {
			Element e = (Element) list.item(n);
			levels.add(new int[] {intAttr(e, "value"), intAttr(e, "score")});
		}
	}

	private static NodeList parseXml(File file, String tag) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName(tag);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + file + ": " + e, e);
		}
	}

	private static int intAttr(Element e, String name) {
		String v = e.getAttribute(name).trim();
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	/** The highest level whose score the given score reaches; the current one when none does. */
	private int levelFor(int score, int current) {
		int best = -1;
		for (int[] lv : levels) {
			if (lv[1] <= score && lv[0] > best) best = lv[0];
		}
		return best < 0 ? current : best;
	}

	public void start() {
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(requestedPort));
		} catch (IOException e) {
			throw new UncheckedIOException("cannot listen on port " + requestedPort, e);
		}
		timers = new ScheduledThreadPoolExecutor(1, r -> daemon(r, "stub-timers"));
		timers.setRemoveOnCancelPolicy(true);
		daemon(this::acceptLoop, "stub-accept").start();
	}

	public int getPort() {
		return server != null ? server.getLocalPort() : requestedPort;
	}

	public void stop() {
		List<Conn> open;
		synchronized (lock) {
			stopped = true;
			open = new ArrayList<>(conns);
			conns.clear();
			for (Player p : players.values()) {
				cancelEffects(p);
			}
		}
		quietly(server);
		for (Conn c : open) {
			c.close();
		}
		if (timers != null) timers.shutdownNow();
	}

	private void acceptLoop() {
		while (true) {
			Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return;
			}
			try {
				s.setTcpNoDelay(true);
				Conn c;
				synchronized (lock) {
					if (stopped) {
						s.close();
						return;
					}
					c = new Conn(nextConnNo++, s);
					conns.add(c);
				}
				log("#" + c.no + " connected from " + s.getRemoteSocketAddress());
				daemon(() -> serve(c), "stub-conn-" + c.no).start();
			} catch (IOException e) {
				log("accept failed: " + e);
			}
		}
	}

	private void serve(Conn c) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(c.socket.getInputStream()));
			while (true) {
				int len = in.readInt();
				if (len < 0 || len > 1 << 20) {
					log("#" + c.no + " bad frame length " + len + ", closing");
					break;
				}
				byte[] data = new byte[len];
				in.readFully(data);
				synchronized (lock) {
					if (stopped) break;
					try {
						handle(c, ByteBuffer.wrap(data));
					} catch (RuntimeException e) {
						log("#" + c.no + " bad packet (" + len + " bytes): " + e);
					}
				}
			}
		} catch (EOFException ignored) {
		} catch (IOException e) {
			if (!stopped) log("#" + c.no + " " + e);
		} finally {
			c.close();
			dropped(c);
		}
	}

	/** A lost connection counts as a 4010 of its player; the player stays known for 1007. */
	private void dropped(Conn c) {
		synchronized (lock) {
			conns.remove(c);
			log("#" + c.no + " closed");
			Player p = c.player;
			if (stopped || p == null || p.conn != c) return;
			p.conn = null;
			exitRoom(p, null);
		}
	}

	private static void log(String line) {
		System.out.println("[stub] " + line);
	}

	private void send(Conn c, Out o) {
		if (c == null) return;
		byte[] payload = o.bytes.toByteArray();
		log("#" + c.no + " send " + o.module + "/" + o.cmd + " (" + payload.length + " bytes)"
				+ (c.player != null ? " to uid " + c.player.id : ""));
		c.write(payload);
	}

	private void sendTo(Player p, Out o) {
		send(p.conn, o);
	}

	private void toRoom(Out o) {
		for (Player r : seats) {
			sendTo(r, o);
		}
	}

	private static String readStr(ByteBuffer b) {
		byte[] raw = new byte[b.getShort() & 0xffff];
		b.get(raw);
		return new String(raw, StandardCharsets.UTF_8);
	}

	/** The player of a uid; binds this connection to it when it has none. */
	private Player who(int uid, Conn c) {
		Player p = players.get(uid);
		if (p != null && (p.conn == null || p.conn.socket.isClosed())) bind(p, c);
		return p;
	}

	private void bind(Player p, Conn c) {
		p.conn = c;
		c.player = p;
	}

	private void handle(Conn c, ByteBuffer b) {
		int module = b.getShort(), cmd = b.getShort();
		log("#" + c.no + " recv " + module + "/" + cmd + " (" + (b.limit()) + " bytes)"
				+ (c.player != null ? " from uid " + c.player.id : ""));
		if (cmd / 1000 * 1000 != module) {
			log("#" + c.no + " command " + cmd + " does not belong to module " + module + ", ignored");
			return;
		}
		switch (cmd) {
		case 1001:
		case 1003:
			break;
		case 1005:
			newGuest(c);
			break;
		case 1007:
			quickLogin(c, readStr(b));
			break;
		case 8001:
			send(c, new Out(8000, 8002).b(version.equals(readStr(b)) ? 1 : 0));
			break;
		case 5001:
			buy(c, b.getInt(), b.get());
			break;
		case 4001:
			intoRoom(c, b.getInt());
			break;
		case 4020: {
			Player p = who(b.getInt(), c);
			if (p != null) send(c, roomPacket(p, null));
			break;
		}
		case 4003:
			ready(c, b.getInt());
			break;
		case 4008:
			cancelReady(c, b.getInt());
			break;
		case 4006:
			fall(c, b);
			break;
		case 4010: {
			int uid = b.getInt();
			Player p = who(uid, c);
			if (p == null || !seats.contains(p)) {
				send(c, new Out(4000, 4011).b(0));
			} else {
				exitRoom(p, c);
			}
			break;
		}
		case 4012:
			useItem(c, b.getInt(), b.getInt(), b.get());
			break;
		default:
			log("#" + c.no + " unknown command " + cmd + ", ignored");
		}
	}

	private void newGuest(Conn c) {
		Player p = new Player();
		p.id = nextPlayerId++;
		p.uuid = UUID.randomUUID().toString();
		p.nickname = "游客" + p.id;
		p.gold = START_GOLD;
		p.sex = 1 + random.nextInt(2);
		p.headimg = String.valueOf(1 + random.nextInt(6));
		for (int id : items.keySet()) {
			p.items.put(id, START_ITEMS);
		}
		players.put(p.id, p);
		byUuid.put(p.uuid, p);
		send(c, new Out(1000, 1006).str(p.uuid));
	}

	private void quickLogin(Conn c, String uuid) {
		Player p = byUuid.get(uuid);
		if (p == null) {
			send(c, new Out(1000, 1008).b(0));
			return;
		}
		Player old = c.player;
		if (old != null && old != p && old.conn == c) {
			old.conn = null;
			exitRoom(old, null);
		}
		bind(p, c);
		send(c, new Out(1000, 1008).b(1).i(p.id).str(p.nickname).i(p.gold).b(p.sex).str(p.headimg)
				.i(p.score).b(p.lv));
		Out counts = new Out(4000, 4014).b(p.items.size());
		for (Map.Entry<Integer, Integer> e : p.items.entrySet()) {
			counts.b(e.getKey()).s(e.getValue());
		}
		send(c, counts);
	}

	private void buy(Conn c, int uid, int itemId) {
		Player p = who(uid, c);
		Item it = items.get(itemId);
		if (p == null || it == null || p.gold < it.buy) {
			send(c, new Out(5000, 5002).b(0));
			return;
		}
		p.gold -= it.buy;
		p.items.put(itemId, p.count(itemId) + 1);
		send(c, new Out(5000, 5002).b(1).i(p.id).i(p.gold).b(itemId).s(p.count(itemId)));
	}

	private Player owner() {
		return seats.isEmpty() ? null : seats.get(0);
	}

	/**
	 * A 4021 for one reader. While starting (the round's participants given) every participant is
	 * in state 2 with an empty board and the others in state 0; otherwise a playing seat is state 3
	 * for its own reader and state 2 with its board for the others.
	 */
	private Out roomPacket(Player reader, List<Player> starting) {
		Out o = new Out(4000, 4021).i(reader.id).b(seats.size());
		for (Player p : seats) {
			int state;
			List<int[]> cells = new ArrayList<>();
			if (starting != null) {
				state = starting.contains(p) ? 2 : IN_ROOM;
			} else if (p.state == PLAYING) {
				state = p == reader ? PLAYING : 2;
				cells = p.cells();
			} else {
				state = p.state;
			}
			o.i(p.id).str(p.nickname).i(p.gold).b(p.sex).str(p.headimg).b(state).cells(cells);
		}
		o.i(seats.isEmpty() ? 0 : owner().id);
		if (starting != null) return o.f(NORMAL_INTERVAL).b(0);
		o.f(reader.interval).b(reader.effects.size());
		long now = System.currentTimeMillis();
		for (Effect e : reader.effects.values()) {
			long left = (e.endMillis - now + 999) / 1000;
			o.b(e.itemId).s((int) Math.max(0, left));
		}
		return o;
	}

	private void intoRoom(Conn c, int uid) {
		Player p = who(uid, c);
		if (p == null || (!seats.contains(p) && seats.size() >= SEATS)) {
			send(c, new Out(4000, 4002).i(uid).b(0));
			return;
		}
		if (!seats.contains(p)) {
			seats.add(p);
			p.state = IN_ROOM;
		}
		send(c, new Out(4000, 4002).i(uid).b(1));
		for (Player r : seats) {
			if (r != p) sendTo(r, roomPacket(r, null));
		}
	}

	private void ready(Conn c, int uid) {
		Player p = who(uid, c);
		if (p == null || !seats.contains(p) || p.state == PLAYING || (p == owner() && roundRunning)) {
			send(c, new Out(4000, 4004).i(uid).b(0));
			return;
		}
		if (p != owner()) {
			p.state = READY;
			toRoom(new Out(4000, 4004).i(uid).b(1).b(0));
			return;
		}
		List<Player> round = new ArrayList<>();
		List<Player> notReady = new ArrayList<>();
		for (Player r : seats) {
			if (r == p || r.state == READY) {
				round.add(r);
			} else {
				notReady.add(r);
			}
		}
		roundRunning = true;
		for (Player r : round) {
			r.resetBoard();
			cancelEffects(r);
		}
		for (Player r : seats) {
			sendTo(r, roomPacket(r, round));
		}
		Out o = new Out(4000, 4004).i(uid).b(1).b(1).f(NORMAL_INTERVAL).b(notReady.size());
		for (Player n : notReady) {
			o.i(n.id);
		}
		toRoom(o);
		for (Player r : round) {
			r.state = PLAYING;
		}
	}

	private void cancelReady(Conn c, int uid) {
		Player p = who(uid, c);
		if (p == null || !seats.contains(p) || p.state == PLAYING) {
			send(c, new Out(4000, 4009).i(uid).b(0));
			return;
		}
		p.state = IN_ROOM;
		toRoom(new Out(4000, 4009).i(uid).b(1));
	}

	/** 4011 to the room and the leaver (on replyTo, when it asked); the seat is freed. */
	private void exitRoom(Player p, Conn replyTo) {
		if (!seats.contains(p)) return;
		List<Player> before = new ArrayList<>(seats);
		seats.remove(p);
		p.state = IN_ROOM;
		cancelEffects(p);
		Out o = new Out(4000, 4011).b(1).i(p.id).i(seats.isEmpty() ? 0 : owner().id);
		for (Player r : before) {
			send(r == p ? replyTo : r.conn, o);
		}
		endRoundIfOver();
	}

	private void gameOver(Player p) {
		p.state = IN_ROOM;
		cancelEffects(p);
		endRoundIfOver();
	}

	/** When no participant is left playing, every state goes back to 0 and the room gets 4021. */
	private void endRoundIfOver() {
		if (!roundRunning) return;
		for (Player r : seats) {
			if (r.state == PLAYING) return;
		}
		roundRunning = false;
		for (Player r : seats) {
			r.state = IN_ROOM;
		}
		for (Player r : seats) {
			sendTo(r, roomPacket(r, null));
		}
	}

	private void fall(Conn c, ByteBuffer b) {
		int uid = b.getInt();
		int rows = b.get() & 0xff;
		int[][] shape = new int[rows][];
		for (int r = 0; r < rows; r++) {
			shape[r] = new int[b.get() & 0xff];
			for (int k = 0; k < shape[r].length; k++) {
				shape[r][k] = b.get() & 0xff;
			}
		}
		int x = b.get(), y = b.get();
		Player p = who(uid, c);
		if (p == null) {
			log("#" + c.no + " fall of unknown uid " + uid + ", ignored");
			return;
		}
		boolean over = place(p, shape, x, y);
		List<Integer> full = fullRows(p);
		int n = full.size(), gold = 0, score = 0, lv = 0;
		if (n > 0) {
			// TetrisCanvas.update re-decides game over from endY before the rows are removed.
			over = p.endY - n >= TOP;
			removeRows(p, full);
			score = p.score += SCORE_PER_ROW * n;
			gold = p.gold += GOLD_PER_ROW * n;
			int newLv = levelFor(p.score, p.lv);
			lv = newLv != p.lv ? newLv : 0;
			p.lv = newLv;
		}
		Out o = new Out(4000, 4007).i(uid).b(rows);
		for (int[] row : shape) {
			o.b(row.length);
			for (int v : row) {
				o.b(v);
			}
		}
		o.b(x).b(y).b(n).i(gold).i(score).b(lv);
		if (seats.contains(p)) {
			toRoom(o);
		} else {
			send(c, o);
		}
		if (over) {
			if (p.state == PLAYING) {
				gameOver(p);
			} else {
				p.resetBoard();
			}
		}
	}

	/** As TetrisCanvas.update(shape, x, y): shape row 0 is the top; true when endY reaches TOP. */
	private static boolean place(Player p, int[][] shape, int x, int y) {
		boolean over = false;
		int len = shape.length;
		for (int i = len - 1; i >= 0; i--) {
			int[] src = shape[len - 1 - i];
			for (int j = 0; j < shape[i].length && j < src.length; j++) {
				int v = src[j];
				int gx = x + j, gy = y + i;
				if (v != 0 && gx > 0 && gx < W && gy > 0 && gy < H) {
					p.grid[gy][gx] = v;
					if (gy > p.endY) p.endY = gy;
					if (p.endY >= TOP) over = true;
				}
			}
		}
		return over;
	}

	/** Rows NOF..TOP (up to endY) whose play cells are all filled, at most 4 as the client finds. */
	private static List<Integer> fullRows(Player p) {
		List<Integer> full = new ArrayList<>();
		for (int y = NOF; y <= Math.min(p.endY, TOP) && full.size() < 4; y++) {
			boolean isFull = true;
			for (int x = NOF; x < W - NOF && isFull; x++) {
				isFull = p.grid[y][x] != 0;
			}
			if (isFull) full.add(y);
		}
		return full;
	}

	/** As TetrisCanvas.clearLinesAfter: ascending rows, each drops the rows above it by one. */
	private static void removeRows(Player p, List<Integer> rows) {
		for (int i = 0; i < rows.size(); i++) {
			int line = rows.get(i) - i;
			for (int k = line; k <= p.endY && k < H; k++) {
				copyRow(p, k + 1, k);
			}
			p.endY--;
		}
	}

	/** Copies the play cells of row from to row to; a row past the grid counts as empty. */
	private static void copyRow(Player p, int from, int to) {
		for (int x = NOF; x < W - NOF; x++) {
			p.grid[to][x] = from >= 0 && from < H ? p.grid[from][x] : 0;
		}
	}

	/** As TetrisCanvas.addLineToBottom(line): the added non-empty cells as {y, x, value}. */
	private List<int[]> addLines(Player p, int n) {
		List<int[]> added = new ArrayList<>();
		if (n <= 0) return added;
		for (int k = Math.min(p.endY, H - 1); k >= NOF; k--) {
			if (k + n < H) copyRow(p, k, k + n);
		}
		for (int y = NOF; y < NOF + n && y < H; y++) {
			int[] row = new int[W - 2 * NOF];
			boolean hole = false;
			for (int k = 0; k < row.length; k++) {
				row[k] = random.nextBoolean() ? 8 : 0;
				hole |= row[k] == 0;
			}
			if (!hole) row[random.nextInt(row.length)] = 0;
			for (int k = 0; k < row.length; k++) {
				p.grid[y][NOF + k] = row[k];
				if (row[k] != 0) {
					added.add(new int[] {y, NOF + k, row[k]});
				}
			}
		}
		p.endY += n;
		return added;
	}

	/** As TetrisCanvas.clearLineFromBottom(line): a shorter stack is cleared whole. */
	private static void clearBottom(Player p, int n) {
		if (n <= 0) return;
		int bottomTarget = NOF + n - 1;
		int offset = p.endY >= bottomTarget ? n : p.endY - NOF + 1;
		for (int k = NOF; k <= p.endY && k < H; k++) {
			copyRow(p, k + offset, k);
		}
		p.endY -= offset;
	}

	private void useItem(Conn c, int uid, int targetId, int itemId) {
		Player p = who(uid, c);
		Player t = players.get(targetId);
		Item it = items.get(itemId);
		if (p == null || t == null || it == null || !seats.contains(p) || !seats.contains(t)
				|| p.count(itemId) <= 0) {
			send(c, new Out(4000, 4013).b(0));
			return;
		}
		p.items.put(itemId, p.count(itemId) - 1);
		List<int[]> added = null;
		Float interval = null;
		if (it.type == 3) {
			added = addLines(t, it.param);
		} else if (it.type == 2) {
			clearBottom(t, it.param);
		} else if (itemId == 3 || itemId == 4) {
			interval = NORMAL_INTERVAL * (itemId == 3 ? 0.5f : 2f);
			t.interval = interval;
		}
		if (it.type == 1) startEffect(t, it);
		for (Player r : seats) {
			Out o = new Out(4000, 4013).b(1).i(uid).i(targetId).b(itemId).s(r.count(itemId))
					.b(it.targetType).b(it.type).s(it.param);
			if (added != null) {
				o.cells(added);
			} else if (interval != null) {
				o.f(interval);
			}
			sendTo(r, o);
		}
		if (it.type == 3 && t.state == PLAYING && t.endY >= TOP) gameOver(t);
	}

	/** Starts (or restarts) a timed effect on the target; 4015 goes to it when the time is up. */
	private void startEffect(Player t, Item it) {
		Effect old = t.effects.remove(it.id);
		if (old != null) old.future.cancel(false);
		int secs = Math.max(0, it.param);
		Effect e = new Effect();
		e.itemId = it.id;
		e.endMillis = System.currentTimeMillis() + secs * 1000L;
		e.future = timers.schedule(() -> effectOver(t, e), secs, TimeUnit.SECONDS);
		t.effects.put(it.id, e);
	}

	private void effectOver(Player t, Effect e) {
		synchronized (lock) {
			if (stopped || t.effects.get(e.itemId) != e) return;
			t.effects.remove(e.itemId);
			Out o = new Out(4000, 4015).i(t.id).b(e.itemId);
			if (e.itemId == 3 || e.itemId == 4) {
				t.interval = NORMAL_INTERVAL;
				o.f(NORMAL_INTERVAL);
			}
			sendTo(t, o);
		}
	}

	/** Ends the running effects at once: the target gets their 4015, as when the time is up. */
	private void cancelEffects(Player p) {
		for (Effect e : new ArrayList<>(p.effects.values())) {
			if (e.future != null) e.future.cancel(false);
			effectOver(p, e);
		}
		p.effects.clear();
		p.interval = NORMAL_INTERVAL;
	}

	/** The port of a host.dat: lines ip=...;port=N, # starts a comment; the last such line wins. */
	static int readHostPort(File file) throws IOException {
		int port = -1;
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				for (String part : line.split(";")) {
					String[] kv = part.split("=", 2);
					if (kv.length == 2 && kv[0].trim().equals("port")) port = Integer.parseInt(kv[1].trim());
				}
			}
		}
		if (port < 0) throw new IOException("no port=N in " + file);
		return port;
	}

	public static void main(String[] args) throws Exception {
		List<String> known = Arrays.asList("--port", "--host", "--version", "--configs");
		Map<String, String> opts = new HashMap<>();
		for (int a = 0; a < args.length; a += 2) {
			if (!known.contains(args[a]) || a + 1 >= args.length) {
				System.err.println("usage: GameServerStub [--port N | --host FILE] [--version V] [--configs DIR]");
				System.exit(2);
			}
			opts.put(args[a], args[a + 1]);
		}
		int port = opts.containsKey("--port") ? Integer.parseInt(opts.get("--port"))
				: readHostPort(new File(opts.getOrDefault("--host", "src/main/resources/configs/host.dat")));
		String version = opts.getOrDefault("--version", "1.0.0");
		String configs = opts.getOrDefault("--configs", "src/main/resources/configs");
		GameServerStub stub = new GameServerStub(port, version, new File(configs));
		stub.start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		log("game server stand-in listening on port " + stub.getPort() + ", version " + version
				+ ", configs " + configs);
		new CountDownLatch(1).await();
	}
}
