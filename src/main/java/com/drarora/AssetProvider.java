/*
 * Loads the game's shared media and exposes it through fields: logos, particle effects, sounds,
 * music, a texture atlas, a bitmap font and emoji images. Loading has two phases. initLoading
 * creates a few textures and effects at once and queues the rest on the inherited assetManager.
 * finishLoading then fetches each queued asset by the same path string and binds it to a field,
 * registers emoji images with the engine's emoji painter while writing placeholder glyphs into the
 * main font, and crops the general background to the screen's aspect ratio. dispose releases the
 * textures built directly rather than through the asset manager.
 */
package com.drarora;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.ui.EmojiPainter;

import java.util.ArrayList;
import java.util.List;

/**
 * The public asset fields are filled by initLoading and finishLoading and hold null before those
 * run.
 */
public class AssetProvider extends AssetProviderBase {
    /**
     * Both tracks are private; other code reaches them through currentMusic and the inherited
     * musics list, both filled in finishLoading.
     */
    private Music homeMusic;
    private Music loginMusic;

    /**
     * Set in initLoading and reused by initEmojis to rebuild the "data/font/" key, so the load and
     * the get use one identical string.
     */
    String fontFileName;

    /**
     * Only forwards both arguments to the base constructor; no asset is created or queued until
     * initLoading.
     */
    public AssetProvider(EngineController engine, GameProviderBase provider){
        super(engine, provider);
    }

    /**
     * Built in initLoading from an internal file with new rather than through assetManager, so
     * dispose must release it explicitly.
     */
    public Texture loadingLogo;
    public TextureRegion loadingLogoRegion;

    public Texture loadingLogo2;
    public TextureRegion loadingLogo2Region;

    /**
     * Optional: stays null when its file can't be loaded, so any use needs a null check, as
     * dispose has.
     */
    public Texture loadingLogoSpecialized;
    public TextureRegion loadingLogoSpecializedRegion;

    /**
     * Points at the login track once finishLoading has run; it is public and nothing here changes
     * it afterwards.
     */
    public Music currentMusic;

