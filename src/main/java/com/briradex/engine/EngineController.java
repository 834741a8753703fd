/*
 * Builds every manager once in create and then drives each frame. Until the initial assets are
 * loaded, a frame only shows the loading logo. The first loaded frame finishes loading, sizes the
 * fonts, notifies the game and opens the connection. After that, input runs top-down through
 * popovers, fragments and the current screen, sharing the inputBound flag so the first layer that
 * takes a touch hides it from the layers below. Drawing then runs bottom-up: screen, fragments,
 * popovers, alerts and the waiting overlay. A resize updates the sizes and projection and reopens
 * the current screen so it is laid out again.
 */
package com.briradex.engine;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.MyInputProcessor;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.DispatchHandler;
import com.briradex.engine.network.NetManager;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.base.ScreenBase;
import com.drarora.AssetProvider;

import java.util.Random;

/**
 * Owns every manager and runs the frame: input top-down, then drawing bottom-up.
 */
public class EngineController implements ApplicationListener {
    public enum EngineStateType {
        HOME, LOGIN_MAIN
    }

    public enum FragmentStateType {
        CHAT, LEFT, FEED_OVERVIEW, WALL_OVERVIEW, PROFILE, FRIENDS, AVATAR_POPUP, UPLOAD_IMAGE,
        WALL_CONTENT_AGREEMENT, NEW_POST, NEW_THREAD, NEW_RESPONSE, NEW_PRIVATE_MESSAGE, REPORT,
        GENERAL, IMAGE_FOCUS
    }

    public enum GeneralFragmentStateType {
        DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD
    }

    /**
     * Connection and image settings fixed by the constructor.
     */
    public final String serverHost;
    public final int serverPort;
    public final String imageBaseUrl;
    public String version = "1.0";

    public GameProviderBase game;
    public SpriteBatch batch;
    public MyInputProcessor inputProcessor;
    public Random generator;

    /**
     * Screen size in pixels, set only through updateSizes.
     */
    public float width;
    public float height;
    /**
     * The smaller side, used to scale UI so sizes match in both orientations; a 1080x1920 screen
     * gives 1080 with landscape false.
     */
    public float mindim;
    public boolean landscape;
    /**
     * Cleared at the start of each frame's input pass and set by bindInput.
     */
    public boolean inputBound;
    public boolean reviewerMode;

    public Specializer specializer;
    public EngineState state;
    public UserPrefs userPrefs;
    public AlertManager alertManager;
    public BubbleGuide bubbleGuide;
    public ShapeHelper shapeHelper;
    public EmojiPainter emojiPainter;
    public Initializer initializer;
    public TransitionManager transitionManager;
    public PopoverManager popoverManager;
    public AssetCacher assetCacher;
    public DispatchHandler dispatchHandler;
    public ConnectionManager connectionManager;
    public NetManager netManager;
    public RoomManager roomManager;
    public PrivateMessageManager privateMessageManager;
    public WallManager wallManager;
    public FragmentManager fragmentManager;
    public FeedManager feedManager;

    /**
     * Set by pause and resume and read through isPaused.
     */
    boolean paused;
    /**
     * Guards doStartTransition so the home transition happens once.
     */
    boolean started;
    /**
     * Drive the waiting overlay; waitingAge sets the ring's angle.
     */
    boolean waiting;
    float waitingAge;

    public EngineController(GameProviderBase game, String serverHost, int serverPort, String imageBaseUrl) {
        this.game = game;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.imageBaseUrl = imageBaseUrl;
    }

    @Override
    public void create() {
        SmartLog.logMethod();
        // Sizes are valid from the first frame on; resize keeps them current.
        updateSizes(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Registers a named colour in the global Colors table, which BitmapFont markup looks up by
        // name.
        Colors.put("buttonBlue", Color.valueOf("2f8fe8"));
        batch = new SpriteBatch();
        generator = new Random();

        // Order matters: FeedManager and UserPrefs name their Preferences after the specializer's
        // package, and the network managers reach for the ones created before them.
        specializer = new Specializer();
        state = new EngineState();
        userPrefs = new UserPrefs(this);
        alertManager = new AlertManager(this);
        bubbleGuide = new BubbleGuide(this);
        shapeHelper = new ShapeHelper(this);
        emojiPainter = new EmojiPainter();
        initializer = new Initializer(this);
        transitionManager = new TransitionManager(this);
        popoverManager = new PopoverManager(this);
        assetCacher = new AssetCacher(this);
        dispatchHandler = new DispatchHandler(this);
        dispatchHandler.init();
        connectionManager = new ConnectionManager(this);
        netManager = new NetManager(this);
        roomManager = new RoomManager(this);
        privateMessageManager = new PrivateMessageManager(this);
        wallManager = new WallManager(this);
        fragmentManager = new FragmentManager(this);
        fragmentManager.init();
        feedManager = new FeedManager(this);
        feedManager.init();

        inputProcessor = new MyInputProcessor(this);
        Gdx.input.setInputProcessor(inputProcessor);

        // The game is initialised last, after every manager and the input processor exist.
        game.init(this);
    }

    void updateSizes(float width, float height) {
        this.width = width;
        this.height = height;
        mindim = Math.min(width, height);
        landscape = width > height;
    }

    @Override
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();
        Color bg = game.backgroundColor;
        Gdx.gl.glClearColor(bg.r, bg.g, bg.b, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        AssetProvider assets = game.assetProvider;
        // Until loading completes, each frame only advances the asset queue and draws the logo,
        // and no input or manager code runs.
        if (!assets.INITIAL_ASSETS_LOADED) {
            if (!assets.update()) {
                renderLoadingLogo(assets);
                return;
            }
            // Runs once, on the first frame where update reports completion, because the flag set
            // below skips this block afterwards; the connection opens only after assets are ready.
            assets.finishLoading();
            assets.sizeFonts();
            assets.INITIAL_ASSETS_LOADED = true;
            game.onAssetsLoaded();
            connectionManager.connect();
        }

        // Reset every frame so a binding from the previous frame does not block this one.
        inputBound = false;
        ScreenBase screen = transitionManager.getCurrentScreen();
        // ESCAPE serves desktop keyboards, BACK the Android back key.
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE) || Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            // A Back that no fragment takes returns to the screen: reopening HomeGroup closes the
            // feed and the wall, which have no close button of their own.
            if (!fragmentManager.onBackPressed() && screen != null) screen.open();
        }
        // Input goes topmost layer first, the reverse of the drawing order below.
        popoverManager.updateInput(delta);
        fragmentManager.updateInput(delta);
        if (screen != null) screen.updateInput(delta);

