/*
 * Lays out, animates, draws and handles touches for one wall post card in a scrolling pane: the
 * post text, the author's name and avatar, an optional image, like, share, report and reply
 * buttons, a reply counter, and an area that expands below the card to list replies as sub-slides.
 * init measures the content and builds every button, and updateUi later recomputes all rectangles
 * from the position the scroller supplies. Each frame, renderShapes advances the open/close and
 * slide-in animation state and draws the flat backgrounds, and render then draws the image, text
 * and buttons using the positions and offsets those two methods left behind. updateInput passes a
 * touch down a chain of controls, where a control held down stops the ones after it from being
 * checked. Opening the card requests replies from the network, and because init registers the
 * slide as the post's listener, they come back through onResponsesLoaded, which turns them into
 * sub-slides and asks the scroller for a new layout.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.WallPostListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements WallPostListener so the post can report loaded replies back to this slide.
 */
public class SlideWallPost extends SlideBase implements WallPostListener
{
    float width;
    float height;
    /**
     * Card height plus the top and bottom margins, recomputed in updateUi.
     */
    float marginHeight;
    /**
     * Bottom edge of the card area, found in updateUi by subtracting height from the top edge the
     * scroller passes in.
     */
    float drawY;
    /**
     * Avatar side length, 9.8% of engine.mindim; updateUi never lets the card be shorter than 1.2
     * times this.
     */
    float avSize;
    float iconWidth;
    /**
     * Multiplier on delta while the replies open, set lower in init for posts with more replies.
     */
    float openSpeed;

    float textScale;
    /**
     * Horizontal step between action buttons, 10% wider than one icon.
     */
    float iconSpaceWidth;
    public Rectangle imageBounds;
    /**
     * Set once setImageBounds has sized a loaded image; until then renderShapes retries the sizing
     * every frame.
     */
    public boolean imageHasBeenSized;
    /**
     * Height set aside at the bottom of the card for the image: zero without an image, otherwise
     * 40% of mindim.
     */
    float imageAreaHeight;
    Rectangle textBounds;
    Rectangle usernameBounds;
    public Rectangle avatarBounds;

    /**
     * Creator name as shown, cut short by setUsername; it stays empty when the post has no named
     * creator.
     */
    String username;

    Button avatarButton;

    Button like;

    Button share;
    Button report;
    Button options;

    /**
     * When false, only like and share are placed, drawn and checked for touches; report and reply
     * are left out.
     */
    boolean showReportReply;
    Button reply;
    Button replyCounter;

    public WallPost post;
    public int rank;

    /**
     * Random accent color for each card, used for the side bar, the under-strip, the open
     * background and the sticky or number label.
     */
    Color bgColor;

    /**
     * Reply sub-slides in ascending id order, rebuilt from scratch each time onResponsesLoaded
     * runs.
     */
    List<PostResponseSubSlide> responseSlides = new ArrayList<PostResponseSubSlide>();

    /**
     * When true, tapping the card opens or closes the replies in place; when false, the tap hands
     * the post to engine.game.onWallPostClicked.
     */
    boolean shouldExpandReplies;

    public boolean isShowReportReply() {
        return showReportReply;
    }

    public void setShowReportReply(boolean showReportReply) {
        this.showReportReply = showReportReply;
    }

    /**
     * isLast and isFirst are one-shot flags: render reports the post to the game once, then clears
     * the flag.
     */
    public boolean isLast() {
        return isLast;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public boolean isFirst() {
        return isFirst;
    }

    boolean isFirst;
    boolean isLast;

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }


    public SlideWallPost(EngineController engine)
    {
        super(engine);
    }

    /**
     * Sum of the frame deltas since init.
     */
    float age;

    /**
     * Width of the like-count badge as a fraction of the like button's width, widened in init for
     * counts of two and of three or more digits.
     */
    float likeNumRatio;


    boolean hasImage;
    Color likeColor;
    Color likeExtraColor;

    /**
     * Must run before updateUi, render or updateInput, since it creates the rectangles, buttons
     * and loading sprite those methods use. The y passed in is the top edge of the slot, and the
     * card first takes a default height that updateUi replaces once the content has been measured.
     */
    public void init(WallPost post, int rank, float x, float y, float width, Pane parentPane, boolean shouldExpandReplies)
    {
        this.shouldExpandReplies = shouldExpandReplies;

        this.post = post;
        this.title = post.getContent();
        // Registers this slide, so replies fetched later arrive in onResponsesLoaded.
        this.post.setListener(this);

        this.setParentPane(parentPane);

        this.rank = rank;

        // Clears the name first, because setUsername only fills in an empty name.
        username = "";

        iconWidth = engine.mindim * .075f;
        iconSpaceWidth = iconWidth * 1.1f;

        bgColor = engine.specializer.getRandomColor();

        if(post.getCreator() != null && post.getCreator().username != null && post.getCreator().username.length() > 0)
        {
            setUsername();
        }

        likeNumRatio = .6f;
        // For example, 7 likes keep 0.6, 42 likes give 0.75 and 150 likes give 0.9.
        if(post.getLikeCount() > 9)
        {
            likeNumRatio = .75f;
        }

        if(post.getLikeCount() > 99)
        {
            likeNumRatio = .9f;
        }



        if(post.getImage() != null)
        {
            hasImage = true;
        }

        openSpeed = .6f;

        // For example, 2 replies keep 0.6, 3 replies give 0.49 and 6 replies give 0.48.
        if(post.getResponseCount() > 2)
            openSpeed = 0.49f;

        if(post.getResponseCount() > 5)
            openSpeed = 0.48f;


        // Starts every card collapsed, with no open or close animation running.
        isOpen = false;
        opening = false;
        closing = false;
        openAge = 0f;

        wobbleIntensity = 0f;


        // Placeholder height, 16% of the width, used until updateUi measures the real content.
        float defaultHeight = .16f * width;

        // The caller passes the top edge, and the rectangles below are anchored at their
        // bottom-left corner, so the origin moves down by the height.
        y -= defaultHeight;



        age = 0f;
        tweenedX = 0f;
        tweenedY = 0f;
        tweenAlpha = 0f;

        marginBounds.set(x, y, width, defaultHeight);

        marginX = width * 0.02f;
        marginY = engine.mindim * .025f;

        depressed = false;

        buttons = new ArrayList<Button>();

        // The drawn card is inset by marginX on both sides and by marginY from the bottom of the
        // margin box.
        drawBounds.set(marginX + x, y + marginY, width - marginX * 2, defaultHeight - marginY * 2);
        bounds.set(drawBounds);

        // Provisional avatar square; updateUi places it again whenever the card is on screen.
        avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * .008f, drawBounds.y + drawBounds.height * .05f, drawBounds.height * 0.9f, drawBounds.height * 0.9f);