    @Override
    public void initLoading() {
        // Base setup runs before anything here is created or queued.
        super.initLoading();
        SmartLog.logMethod();

        // Textures made with new load synchronously, so these logos exist as soon as initLoading
        // returns, unlike the queued assets below. Linear filtering for both minification and
        // magnification smooths the image when it is drawn at other sizes.
        loadingLogo = new Texture(Gdx.files.internal("data/loadingLogo.png"));
        loadingLogo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        loadingLogoRegion = new TextureRegion(loadingLogo);

        loadingLogo2 = new Texture(Gdx.files.internal("data/loadingLogo2.png"));
        loadingLogo2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        loadingLogo2Region = new TextureRegion(loadingLogo2);

        // A missing or unreadable file makes the Texture constructor throw GdxRuntimeException.
        // Catching it lets loading go on, with both specialized fields left null, since the region
        // line is skipped too.
        try {
            loadingLogoSpecialized = new Texture(Gdx.files.internal("data/loadingLogoSpecialized.png"));
            loadingLogoSpecialized.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            loadingLogoSpecializedRegion = new TextureRegion(loadingLogoSpecialized);
        }catch (GdxRuntimeException e){
            SmartLog.log("AssetProvider no loadingLogoSpecialized");
        }


        // The same name feeds the load call here and the get call in initEmojis.
        fontFileName = "ArialRoundedMtFullEffects.fnt";

        // These calls only queue work. None of these assets can be fetched until assetManager has
        // finished loading, and finishLoading relies on that, asking for each one with the same
        // path and type used here.
        assetManager.load("data/packedImages/game.atlas", TextureAtlas.class);
        assetManager.load("data/font/"+fontFileName, BitmapFont.class);

        assetManager.load("data/sounds/getMatch_2.mp3", Sound.class);
        assetManager.load("data/sounds/CorrectAnswer.mp3", Sound.class);

        assetManager.load("data/sounds/06 - BubblePress.mp3", Sound.class);
        assetManager.load("data/sounds/getMatch_2.mp3", Sound.class);
        assetManager.load("data/sounds/level up_2.mp3", Sound.class);
        assetManager.load("data/sounds/popupSound.mp3", Sound.class);
        assetManager.load("data/sounds/06 - Message Received - new.mp3", Sound.class);
        assetManager.load("data/sounds/05 - Message sent - new.mp3", Sound.class);
        assetManager.load("data/sounds/02 - Entering a Room.mp3", Sound.class);
        assetManager.load("data/sounds/04 - Someone enters a room.mp3", Sound.class);
        assetManager.load("data/sounds/07 - Someone Leaves a room.mp3", Sound.class);
        assetManager.load("data/sounds/08 - Right Menu.mp3", Sound.class);
        assetManager.load("data/sounds/05 - scrollHeavy.mp3", Sound.class);

        // Music is queued like the sounds and retrieved in finishLoading as homeMusic and
        // loginMusic.
        assetManager.load("data/music/menu-Music-1.ogg", Music.class);

        assetManager.load("data/music/loginMusic.ogg", Music.class);

        // Particle effects load synchronously from their definition files. Their images are looked
        // up in the data/effect-images directory.
        blastEffect = new ParticleEffect();
        blastEffect.load(Gdx.files.internal("data/effects/blastEffect.p"), Gdx.files.internal("data/effect-images"));

        behindWordEffect = new ParticleEffect();
        behindWordEffect.load(Gdx.files.internal("data/effects/behindWordEffect.p"), Gdx.files.internal("data/effect-images"));

        behindNumberEffect = new ParticleEffect();
        behindNumberEffect.load(Gdx.files.internal("data/effects/behindNumberEffect.p"), Gdx.files.internal("data/effect-images"));

        // Each effect's scale is proportional to screen width, so effects keep their size relative
        // to the screen. For a screen 1000 pixels wide, the factors come to 0.6 for the blast, 2.2
        // for the word effect and 2.8 for the number effect. scaleEffect is inherited.
        float blastScale = Gdx.graphics.getWidth() * .0006f;
        scaleEffect(blastEffect,blastScale);

        float wordScale = Gdx.graphics.getWidth() * .0022f;
        scaleEffect(behindWordEffect,wordScale);

        float numberScale = Gdx.graphics.getWidth() * .0028f;
        scaleEffect(behindNumberEffect,numberScale);

        // Colors are parsed from hex strings here, so they are ready before any queued asset
        // finishes.
        orangeForUnderline = Color.valueOf("ffac1d");
        purpleForUnderline = Color.valueOf("d05aff");
        greyForUnderline = Color.valueOf("ada7a2");

    }
    /**
     * Several sound fields are fetched with one path. buttonSound, findOpponentTick, startQuestion
     * and backSound share one file, and opponentMatch, startQuiz and getMatch share another, so
     * each group plays the same audio.
     */
    public Sound buttonSound;
    public Sound popupSound;
    public Sound rightMenuOpen;

    public Sound findOpponentTick;
    public Sound opponentMatch;
    public Sound startQuiz;
    public Sound correctChoice;
    public Sound startQuestion;
    public Sound backSound;
    public Sound getMatch;
    public Sound levelUp;
    public Sound scrollSound;

    public Sound messageReceived;
    public Sound messageSent;

    public Sound someoneEntersRoom;

    public Sound someoneExitsRoom;

    public Sound joinedRoom;

    /**
     * Filled by finishLoading from the atlas. TextureAtlas.findRegion returns null for a name the
     * atlas lacks, so a missing region shows up only when the field is used, not during loading.
     */
    public TextureRegion button;
    public TextureRegion buttonSquare;
    public TextureRegion bgGeneral;
    public TextureRegion bgMain;
    public TextureRegion registrationBG;
    public TextureRegion buttonStore;
    public TextureRegion buttonRibbon;
    public TextureRegion buttonRibbonTop;
    public TextureRegion buttonRightBubble;
    public TextureRegion headerTabButton;
    public TextureRegion buttonShaded;
    public TextureRegion toast;
    public TextureRegion textFieldBg;
    public TextureRegion backArrowLeft;
    public TextureRegion backArrowLeftSimple;
    public TextureRegion upArrow;
    public TextureRegion arrowUp;
    public TextureRegion arrowDown;
    public TextureRegion menuIcon;
    public TextureRegion menuIconPurp;
    public TextureRegion emojiMenuIcon;
    public TextureRegion starEmpty;
    public TextureRegion starFull;
    public TextureRegion numberBubble;
    public TextureRegion pane;
    public TextureRegion paneShadow;
    public TextureRegion empty;
    public TextureRegion boardIcon;
    public TextureRegion feedBell;
    public TextureRegion boardEmpty;
    public TextureRegion xmark;
    public TextureRegion ray;
    public TextureRegion ring;
    public TextureRegion crescent;
    public TextureRegion glitter;
    public TextureRegion cursor;
    public TextureRegion dividerLine;
    public TextureRegion slideShadow;
    public TextureRegion tabbedFragShadow;
    public TextureRegion tabbedFragmentBG;
    public TextureRegion slideArrowRight;
    public TextureRegion slideArrowDown;
    public TextureRegion addSounds;
    public TextureRegion challengeIcon;
    public TextureRegion questionMark;
    public TextureRegion achievementsIcon;
    public TextureRegion checkYes;
    public TextureRegion checkNo;
    public TextureRegion reportProf;
    public TextureRegion filtered;
    public TextureRegion cameraIcon;
    public TextureRegion avatarEffect;
    public TextureRegion searchIcon;
    public TextureRegion searchButton;
    public TextureRegion shareIcon;
    public TextureRegion phoneIcon;
    public TextureRegion friendsIcon;
    public TextureRegion levelUpIcon;
    public TextureRegion facebookIcon;
    public TextureRegion popularIcon;
    public TextureRegion recentIcon;
    public TextureRegion challengeScheduled;
    public TextureRegion challengeCompleted;
    public TextureRegion expBonusIcon;
    public TextureRegion dailyBonus;
    public TextureRegion karma;
    public TextureRegion trashcan;
    public TextureRegion pencil;
    public TextureRegion pencilColored;
    public TextureRegion logoEntry;

