/*
 * Builds and drives one scrollable profile card for a user inside a parent pane, drawn with
 * libGDX. init must run first: it creates the particle effects, the action buttons and the count
 * labels, plus the about input field, the edit button and the avatar hit area when the profile is
 * the viewer's own. updateUi then lays everything out from the parent scroller's bounds and the
 * measured height of the about text. render draws the card each frame under a scissor clip and
 * refreshes cached counts and text, while updateInput routes touches. Own profiles can edit and
 * submit their about text through netManager; other profiles get friend, like, message and report
 * actions, with enteringMessage and addingPost shared between render and updateInput to keep the
 * editing overlay in step.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * One profile card whose userIsSelf flag decides which controls exist: textField, editAbout and
 * avatarPlaceholder are created only for the viewer's own profile, so code that touches them stays
 * behind userIsSelf checks.
 */
public class SlideProfile extends SlideBase {
    public UserCG user;
    public Button uploadImage;
    public Button avatarPlaceholder;
    public Button friendButton;
    public Button likeButton;
    public Button messageButton;
    public Button karmaButton;
    public Rectangle friendButtonBounds;
    /**
     * Square avatar area, recomputed in updateUi; the username, divider line, upload button,
     * report button and button row are all placed relative to it.
     */
    public Rectangle avatarBounds;
    public Button reportButton;
    Sprite pencilSprite;
    float fontScaleAbout;
    boolean userIsSelf;
    /**
     * Multiplied into the username text alpha in render; updateUi resets it to 1.
     */
    float usernameAlpha;
    /**
     * Holds the y value that render gives the text field each frame: a fixed fraction of screen
     * height while editing, otherwise a layout-derived value.
     */
    float keyboardHeight;
    Color friendRemoveColor;
    Color friendAddColor;
    Label likesLabel;
    Label friendsLabel;
    /**
     * Counts last written into the labels; init sets both to -1 so the first render writes label
     * text unless the user reports -1.
     */
    int likesCount;
    int friendsCount;
    /**
     * Copy of user.about that renderTextBounds was last measured for; render compares it with
     * user.about and re-measures when they differ.
     */
    String aboutString;
    /**
     * True from validateAndSubmit until addingPostDone; while set, render keeps editing mode and
     * the "posting..." overlay on screen even without focus.
     */
    boolean addingPost;
    /**
     * Seconds spent in editing mode; drives the overlay fade-in and the pencil animation and is
     * reset to 0 whenever editing ends.
     */
    float postingAge;
    float postingOverlayAlpha;
    ParticleEffect behindFriendCountEffect;
    ParticleEffect behindLikeCountEffect;
    /**
     * Height left for the about field below the button row, computed in updateUi and capped for
     * own profiles.
     */
    float textFieldHeight;
    InputField textField;
    InputCallback inputCallback;
    boolean isGrayedOut;
    public SlideProfile(EngineController controller) {
        super(controller);
    }
    /**
     * Editing mode for own profiles: set in updateInput by focus or the edit button, and
     * re-derived in render from focus and addingPost.
     */
    boolean enteringMessage;
    /**
     * Must run before updateUi, render or updateInput, which all use the objects built here. The
     * point x, y is the card's top-left corner: the card extends downward from y by the pane's
     * drawBounds height.
     */
    public void init(UserCG user, float x, float y, float width, Pane pane) {
        likesCount = -1;
        friendsCount = -1;
        this.user = user;
        title = user.username;
        setParentPane(pane);
        // Identity comparison (==), not equals: a distinct but equal UserCG object is treated as
        // another user's profile. The flag is only ever set to true here.
        if (this.user == engine.initializer.getSelf()) {
            userIsSelf = true;
        }

        behindFriendCountEffect = new ParticleEffect(engine.game.assetProvider.behindNumberEffect);
        // Advances the new effect copy by 0.01 seconds before it is first drawn in render.
        behindFriendCountEffect.update(0.01f);

        behindLikeCountEffect = new ParticleEffect(engine.game.assetProvider.behindNumberEffect);
        behindLikeCountEffect.update(0.01f);


        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0f;
        wobbleIntensity = 0f;

        // The same scale is used to measure the about text in updateAboutHeight and to draw it in
        // render; if the two differed, the card height would not match the drawn text.
        fontScaleAbout = 0.95f * engine.game.assetProvider.fontScaleSmall;

        enteringMessage = false;
        pencilSprite = new Sprite(engine.game.assetProvider.pencil);

        pencilSprite.setSize(engine.mindim * 0.13f, engine.mindim * 0.13f);
        pencilSprite.setColor(0.6f, 0.6f, 0.6f, 1f);

        postingAge = 0;
        postingOverlayAlpha = 0;
        addingPost = false;

        // Initial height only; updateUi replaces it with a height derived from the scroller and
        // the about text.
        float contentHeight = pane.drawBounds.height;

        marginBounds.set(x, y - contentHeight, width, contentHeight);
        // Both margins evaluate to zero, so drawBounds ends up equal to marginBounds; the margin
        // terms in the formulas below therefore add nothing at present.
        marginX = 0 * width;
        marginY = 0 * contentHeight;

        depressed = false;

        buttons = new ArrayList();

        drawBounds.set(marginX + x, marginY + (y - contentHeight), width - (2f * marginX), contentHeight - (2f * marginY));
        bounds.set(drawBounds);

        // Provisional avatar area; updateUi overwrites it with a size based on mindim.
        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.020f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);

