/*
 * Shows the user's feed as a fragment with one tab. One scroller holds a single pane, and feed
 * items are inserted into that pane with the newest at the top. Opening resets the fetch flags,
 * sizes the fragment and calls loadContents. On its first call after each opening, loadContents
 * clears the scroller, adds the pane and asks the network manager for the feed; later calls only
 * reposition controls. Incoming items reach onNewFeedSlide, which sets each one up by its type. A
 * hovering trash button, drawn through the scroller's render callback, deletes the whole feed and
 * collapses the items shown.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;
import com.briradex.engine.ui.popovers.PopoverNewPost;
import com.briradex.engine.ui.popovers.PopoverNewResponse;
import com.briradex.engine.ui.popovers.PopoverNewThread;
import com.briradex.engine.ui.popovers.PopoverPostLiked;
import com.briradex.engine.ui.popovers.PopoverThreadLiked;
import com.briradex.engine.ui.popovers.PopoverUserLiked;

/**
 * A tabbed fragment that shows the wall / feed
 */
public class FeedFragment extends TabbedFragmentBase implements ScrollerListener
{
    /**
     * The only scroller this class registers; most branches below compare the current scroller
     * against it.
     */
    Scroller feedScroller;
    public Button tab1;
    /**
     * Side length of the square trash button, set in loadContents to .165 of the smaller screen
     * dimension and reused each frame in onScrollerRenderCall.
     */
    float editWidth;
    Button trash;
    Color trashButtonColor;
    /**
     * True from the feed request in loadContents until onNewFeedSlide receives an item; open
     * clears it.
     */
    boolean waitingForResponse;
    Pane emptyWallPane;
    /**
     * Limit on how many tabs updateInput checks for clicks.
     */
    int tabsHiddenAfter;
    /**
     * Together with waitingForResponse, this keeps loadContents to one feed request per opening.
     */
    boolean firstFeedGetOccurred;
    /**
     * Lets the trash wobble only once per loadContents, when the scroll position passes .98.
     */
    boolean threadWobbled;
    float tabFontScale;

    public FeedFragment(EngineController _engine, EngineController.FragmentStateType _fragmentIdType)
    {
        super(_engine, _fragmentIdType);

        isInMainStack = false;
    }


    @Override
    public void init()
    {
        super.init();

        feedScroller = new Scroller(engine);
        feedScroller.setRenderListener(this);
        trashButtonColor = Color.valueOf("f9ff51");

        // Tab labels use 74% of the medium font scale; loadContents reapplies the same scale.
        tabFontScale = engine.game.assetProvider.fontScaleMedium *.74f;

        tab1 = new Button(engine, 0, 0,1,1,true);
        tab1.setUnderline(engine.game.assetProvider.underline);
        tab1.setUnderlineColor(new Color(1, 1, 1, 0));
        tab1.setColor(new Color(1, 1, 1, 1));
        tab1.setWobbleReact(true);
        tab1.setSound(engine.game.assetProvider.buttonSound);
        tab1.setTextAlignment(Align.center);
        tab1.setTogglable(true);
        tab1.setLabel("", engine.game.assetProvider.fontMain, tabFontScale);
        tab1.setFontColor(Color.BLACK);
        tab1.setAutoPlacement(true);
        // There is only one tab, so this limit of 3 never cuts the click loop short here.
        tabsHiddenAfter = 3;

        trash = new Button(engine, 0, 0,1,1,true);
        trash.setTexture(engine.game.assetProvider.circle);
        trash.setColor(trashButtonColor);
        trash.setWobbleReact(true);
        trash.setSound(engine.game.assetProvider.buttonSound);
        trash.setColorDepressed(new Color(.35f, .35f, .35f ,1));
        trash.setIcon(engine.game.assetProvider.trashcan);
        trash.setIconShrinker(.17f);
        trash.setExtraIconSpacer(engine.mindim * .033f);
        trash.setWobbleReactIntensityX(.25f);
        trash.setWobbleReactIntensityY(.25f);

        // updateInput iterates over tabs, so tab1 must be in this list to be clickable.
        tabs.add(tab1);

        scrollers.add(feedScroller);

        emptyWallPane = new Pane(engine);

        navColor = new Color(Color.valueOf("ccd0d1"));

        setBgVisible(false);
        closeVisible = false;
        setTopBarVisible(false);

        // Focuses the sole tab at start; open repeats this on the first opening.
        scheduleTabChange(tab1);
    }

