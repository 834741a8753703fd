/*
 * A collapsible list row for one user: a header with avatar and username, which opens a lower
 * panel holding View Profile, Message and, in the friends list only, Remove buttons. init sizes
 * the header from the given width, builds the friend toggle button and then calls initExtra to
 * build the panel buttons. After that, updateUi recomputes every rectangle from the caller's x, y
 * and width each frame. render advances the open/close animation, then draws the panel buttons,
 * shadow, title and avatar. updateInput sends panel clicks to the profile, message and
 * friend-removal actions before handling a click on the header itself.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineState;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * Relies on the base class for the open/close animation, the shared bounds rectangles, the
 * modAlpha fade and the header's own hit test.
 */
public class SlideUser extends SlideBase {

    /**
     * The user this row shows; its username becomes the title and its avatar and status are read
     * every render.
     */
    public UserCG user;
    /**
     * Square area for the avatar, sized to 90% of the header height and placed near the left edge.
     */
    public Rectangle avatarBounds;
    /**
     * Stays null unless the row was initialised with isInFriendsList, so every use is
     * null-checked.
     */
    public Button removeFriendButton;
    boolean isGrayedOut;
    /**
     * Set once in init from the local user's friends list; both init and updateUi use it to choose
     * the friend button texture.
     */
    boolean isUserFriend;
    boolean isInFriendsList;
    public Button friendButton;

    public Rectangle friendButtonBounds;

    public SlideUser(EngineController engine) {
        super(engine);
    }

    /**
     * Must run before updateUi, render or updateInput, because it creates the buttons, the buttons
     * list and the avatar and shadow rectangles they use.
     */
    public void init(UserCG user, float x, float y, float width, Pane pane, boolean isInFriendsList) {
        this.user = user;
        this.title = user.username;
        this.isInFriendsList = isInFriendsList;
        setParentPane(pane);

        if(engine.initializer.getSelf().friends.contains(user)) {
            isUserFriend = true;
        } else {
            isUserFriend = false;
        }

        // A name longer than 18 characters is cut to its first 17; an 18-character name is kept
        // whole.
        if(title.length() > 18) {
            title = title.substring(0, 17);
        }

        color = new Color(0.03f, 0.80f, 1f, 1f);

        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0f;
        wobbleIntensity = 0f;

        // y is the row's top edge, so the row hangs below it; with width 500 the row height is 80,
        // marginX is 20, marginY is 6.4 and the drawn header is 460 by 67.2.
        float height = width * 0.16f;
        y -= height;
        marginBounds.set(x, y, width, height);

        // These margins are computed only here; updateUi reuses them even when it changes the
        // height.
        marginX = width * 0.04f;
        marginY = height * 0.08f;
        depressed = false;
        buttons = new ArrayList<>();
        drawBounds.set(x + marginX, y + marginY, width - marginX * 2f, height - marginY * 2f);
        bounds.set(drawBounds);

        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);