    public TextureRegion popup;


    public TextureRegion popupClose;
    public TextureRegion underline;
    public TextureRegion personOnline;
    public TextureRegion viewProfile;
    public Texture categoryIconExample;
    public TextureRegion addFriend;

    public TextureRegion crumple;
    public TextureRegion sign;
    public TextureRegion people;
    public TextureRegion circle;
    public TextureRegion home;
    public TextureRegion mail;

    public TextureRegion plus;
    public TextureRegion minus;
    public TextureRegion storeJewel;

    public TextureRegion serverStatus;

    public TextureRegion rankingGeo;
    public TextureRegion rankingFriends;
    public TextureRegion rankingWeek;

    public TextureRegion resultsDivider;
    public TextureRegion roomTitleBack;
    public TextureRegion inviteFriendsIcon;
    public TextureRegion removeAds;
    public TextureRegion friendsFriends;
    public TextureRegion friendsFacebook;
    public TextureRegion friendsContacts;
    public TextureRegion betSlider;
    public TextureRegion sideBarBg;
    public TextureRegion nineDot;
    public TextureRegion mailProf;
    public TextureRegion chatChat;
    public TextureRegion settings;
    public TextureRegion removeFriend;
    public TextureRegion rotate;
    public TextureRegion crop;
    public TextureRegion friends;
    public TextureRegion share;
    public TextureRegion boardMenuIcon;
    public TextureRegion roomHome;
    public TextureRegion blockFriend;
    public TextureRegion mysteryAvatar;
    public TextureRegion pullHandle;
    public TextureRegion happyFace;

    public TextureRegion moreDots;
    public TextureRegion camera;
    public TextureRegion contract;
    public TextureRegion expand;
    public TextureRegion editIcon;
    public TextureRegion report;
    public TextureRegion replyArrow;
    public TextureRegion happyFaceEmpty;
    public TextureRegion uploadPicture;
    public TextureRegion handIcon;
    public TextureRegion cardTop;
    public TextureRegion cardBottom;
    public TextureRegion photoEdit;
    public TextureRegion newMessage;
    public TextureRegion postReport;
    public TextureRegion postReply;
    public TextureRegion postLikes;
    public TextureRegion postShare;

    //Review Stuff
    public TextureRegion reviewBanner;
    public TextureRegion welcomeBanner;

    public TextureRegion eCigar;
    public TextureRegion eSmile;
    public TextureRegion eThumbsUp;
    public TextureRegion eHeart;
    public TextureRegion eSunglasses;
    public TextureRegion eWinkTongue;
    public TextureRegion eKissyFace;
    public TextureRegion eHappyCry;
    public TextureRegion eUnsure;
    public TextureRegion eWink;
    public TextureRegion eWow;

    //test Emojis
    public TextureRegion emoji1f60b;
    public TextureRegion emoji1f61f;
    public TextureRegion emoji1f63c;
    public TextureRegion emoji1f633;
    public TextureRegion emoji1f63a;
    public TextureRegion eCalm;
    public TextureRegion emoji1f615;
    public TextureRegion emoji1f60f;
    public TextureRegion emoji1f44c;
    public TextureRegion emoji1f62c;
    public TextureRegion emoji1f60c;
    public TextureRegion eCat;