        // Empty until updateUi centres it around drawBounds.
        shadowBounds = new Rectangle(0, 0, 0, 0);

        friendAddColor = new Color(0.0f, 0.7f, 0.0f, 1f);
        friendRemoveColor = Color.valueOf("ffa800");
        friendButtonBounds = new Rectangle(0, 0, engine.width * .07f, engine.height);
        // Every action button starts at the same placeholder position and size; updateUi passes
        // each one its real position and size.
        friendButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * .25f, engine.mindim * .1f, false);
        friendButton.setTexture(engine.game.assetProvider.buttonShaded);
        // The "Add" label and green colour set below are replaced at the end of every updateUi by
        // updateFriendButtonDisplay, which picks icon, label and colour from user.isFriend
        // together.
        if (!user.isFriend) {
            friendButton.setIcon(engine.game.assetProvider.addFriend);
        } else {
            friendButton.setIcon(engine.game.assetProvider.removeFriend);
        }
        friendButton.setIconShrinker(0.12f);
        friendButton.setColor(new Color(0f, 0.7f, 0f, 1f));

        friendButton.setColorDepressed(new Color(0f, .5f, 0f, 1f));
        friendButton.setWobbleReact(true);
        friendButton.setLabel("Add");
        friendButton.setSound(engine.game.assetProvider.buttonSound);


        likeButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * .25f, engine.mindim * .1f, false);
        likeButton.setTexture(engine.game.assetProvider.buttonShaded);
        likeButton.setIcon(engine.game.assetProvider.happyFace);

        likeButton.setIconShrinker(0.12f);
        likeButton.setColor(new Color(0.7f, 0.7f, 0, 1f));
        likeButton.setColorDepressed(new Color(.5f, .5f, 0, 1f));
        likeButton.setWobbleReact(true);
        likeButton.setLabel("Like");
        likeButton.setSound(engine.game.assetProvider.buttonSound);

        messageButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * .25f, engine.mindim * .1f, false);
        messageButton.setTexture(engine.game.assetProvider.buttonShaded);

        messageButton.setIcon(engine.game.assetProvider.mailProf);

        messageButton.setIconShrinker(0.12f);
        messageButton.setColor(new Color(0f, 0.7f, 0.7f, 1f));

        messageButton.setColorDepressed(new Color(0f, .5f, 0.5f, 1f));
        messageButton.setWobbleReact(true);
        messageButton.setLabel("Msg Me");
        messageButton.setSound(engine.game.assetProvider.buttonSound);

        karmaButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * .25f, engine.mindim * .1f, false);
        karmaButton.setTexture(engine.game.assetProvider.buttonShaded);

        karmaButton.setIcon(engine.game.assetProvider.karma);

        karmaButton.setIconShrinker(0.12f);
        karmaButton.setColor(new Color(0.9f, 0.1f, .5f, 1f));

        karmaButton.setColorDepressed(new Color(0f, .5f, 0.5f, 1f));
        karmaButton.setWobbleReact(true);
        // Icon-only button; updateUi centres the icon through the extra icon spacer.
        karmaButton.setLabel("");
        karmaButton.setSound(engine.game.assetProvider.buttonSound);

        reportButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * .095f, engine.mindim * .08f, true);
        reportButton.setTexture(engine.game.assetProvider.reportProf);
        reportButton.setColor(new Color(1f, 1f, 1f, 1f));
        reportButton.setColorDepressed(new Color(1, 1, 1, 1f));
        reportButton.setWobbleReact(true);
        reportButton.setSound(engine.game.assetProvider.buttonSound);

        uploadImage = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * .085f, engine.mindim * .085f, true);
        uploadImage.setTexture(engine.game.assetProvider.circle);
        uploadImage.setColor(Color.valueOf("f340aa"));
        uploadImage.setWobbleReact(true);
        uploadImage.setSound(engine.game.assetProvider.buttonSound);
        uploadImage.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        uploadImage.setIcon(engine.game.assetProvider.cameraIcon);
        uploadImage.setIconShrinker(0.18f);
        uploadImage.setExtraIconSpacer(engine.mindim * 0.007f);
        uploadImage.setWobbleReactIntensityX(0.25f);
        uploadImage.setWobbleReactIntensityY(0.25f);


        // Editing controls exist only on the viewer's own profile.
        if (userIsSelf) {
            textField = new InputField(engine);
            textField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);

            textField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
            textField.setPlaceholderContent("edit 'about'");
            // Same 2000-character limit that validateAndSubmit enforces on submit.
            textField.setMaxChars(2000);
            textField.setNormalFontColor(new Color(1, 1, 1, 1f));
            textField.setPlaceholderFontColor(new Color(1, 1, 1, .4f));
            // Pre-fills the field with the stored about text; render also resets it to that text
            // each frame while not editing.
            textField.setContent(user.about);
            textField.setExpandable(engine.height * 0.45f);
            textField.setUseShapeBackground(true);

            // Created at 1x1; updateUi gives it a size of 16.5% of mindim, and render moves it
            // every frame through setHovering.
            editAbout = new Button(engine, 0, 0, 1, 1, true);
            editAbout.setTexture(engine.game.assetProvider.circle);
            editAbout.setColor(Color.valueOf("c4f5ff"));
            editAbout.setWobbleReact(true);
            editAbout.setSound(engine.game.assetProvider.buttonSound);
            editAbout.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
            editAbout.setIcon(engine.game.assetProvider.editIcon);
            editAbout.setIconShrinker(0.17f);


            editAbout.setExtraIconSpacer(engine.mindim * 0.027f);
            editAbout.setWobbleReactIntensityX(0.25f);
            editAbout.setWobbleReactIntensityY(0.25f);


            // Never drawn in render; updateUi lays it over avatarBounds so it acts as the avatar's
            // tap target in updateInput.
            avatarPlaceholder = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f, engine.mindim * .25f, engine.mindim * .1f, false);
            avatarPlaceholder.setSound(engine.game.assetProvider.buttonSound);
        }


        likesLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        likesLabel.setSingleLine(true);
        likesLabel.setAlign(Align.center);
        likesLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        likesLabel.setColor(Color.YELLOW);

        friendsLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
        friendsLabel.setSingleLine(true);
        friendsLabel.setAlign(Align.center);
        friendsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
        friendsLabel.setColor(Color.GREEN);

        // Both labels share one fixed box of 12% by 5% of mindim; updateUi centres that box over
        // its button.
        likesLabel.setSize(engine.mindim * 0.12f, engine.mindim * 0.05f);
        friendsLabel.setSize(engine.mindim * 0.12f, engine.mindim * 0.05f);

        // Concatenating with "" always yields a non-null String, which render relies on when it
        // calls aboutString.equals.
        aboutString = "" + user.about;

        // Measures the text once now so the first updateUi already has a height for the about
        // block.
        updateAboutHeight();
    }

    /**
     * Layout of the about text at fontScaleAbout wrapped to 90% of the card width; only its height
     * is read, by updateUi, to size the card.
     */
    GlyphLayout renderTextBounds = new GlyphLayout();

    /**
     * Changes the shared font's scale as a side effect, so every later draw has to set its own
     * scale, as render does. Asks the parent scroller to relayout so the new text height reaches
     * updateUi.
     */
    private void updateAboutHeight() {
        engine.game.assetProvider.fontMain.getData().setScale(fontScaleAbout);
        renderTextBounds.setText(engine.game.assetProvider.fontMain, aboutString, Color.WHITE, drawBounds.width * 0.9f, Align.topLeft, true);
        if (parentPane != null) {
            parentPane.parentScroller.scheduleUiUpdate();
        }
    }

    @Override
    public void onOpenClicked() {

    }

    /**
     * Lays the card out from the parent scroller's bounds; the width argument is overwritten. The
     * card height is 70% of the scroller height plus the about text height, but never less than
     * the full scroller height. Example: scroller height 1000 and text height 200 give 900, which
     * is raised to 1000; a text height of 400 gives 1100.
     */
    @Override
    public void updateUi(float x, float y, float width, float modifierAlpha) {
        this.modAlpha = modifierAlpha;
        width = parentPane.parentScroller.drawBounds.width;
        float contentHeight = parentPane.parentScroller.drawBounds.height * 0.7f + renderTextBounds.height;

        if (contentHeight < parentPane.parentScroller.drawBounds.height) {
            contentHeight = parentPane.parentScroller.drawBounds.height;
        }


        marginBounds.set(x, y - contentHeight, width, contentHeight);
        drawBounds.set(marginX + x, marginY + (y - contentHeight), width - (2f * marginX), contentHeight - (2f * marginY));

        bounds.set(drawBounds);
        // The shadow is 1.3% wider and 11.7% taller than the card and centred on it: a 1000-wide
        // card gets a 1013-wide shadow shifted 6.5 to the left.
        float shadowWidth = 1.013f * drawBounds.width;
        float shadowHeight = 1.117f * drawBounds.height;
        shadowBounds.set(drawBounds.x - (0.5f * (shadowWidth - drawBounds.width)), drawBounds.y - (0.5f * (shadowHeight - drawBounds.height)), shadowWidth, shadowHeight);


        // Anchors the avatar to the card top at 28% of mindim square, 30% of mindim below the top
        // edge: with mindim 500 it is 140 tall with a 10 gap above.
        avatarBounds.set(drawBounds.x + (engine.mindim * 0.02f), marginBounds.y + marginBounds.height - engine.mindim * 0.30f, engine.mindim * 0.28f, engine.mindim * 0.28f);

        if (userIsSelf) {
            avatarPlaceholder.set(avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);
        }

        fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);

        // Button row below the avatar: x at 1%, 34%, 56% and 78% of the card width, widths 30%
        // then 20% each. Each y uses the button's height from before this call, so the first
        // layout uses the init height of 10% of mindim instead of 9%.
        friendButton.set(drawBounds.x + drawBounds.width * 0.56f, avatarBounds.y - friendButton.bounds.height * 1.12f, drawBounds.width * 0.2f, engine.mindim * .09f);
        likeButton.set(drawBounds.x + drawBounds.width * 0.34f, avatarBounds.y - likeButton.bounds.height * 1.12f, drawBounds.width * 0.2f, engine.mindim * .09f);
        karmaButton.set(drawBounds.x + drawBounds.width * 0.78f, avatarBounds.y - karmaButton.bounds.height * 1.12f, drawBounds.width * 0.2f, engine.mindim * .09f);
        messageButton.set(drawBounds.x + drawBounds.width * 0.01f, avatarBounds.y - messageButton.bounds.height * 1.12f, drawBounds.width * 0.3f, engine.mindim * .09f);
        // Centres the karma icon: half the button width minus half the icon width, so a 200-wide
        // button with a 60-wide icon gets a spacer of 70.
        karmaButton.setExtraIconSpacer(karmaButton.drawBounds.width * 0.5f - (karmaButton.getIconBounds().width * 0.5f));

        // Only a position is passed: just right of the avatar plus 6% of card width, centred on
        // the avatar's vertical midpoint.
        reportButton.set(drawBounds.x + avatarBounds.getWidth() + (drawBounds.width * 0.06f), avatarBounds.y + avatarBounds.height * 0.5f - reportButton.bounds.height * .5f);


        // Centred horizontally on the avatar and straddling its bottom edge.
        uploadImage.set(avatarBounds.x + (avatarBounds.getWidth() * 0.5f) - uploadImage.bounds.width * 0.5f, avatarBounds.y - uploadImage.bounds.height * 0.5f);

        // On own profiles the count labels sit 4.5% of mindim lower, each centred over its button
        // at 1.55 button heights above the button's bottom.
        float offsetY = 0;
        if (userIsSelf) {
            offsetY = engine.mindim * 0.045f;
        }
        likesLabel.setPosition(likeButton.bounds.x + (likeButton.bounds.width * 0.5f) - likesLabel.getWidth() * 0.5f, likeButton.bounds.y + (likeButton.bounds.height * 1.55f) - offsetY);
        friendsLabel.setPosition(friendButton.bounds.x + (friendButton.bounds.width * 0.5f) - friendsLabel.getWidth() * 0.5f, friendButton.bounds.y + (friendButton.bounds.height * 1.55f) - offsetY);


        // Space from the button row down to the card bottom, less 1% of card height; own profiles
        // cap it at 28% of mindim.
        textFieldHeight = friendButton.bounds.y - marginBounds.y - marginBounds.height * 0.01f;
        if (userIsSelf) {
            if (textFieldHeight > engine.mindim * 0.28f) {
                textFieldHeight = engine.mindim * 0.28f;
            }

            textField.set(marginBounds.x + (marginBounds.width * 0.005f), friendButton.bounds.y - textFieldHeight + (marginBounds.height * 0.02f), marginBounds.width * 0.99f, textFieldHeight);

            textField.setTopPadding(engine.mindim * 0.04f);
            textField.setFontScale(engine.game.assetProvider.fontScaleSmall * 1.2f);
            editAbout.set(drawBounds.x + drawBounds.width * 0.8f, drawBounds.y + engine.mindim * 0.185f, engine.mindim * 0.165f, engine.mindim * 0.165f, true);


        }

        usernameAlpha = 1f;
        // Runs on every layout so the friend button always reflects the current isFriend value.
        updateFriendButtonDisplay();
    }

    /**
     * Called from updateUi and right after a friend toggle in updateInput.
     */
    public void updateFriendButtonDisplay() {
        if (!user.isFriend) {
            friendButton.setIcon(engine.game.assetProvider.addFriend);
            friendButton.setLabel("Add");
            friendButton.setColor(friendAddColor);
        } else {
            friendButton.setIcon(engine.game.assetProvider.removeFriend);
            friendButton.setLabel("Remove");
            friendButton.setColor(friendRemoveColor);
        }

    }


    /**
     * Clips all drawing to the parent scroller's bounds. Both branches at the end flush the batch
     * before disabling the scissor, because SpriteBatch defers drawing and unflushed sprites would
     * otherwise be drawn unclipped.
     */
    @Override
    public void render(SpriteBatch batch, float delta) {

        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        Gdx.gl.glScissor((int) parentPane.parentScroller.drawBounds.x, (int) parentPane.parentScroller.drawBounds.y,
                (int) parentPane.parentScroller.drawBounds.width, (int) parentPane.parentScroller.drawBounds.height);

        // Re-measures whenever the stored about text changes, which also schedules a relayout of
        // the scroller.
        if (!aboutString.equals(user.about)) {
            aboutString = "" + user.about;
            updateAboutHeight();
        }

        if (userIsSelf) {
            // Edit mode is kept while the about text is being posted, so the "posting..." overlay
            // shows until addingPostDone.
            if (textField.isHasFocus() || addingPost) {
                enteringMessage = true;
            } else {
                // Outside editing mode the field is reset to the stored text every frame, so
                // unsubmitted edits are dropped once focus is lost and no post is pending.
                textField.setContent(user.about);
                enteringMessage = false;
            }
        }
        // Shadow strip under the card, then a dark panel from the card bottom up to the avatar
        // midline, then a divider line at that midline.
        batch.setColor(0, 0, 0, modAlpha * 0.5f);
        batch.draw(engine.game.assetProvider.tabbedFragShadow, marginBounds.x, marginBounds.y - engine.mindim * 0.04f, marginBounds.width, engine.mindim * 0.04f);
        batch.setColor(0.2f, 0.2f, 0.2f, modAlpha * 1f);
        batch.draw(engine.game.assetProvider.pane, marginBounds.x, marginBounds.y, marginBounds.width, avatarBounds.y + avatarBounds.height * 0.5f - marginBounds.y);
        batch.setColor(0.5f, 0.5f, 0.5f, modAlpha * 1f);
        batch.draw(engine.game.assetProvider.underline, marginBounds.x, avatarBounds.y + avatarBounds.height * 0.5f, marginBounds.width, engine.mindim * 0.007f);
        batch.setColor(1f, 1f, 1f, modAlpha * 1f);

        // username next to the avatar
        engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, modAlpha * 1.0f * usernameAlpha);
        // The font is shared, so each text draw below sets its own colour and scale first.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
        if (title != null) {
            engine.game.assetProvider.fontMain.draw(batch, title, avatarBounds.x + avatarBounds.width * 1.08f, avatarBounds.y + avatarBounds.height * 0.94f, drawBounds.width * 0.9f, Align.topLeft, true);
        }

        // Drawn after the username so the avatar sits on top of the title text.
        user.avatar.render(batch, delta, avatarBounds.x, avatarBounds.y, avatarBounds.width);

        // Own profiles show no friend, like or message buttons, but their counts and captions
        // below are still drawn.
        if (!userIsSelf) {

            friendButton.renderWithAlpha(batch, delta, modAlpha);
            likeButton.renderWithAlpha(batch, delta, modAlpha);
            messageButton.renderWithAlpha(batch, delta, modAlpha);
        }

        if (!userIsSelf) {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, modAlpha * 1.0f);
            friendButton.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
            likeButton.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
            messageButton.renderText(batch, engine.game.assetProvider.fontMain, 0.65f, engine.game.assetProvider.fontScaleXSmall);
        }

        if (userIsSelf) {
            // The particle effects appear only on own profiles, centred on the label boxes.
            behindFriendCountEffect.setPosition(friendsLabel.getX()+friendsLabel.getWidth()*0.5f,friendsLabel.getY()-friendsLabel.getHeight()*0.5f);
            behindFriendCountEffect.draw(batch,delta);
            behindLikeCountEffect.setPosition(likesLabel.getX()+likesLabel.getWidth()*0.5f,likesLabel.getY()-likesLabel.getHeight()*0.5f);
            behindLikeCountEffect.draw(batch,delta);
        }
        // The label text is only rewritten when the count changes, not on every frame.
        if (likesCount != user.getLikeCount()) {
            likesCount = user.getLikeCount();
            likesLabel.setContent("" + likesCount);
        }
        likesLabel.render(batch, delta, modAlpha);
        if (userIsSelf) {
            likesLabel.renderBgRing(batch, delta, likesLabel.getColor(), modAlpha);
        }
        // On own profiles the "Likes" and "Friends" captions move down by 7.2% of mindim,
        // following the labels.
        float offsetY = 0;
        if (userIsSelf) {
            offsetY = engine.mindim * 0.072f;
        }
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.95f);
        // Caption at 1.37 button heights above the button bottom, just under the number drawn at
        // 1.55.
        engine.game.assetProvider.fontMain.draw(batch, "Likes", likeButton.bounds.x + likeButton.bounds.width * 0f, likeButton.bounds.y + (likeButton.bounds.height * 1.37f) - offsetY, likeButton.bounds.width * 1f, Align.center, true);

        if (friendsCount != user.getFriendCount()) {
            friendsCount = user.getFriendCount();
            friendsLabel.setContent("" + friendsCount);
        }
        friendsLabel.render(batch, delta, modAlpha);
        if (userIsSelf) {
            friendsLabel.renderBgRing(batch, delta, friendsLabel.getColor(), modAlpha);
        }
        engine.game.assetProvider.fontMain.setColor(0f, 1f, 0f, modAlpha * 1.0f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.95f);
        engine.game.assetProvider.fontMain.draw(batch, "Friends", friendButton.bounds.x + friendButton.bounds.width * 0f, friendButton.bounds.y + (friendButton.bounds.height * 1.37f) - offsetY, friendButton.bounds.width * 1f, Align.center, true);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, modAlpha * 1.0f);

        if (!userIsSelf) {
            reportButton.renderWithAlpha(batch, delta, modAlpha);
        } else {
            uploadImage.renderWithAlpha(batch, delta, modAlpha);
        }
        if (userIsSelf) {
            // Integer steps of a twentieth of the screen height: while editing, a 1080-high
            // landscape screen gives 54 * 10 = 540 and a 1920-high portrait screen gives 96 * 12 =
            // 1152. When not editing, landscape uses the layout position and portrait uses the ad
            // height.
            if (engine.landscape) {
                if (enteringMessage) {
                    keyboardHeight = ((int) (engine.height / 20)) * 10;
                } else {
                    keyboardHeight = friendButton.bounds.y - textFieldHeight;
                }
            } else {
                if (enteringMessage) {
                    keyboardHeight = ((int) (engine.height / 20)) * 12;
                } else {
                    keyboardHeight = engine.getAdHeight();
                }

            }

            // In landscape the value is an offset from the card bottom; in portrait it is an
            // absolute screen y.
            if (engine.landscape) {
                textField.setY(marginBounds.y + keyboardHeight);
            } else {
                textField.setY(keyboardHeight);
            }


            if (enteringMessage) {
                // While editing, the edit button hovers just above the field (a gap of 20% of its
                // height), clamped so it stays on screen: on a 1000-high screen with an 80-high
                // button and the field top at 950, 966 is clamped to 920.
                float editY = textField.getY() + textField.getHeight() + (editAbout.bounds.getHeight() * 0.2f);

                if (editY > engine.height - editAbout.bounds.getHeight()) {
                    editY = engine.height - editAbout.bounds.getHeight();
                }
                editAbout.setHovering(drawBounds.x + drawBounds.width * 0.8f, editY, delta);
            } else {
                editAbout.setHovering(drawBounds.x + drawBounds.width * 0.8f, engine.mindim * 0.03f, delta);
            }

            if (enteringMessage) {
                // The overlay fades in at 3 alpha units per second: 0.2 s gives 0.6, and 0.3 s
                // gives 0.9, which exceeds 0.84 and is set to 0.8.
                postingAge += delta;
                postingOverlayAlpha = postingAge * 3f;
                if (postingOverlayAlpha > (0.84f)) {
                    postingOverlayAlpha = 0.8f;
                }
                if (addingPost) {
                    // The pencil sways across the screen with sin(3t) at an amplitude of 40% of
                    // the screen width and rocks by up to 15 degrees with cos(15t).
                    pencilSprite.setPosition(engine.width * 0.5f - pencilSprite.getWidth() * 0.5f + (float) (Math.sin(postingAge * 3f) * engine.width * 0.4f), engine.height * .7f);
                    pencilSprite.setRotation((float) (Math.cos(postingAge * 15f)) * 15f);
                    pencilSprite.draw(batch, postingOverlayAlpha * 1.2f);
                    engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.6f, postingOverlayAlpha * 1.3f);
                    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
                    engine.game.assetProvider.fontMain.draw(batch, "posting...", engine.width * 0.1f, engine.height * .87f, engine.width * 0.8f, Align.center, true);
                }
            } else {
                // Reset so the next editing session fades in from zero again.
                postingAge = 0;
                postingOverlayAlpha = 0;
            }

            batch.setColor(Color.WHITE);
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, modAlpha);
            engine.game.assetProvider.fontMain.getData().setScale(fontScaleAbout);
            // About text centred below the button row at fontScaleAbout, the same scale used to
            // measure it.
            engine.game.assetProvider.fontMain.draw(batch, "" + user.about, marginBounds.x + marginBounds.width * 0.05f, friendButton.bounds.y -  engine.mindim*0.03f, marginBounds.width * 0.9f, Align.center, true);


            // Drawn inside the card only when not editing; while editing it is drawn again after
            // the overlay, on top of it.
            if (!enteringMessage) {
                editAbout.renderWithAlpha(batch, delta, modAlpha);
            }

            // The scissor is switched off before the editing overlay so the tinted panel, field
            // and edit button cover the whole screen without being clipped to the scroller.
            batch.flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
            if (enteringMessage) {
                batch.setColor(0.3f, 0.3f, 0.3f, postingOverlayAlpha * 1f);
                batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
                textField.render(batch, engine.game.assetProvider.fontMain, delta);
                editAbout.render(batch, delta);
            }

        } else {
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1, modAlpha);
            engine.game.assetProvider.fontMain.getData().setScale(fontScaleAbout);
            engine.game.assetProvider.fontMain.draw(batch, "" + user.about, marginBounds.x + marginBounds.width * 0.05f, friendButton.bounds.y - engine.mindim * 0.03f, marginBounds.width * 0.9f, Align.center, true);


            batch.flush();
            Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        }
    }

    /**
     * Ends the posting state started by validateAndSubmit and drops focus, so the next render
     * leaves editing mode and clears the overlay.
     */
    public void addingPostDone() {
        addingPost = false;

        removeKeyboardFocus();
    }

    /**
     * Uses textField, which exists only on own profiles.
     */
    public void removeKeyboardFocus() {
        textField.removeFocus(false);
        enteringMessage = false;
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    Button editAbout;

    /**
     * Accepts at most 2000 characters. On success it sets addingPost before dropping focus, so
     * render keeps the overlay and "posting..." text until addingPostDone.
     */
    public void validateAndSubmit() {
        String checkString = textField.getContent();
        if (checkString.length() < 0 || checkString.length() > 2000) {
            engine.alertManager.alert("About must be between 0 and 2000 characters.");
        } else {
            addingPost = true;
            engine.netManager.setAboutUser(checkString);
            Gdx.input.setOnscreenKeyboardVisible(false);
            removeKeyboardFocus();
        }
    }

    /**
     * On own profiles, the edit button toggles editing: a tap while editing submits, otherwise it
     * gives the field focus. On other profiles the friend, like, karma and message buttons are
     * checked in that order, and the else-if chain handles at most one per call. Report or upload
     * is checked afterwards.
     */
    @Override
    public void updateInput() {
        if (userIsSelf) {

            if (textField.isHasFocus()) {
                enteringMessage = true;
            }

            // Set to false once the edit button has submitted, so the rest of the touch handling
            // is skipped for this call.
            boolean shouldCheckOutsideButtons = true;

            if (editAbout.checkInput()) {
                if (enteringMessage) {
                    validateAndSubmit();
                    textField.removeFocus(false);
                    shouldCheckOutsideButtons = false;
                } else {
                    textField.giveFocus();
                    enteringMessage = true;
                    shouldCheckOutsideButtons = true;
                }
            }

            if (enteringMessage) {
                if (Gdx.input.justTouched() && !editAbout.depressed) {
                    if (shouldCheckOutsideButtons) {
                        // touches above the text field are ignored
                        if (engine.height - Gdx.input.getY() > textField.getHeight() + textField.getY()) {
                        }
                    }
                }
            }

            boolean shouldCheckButtons = shouldCheckOutsideButtons;

            if (editAbout.depressed && enteringMessage) {
                shouldCheckButtons = false;
            }

            // After a submit from the edit button, input is bound and the method stops before the
            // field or avatar see the touch.
            if (!shouldCheckButtons) {
                engine.bindInput();
                return;
            }


            boolean keyboardChanged = false;
            if (enteringMessage) {
                if (textField.updateInput(Gdx.graphics.getDeltaTime(), false)) {
                    keyboardChanged = true;
                }
            }

            // Focus is removed first, then validateAndSubmit sets addingPost, which keeps render
            // in editing mode while the post is pending.
            if (textField.wasSubmitFired()) {
                removeKeyboardFocus();
                validateAndSubmit();
            }

            if (textField.isHasFocus()) {
                enteringMessage = true;
            }

            if (enteringMessage) {
                engine.bindInput();
            }

            // The avatar tap is ignored while editing or when the field reported a change this
            // call.
            if (keyboardChanged || enteringMessage) {
                return;
            } else {


                // Shows the upgrade fragment or an alert depending on
                // userPrefs.shouldShowUpgradeRequest.
                if (avatarPlaceholder.checkInput()) {
                    if (engine.userPrefs.shouldShowUpgradeRequest()) {
                        engine.fragmentManager.setGeneralFragmentMessage("Upgrade your chat in order to upload a profile picture.");
                        engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD);
                        engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
                    } else {
                        engine.alertManager.alert("Oops, your account is still under review, please check back tomorrow. For an instant review, please login using Facebook");
                    }

                }
            }

        } else if (friendButton.checkInput()) {
            if (!user.isFriend) {

                // The viewer's local friend list is updated right away, with the contains check
                // keeping the user from being added twice, before the network add and a friend
                // list refresh.
                if (!(engine.initializer.getSelf().friends.contains(user))) {
                    engine.initializer.getSelf().friends.add(user);
                }
                engine.netManager.addFriend(user, false);
                engine.netManager.getFriends(engine.initializer.getSelf(), false);
                user.setIsFriend(true);
                engine.alertManager.alert(user.username + " added as a friend.");
            } else {
                if (engine.initializer.getSelf().friends.contains(user)) {
                    engine.initializer.getSelf().friends.remove(user);
                }
                engine.netManager.removeFriend(user, false);
                engine.netManager.getFriends(engine.initializer.getSelf(), false);
                user.setIsFriend(false);

                engine.alertManager.alert(user.username + " removed from friend list.");
            }

            // Refreshes the icon, label and colour, then relayouts the scroller after the toggle.
            updateFriendButtonDisplay();
            parentPane.parentScroller.updateUi();

        } else if (likeButton.checkInput()) {
            engine.netManager.updateLikingUser(user, true);
        } else if (karmaButton.checkInput()) {
            // the karma button has no action
        } else if (messageButton.checkInput()) {
            // The focus user is set before the message screen opens, then the profile fragment
            // closes.
            engine.state.setFocusUser(user);
            engine.game.onSendUserPrivateMessageClicked(user);
            engine.game.closeFragment(EngineController.FragmentStateType.PROFILE);
        }


        if (!userIsSelf) {
            if (reportButton.checkInput()) {
                // The report fragment reads its target from the focus user set here and the USER
                // report target.
                engine.state.setFocusUser(user);
                engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
                engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
            }
        } else {
            if (uploadImage.checkInput()) {
                engine.fragmentManager.setGeneralFragmentMessage("Upgrade your chat in order to upload a profile picture.");
                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD);
                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
            }
        }


    }

    @Override
    public void open() {

    }

    @Override
    public void close() {
    }
}