        // The feed updates after input and before drawing, so a frame draws state that already
        // reflects that frame's touches.
        feedManager.update(delta);

        // Drawn bottom-up, so alerts and the waiting overlay end up above everything else.
        if (screen != null) screen.render(batch, delta);
        fragmentManager.render(batch, delta);
        popoverManager.render(batch, delta);
        alertManager.render(batch, delta);
        renderWaitingOverlay(delta);
    }

    void renderLoadingLogo(AssetProvider assets) {
        TextureRegion logo = assets.loadingLogoRegion;
        // The logo is 60% of the smaller side with its aspect ratio kept: a 400x200 region on a
        // 1000-pixel mindim gives 600x300, centred.
        float w = mindim * 0.6f;
        float h = w * logo.getRegionHeight() / logo.getRegionWidth();
        batch.begin();
        batch.setColor(1, 1, 1, 1);
        batch.draw(logo, (width - w) * 0.5f, (height - h) * 0.5f, w, h);
        batch.end();
    }

    void renderWaitingOverlay(float delta) {
        if (!waiting) return;
        // The ring turns one full circle per second; the negative angle makes it turn clockwise in
        // libGDX.
        waitingAge += delta;
        float size = mindim * 0.12f;
        batch.begin();
        // A 35% black pane dims the whole screen under the ring.
        batch.setColor(0, 0, 0, 0.35f);
        batch.draw(game.assetProvider.pane, 0, 0, width, height);
        batch.setColor(1, 1, 1, 0.9f);
        // The origin at half the size makes the ring spin around its own centre.
        batch.draw(game.assetProvider.ring, (width - size) * 0.5f, (height - size) * 0.5f, size * 0.5f, size * 0.5f,
                size, size, 1, 1, -waitingAge * 360f);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void resize(int width, int height) {
        updateSizes(width, height);
        // Without this, drawing would keep the old projection and appear stretched at the new
        // size.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        fragmentManager.resize();
        // Fonts and the cut background are resized only once the initial assets exist.
        if (game.assetProvider.INITIAL_ASSETS_LOADED) {
            game.assetProvider.sizeFonts();
            game.assetProvider.sizeCutBG();
        }
        // Reopening the current screen makes it lay itself out again for the new size.
        if (transitionManager.getCurrentScreen() != null) transitionManager.getCurrentScreen().open();
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void dispose() {
        // The server connection is closed before the assets and the batch are disposed.
        connectionManager.disconnectSfs("application closing");
        game.assetProvider.dispose();
        batch.dispose();
    }

    /**
     * The layer that takes this frame's touch calls this, so the layers below it skip the touch.
     */
    public void bindInput() {
        inputBound = true;
    }

    /**
     * No ad service exists here, so the ad strip is empty and takes no height.
     */
    public float getAdHeight() {
        return 0;
    }

    public void setReviewerMode(boolean reviewerMode) {
        this.reviewerMode = reviewerMode;
    }

    /**
     * Only the first call leaves the start: later logins and account changes keep the screen.
     */
    public void doStartTransition(boolean animate) {
        if (started) return;
        started = true;
        transitionManager.transitionTo(EngineStateType.HOME, animate);
    }

    /**
     * After an account is created or logged into: the self user takes the signed-in name, and its
     * friends list is fetched for the profile and friends views.
     */
    public void initSystems() {
        SmartLog.logMethod();
        initializer.initSelf();
        netManager.getFriends(initializer.getSelf(), false);
    }

    public void startWaitingOverlay() {
        // Resetting the age restarts the ring from angle 0.
        waiting = true;
        waitingAge = 0;
    }

    public void stopWaitingOverlay() {
        waiting = false;
    }
}
