/*
 * Starts, once per JVM, a ChatServer on free loopback ports and the app's EngineController inside
 * a HeadlessApplication, then lets test threads act on the render thread. get builds the single
 * instance. start launches the server, installs a Mockito GL, creates the application and blocks
 * until the engine is on HOME in a room. Tests reach the render thread three ways: call and run
 * post a task and wait for its result, play queues steps that render runs one per frame, and await
 * polls a condition there. The touch, key and frame fields are volatile because test threads and
 * the render thread both use them.
 */
package com.drarora;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import chatserver.ChatServer;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.ConnectionManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import java.io.File;
import java.nio.file.Paths;
import java.net.ServerSocket;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the whole program once per test JVM: the chat-server stand-in on loopback ports with the
 * example world file, and the app on libGDX's headless backend with a GL whose shaders compile and
 * an Input the tests drive frame by frame.
 */
public class ChatTestSupport implements ApplicationListener {
    /**
     * The size passed to resize; tap flips y against HEIGHT.
     */
    public static final float WIDTH = 540, HEIGHT = 960;
    /**
     * Set once by get and never cleared, so every test class shares one app and one server.
     */
    static ChatTestSupport instance;

    public EngineController engine;
    public int port, httpPort;
    /**
     * Steps for render to run, one per frame; guarded by its own monitor because play adds steps
     * from test threads.
     */
    final ArrayDeque<Runnable> script = new ArrayDeque<>();
    volatile long frames;
    volatile boolean touched, justTouched;
    /**
     * Touch coordinates are screen pixels with y down; justPressedKey is -1 between key presses.
     */
    volatile int touchX, touchY, justPressedKey = -1;

    /**
     * synchronized, so two test threads can't both build an instance.
     */
    public static synchronized ChatTestSupport get() throws Exception {
        if (instance == null) {
            instance = new ChatTestSupport();
            instance.start();
        }
        return instance;
    }