    /**
     * Assigned in initLoading rather than finishLoading.
     */
    public Color orangeForUnderline;
    public Color purpleForUnderline;
    public Color greyForUnderline;

    /**
     * Must run after assetManager has finished the work queued in initLoading, since each get
     * expects its asset to be loaded already. Order inside also matters: atlas is assigned before
     * any findRegion call, initEmojis needs both atlas and the font, and sizeCutBG needs
     * bgGeneral.
     */
    @Override
    public void finishLoading() {
        super.finishLoading();
        SmartLog.logMethod();

        buttonSound = assetManager.get("data/sounds/06 - BubblePress.mp3", Sound.class);
        findOpponentTick = assetManager.get("data/sounds/06 - BubblePress.mp3", Sound.class);
        opponentMatch = assetManager.get("data/sounds/getMatch_2.mp3", Sound.class);
        startQuiz = assetManager.get("data/sounds/getMatch_2.mp3", Sound.class);
        correctChoice = assetManager.get("data/sounds/CorrectAnswer.mp3", Sound.class);
        startQuestion = assetManager.get("data/sounds/06 - BubblePress.mp3", Sound.class);
        backSound = assetManager.get("data/sounds/06 - BubblePress.mp3", Sound.class);
        getMatch = assetManager.get("data/sounds/getMatch_2.mp3", Sound.class);
        levelUp = assetManager.get("data/sounds/level up_2.mp3", Sound.class);
        scrollSound = assetManager.get("data/sounds/05 - scrollHeavy.mp3", Sound.class);
        popupSound = assetManager.get("data/sounds/popupSound.mp3", Sound.class);
        rightMenuOpen = assetManager.get("data/sounds/08 - Right Menu.mp3", Sound.class);
        messageReceived = assetManager.get("data/sounds/06 - Message Received - new.mp3", Sound.class);
        messageSent = assetManager.get("data/sounds/05 - Message sent - new.mp3", Sound.class);
        joinedRoom = assetManager.get("data/sounds/02 - Entering a Room.mp3", Sound.class);
        someoneEntersRoom = assetManager.get("data/sounds/04 - Someone enters a room.mp3", Sound.class);
        someoneExitsRoom = assetManager.get("data/sounds/07 - Someone Leaves a room.mp3", Sound.class);

        homeMusic = assetManager.get("data/music/menu-Music-1.ogg", Music.class);
        loginMusic = assetManager.get("data/music/loginMusic.ogg", Music.class);
        // The login track is current at first. Both tracks are appended to the inherited musics
        // list on each call of this method.
        currentMusic = loginMusic;
        musics.add(homeMusic);
        musics.add(loginMusic);

        // Every findRegion call below depends on this assignment.
        atlas = assetManager.get("data/packedImages/game.atlas", TextureAtlas.class);

        button = atlas.findRegion("ui/button");
        buttonStore = atlas.findRegion("ui/buttonStore");
        buttonRibbon = atlas.findRegion("ui/buttonRibbon");
        buttonRibbonTop = atlas.findRegion("ui/buttonRibbonTop");
        buttonRightBubble = atlas.findRegion("ui/buttonRightBubble");
        headerTabButton = atlas.findRegion("ui/headerTabButton");
        cursor = atlas.findRegion("ui/cursor");
        textFieldBg = atlas.findRegion("ui/textInputBg");
        // slideShadow here and toast further down reuse this same region object rather than having
        // atlas entries of their own.
        buttonShaded = atlas.findRegion("ui/buttonCleanEdges");
        slideShadow = buttonShaded;
        backArrowLeft = atlas.findRegion("ui/backArrowLeft");
        arrowUp = atlas.findRegion("ui/arrowUp");
        arrowDown = atlas.findRegion("ui/arrowDown");
        menuIcon = atlas.findRegion("ui/menuIcon");
        starEmpty = atlas.findRegion("ui/starEmpty");
        starFull = atlas.findRegion("ui/starFull");
        welcomeBanner = atlas.findRegion("uiNoRepeat/welcomeBanner");
        buttonSquare = atlas.findRegion("ui/buttonSquare");
        postShare = atlas.findRegion("ui/postShare");
        postLikes = atlas.findRegion("ui/postLikes");
        postReply = atlas.findRegion("ui/postReply");
        postReport = atlas.findRegion("ui/postReport");
        slideArrowRight = atlas.findRegion("ui/slideArrowRight");
        slideArrowDown = atlas.findRegion("ui/slideArrowDown");
        mysteryAvatar = atlas.findRegion("ui/mysteryAvatar");
        pane = atlas.findRegion("ui/pane");
        boardIcon = atlas.findRegion("ui/boardIcon");
        feedBell = atlas.findRegion("ui/feedBell");
        ray = atlas.findRegion("ui/ray");
        ring = atlas.findRegion("ui/ring");
        xmark = atlas.findRegion("ui/xmark");
        paneShadow = atlas.findRegion("ui/paneShadow");
        tabbedFragShadow = atlas.findRegion("ui/tabbedFragShadow");
        empty = atlas.findRegion("ui/empty");

        popupClose = atlas.findRegion("ui/popupClose");
        popup = atlas.findRegion("uiNoRepeat/popup");
        challengeIcon = atlas.findRegion("menuIcons/challenge");

        facebookIcon = atlas.findRegion("ui/facebookIcon");
        // cameraIcon and camera both look up "ui/camera", just as menuIcon and menuIconPurp both
        // look up "ui/menuIcon"; each pair holds whatever findRegion returns for that one name.
        cameraIcon = atlas.findRegion("ui/camera");
        avatarEffect = atlas.findRegion("ui/avatarEffect");
        phoneIcon = atlas.findRegion("ui/phoneIcon");
        friendsIcon = atlas.findRegion("menuIcons/friends");
        levelUpIcon = atlas.findRegion("ui/levelUpIcon");
        crumple = atlas.findRegion("backgrounds/crumple");

        plus = atlas.findRegion("ui/plus");
        minus = atlas.findRegion("ui/minus");

        karma = atlas.findRegion("ui/karma");
        serverStatus = atlas.findRegion("ui/serverStatus");
        shareIcon = atlas.findRegion("ui/shareIcon");
        searchIcon = atlas.findRegion("ui/searchIcon");
        questionMark = atlas.findRegion("ui/questionMark");
        checkYes = atlas.findRegion("ui/checkYes");
        checkNo = atlas.findRegion("ui/checkNo");
        pencil = atlas.findRegion("ui/pencil");
        pencilColored = atlas.findRegion("ui/pencilColored");
        searchButton = atlas.findRegion("ui/searchButton");

        achievementsIcon = atlas.findRegion("ui/achievementsIcon");
        recentIcon = atlas.findRegion("ui/recentIcon");
        popularIcon = atlas.findRegion("ui/popularIcon");

        reviewBanner = atlas.findRegion("uiNoRepeat/reviewBanner");
        blockFriend = atlas.findRegion("ui/blockFriend");
        filtered = atlas.findRegion("ui/filtered");
        boardEmpty = atlas.findRegion("uiNoRepeat/boardEmpty");
        trashcan = atlas.findRegion("ui/trashcan");
        home = atlas.findRegion("ui/home");
        sign = atlas.findRegion("ui/sign");
        mail = atlas.findRegion("ui/mail");
        people = atlas.findRegion("ui/people");
        circle = atlas.findRegion("ui/circle");
        dividerLine = atlas.findRegion("ui/dividerLine");
        backArrowLeftSimple = atlas.findRegion("ui/backArrowLeftSimple");

        numberBubble = atlas.findRegion("ui/numberBubble");
        resultsDivider = atlas.findRegion("ui/resultsDivider");
        challengeScheduled = atlas.findRegion("ui/challengeScheduled");
        challengeCompleted = atlas.findRegion("ui/challengeCompleted");
        removeAds = atlas.findRegion("ui/removeAds");
        addSounds = atlas.findRegion("ui/addSounds");
        rankingGeo = atlas.findRegion("ui/rankingGeo");
        rankingFriends = atlas.findRegion("ui/rankingFriends");
        rankingWeek = atlas.findRegion("ui/rankingWeek");
        friendsFriends = atlas.findRegion("ui/friendsFriends");
        friendsFacebook = atlas.findRegion("ui/friendsFacebook");
        friendsContacts = atlas.findRegion("ui/friendsContacts");
        glitter = atlas.findRegion("ui/glitter");
        crescent = atlas.findRegion("ui/crescent");
        roomTitleBack = atlas.findRegion("ui/roomTitleBack");
        inviteFriendsIcon = atlas.findRegion("ui/inviteFriendsIcon");
        upArrow = atlas.findRegion("ui/upArrow");
        betSlider = atlas.findRegion("ui/betSlider");
        sideBarBg = atlas.findRegion("ui/sideBarBg");
        nineDot = atlas.findRegion("ui/nineDot");
        chatChat = atlas.findRegion("ui/chatChat");
        menuIconPurp = atlas.findRegion("ui/menuIcon");
        roomHome = atlas.findRegion("ui/roomHome");
        mailProf = atlas.findRegion("ui/mailProf");
        reportProf = atlas.findRegion("ui/reportProf");
        addFriend = atlas.findRegion("ui/addFriend");
        removeFriend = atlas.findRegion("ui/removeFriend");
        underline = atlas.findRegion("ui/underline");
        personOnline = atlas.findRegion("ui/personOnline");
        // viewProfile is an alias of personOnline, not a separate lookup.
        viewProfile = personOnline;
        pullHandle = atlas.findRegion("ui/pullHandle");
        happyFace = atlas.findRegion("ui/happyFace");
        moreDots = atlas.findRegion("ui/moreDots");
        camera = atlas.findRegion("ui/camera");
        contract = atlas.findRegion("ui/contract");
        expand = atlas.findRegion("ui/expand");
        editIcon = atlas.findRegion("ui/editIcon");
        share = atlas.findRegion("ui/share");
        report = atlas.findRegion("ui/report");
        replyArrow = atlas.findRegion("ui/replyArrow");
        happyFaceEmpty = atlas.findRegion("ui/happyFaceEmpty");
        uploadPicture = atlas.findRegion("ui/uploadPicture");
        cardTop = atlas.findRegion("ui/cardTop");
        cardBottom = atlas.findRegion("ui/cardBottom");
        handIcon = atlas.findRegion("ui/handIcon");
        rotate = atlas.findRegion("ui/rotate");
        crop = atlas.findRegion("ui/crop");
        storeJewel = atlas.findRegion("ui/storeJewel");
        settings = atlas.findRegion("ui/settings");
        friends = atlas.findRegion("ui/friends");
        newMessage = atlas.findRegion("ui/newMessage");
        boardMenuIcon = atlas.findRegion("ui/boardMenuIcon");

        // Runs after atlas is set, since it reads the emoji regions from it.
        initEmojis();

        toast = buttonShaded;
        // logoEntry reuses the loading-screen region made in initLoading, so that texture stays in
        // use after loading and is freed only in dispose.
        logoEntry = loadingLogo2Region;


        // bgGeneral must be looked up before sizeCutBG, which reads its size. After these lines
        // registrationBG and tabbedFragmentBG both point at bgGeneral.
        bgGeneral = atlas.findRegion("specialized/background1");
        registrationBG = atlas.findRegion("specialized/registrationBG");

        registrationBG = bgGeneral;
        tabbedFragmentBG = bgGeneral; //TODO maybe specialized too?


        // Builds bgGeneralCut from bgGeneral. If bgGeneral is null, the error is caught and logged
        // there and the cut is not built.
        sizeCutBG();

    }