        // 1x1 placeholder until setImageBounds fits the loaded image.
        imageBounds = new Rectangle(0, 0, 1, 1);
        shadowBounds = new Rectangle(0, 0, 0, 0);

        avSize = engine.mindim * .098f;

        // Text column width: 94% of the card width, minus one avatar width.
        float textBoundsWidth = width * 0.94f - avSize;
        float usernameBoundsWidth = width * .8f;

        textBounds = new Rectangle(drawBounds.x + drawBounds.width * .37f, 0, textBoundsWidth, 0);
        usernameBounds = new Rectangle(drawBounds.x + drawBounds.width * .09f, 0, usernameBoundsWidth, 0);

        textScale = 0.8f;
        textScale *= engine.game.assetProvider.fontScaleSmall;

        // The main font is shared and rescaled elsewhere, so the scale must be set before
        // measuring here and again before each draw in render.
        engine.game.assetProvider.fontMain.getData().setScale(textScale);


        GlyphLayout glyphLayout = new GlyphLayout();
        // Measures the content wrapped at the column width; this height feeds the card height in
        // updateUi.
        glyphLayout.setText(engine.game.assetProvider.fontMain, post.getContent(), Color.WHITE, textBoundsWidth, Align.left, true);
        textBounds.height = glyphLayout.height;
        // The name's height falls back to the default card height and is measured only when the
        // creator has a name and the font assets are loaded.
        usernameBounds.height = defaultHeight;

        if(post.getCreator() != null && post.getCreator().username != null && post.getCreator().username.length() > 0 && engine.game.assetProvider.fontMain != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED)
        {
            glyphLayout.setText(engine.game.assetProvider.fontMain, "" + post.getCreator().username, Color.WHITE, usernameBoundsWidth, Align.left, true);
            usernameBounds.height = glyphLayout.height;
        }

        sound = engine.game.assetProvider.buttonSound;



        extraTargetHeight = drawBounds.height * 1f;

