package com.valvinia.tetris;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.valvinia.Facade;
import com.valvinia.core.GameAdapter;
import com.valvinia.core.net.ClientSocket;
import com.valvinia.tetris.game.Global;
import com.valvinia.tetris.game.TetrisGame;
import com.valvinia.tetris.game.components.NetReconnectNoticeDialog;
import com.valvinia.tetris.game.net.LoginProxy;
import com.valvinia.tetris.game.screens.FirstScreen;
import stub.GameServerStub;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the game on the headless backend with a GL that draws nothing, once for all tests, and
 * starts server stand-ins on ports the tests pick.
 */
public class Headless {
	private static HeadlessApplication app;

	/** Starts the game, as the desktop launcher does, and waits for the menu. */
	public static synchronized void start() throws Exception {
		if (app != null) {
			return;
		}
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] { GL20.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
							((IntBuffer) args[2]).put(0, 1);
						}
						Class<?> type = method.getReturnType();
						if (type == int.class) {
							return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
						}
						if (type == boolean.class) {
							return false;
						}
						if (type == float.class) {
							return 0f;
						}
						return type == String.class ? "" : null;
					}
				});
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.renderInterval = 1 / 60f;
		app = new HeadlessApplication(new TetrisGame(), config);
		// Once on the menu, the game's own connection to configs/host.dat is refused (or logs in
		// where something listens); it is closed so that each test connects where it wants.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GameAdapter.getLastDisplay() instanceof NetReconnectNoticeDialog || Global.selfId > 0;
			}
		});
		run(new Callable<Void>() {
			@Override
			public Void call() {
				ClientSocket.getInstance().close();
				GameAdapter.removeDisplayFromLastTo(GameAdapter.getDisplayIndex(FirstScreen.class));
				return null;
			}
		});
	}

	/** Runs the work on the application thread and returns its result. */
	public static <T> T run(final Callable<T> work) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					result.set(work.call());
				} catch (Throwable e) {
					error.set(e);
				} finally {
					done.countDown();
				}
			}
		});
		if (!done.await(120, TimeUnit.SECONDS)) {
			throw new AssertionError("the application thread did not answer");
		}
		if (error.get() instanceof Exception) {
			throw (Exception) error.get();
		} else if (error.get() != null) {
			throw (Error) error.get();
		}
		return result.get();
	}

	/** Checks the condition on the application thread until it holds, for up to two minutes. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (!run(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Connects the game's socket to the stand-in and logs in as a new guest, as the game does once
	 * connected, and waits for the player.
	 */
	public static void login(final GameServerStub server) throws Exception {
		run(new Callable<Void>() {
			@Override
			public Void call() {
				Global.uuid = null;
				Global.selfId = 0;
				ClientSocket.getInstance().connect("127.0.0.1", server.getPort(), new Runnable() {
					@Override
					public void run() {
						((LoginProxy) Facade.getInstance().retrieveProxy(LoginProxy.name)).requestQuickLogin();
					}
				}, null);
				return null;
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Global.selfId > 0;
			}
		});
	}

	/** A stand-in on a free loopback port, reading the game's own configs. */
	public static GameServerStub startServer(String version) throws Exception {
		GameServerStub server = new GameServerStub(0, version, new File("src/main/resources/configs"));
		server.start();
		return server;
	}
}