    public List<TextureRegion> baseEmojiTextureRegions;

    public void special(){

    }




    /**
     * The main font is fetched first because every reserveGlyph call in the registrations below
     * writes into fontMain. fontInput shares the same BitmapFont object, so the reserved glyphs
     * apply to both. Integer positions snap glyphs to whole pixels, and linear filtering smooths
     * the font texture when it is scaled.
     */
    private void initEmojis(){

        fontMain = assetManager.get("data/font/"+fontFileName, BitmapFont.class);
        fontMain.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontMain.setUseIntegerPositions(true);

        fontInput = fontMain;

        emojiMenuIcon = atlas.findRegion("ui/emojiMenuIcon");

        // Regions are looked up by name under emojiBase2, with the names used as written.
        eSmile = atlas.findRegion("emojiBase2/1f604");
        eThumbsUp = atlas.findRegion("emojiBase2/1f44d");
        eHeart = atlas.findRegion("emojiBase2/2665");
        eWinkTongue = atlas.findRegion("emojiBase2/1f61c");
        eKissyFace = atlas.findRegion("emojiBase2/1f618");
        eSunglasses = atlas.findRegion("emojiBase2/1f60e");
        eHappyCry = atlas.findRegion("emojiBase2/1f602");
        eUnsure = atlas.findRegion("emojiBase2/1f612");
        eWink = atlas.findRegion("emojiBase2/1f609");
        eWow = atlas.findRegion("emojiBase2/1f60d");

        emoji1f60b = atlas.findRegion("emojiBase2/1f60b");
        emoji1f61f = atlas.findRegion("emojiBase2/1f61f");
        emoji1f63c = atlas.findRegion("emojiBase2/1f63c");
        emoji1f633 = atlas.findRegion("emojiBase2/1f633");
        emoji1f63a = atlas.findRegion("emojiBase2/1f63a");
        emoji1f615 = atlas.findRegion("emojiBase2/1f615");
        emoji1f60f = atlas.findRegion("emojiBase2/1f60f");
        emoji1f44c = atlas.findRegion("emojiBase2/1f44c");
        emoji1f62c = atlas.findRegion("emojiBase2/1f62c");
        emoji1f60c = atlas.findRegion("emojiBase2/1f60c");

        // The first emoji becomes the painter's default. Its handle e is reused to attach extra
        // strings that map to the same image.
        EmojiPainter.Emoji e = registerDefaultEmoji(eSmile,"\uD83D\uDE0A");
        registerEmojiExtraAcceptor(e,"☺️");
        registerEmojiExtraAcceptor(e,"\uD83D\uDE42");

        // Each registerEmoji call adds one region to emojiList and returns the painter's handle. e
        // is reassigned only where extra acceptor strings follow.
        registerEmoji(eThumbsUp,"\uD83D\uDC4D");
        registerEmoji(eHeart,"\u2665");
        registerEmoji(eSunglasses,"\uD83D\uDE0E");
        registerEmoji(eWinkTongue,"\uD83D\uDE1C");
        e = registerEmoji(eKissyFace,"\uD83D\uDE18");
        registerEmojiExtraAcceptor(e,"\uD83D\uDE17");
        registerEmojiExtraAcceptor(e,"\uD83D\uDE19");
        registerEmojiExtraAcceptor(e,"\uD83D\uDE1A");

        registerEmoji(emoji1f60b,"\uD83D\uDE0B");
        registerEmoji(emoji1f61f,"\uD83D\uDE1F");
        registerEmoji(emoji1f63c,"\uD83D\uDE3C");
        registerEmoji(emoji1f633,"\uD83D\uDE33");
        registerEmoji(emoji1f63a,"\uD83D\uDE3A");
        registerEmoji(emoji1f615,"\uD83D\uDE15");
        registerEmoji(emoji1f60f,"\uD83D\uDE0F");
        registerEmoji(emoji1f44c,"\uD83D\uDC4C");
        registerEmoji(emoji1f62c,"\uD83D\uDE2C");
        registerEmoji(emoji1f60c,"\uD83D\uDE0C");

        registerEmoji(eHappyCry,"\uD83D\uDE02");
        e = registerEmoji(eUnsure,"\uD83D\uDE10");
        registerEmojiExtraAcceptor(e,"\uD83D\uDE11");
        registerEmojiExtraAcceptor(e,"\uD83D\uDE12");
        registerEmojiExtraAcceptor(e,"\uD83D\uDE16");
        registerEmoji(eWink,"\uD83D\uDE09");

        e = registerEmoji(eWow,"\uD83D\uDE0D");
        registerEmojiExtraAcceptor(e,"\uD83D\uDE03");



    }