    void start() throws Exception {
        port = freePort();
        // Two ports from freePort: one for the chat protocol, one for the image HTTP server.
        httpPort = freePort();
        ChatServer server = new ChatServer(worldWithoutPushes());
        server.serveImages(httpPort);
        Thread listener = new Thread(() -> {
            try {
                server.listen(port);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread doesn't keep the JVM alive after the tests finish; an exception from
        // listen is only printed.
        listener.setDaemon(true);
        listener.start();

        GL20 gl = mock(GL20.class);
        doAnswer(inv -> {
            ((IntBuffer) inv.getArgument(2)).put(0, GL20.GL_TRUE);
            return null;
        }).when(gl).glGetShaderiv(anyInt(), anyInt(), org.mockito.ArgumentMatchers.any(IntBuffer.class));
        doAnswer(inv -> {
            ((IntBuffer) inv.getArgument(2)).put(0, (int) inv.getArgument(1) == GL20.GL_LINK_STATUS ? GL20.GL_TRUE : GL20.GL_FALSE);
            return null;
        }).when(gl).glGetProgramiv(anyInt(), anyInt(), org.mockito.ArgumentMatchers.any(IntBuffer.class));
        // Non-zero handles, so shader and program creation look successful.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        Gdx.gl = Gdx.gl20 = gl;

        // The engine gets the loopback host, the protocol port and the image server's base URL.
        engine = new EngineController(new GameProvider(), "127.0.0.1", port, "http://127.0.0.1:" + httpPort + "/");
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A new random directory each run keeps preferences stored by earlier runs away from the
        // app.
        config.preferencesDirectory = ".prefs-test/" + UUID.randomUUID() + "/";
        // The HeadlessApplication constructor starts its own loop thread, which calls create and
        // then render repeatedly, while this thread goes on to wait.
        new HeadlessApplication(this, config);
        await("home screen", () -> engine.state.stateType == EngineController.EngineStateType.HOME
                && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM);
    }

    /**
     * The example world less its timed pushes, which would land in the middle of other tests; tests
     * feed pushed commands themselves.
     */
    static File worldWithoutPushes() throws Exception {
        // Resolved against the working directory, so tests must run from the directory that holds
        // stubs.
        File world = new File("stubs/world/world.json").getAbsoluteFile();
        JsonValue root = new JsonReader().parse(new FileHandle(world));
        root.remove("pushes");
        File copy = File.createTempFile("world", ".json");
        copy.deleteOnExit();
        String images = new File(world.getParentFile(), root.getString("imageDir")).getAbsolutePath();
        // The image directory is stored relative to the world file, so it is made absolute and
        // then rewritten relative to the temporary copy's directory, still naming the same images.
        root.get("imageDir").set(copy.getParentFile().toPath().relativize(Paths.get(images)).toString());
        // false overwrites the file rather than appending to it.
        new FileHandle(copy).writeString(root.toJson(JsonWriter.OutputType.json), false);
        return copy;
    }

    static int freePort() throws Exception {
        // Port 0 lets the OS choose a free port; try-with-resources closes the socket on return so
        // the port can be bound again.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Override
    public void create() {
        // Copied from gl20 again on the render thread, after the headless backend's own setup.
        Gdx.gl = Gdx.gl20;
        Input input = mock(Input.class);
        // Every stub reads the fields at call time, so a change made by a play step shows up in
        // that frame's render.
        when(input.isTouched()).thenAnswer(inv -> touched);
        when(input.isTouched(anyInt())).thenAnswer(inv -> touched);
        when(input.justTouched()).thenAnswer(inv -> justTouched);
        when(input.getX()).thenAnswer(inv -> touchX);
        when(input.getY()).thenAnswer(inv -> touchY);
        when(input.getX(anyInt())).thenAnswer(inv -> touchX);
        when(input.getY(anyInt())).thenAnswer(inv -> touchY);
        // Only a query for the code held in justPressedKey answers true.
        when(input.isKeyJustPressed(anyInt())).thenAnswer(inv -> (int) inv.getArgument(0) == justPressedKey);
        Gdx.input = input;
        engine.create();
        // Sized to WIDTH by HEIGHT right after creation.
        engine.resize((int) WIDTH, (int) HEIGHT);
    }

    @Override
    public void render() {
        synchronized (script) {
            Runnable step = script.poll();
            // At most one queued step runs per frame, before the engine renders, so that frame
            // sees its effect.
            if (step != null) step.run();
        }
        engine.render();
        // frames only increases; play and await compare against it.
        frames++;
    }

    /** Each step runs at the start of its own frame. */
    public void play(Runnable... steps) throws Exception {
        synchronized (script) {
            for (Runnable step : steps) script.add(step);
        }
        // Each step takes one frame, and the two spare frames cover a frame already under way plus
        // one render after the last step.
        long until = frames + steps.length + 2;
        await("script", () -> frames >= until);
    }

    /** A press and release at (x, y) in engine coordinates (y up), each held for a frame or two. */
    public void tap(float x, float y) throws Exception {
        tap(x, y, 2);
    }

    /** As tap, with the press held for the given number of frames (at least two). */
    public void tap(float x, float y, int heldFrames) throws Exception {
        // Builds heldFrames+2 steps: the press, heldFrames-1 frames that only clear justTouched,
        // the release, and an empty frame after. For example, 2 gives press, clear, release, idle.
        // With 1 no step would clear justTouched.
        Runnable[] steps = new Runnable[heldFrames + 2];
        steps[0] = () -> {
            touchX = (int) x;
            // Engine y runs up and screen y down, so y is flipped against HEIGHT; for example, 900
            // becomes 60.
            touchY = (int) (HEIGHT - y);
            touched = justTouched = true;
        };
        // justTouched is true only in the press frame.
        for (int i = 1; i < heldFrames; i++) steps[i] = () -> justTouched = false;
        steps[heldFrames] = () -> touched = false;
        steps[heldFrames + 1] = () -> { };
        play(steps);
    }

    public void pressKey(int keycode) throws Exception {
        // The key reads as just pressed for exactly one frame.
        play(() -> justPressedKey = keycode, () -> justPressedKey = -1);
    }

    /** Runs on the render thread and returns its result. */
    public <T> T call(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        Gdx.app.postRunnable(task);
        // Waits at most 10 seconds. A timeout throws TimeoutException, and an exception from c
        // comes out wrapped in ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    public void run(Runnable r) throws Exception {
        call(() -> {
            r.run();
            return null;
        });
    }

    public void await(String what, BooleanSupplier condition) throws Exception {
        // A 15-second limit, polling every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Before the app exists, the condition is checked on this thread; afterwards it runs
            // on the render thread through call.
            if (Gdx.app == null ? condition.getAsBoolean() : call(condition::getAsBoolean)) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Override
    public void resize(int width, int height) {
        engine.resize(width, height);
    }

    @Override
    public void pause() {
        engine.pause();
    }

    @Override
    public void resume() {
        engine.resume();
    }

    /**
     * Nothing is torn down; the app and server are kept for the rest of the JVM.
     */
    @Override
    public void dispose() {
    }
}