    @Override
    public void updateOpen(float delta)
    {
        super.updateOpen(delta);
    }

    @Override
    public void updateClose(float delta)
    {
        super.updateClose(delta);
    }


    @Override
    public synchronized void open(boolean _forceCall)
    {
        // A second call while already opening is ignored unless it is forced.
        if (!opening || _forceCall)
        {
            super.open(_forceCall);

            // Clearing both flags lets the loadContents call below fetch the feed again.
            firstFeedGetOccurred = false;
            waitingForResponse = false;

            if (firstOpen)
            {
                scheduleTabChange(tab1);
                firstOpen = false;
            }

            // Both orientations get the same bounds: full width, and height minus two edge
            // spacers. For example, mindim 1000 and height 1600 give 1600 - 2*78 = 1444.
            float edgeSpacer = engine.mindim * .078f;

            if (engine.landscape)
            {
                currentBounds.set(
                        engine.width * 0,
                        engine.height * 0,
                        engine.width * 1,
                        engine.height * 1 - (edgeSpacer * 2));
            }
            else {
                currentBounds.set(
                        engine.width * 0,
                        engine.height * 0,
                        engine.width * 1,
                        engine.height * 1 - (edgeSpacer * 2));
            }

            // The tab sits at the top of the bounds, 1% in from the left and 45% of the width
            // wide; its height comes from sizeTabs.
            tab1.set(currentBounds.x + currentBounds.width * .01f, currentBounds.y + currentBounds.height * 1 - tabHeight, currentBounds.width * .45f, tabHeight, false);

            loadContents(); // Load the contents
            scroller.updateUi();

            engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, -1);
        }
    }

    @Override
    public void close()
    {
        super.close();
    }

    @Override
    public void onTabOpened()
    {
        if (focusTab == tab1)
        {

        }
    }

    @Override
    public synchronized void loadContents()
    {
        SmartLog.log("FeedFrag loadContents");
        tab1.setLabel("", engine.game.assetProvider.fontMain, tabFontScale);

        if (scroller == feedScroller)
        {
            // Runs once per opening, because firstFeedGetOccurred stays true until open clears it.
            // Later calls, such as the one from setRequestFinished, skip the clear and the request
            // and only reposition controls.
            if (!firstFeedGetOccurred && !waitingForResponse)
            {
                scroller.clear();
                // The scroller's height leaves room for the tab strip above it.
                scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height * 1 - tabHeight);

                scroller.initBlankPane(emptyWallPane, "", null);
                scroller.addPane(emptyWallPane);

                // Requests the feed with arguments 0 and 30; the flags set next stop a repeat
                // request during this opening.
                engine.netManager.getFeed(0, 30);

                firstFeedGetOccurred = true;
                waitingForResponse = true;
            }

            emptyWallPane.setBackgroundVisibility(false);
            emptyWallPane.setPaddingYTop(engine.mindim * .06f);



            float editSpacer = engine.mindim * .04f;
            editWidth = engine.mindim * .165f;

            // Places the trash at the bottom right, 1.3 button widths in from the right edge and
            // one spacer above the ad area; onScrollerRenderCall moves it each frame.
            trash.set(currentBounds.x + currentBounds.width * 1 - editWidth * 1.3f, currentBounds.y + engine.getAdHeight() + editSpacer, editWidth, editWidth, true);

            // Re-arms the trash wobble for when the list is next scrolled to its end.
            threadWobbled = false;
        }

        scroller.scheduleUiUpdate();

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, -1);
    }

    @Override
    public void preload()
    {
        super.preload();
    }


    @Override
    public synchronized void render(SpriteBatch batch, float delta)
    {
        super.render(batch, delta);

        batch.begin();



        engine.game.assetProvider.fontMain.setColor(.1f, .1f, .1f, 1);
        if (scroller == feedScroller)
        {
            // The nav color's alpha follows the scroller's menu alpha; for any other scroller it
            // stays opaque.
            navColor.a = scroller.getScrollingMenuAlpha();
        }
        else
        {
            navColor.a = 1;
        }



        batch.end();
    }


    @Override
    public synchronized void updateInput(float delta)
    {
        super.updateInput(delta);

        boolean goOn = true;
        boolean tabsVisible = true;

        // Tabs ignore clicks while the scrolling menu is less than half visible.
        if (scroller == feedScroller)
        {
            // Must be visible
            if (scroller.getScrollingMenuAlpha() < .5f)
                tabsVisible = false;
        }

        if (tabsVisible)
        {
            // Detect a tab click
            int i = 0;
            for (Button tab : tabs)
            {
                if (tab.checkInput())
                {
                    if (tab == tab1)
                    {
                        // Clicking the tab that already has focus keeps it pressed instead of
                        // scheduling another change.
                        if (getFocusTab() == tab1)
                            tab.depressed = true;
                        else
                            scheduleTabChange(tab);
                    }
                    else
                        scheduleTabChange(tab);

                    // A tab click consumes the input, so the trash and scroller skip this frame.
                    goOn = false;
                }

                // Stops after checking index tabsHiddenAfter - 1, so at most 3 tabs are checked.
                if (i >= tabsHiddenAfter - 1)
                    break;

                i++;
            }
        }



        if (goOn)
        {
            if (scroller == feedScroller)
            {
                if (trash.checkInput())
                {
                    // Deletes the feed on the network side first and then in the local feed
                    // manager, before collapsing the items shown.
                    engine.netManager.deleteFeed(true, -1, -1, -1);
                    engine.feedManager.deleteFeed();

                    engine.bindInput();

                    // Casts every slide of the first pane to PopoverBase and collapses it. Any
                    // failure, such as an empty pane list or a slide of another type, is only
                    // logged, and the deletion above still stands.
                    try
                    {
                        Pane pane = scroller.getPanes().get(0);
                        for (SlideBase base : pane.slideBases)
                        {
                            PopoverBase popover = (PopoverBase) base;
                            popover.collapse();
                        }
                    }
                    catch (Exception e)
                    {
                        SmartLog.logError("FeedFrag trash all", e);
                    }

                    goOn = false;
                }

                // While the trash is held down the scroller gets no input, so a press that starts
                // on the trash does not scroll the list.
                if (trash.depressed)
                    goOn = false;

                if (!goOn)
                    return;
            }

            if (!goOn)
                scroller.grabOverlayInput();

            scroller.updateInput(delta);
        }
    }


    @Override
    public void setRequestFinished()
    {
        super.setRequestFinished();

        // Reloads once the base class marks the request done; after the first fetch this only
        // repositions controls.
        loadContents();
    }


    @Override
    public void sizeTabs()
    {
        // Tabs are .055 of the smaller screen dimension high, and the close control is 70% of
        // that.
        tabHeight = engine.mindim * .055f;
        closeHeight = tabHeight * .7f;
    }


    @Override
    public synchronized void onScrollerRenderCall(Scroller _scroller, SpriteBatch batch, float delta, float alpha, float pos)
    {
        if (_scroller == feedScroller)
        {
            // Near the end of the list (position above .98), the trash wobble fires once per load.
            if (pos > .98f)
            {
                if (!threadWobbled)
                {
                    trash.setWobbleReact(true);
                    threadWobbled = true;
                }
            }

            // Vertical position, with m = mindim: base y + ad height + .04m + .2m*alpha - .3m +
            // .3m*menuAlpha. With both alphas at 1 the trash rests .24m above the ad area; with
            // both at 0 it sits .26m below it.
            trash.setHovering(
                currentBounds.x + currentBounds.width * 1 - editWidth * 1.3f,
                currentBounds.y + engine.getAdHeight() + (engine.mindim * .04f) + (engine.mindim * .2f * alpha) + (engine.mindim * -.3f) + (engine.mindim * .3f * _scroller.getScrollingMenuAlpha()),
                delta);

            trash.render(batch, delta);
        }
    }

    @Override
    public synchronized void onScrollerUpdateInput(Scroller _scroller, float delta)
    {
        // Nothing
    }

    @Override
    public void onScrollerPreRenderCall(Scroller _scroller, SpriteBatch batch, float delta, float alpha, float pos)
    {
        // Nothing
    }

    @Override
    public boolean onBackPressed()
    {
        boolean consumed = false;

        // Back is consumed only when a scroller other than the feed is current; it then returns to
        // the feed tab.
        if (scroller != feedScroller)
        {
            SmartLog.log("WallFrag onBackPressed switching tabs");
            scheduleTabChange(tab1);

            consumed = true;
        }

        return consumed;
    }


    public void onNewFeedSlide(SlideBase slide)
    {
        // An arriving item ends the wait, but loadContents still won't fetch again before the next
        // open, since firstFeedGetOccurred stays set.
        waitingForResponse = false;

        // Add the slide to the wallpane and request the overall wall scroll
        if (slide instanceof PopoverNewThread)
        {
            ((PopoverNewThread) slide).init(((PopoverNewThread) slide).thread, true, emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverTileColor, ((PopoverNewThread) slide).message);
            // Each type is initialised at the pane's draw bounds with its own specializer color,
            // then inserted at index 0 so the newest item is on top. Types not listed here are not
            // added, but the scroller update below still runs.
            emptyWallPane.addSlide(0, slide);
        }
        else if (slide instanceof PopoverNewPost)
        {
            ((PopoverNewPost) slide).init(((PopoverNewPost) slide).post, true, emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverPostColor, ((PopoverNewPost) slide).message);
            emptyWallPane.addSlide(0, slide);
        }
        else if (slide instanceof PopoverNewResponse)
        {
            ((PopoverNewResponse) slide).init(((PopoverNewResponse) slide).response, true, emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverResponseColor, ((PopoverNewResponse) slide).message);
            emptyWallPane.addSlide(0, slide);
        }
        else if (slide instanceof PopoverUserLiked)
        {
            ((PopoverUserLiked) slide).init(((PopoverUserLiked) slide).otherUser, true, emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverLikedColor, ((PopoverUserLiked) slide).message);
            // User, thread and post likes share popoverLikedColor and are built from otherUser.
            emptyWallPane.addSlide(0, slide);
        }
        else if (slide instanceof PopoverThreadLiked)
        {
            ((PopoverThreadLiked) slide).init(((PopoverThreadLiked) slide).otherUser, true, emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverLikedColor, ((PopoverThreadLiked) slide).message);
            emptyWallPane.addSlide(0, slide);
        }
        else if (slide instanceof PopoverPostLiked)
        {
            ((PopoverPostLiked) slide).init(((PopoverPostLiked) slide).otherUser, true, emptyWallPane.drawBounds.x, emptyWallPane.drawBounds.y, emptyWallPane.drawBounds.width, emptyWallPane, engine.specializer.popoverLikedColor, ((PopoverPostLiked) slide).message);
            emptyWallPane.addSlide(0, slide);
        }

        // The pane's contents changed, so the scroller is asked to refresh its layout.
        scroller.scheduleUiUpdate();
    }
}