        // The target area is the fully open region below the card, while extraDrawBounds starts at
        // the card's bottom edge with zero height, which means collapsed.
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * .86f - marginX * 2, extraTargetHeight);
        extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0f);

        // Touch target only, with an empty texture; render draws the creator's avatar itself and
        // never renders this button.
        this.avatarButton = new Button(engine, 0, 0, 1, 1, true);
        avatarButton.setTexture(engine.game.assetProvider.empty);
        avatarButton.setColor(Color.WHITE);
        avatarButton.setSound(engine.game.assetProvider.buttonSound);
        avatarButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        avatarButton.setWobbleReact(true);


        likeColor = Color.valueOf("0ce2e9");
        likeExtraColor = Color.valueOf("38b6ba");
        Color postButtonColor = new Color(0.9f, 0.9f, 0.9f, 1);
        //BUTTONS
        this.like = new Button(engine, 0, 0, 1, 1, true);
        like.setTexture(engine.game.assetProvider.circle);
        like.setColor(postButtonColor);
        like.setSound(engine.game.assetProvider.buttonSound);
        like.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        like.setIcon(engine.game.assetProvider.postLikes);


        like.setIconShrinker(0.16f);
        like.setExtraIconSpacer(engine.mindim * .016f);
        // Chooses the like icon from the post's current favorite state.
        updateLikeButtonDisplay();

        this.share = new Button(engine, 0, 0, 1, 1, true);
        share.setTexture(engine.game.assetProvider.circle);
        share.setColor(postButtonColor);
        share.setSound(engine.game.assetProvider.buttonSound);
        share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        share.setIcon(engine.game.assetProvider.postShare);
        share.setIconShrinker(0.16f);
        share.setExtraIconSpacer(engine.mindim * .016f);

        this.report = new Button(engine, 0, 0, 1, 1, true);
        report.setTexture(engine.game.assetProvider.circle);
        report.setColor(postButtonColor);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        report.setIcon(engine.game.assetProvider.postReport);
        report.setIconShrinker(0.16f);
        report.setExtraIconSpacer(engine.mindim * .016f);

        this.reply = new Button(engine, 0, 0, 1, 1, true);
        reply.setTexture(engine.game.assetProvider.circle);
        reply.setColor(postButtonColor);
        reply.setSound(engine.game.assetProvider.buttonSound);
        reply.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        reply.setIcon(engine.game.assetProvider.postReply);
        reply.setIconShrinker(0.16f);
        reply.setExtraIconSpacer(engine.mindim * .016f);



        this.replyCounter = new Button(engine, 0, 0, 1, 1, true);
        replyCounter.setTexture(engine.game.assetProvider.buttonShaded);
        replyCounter.setColor(Color.valueOf("00bbba"));
        replyCounter.setSound(engine.game.assetProvider.buttonSound);
        replyCounter.setIcon(engine.game.assetProvider.plus);
        replyCounter.setIconShrinker(0.16f);
        replyCounter.setExtraIconSpacer(engine.mindim * .012f);
        // The label shows the reply count known when init runs; open, close and onResponsesLoaded
        // later rewrite it.
        replyCounter.setLabel(post.getResponseCount() + " replies");
        replyCounter.setWobbleReact(true);
        replyCounter.setTextAlignment(Align.left);


        // The extra buttons are only appended later in initExtra, so the wobble settings in the
        // loop below reach just these four.
        buttons.add(report);
        buttons.add(like);
        buttons.add(reply);
        buttons.add(share);

        for(Button updateIntensityButton : buttons)
        {
            updateIntensityButton.setWobbleReactIntensityX(0.24f);
            updateIntensityButton.setWobbleReactIntensityY(0.24f);
            updateIntensityButton.setWobbleReact(true);
        }

        loadingSprite = new Sprite(engine.game.assetProvider.numberBubble);
        // Runs last, because it appends to the buttons list created above and reads the
        // extraDrawBounds set above.
        initExtra();
    }


    /**
     * Builds the View Profile and Message buttons for the expanded area and appends them to
     * buttons. Both start at the same spot inside a zero-height extraDrawBounds; updateUi later
     * splits them into a left and a right half.
     */
    @Override
    public void initExtra() {



        TextureRegion viewProfileTexture = engine.game.assetProvider.buttonShaded;

        this.extraButtonTL = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * .02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * .44f, extraDrawBounds.height * 0.3f, false);
        extraButtonTL.setIcon(engine.game.assetProvider.personOnline);
        // The texture, and for Message also the icon, is applied only when the asset is present.
        if(viewProfileTexture != null)
            extraButtonTL.setTexture(viewProfileTexture);
        extraButtonTL.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTL.setIconShrinker(0.16f);
        extraButtonTL.setWobbleReact(true);
        extraButtonTL.setLabel("View Profile");
        extraButtonTL.setTextAlignment(Align.center);
        extraButtonTL.setSound(engine.game.assetProvider.buttonSound);


        TextureRegion messageIcon = engine.game.assetProvider.mailProf;

        TextureRegion messageTexture = engine.game.assetProvider.buttonShaded;

        this.extraButtonTR = new Button(engine, extraDrawBounds.x + extraDrawBounds.width * .02f, extraDrawBounds.y + extraDrawBounds.height * 0.52f, extraDrawBounds.width * .44f, extraDrawBounds.height * 0.3f, false);
        if(messageIcon != null)
            extraButtonTR.setIcon(messageIcon);
        if(messageTexture != null)
            extraButtonTR.setTexture(messageTexture);
        extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
        extraButtonTR.setIconShrinker(0.16f);
        extraButtonTR.setWobbleReact(true);
        extraButtonTR.setLabel("Message");
        extraButtonTR.setTextAlignment(Align.center);
        extraButtonTR.setSound(engine.game.assetProvider.buttonSound);


        buttons.add(extraButtonTL);
        buttons.add(extraButtonTR);
    }




    /**
     * Copies the creator's name once, only while the name is still empty. A name longer than 16
     * characters is cut to its first 15: a 20-character name shows 15, while a 16-character name
     * is kept whole.
     */
    public void setUsername()
    {
        if(username.length() <= 0 && post.getCreator() != null && post.getCreator().username != null && post.getCreator().username.length() > 0)
        {
            username = post.getCreator().username;
            if (username.length() > 16)
                username = username.substring(0, 15);
        }
    }



    /**
     * Empty override, so calls to lockOpen have no effect on this slide.
     */
    @Override
    public void lockOpen()
    {
    }

    boolean assetSized;

    boolean firstRenderCallHappened;


    /**
     * Recomputes the layout from the top-left position and width the scroller supplies. Card
     * height is 7.6% of mindim plus the text, name and image heights, with a floor of 1.2 avatar
     * sizes. For example, with mindim 1000, text 60, name 30 and no image, the height is 76 + 60 +
     * 30 = 166, which is above the floor of 117.6, so it stays 166.
     */
    @Override
    public synchronized void updateUi(float x, float y, float width, float overscroll)
    {
        super.updateUi(x, y, width, overscroll);

        updateOverscrollSafe(overscroll);



        // This card uses no spacer below it.
        super.setSpacer(0f);


        imageAreaHeight = 0f;
        if(hasImage) {
            imageAreaHeight = engine.mindim * .4f;
        }


        this.width = width;
        height = engine.mindim * .076f + textBounds.height + usernameBounds.height + imageAreaHeight;


        if (height < avSize * 1.2f)
            height = avSize * 1.2f;

        marginHeight = height + marginY * 2;
        // y is the top edge, so subtracting the height gives the card's bottom.
        drawY = y - height;

        drawBounds.set(marginX + x, drawY + marginY, this.width - marginX * 2, height);
        marginBounds.set(x, drawY, this.width, marginHeight);

        bounds.set(drawBounds);

        float shadowWidth = drawBounds.width * 1.013f;
        float shadowHeight = drawBounds.height * 1.117f;

        // The shadow is 1.3% wider and 11.7% taller than the card and centered on it: a 500 by 200
        // card gives a 506.5 by 223.4 shadow, moved 3.25 left and 11.7 down.
        shadowBounds.set(drawBounds.x - (shadowWidth - drawBounds.width) * 0.5f, drawBounds.y - (shadowHeight - drawBounds.height) * 0.5f, shadowWidth, shadowHeight);

        // With no replies, the open area is 10% of mindim; with replies, it is a 4% top margin,
        // plus the sub-slide heights, plus a 5% bottom margin.
        this.extraTargetHeight = engine.mindim * .1f;



        if(responseSlides.size() > 0)
        {
            this.extraTargetHeight = engine.mindim * .04f;//margin above the first response
        }

        for(PostResponseSubSlide sub : responseSlides)
        {

            // Each sub-slide is laid out at the running height reached so far, so they stack
            // downward in list order.
            sub.updateUI(drawBounds.x, drawBounds.y - extraTargetHeight, drawBounds.width);


            this.extraTargetHeight += sub.getHeight();
        }

        if(responseSlides.size() > 0)
            this.extraTargetHeight += engine.mindim * .05f;//margin below the last response


        extraTargetBounds.set(drawBounds.x + marginX, drawBounds.y - extraTargetHeight, drawBounds.width - marginX * 2, extraTargetHeight);

        // The open area is indented by 14% of the card width plus the margin, and its right edge
        // sits one margin in from the card's right edge.
        extraTargetBounds.set(drawBounds.x + marginX + drawBounds.width * 0.14f, drawBounds.y - extraTargetHeight, drawBounds.width * .86f - marginX * 2, extraTargetHeight);


        // When no animation is running, the open area snaps to its open or closed position; while
        // opening or closing, its y is left as it is.
        if(!opening && !closing)
        {
            if(isOpen)
            {
                extraDrawBounds.y = extraTargetBounds.y;
            }
            else
            {
                extraDrawBounds.y = drawBounds.y;
            }
        }


        // The full footprint is the margin box extended down by the current height of the open
        // area.
        fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);

        // A card counts as on screen when its full footprint overlaps the scroller's visible band
        // vertically.
        if(fullBounds.y + fullBounds.height > this.parentPane.parentScroller.drawBounds.y && fullBounds.y < this.parentPane.parentScroller.drawBounds.y + this.parentPane.parentScroller.drawBounds.height)
        {
            //overlaps the scroller's visible area
            setIsOnScreen(true);
        }
        else
        {
            setIsOnScreen(false);
        }

        // Off-screen cards skip this placement and keep their old button positions until they
        // scroll back into view.
        if(isOnScreen())
        {

            float buttonHeight = extraDrawBounds.height * .81f;

            this.extraButtonTL.set(extraDrawBounds.x + extraDrawBounds.width * 0.01f, extraDrawBounds.y + extraDrawBounds.height * 0.06f, extraDrawBounds.width * 0.48f, buttonHeight);
            this.extraButtonTR.set(extraDrawBounds.x + extraDrawBounds.width * 0.51f, extraDrawBounds.y + extraDrawBounds.height * 0.06f, extraDrawBounds.width * 0.48f, buttonHeight);


            // The avatar sits at the top-left, with its top 0.1 avatar sizes below the card's top
            // edge.
            this.avatarBounds.set(drawBounds.x + drawBounds.width * 0.005f, drawBounds.y + drawBounds.height - avSize * 1.1f, avSize, avSize);
            this.avatarButton.set(avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);



            this.usernameBounds.setX(this.avatarBounds.x + this.avatarBounds.width + engine.mindim * 0.01f);
            this.usernameBounds.setY(this.drawBounds.y + this.drawBounds.height - this.usernameBounds.height - engine.mindim * 0.008f);
            this.textBounds.setX(this.avatarBounds.x + this.avatarBounds.width + engine.mindim * 0.01f);
            // The text column starts under the name, both to the right of the avatar.
            this.textBounds.setY(this.drawBounds.y + this.drawBounds.height - this.usernameBounds.height - this.textBounds.height - engine.mindim * 0.022f);


            if(showReportReply) {

                like.setIconShrinker(0.16f);
                like.setExtraIconSpacer(engine.mindim * .013f);

                // Offsets from the right edge are scaled by tweenAlpha, so the buttons slide out
                // from the right edge as tweenAlpha rises to 1. With mindim 1000 the step is 82.5,
                // so at rest like is about 355 in from the right, share 272, report 190 and reply
                // 107.
                like.set(drawBounds.x + drawBounds.width * 1f - iconSpaceWidth * 4.3f * tweenAlpha, drawBounds.y - iconWidth * 0.5f, iconWidth, iconWidth, true);

                share.setIconShrinker(0.16f);
                share.setExtraIconSpacer(engine.mindim * .011f);
                share.set(drawBounds.x + drawBounds.width * 1f - iconSpaceWidth * 3.3f * tweenAlpha, drawBounds.y - iconWidth * 0.5f, iconWidth, iconWidth, true);

                report.setIconShrinker(0.19f);
                report.setExtraIconSpacer(engine.mindim * .012f);
                report.set(drawBounds.x + drawBounds.width * 1f - iconSpaceWidth * 2.3f * tweenAlpha, drawBounds.y - iconWidth * 0.5f, iconWidth, iconWidth, true);

                reply.setIconShrinker(0.16f);
                reply.setExtraIconSpacer(engine.mindim * .018f);
                // Reply is 18% larger than the others and sits on the bottom of the full
                // footprint, so it follows the open area as it grows.
                reply.set(drawBounds.x + drawBounds.width * 1f - iconSpaceWidth * 1.3f * tweenAlpha, fullBounds.y - iconWidth * 0.5f, iconWidth * 1.18f, iconWidth * 1.18f, true);

            }
            else
            {

                like.setIconShrinker(0.16f);
                like.setExtraIconSpacer(engine.mindim * .013f);

                // Without report and reply, only two slots are used, at 2.05 and 1.05 steps from
                // the right edge.
                like.set(drawBounds.x + drawBounds.width * 1f - iconSpaceWidth * 2.05f * tweenAlpha, drawBounds.y - iconWidth * 0.5f, iconWidth, iconWidth, true);

                share.setIconShrinker(0.16f);
                share.setExtraIconSpacer(engine.mindim * .013f);
                share.set(drawBounds.x + drawBounds.width * 1f - iconSpaceWidth * 1.05f * tweenAlpha, drawBounds.y - iconWidth * 0.5f, iconWidth, iconWidth, true);
            }





            // The reply counter hangs just below the full footprint, 26% of the way across the
            // card.
            replyCounter.set(drawBounds.x + drawBounds.width * 0.26f, fullBounds.y - marginY * 1.6f, engine.mindim * .21f, marginY * 1.6f);
            loadingSprite.setSize(engine.mindim * .02f, engine.mindim * .02f);


            if(post.getImage() != null) {
                if (post.getImage().isLoaded) {

                    setImageBounds(tweenedX);
                }
            }


        }
    }

    /**
     * Fits a loaded image into the image area while keeping its aspect ratio. With mindim 1000 the
     * target height is 400 - 20 = 380; a 2:1 image gives width 760, and if the card is only 600
     * wide, the width drops to 600 and the height becomes 300. The result is centered vertically
     * in the area and horizontally on the shadow, shifted by the slide-in offset.
     */
    public void setImageBounds(float tweenedX) {
        boolean isConfigured = false;



        if (post.getImage() != null) {
            if (post.getImage().isLoaded) {
                float imageHeight = imageAreaHeight - engine.mindim * .02f;

                float imageWidth = post.getImage().getWidthOverHeight() * imageHeight;


                if(imageWidth > this.drawBounds.width)
                {
                    imageWidth = this.drawBounds.width;

                    float widthOverHeight = post.getImage().getWidthOverHeight();
                    // widthOverHeight cannot be zero here, since that would have made imageWidth
                    // zero, and zero cannot exceed the card width.
                    imageHeight = imageWidth / widthOverHeight;//and now h = w/(w/h)
                }

                float imageY = drawBounds.y + (imageAreaHeight - imageHeight) * 0.5f;

                float imageX = shadowBounds.x + (shadowBounds.width - imageWidth) * 0.5f + tweenedX;

                imageBounds.set(imageX, imageY, imageWidth, imageHeight);

                isConfigured = true;
                // Once set, renderShapes stops calling this; updateUi still calls it while the
                // card is on screen.
                imageHasBeenSized = true;
            }

        }

        // While the image is missing or still loading, the bounds collapse to a zero-size
        // rectangle at the center of the area.
        if (!isConfigured) {
            float imageWidth = 0f;
            float imageHeight = 0f;

            float imageY = drawBounds.y + (imageAreaHeight - imageHeight) * 0.5f;

            float imageX = shadowBounds.x + (shadowBounds.width - imageWidth) * 0.5f + this.tweenedX;

            imageBounds.set(imageX, imageY, imageWidth, imageHeight);
        }
    }

    /**
     * tweenAlpha climbs from 0 to 1 at three per second after init; tweenedX and tweenedY are the
     * slide-in offsets derived from it in renderShapes.
     */
    float tweenAlpha;

    float tweenedX;
    float tweenedY;


    /**
     * Advances the open, close and slide-in animations, then draws the flat shapes behind the
     * card. render reads the tween values updated here.
     */
    @Override
    public synchronized void renderShapes(SpriteBatch batch, float delta)
    {

        if(opening)
        {
            // Opening uses the scaled delta, so posts with more replies open a little slower;
            // closing uses the raw delta.
            updateOpen(openSpeed * delta, true);
        }
        else if(closing)
        {
            updateClose(delta, true);
        }

        age += delta;

        // Until the slide-in ends, the scroller is asked to lay out again every frame, because the
        // button positions in updateUi depend on tweenAlpha.
        tweenAlpha += delta * 3f;
        if(tweenAlpha > 1.0f)
            tweenAlpha = 1;
        else
        {
            parentPane.parentScroller.updateUi();
        }

        tweenedX = 0;
        if(tweenAlpha < 1f && tweenAlpha > 0.5f)
        {
            // Between 0.5 and 1 the cosine term pulls the card left while the linear term fades.
            // At 0.75 the total offset is about +0.048 mindim, and at 0.9 it is about -0.005
            // mindim, a small overshoot past rest before it settles at 0.
            tweenedX += (float)(Math.cos((tweenAlpha - 0.5f) * 6.285f) - 1.0f) * engine.mindim * .3f * (1f - tweenAlpha);

        }
        tweenedX += (1f - tweenAlpha) * engine.mindim * 0.49f;

        tweenedY = 0;
        // The card also starts 8% of mindim higher and settles down as tweenAlpha reaches 1.
        tweenedY += (1f - tweenAlpha) * engine.mindim * 0.08f;


        if(!imageHasBeenSized) {
            setImageBounds(tweenedX);
        }


        batch.setColor(bgColor.r, bgColor.g, bgColor.b, 1 * tweenAlpha * modAlpha);

        // Left side bar in the accent color; its y is raised by the part of fullBounds.height not
        // yet faded in, so it drops into place as alpha rises.
        engine.shapeHelper.drawRect(bgColor.r, bgColor.g, bgColor.b, 1 * tweenAlpha * modAlpha, fullBounds.x + fullBounds.width * 0.01f + tweenedX, drawBounds.y - marginY * 1.6f + fullBounds.height * (1-(modAlpha * tweenAlpha)), engine.mindim * 0.04f, drawBounds.height + marginY * 1.6f, modAlpha * tweenAlpha);
        // Accent strip along the bottom edge of the card.
        engine.shapeHelper.drawRect(bgColor.r, bgColor.g, bgColor.b, 1 * tweenAlpha * modAlpha, drawBounds.x + fullBounds.width * 0.01f + tweenedX, drawBounds.y - marginY * 1.6f + fullBounds.height * (1-(modAlpha * tweenAlpha)), drawBounds.width * .98f, marginY * 2f, modAlpha * tweenAlpha);
        // Accent background behind the open area, faded by openAlpha.
        if(isOpen || opening || closing)
            engine.shapeHelper.drawRect(bgColor.r, bgColor.g, bgColor.b, 1 * tweenAlpha * modAlpha * openAlpha, fullBounds.x + fullBounds.width * 0.01f + tweenedX, fullBounds.y - marginY, fullBounds.width * .98f, fullBounds.height - marginY, modAlpha * tweenAlpha);


        // White rounded card body with a corner radius of 2% of mindim.
        engine.shapeHelper.drawRoundedRect(batch, 1f, 1f, 1f, 1f, drawBounds.x + tweenedX, drawBounds.y, drawBounds.width, drawBounds.height, engine.mindim * 0.02f, tweenAlpha * modAlpha);

        // Sub-slides get their index in list order and are drawn only while open or animating.
        if(isOpen || opening || closing) {
            subCtr = 0;
            for (PostResponseSubSlide sub : responseSlides) {
                sub.renderShapes(batch, delta, modAlpha, overOpenAlpha, subCtr);
                subCtr++;

            }
        }

    }


    float spriteJumpVeloc;
    float spriteJumpY;

    /**
     * Draws the image, text, labels, buttons and loading indicator on top of the shapes from
     * renderShapes, at the positions set by updateUi.
     */
    @Override
    public synchronized void render(SpriteBatch batch, float delta)
    {

        batch.setColor(1f, 1f, 1f, 0.3f * modAlpha * tweenAlpha);

        batch.draw(engine.game.assetProvider.paneShadow, drawBounds.x + engine.mindim * 0.005f + tweenedX, drawBounds.y + tweenedY, drawBounds.width - engine.mindim * 0.01f, engine.mindim * .02f);

        // A sticky post's image is hidden on a thread scroller when the game says not to show
        // sticky pictures; updateInput reads this flag as well.
        shouldShowImage = true;
        if (post.isSticky() && !engine.game.getShouldShowStickyPic() && isOnThreadScroller) {
            shouldShowImage = false;
        }

        if (this.post.getImage() != null && shouldShowImage) {
            if(post.isSticky()){
                // Sticky images get modAlpha as an extra argument; other images use the shorter
                // call.
                this.post.getImage().render(batch, delta, imageBounds.x, imageBounds.y, imageBounds.width * modAlpha * tweenAlpha, imageBounds.height * modAlpha * tweenAlpha, modAlpha);
            } else {
                this.post.getImage().render(batch, delta, imageBounds.x, imageBounds.y, imageBounds.width * modAlpha * tweenAlpha, imageBounds.height * modAlpha * tweenAlpha);
            }
        }

        if(this.isOpen) {
            engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, openAlpha * tweenAlpha * modAlpha);
        }


        batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);


        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f * tweenAlpha * modAlpha);
        // The font was rescaled for the like count on the last frame, so its scale is set again
        // before each text draw.
        engine.game.assetProvider.fontMain.getData().setScale(textScale);
        // The y is the top of the measured text, because the text is drawn top-aligned.
        engine.game.assetProvider.fontMain.draw(batch, this.title, textBounds.x + tweenedX, textBounds.y+ textBounds.height + tweenedY, textBounds.width, Align.topLeft, true);


        engine.game.assetProvider.fontMain.setColor(0f, 0.6f, 1f, 1f * tweenAlpha * modAlpha);

        if(post.getCreator() != null)
        {


                engine.game.assetProvider.fontMain.getData().setScale(textScale);
                // The name is top-aligned with the avatar's top edge.
                engine.game.assetProvider.fontMain.draw(batch, this.username, usernameBounds.x + tweenedX, avatarBounds.y+ avatarBounds.height + tweenedY, usernameBounds.width * 1f, Align.topLeft, true);


        }

        batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);
        if(post.getCreator() != null) this.post.getCreator().avatar.render(batch, delta, avatarBounds.x + tweenedX, avatarBounds.y + tweenedY, avatarBounds.width);


        if(post.isSticky())
        {
            engine.game.assetProvider.fontMain.setColor(bgColor.r, bgColor.g, bgColor.b, 1f * tweenAlpha * modAlpha);
            engine.game.assetProvider.fontMain.getData().setScale(textScale);
            // Sticky posts show the word sticky at the top-right, in place of the post number.
            engine.game.assetProvider.fontMain.draw(batch, "sticky", bounds.x + tweenedX, avatarBounds.y+ avatarBounds.height + tweenedY, bounds.width - engine.mindim * .01f, Align.topRight, true);
        }
        else
        {
            engine.game.assetProvider.fontMain.setColor(bgColor.r, bgColor.g, bgColor.b, 1f * tweenAlpha * modAlpha);
            engine.game.assetProvider.fontMain.getData().setScale(textScale);
            // Order ids start at zero, so an orderId of 0 is shown as #1.
            engine.game.assetProvider.fontMain.draw(batch, "#" + (post.getOrderId() + 1) , bounds.x + tweenedX, avatarBounds.y+ avatarBounds.height + tweenedY, bounds.width - engine.mindim * .01f, Align.topRight, true);
        }


        // Each notification fires once, since its flag is cleared right after.
        if(isLast)
        {
            engine.game.notifyOfLastWallPostRender(post);
            setIsLast(false);
        }


        if(isFirst)
        {
            engine.game.notifyOfFirstWallPostRender(post);
            setIsFirst(false);
        }



        // The reply counter is drawn only for posts that have replies.
        if(this.post.getResponseCount() > 0)
        {
            replyCounter.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);

            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);
            replyCounter.renderText(batch, engine.game.assetProvider.fontMain, 0.72f, textScale * 0.85f);
        }


        if(post != null) {
            batch.setColor(likeExtraColor.r, likeExtraColor.g, likeExtraColor.b, 1f * tweenAlpha * modAlpha);
            // The count badge sits left of the like button and overlaps it slightly. A 75-wide
            // button with ratio 0.75 gives a badge starting 56.25 to its left and 61.9 wide.
            batch.draw(engine.game.assetProvider.buttonStore, like.bounds.x - like.bounds.width * likeNumRatio, like.bounds.y + like.bounds.height * 0.24f, 1.1f * (like.bounds.width * likeNumRatio), like.bounds.height * 0.48f);

            engine.game.assetProvider.fontMain.setColor(1f, 1f, 0f, 1f * tweenAlpha * modAlpha);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);
            engine.game.assetProvider.fontMain.draw(batch, "" + post.getLikeCount(), like.bounds.x - like.bounds.width * likeNumRatio + tweenedX, like.bounds.y+ like.bounds.height * 0.62f + tweenedY,  likeNumRatio * like.bounds.width, Align.center, false);

        }
        batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);
        like.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);

        share.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
        if(showReportReply) {
            report.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
            reply.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
        }
        // A loading dot swings sideways by up to 5% of mindim and hops: its velocity drops by
        // delta each frame and adds to the height, and when it lands, the height resets to 0 and
        // the velocity to 0.4.
        if(responsesLoading)
        {
            loadingAge += delta;
            float animX = (float)Math.cos(loadingAge * 2) * engine.mindim * 0.05f;


            spriteJumpVeloc -= delta;
            spriteJumpY += spriteJumpVeloc * engine.mindim * 0.013f;
            if(spriteJumpY <= 0f)
            {
                spriteJumpY = 0f;
                spriteJumpVeloc = 0.4f;
            }

            loadingSprite.setSize(engine.mindim * 0.029f, engine.mindim * 0.029f);
            loadingSprite.setPosition(animX + (drawBounds.x + drawBounds.width * 0.35f), fullBounds.y - marginY * .3f + spriteJumpY);

            loadingSprite.draw(batch, tweenAlpha * modAlpha);
        }

        // Sub-slides are drawn only while open or animating, and each is passed its list index.
        if(isOpen || opening || closing) {
            subCtr = 0;
                for(PostResponseSubSlide sub : responseSlides)
                {
                        sub.render(batch, delta, modAlpha, openAlpha, subCtr);
                        subCtr++;
                }
        }

    }

    float loadingAge;
    Sprite loadingSprite;
    boolean isGrayedOut;
    boolean shouldShowImage;
    /**
     * True from open until onResponsesLoaded or close runs.
     */
    boolean responsesLoading;
    /**
     * Taps on the card body either toggle the replies in place or pass the post to the game. In
     * place, a closed post with zero replies ignores the tap.
     */
    @Override
    public void onOpenClicked()
    {
        SmartLog.log("SlideWallPost onOpenClicked()");
        if(shouldExpandReplies)
        {
            if(isOpen)
            {
                close();
            }
            else if(this.post.getResponseCount() > 0)
            {
                open();
            }
        }
        else
        {
            engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
            engine.game.onWallPostClicked(post);
        }
    }

    /**
     * Starts the base open animation and requests the replies; the counter shows Loading N replies
     * with a minus icon until onResponsesLoaded relabels it.
     */
    @Override
    public void open() {
        super.open();
        SmartLog.log("SlideWallPost open()");

        loadingAge = 0f;
        responsesLoading = true;
        engine.netManager.getPostReplies(this.post);
        this.replyCounter.setLabel("Loading " + post.getResponseCount() + " replies");
        this.replyCounter.setIconShrinker(0.36f);
        this.replyCounter.setIcon(engine.game.assetProvider.minus);
        engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
    }

    /**
     * Ends loading and restores the counter's plain label and plus icon.
     */
    @Override
    public void close() {
        super.close();
        responsesLoading = false;
        this.replyCounter.setLabel(post.getResponseCount() + " replies");
        this.replyCounter.setIconShrinker(0.16f);
        this.replyCounter.setIcon(engine.game.assetProvider.plus);
    }

    /**
     * Toggles the favorite state and sends the request, changing the local count at once without
     * waiting for a reply: 9 likes become 10, and a second press returns to 9.
     */
    public void onLikePressed() {
        if(!post.isFavorite())
        {
            engine.netManager.setFavoritePost(post, true, false, true);
            post.setLikeCount(post.getLikeCount() + 1);
            post.setFavorite(true);
        }
        else
        {
            engine.netManager.setFavoritePost(post, false, false, true);
            post.setLikeCount(post.getLikeCount() - 1);
            post.setFavorite(false);
        }

        updateLikeButtonDisplay();
    }

    /**
     * The like icon follows the favorite state: the normal like icon when not liked, the happy
     * face when liked.
     */
    public void updateLikeButtonDisplay() {
        if(post != null)
        {
            if(!post.isFavorite())
            {
                like.setIcon(engine.game.assetProvider.postLikes);
            }
            else
            {
                like.setIcon(engine.game.assetProvider.happyFace);
            }
        }
    }

    /**
     * Also clears the image's pressed state, because the image handles its own touches apart from
     * the card.
     */
    @Override
    public void cancelTouch() {
        super.cancelTouch();

        if(this.post != null)
        {
            if(this.post.getImage() != null)
            {
                this.post.getImage().depressed = false;
            }
        }
    }

    /**
     * Checks controls in a fixed priority order: like, share, reply counter, report, reply, image,
     * avatar, the card itself, then the sub-slides. Each later group is checked only while the
     * earlier buttons are not held down, and a pressed report, reply or image returns early.
     */
    @Override
    public void updateInput() {

        // While the list is probably scrolling, the card's pressed state is cleared and no control
        // is checked.
        if(probablyScrolling)
        {
            depressed = false;
        }
        else
        {
            if(this.like.checkInput())
            {
                onLikePressed();
            }

            if (!like.depressed) {

                if(share.checkInput())
                {
                    engine.wallManager.sharePost(post, false);
                }


                if (!share.depressed) {

                    // The reply counter opens or closes the replies whatever shouldExpandReplies
                    // says.
                    if (replyCounter.checkInput()) {
                        if (isOpen)
                            close();
                        else if (this.post.getResponseCount() > 0) {
                            open();
                        }
                    }

                    if (!replyCounter.depressed) {

                        if(showReportReply) {

                            if(report.checkInput()) {
                                // The focus post and the report target are set before the report
                                // fragment opens.
                                engine.wallManager.setFocusWallPost(post);
                                engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.POST);

                                engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
                            }


                            if (report.depressed) {
                                return;
                            }


                            // Reply also opens the replies, then goes to the new-response screen
                            // if the content terms were accepted; otherwise it flags a pending
                            // reply and shows the terms first.
                            if(reply.checkInput())
                            {
                                if(!isOpen)
                                    open();
                                engine.wallManager.setFocusWallPost(post);
                                if(engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS)) {
                                    engine.game.openFragment(EngineController.FragmentStateType.NEW_RESPONSE, true);
                                }
                                else
                                {
                                    engine.wallManager.replySubmitRequested = true;
                                    engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, true);
                                }
                            }

                            if(reply.depressed)
                            {
                                return;
                            }
                        }


                        if (post.getImage() != null) {


                            if (post.getImage().isLoaded) {

                                //the image is not drawn, so its touch bounds are updated here
                                if (!shouldShowImage)
                                    post.getImage().updateBoundsIfNoDraw(imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);

                                // An image tap opens the photo view. A press that the scroller
                                // treats as scroll-bound is cancelled, and either way the method
                                // returns so the card underneath is not also triggered.
                                if (post.getImage().checkInput()) {
                                    engine.wallManager.setFocusWallPost(post);
                                    engine.game.setFocusPhotoType(AssetCacher.PhotoType.POST_FEATURE);
                                    engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
                                    return;
                                } else if (post.getImage().depressed) {
                                    if (parentPane.parentScroller.getScrollBound()) {
                                        post.getImage().depressed = false;
                                        post.getImage().screenWasTouched = false;
                                    }
                                    return;
                                }
                            }
                        }

                        if (post.getCreator() != null && avatarButton.checkInput()) {
                            engine.state.setFocusUser(post.getCreator());
                            engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
                        }

                        // While the avatar is held, a scroll-bound gesture cancels its press, and
                        // the card tap and sub-slide input are skipped.
                        if (avatarButton.depressed)
                        {
                            if (parentPane.parentScroller.getScrollBound()) {
                                avatarButton.depressed = false;
                                avatarButton.setScreenWasTouched(false);
                            }
                        } else {
                            if (checkInput()) {
                                onOpenClicked();
                                engine.wallManager.setFocusWallPost(post);
                            }


                            // Sub-slides take input only while the replies are open or animating.
                            if (isOpen || opening || closing) {
                                subCtr = 0;
                                for (PostResponseSubSlide sub : responseSlides) {
                                    sub.updateInput();
                                    subCtr++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Float counter handed to each sub-slide as its list index.
     */
    float subCtr;

    /**
     * Rebuilds the reply sub-slides from the post's response map. It is synchronized with
     * updateUi, renderShapes and render, so the list is not replaced during their loops.
     */
    @Override
    public synchronized void onResponsesLoaded()
    {
        SmartLog.log("SlideWallPost.onResponsesLoaded()");
        responsesLoading = false;
        this.replyCounter.setLabel("" + post.getResponseCount() + " replies");

        responseSlides.clear();

        List<WallResponse> responses = new ArrayList<WallResponse>();

        Iterator<Map.Entry<Integer, WallResponse>> entries = post.getAllResponses().entrySet().iterator();
        while (entries.hasNext())
        {
            Map.Entry<Integer, WallResponse> entry = entries.next();
            WallResponse response = entry.getValue();
            responses.add(response);
            // Removing each entry through the iterator leaves the post's response map empty once
            // the loop ends.
            entries.remove();
        }

        // Sorts by id, ascending: ids 7, 3 and 5 come out as 3, 5, 7.
        Collections.sort(responses, new Comparator<WallResponse>() {
            @Override
            public int compare(WallResponse result1, WallResponse result2) {

                if (result1.getId() > result2.getId()) {
                    return 1;

                } else {
                    return -1;
                }
            }
        });



        for(WallResponse response : responses) {
            PostResponseSubSlide subSlide = new PostResponseSubSlide(engine);
            subSlide.init(response, this);
            responseSlides.add(subSlide);
        }

        // A fresh layout is needed so the open area's height includes the new sub-slides.
        parentPane.parentScroller.scheduleUiUpdate();
    }

    /**
     * Read only by render's sticky-image check.
     */
    boolean isOnThreadScroller;

    public void setIsOnThreadScroller(boolean value) {
        this.isOnThreadScroller = value;
    }


}