        shadowBounds = new Rectangle(0f, 0f, 0f, 0f);
        extraTargetHeight = drawBounds.height * 1f;
        // The panel's target area sits directly under the header, indented 14% of the header width
        // plus the margin, at the full header height.
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.86f - marginX * 2f, extraTargetHeight);
        // The panel starts with zero height at the header's bottom edge, so a new row is
        // collapsed.
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0f);

        friendButtonBounds = new Rectangle(0f, 0f, engine.width * 0.07f, engine.height);

        float butX = drawBounds.x + drawBounds.width * 0.84f;
        float butY= drawBounds.y + drawBounds.height * 0.05f;
        float butWidth = drawBounds.width * 0.12f;
        float butHeight = drawBounds.height;
        friendButton = new Button(engine, butX, butY, butWidth, butHeight, true);

        if(!isUserFriend) {
            friendButton.setTexture(engine.game.assetProvider.addFriend);
        } else {
            friendButton.setTexture(engine.game.assetProvider.removeFriend);
        }

        friendButton.setColor(new Color(1f, 1f, 1f, 1f));
        friendButton.setColorDepressed(new Color(1f, 1f, 1f, 1f));
        friendButton.setWobbleReact(true);
        friendButton.setLabel(" ");
        friendButton.setSound(engine.game.assetProvider.buttonSound);
        sound = engine.game.assetProvider.buttonSound;

        // Must come after buttons and extraDrawBounds are set, since initExtra adds to the list
        // and sizes buttons from the still-collapsed panel.
        initExtra();

    }


    @Override
    public void initExtra() {


        TextureRegion viewProfileTexture = engine.game.assetProvider.buttonShaded;
        extraButtonTL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                extraDrawBounds.width * 0.31f, extraDrawBounds.height * 0.3f, false);

        extraButtonTL.setIcon(engine.game.assetProvider.viewProfile);
        if(viewProfileTexture != null) {extraButtonTL.setTexture(viewProfileTexture);}
        extraButtonTL.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTL.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel("View Profile");
        extraButtonTL.setTextAlignment(Align.topLeft);
        extraButtonTL.setIconShrinker(0.15f);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

        TextureRegion messageIcon = engine.game.assetProvider.mailProf;
        TextureRegion messageTexture = engine.game.assetProvider.buttonShaded;
        extraButtonTR= new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                extraDrawBounds.width * 0.31f, extraDrawBounds.height * 0.3f, false);

        if(messageIcon != null) {extraButtonTR.setIcon(messageIcon);}
        if(messageTexture != null) {extraButtonTR.setTexture(messageTexture);}
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Message");
        extraButtonTR.setTextAlignment(Align.topLeft);
        extraButtonTR.setIconShrinker(0.15f);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);


        // The remove button only exists for slides shown inside the friends list
        if(isInFriendsList) {
            removeFriendButton = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * 0.02f,
                    extraDrawBounds.y + extraDrawBounds.height * 0.52f,
                    extraDrawBounds.width * 0.31f, extraDrawBounds.height * 0.3f, false);

            removeFriendButton.setTexture(engine.game.assetProvider.buttonShaded);
            removeFriendButton.setIcon(engine.game.assetProvider.removeFriend);
            removeFriendButton.setColor(new Color(1f, 1f, 1f, 1f));
            removeFriendButton.setColorDepressed(new Color(0.8f, 0.8f, 0.8f, 0.8f));
            removeFriendButton.setWobbleReact(true);
            removeFriendButton.setLabel("Remove");
            removeFriendButton.setTextAlignment(Align.topLeft);
            removeFriendButton.setIconShrinker(0.15f);
            removeFriendButton.setSound(engine.game.assetProvider.buttonSound);
        }


        // List order is View Profile, Message, then Remove when it exists.
        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
        if(removeFriendButton != null) {
            buttons.add(removeFriendButton);
        }


    }


    @Override
    public void lockOpen() {

    }


    @Override
    public void updateUi(float x, float y, float width, float overscrollAlpha) {

        updateOverscrollAlpha(overscrollAlpha);

        float height = width * 0.15f;

        if(locked) {height = width * 0.02f;}

        y -= height;
        marginBounds.set(x, y, width, height);

        drawBounds.set(x + marginX, y + marginY, width - marginX * 2f, height - marginY * 2f);
        bounds.set(drawBounds);

        // The shadow is 1.3% wider and 11.7% taller than the header and centred on it; a 460-wide
        // header shifts the shadow about 3 units left.
        float shadowWidth = drawBounds.width * 1.013f;
        float shadowHeight = drawBounds.height * 1.117f;
        float shadowX = drawBounds.x - (shadowWidth - drawBounds.width) * 0.5f;
        float shadowY = drawBounds.y - (shadowHeight - drawBounds.height) * 0.5f;

        shadowBounds.set(shadowX, shadowY, shadowWidth, shadowHeight);

        // The panel's target height follows engine.mindim, not the header size used in init.
        extraTargetHeight = engine.mindim * 0.1f;
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * 0.86f - marginX * 2f, extraTargetHeight);

        // When no animation runs, the panel snaps to its target so it follows the header while the
        // list scrolls; during opening or closing its y is left alone.
        if(!opening && !closing) {
            extraDrawBounds.y = extraTargetBounds.y;
        }

        // The three buttons take 32% of the header width each, at 1%, 34% and 67% across, and fill
        // 81% of the panel height from 6% above its bottom.
        float buttonHeightFactor = 0.81f;
        extraButtonTL.set(drawBounds.x + drawBounds.width * 0.01f, extraDrawBounds.y + extraDrawBounds.height * 0.06f, drawBounds.width * 0.32f, extraDrawBounds.height * buttonHeightFactor);
        extraButtonTR.set(drawBounds.x + drawBounds.width * 0.34f, extraDrawBounds.y + extraDrawBounds.height * 0.06f, drawBounds.width * 0.32f, extraDrawBounds.height * buttonHeightFactor);
        if(removeFriendButton != null) {
            removeFriendButton.set(drawBounds.x + drawBounds.width * 0.67f, extraDrawBounds.y + extraDrawBounds.height * 0.06f, drawBounds.width * 0.32f, extraDrawBounds.height * buttonHeightFactor);
        }

        avatarBounds.set(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);

        // Only the position is passed, so the size set at construction stays.
        friendButton.set(drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.1f);

        // Covers the header plus whatever height the panel has reached, from the panel's bottom up
        // to the header's top.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);

        // Reapplied every update, but isUserFriend only changes in init, so removing a friend
        // through the panel does not change this texture.
        if(!isUserFriend) {
            friendButton.setTexture(engine.game.assetProvider.addFriend);
        } else {
            friendButton.setTexture(engine.game.assetProvider.removeFriend);
        }


    }


    @Override
    public void render(SpriteBatch batch, float rotation) {

        if (opening) {

            updateOpen(rotation, true);

        } else if (closing) {

            updateClose(rotation, true);

        }

        if (isOpen) {


            batch.setColor(0f, 0f, 0f, 0.45f * modAlpha);

            // Panel text fades in with the panel's growth; a panel 30 high out of a 60 target
            // gives 0.5, and the value is capped at 1.
            float alphaScaleButtons = extraDrawBounds.height / extraTargetBounds.height;
            if (alphaScaleButtons > 1f) {
                alphaScaleButtons = 1f;
            }

            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, alphaScaleButtons * modAlpha);
            extraButtonTL.render(batch, rotation);
            extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);

            extraButtonTR.render(batch, rotation);
            extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
            if(removeFriendButton != null) {
                removeFriendButton.render(batch, rotation);
                removeFriendButton.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
            }



        }


        batch.setColor(color);
        if(depressed) {
            batch.setColor(depressedColor);
        }

        float colR = 0f;
        float colG = 0.5f;
        float colB = 0.9f;

        batch.setColor(colR, colG, colB, modAlpha * 1f);

        // The shadow is tinted with the fixed blue set just above, faded by modAlpha.
        batch.draw(engine.game.assetProvider.slideShadow, shadowBounds.x, shadowBounds.y, shadowBounds.width, shadowBounds.height);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, modAlpha * 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
        // The title starts 16% across, to the right of the avatar, and wraps within 80% of the
        // header width.
        engine.game.assetProvider.fontMain.draw(batch, title, drawBounds.x + drawBounds.width * 0.16f,
                drawBounds.y + getTextY(engine.game.assetProvider.fontMain),
                drawBounds.width * 0.8f, Align.topLeft, true);

        if(user.getStatus() == UserCG.Status.ONLINE) {
            engine.game.assetProvider.fontMain.setColor(0f, 1f, 0f, modAlpha * 1f);
        } else {
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, modAlpha * 1f);
        }
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 0.95f);

        // White tint so the avatar is drawn in its own colours, faded only by modAlpha.
        batch.setColor(1f, 1f, 1f, modAlpha * 1f);

        user.avatar.render(batch, rotation, avatarBounds.x, avatarBounds.y, avatarBounds.width);



    }



    @Override
    public void open() {
        super.open();
    }


    @Override
    public void onOpenClicked() {

        if(engine.state.getInputIntentType() == EngineState.InputIntentType.PICKING_USER_FOR_PRIVATE_MESSAGE) {
            engine.game.userPickedForPrivateMessage(user);
        } else {

            if(isOpen) {
                close();
            } else {
                open();
            }
        }
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());

    }


    @Override
    public void updateInput() {

        // The panel buttons respond only while the row is fully open; the else-if chain runs at
        // most one action per call.
        if(isOpen) {


            if(extraButtonTL.checkInput()) {


                engine.state.setFocusUser(user);
                engine.game.openProfile();
                close();
            } else if(extraButtonTR.checkInput()) {

                engine.state.setFocusUser(user);
                engine.game.onSendUserPrivateMessageClicked(user);
                close();
            } else if(removeFriendButton != null && removeFriendButton.checkInput()) {

                // The user is removed from the local friends list and through the network manager,
                // then flagged as not a friend, alerted and closed.
                if(engine.initializer.getSelf().friends.contains(user)) {
                    engine.initializer.getSelf().friends.remove(user);
                }

                engine.netManager.removeFriend(user, false);
                user.setIsFriend(false);
                engine.alertManager.alert("User removed from friends list");
                close();
            }


        }

        // The header's own click check runs on every call, whether or not a panel button fired
        // just before.
        if(checkInput()) {
            onOpenClicked();
        }


    }


}