    /**
     * Reserves one glyph per UTF-16 code unit of the string, not per code point, so a string of
     * two units writes two glyphs. An empty string reserves nothing.
     */
    private void reserveGlyph(String str){
        for( char c:str.toCharArray()){
            reserveGlyph(c,fontMain);
        }
    }

    /**
     * Maps an extra string onto an existing emoji and reserves its glyphs. Unlike registerEmoji it
     * adds nothing to emojiList, so that list holds one region per registered emoji, not per
     * accepted string.
     */
    private void registerEmojiExtraAcceptor(EmojiPainter.Emoji emoji,String id){

        engine.emojiPainter.registerEmojiExtraAcceptor(emoji, id);
        reserveGlyph(id);
    }

    /**
     * Steps run in this order: the region is appended to emojiList, glyphs are reserved in
     * fontMain, then the region and string go to the painter, whose Emoji handle is returned so
     * extra acceptors can be attached.
     */
    private EmojiPainter.Emoji registerEmoji(TextureRegion textureRegion,String emojiUnicode){
        emojiList.add(textureRegion);
        reserveGlyph(emojiUnicode);
        return engine.emojiPainter.submitAsset(textureRegion,emojiUnicode);
    }

    /**
     * Same steps as registerEmoji, plus setting the painter's defaultEmoji. A later call would
     * replace the earlier default.
     */
    private EmojiPainter.Emoji registerDefaultEmoji(TextureRegion textureRegion,String emojiUnicode){
        emojiList.add(textureRegion);
        reserveGlyph(emojiUnicode);
        EmojiPainter.Emoji emoji = engine.emojiPainter.submitAsset(textureRegion,emojiUnicode);
        engine.emojiPainter.defaultEmoji = emoji;
        return emoji;
    }

    /**
     * Writes a placeholder glyph into the font data under the given code unit, replacing any glyph
     * already stored there. It has width 98, zero height and a source at the origin of page 0.
     * Code units above 56000 move the cursor 1 pixel and all others 98: a unit of 60000 advances
     * 1, a unit of 9000 advances 98.
     */
    private static void reserveGlyph(int codeUnit, BitmapFont font) {
        BitmapFont.Glyph magicGlyph = new BitmapFont.Glyph();
        magicGlyph.id = codeUnit;
        magicGlyph.height = 0;
        magicGlyph.width = 98;
        if(codeUnit>56000){
            magicGlyph.xadvance = 1;
        }else {
            magicGlyph.xadvance = 98; //this is how far ahead the cursor should move
        }

        magicGlyph.srcX = 0;
        magicGlyph.srcY = 0;

        magicGlyph.page = 0;
        font.getData().setGlyph(codeUnit, magicGlyph);
    }



    /**
     * Collects emoji regions in registration order, so the default emoji comes first.
     */
    List<TextureRegion> emojiList = new ArrayList<TextureRegion>();


    /**
     * Produces bgGeneralCut, a centered crop of bgGeneral whose width-to-height ratio matches the
     * target computed from the engine's screen size. Any failure is logged, not thrown.
     */
    @Override
    public void sizeCutBG(){
        super.sizeCutBG();
        //Crop the texture and use that in certain scenarios


        try {
            Rectangle viewportBounds = new Rectangle(0, 0, 0, 0);
            float bgAspect;
            // In landscape the target is half the width over the full height; in portrait it is
            // the full width over half the height. For a 1080x1920 portrait screen, bgAspect =
            // 1080 / 960 = 1.125; for 1920x1080 landscape it is 960 / 1080 ≈ 0.889.
            if(engine.landscape){
                bgAspect = (engine.width*.5f)/engine.height;
            }else{
                bgAspect = engine.width/(engine.height*.5f);
            }


            float imageAspect = (float)bgGeneral.getRegionWidth()/bgGeneral.getRegionHeight();

            // An image wider than the target keeps its full height, trims its width and is
            // centered horizontally; otherwise it keeps its full width, trims its height and is
            // centered vertically. A 1024x1024 region (aspect 1.0) against a target of 1.125 takes
            // the else branch: width 1024, height 1024 / 1.125 ≈ 910.2, y ≈ 56.9, giving a cut at
            // (0, 56, 1024, 910).
            if(imageAspect>bgAspect){
                viewportBounds.height = bgGeneral.getRegionHeight();
                viewportBounds.width = viewportBounds.height*bgAspect;
                viewportBounds.x = (bgGeneral.getRegionWidth()-viewportBounds.width)/2f;
                viewportBounds.y = 0f;
            }else{
                viewportBounds.width = bgGeneral.getRegionWidth();
                viewportBounds.height = viewportBounds.width/bgAspect;
                viewportBounds.y = (bgGeneral.getRegionHeight()-viewportBounds.height)/2f;
                viewportBounds.x = 0f;
            }



            // The crop rectangle is in region-local pixels, so the cut is taken from the region
            // itself and lines up wherever the region sits on its atlas page. Float bounds are
            // truncated to int here, so the cut can be up to one pixel narrower or shorter than
            // computed.
            bgGeneralCut = new TextureRegion(bgGeneral,(int)viewportBounds.getX(),(int)viewportBounds.getY(),(int)viewportBounds.getWidth(),(int)viewportBounds.getHeight());



        }catch(Exception e){
            // Any exception, such as one from a null bgGeneral, is logged and swallowed, leaving
            // bgGeneralCut at its previous value, which is null on the first call.
            SmartLog.logError("error",e);
        }
    }

    /**
     * Set only by sizeCutBG and null until that method succeeds.
     */
    public TextureRegion bgGeneralCut;

    /**
     * Base cleanup runs first, then the three textures created with new in initLoading are
     * released. The specialized logo is null when its file failed to load, hence the check. No
     * sound, music, atlas or font is disposed here.
     */
    @Override
    public void dispose() {
        super.dispose();
        loadingLogo.dispose();
        loadingLogo2.dispose();
        if(loadingLogoSpecialized != null) loadingLogoSpecialized.dispose();
    }


    /**
     * Fixed at one third; nothing here changes it.
     */
    public float getDefaultSlideVolume() {
        return .33f;
    }
}
