/*
 * A full-screen view of WallManager's focus thread: a dark header with the thread name, a close X
 * and a new-post button, and below it a scroller with one SlideWallPost row per post. On a fresh
 * open (not a resize), open marks posts as pending and asks the net manager for the thread's top
 * posts. It then calls loadContents, which rebuilds the scroller from whatever posts the thread
 * holds at that moment. While the thread has no posts, render shows a loading or empty message,
 * chosen by the game's pending flag. Taps go to close first, then new post, then the scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlideWallPost;

import java.util.List;

/**
 * The focus thread: its name and its posts as SlideWallPost rows whose replies expand. The posts
 * are requested on open; WallManager reloads this fragment when they (or new ones) arrive.
 */
public class WallFragment extends FragmentBase
{
    Scroller scroller;
    Pane pane;
    Button close;
    Button newPost;
    /**
     * Set in open and read by loadContents and render, so both rely on open having run first.
     */
    float headerHeight;

    public WallFragment(EngineController controller, EngineController.FragmentStateType t )
    {
        super(controller, t );
    }

    @Override
    public void init()
    {
        super.init();

        scroller = new Scroller(engine);
        pane = new Pane(engine);

        close = new Button( engine, 0,0f,1f,1f, true);
        close.setTexture( engine.game.assetProvider.xmark);
        close.setColor( new Color(1f,1f,1f,1f) );
        close.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        newPost = new Button( engine, 0,0f,1f,1f, true);
        newPost.setTexture( engine.game.assetProvider.circle);
        newPost.setIcon( engine.game.assetProvider.plus);
        newPost.setIconShrinker(0.22f);
        newPost.setColor( Color.valueOf("0ce2e9") );
        newPost.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        newPost.setWobbleReact(true);
        newPost.setSound(engine.game.assetProvider.buttonSound);
    }

    public void open(boolean resize)
    {
        super.open(resize);

        float edgeSpacer = engine.mindim * 0.078f;
        headerHeight = engine.mindim * 0.12f;
        // Two edgeSpacer strips are left off the top of the screen; e.g. mindim 1000 gives
        // edgeSpacer 78, so the bounds are 156 shorter than the screen.
        currentBounds.set(0f, 0f, engine.width, engine.height - edgeSpacer * 2f);

        float aSpace = headerHeight * 0.7f;
        float top = currentBounds.y + currentBounds.height;
        // close sits 1.2 button widths in from the right and is centred vertically in the header;
        // e.g. header 120 gives aSpace 84, a gap of 18 above and below and a right edge 16.8 from
        // the screen's edge. newPost goes 1.3 widths (109.2) to its left on the same row.
        close.set(currentBounds.x + currentBounds.width - aSpace * 1.2f, top - headerHeight + (headerHeight - aSpace) * 0.5f, aSpace, aSpace, true);
        newPost.set(close.bounds.x - aSpace * 1.3f, close.bounds.y, aSpace, aSpace, true);

        // A resize keeps the posts already shown, so only a fresh open with a focus thread sends
        // the request. The pending flag is set first, so render shows the loading text instead of
        // the empty text until the answer arrives.
        if( !resize && engine.wallManager.getFocusThread() != null )
        {
            engine.game.setPostsGetPending(true);
            engine.netManager.getTopThreadPosts(engine.wallManager.getFocusThread());
        }
        // This runs at once with the posts the thread already holds.
        loadContents();
    }

    @Override
    public void loadContents()
    {
        // Clearing and re-initialising on every call means a second call replaces the rows instead
        // of adding to them. The height leaves out the ad strip at the bottom and the header at
        // the top.
        scroller.clear();
        scroller.init(currentBounds.x, currentBounds.y + engine.getAdHeight(), currentBounds.width, currentBounds.height - engine.getAdHeight() - headerHeight);
        scroller.initBlankPane(pane, "", null);
        scroller.addPane(pane);
        pane.setBackgroundVisibility(false);
        // A SlideWallPost draws up to two margins above the top it is given.
        pane.setPaddingYTop(engine.mindim * 0.05f);

        WallThread thread = engine.wallManager.getFocusThread();
        if( thread != null )
        {
            List<WallPost> posts = thread.getPosts();
            for( int i = 0; i < posts.size(); i++ )
            {
                SlideWallPost row = new SlideWallPost(engine);
                // Each row gets its index and the pane's top edge. The first and last flags are
                // computed from the index, so a thread with one post gets a row that is both first
                // and last.
                row.init(posts.get(i), i, pane.drawBounds.x, pane.drawBounds.y + pane.drawBounds.height, pane.drawBounds.width, pane, true);
                row.setShowReportReply(true);
                row.setIsOnThreadScroller(true);
                row.setIsFirst(i == 0);
                row.setIsLast(i == posts.size() - 1);
                pane.addSlide(row);
            }
        }

        scroller.scheduleUiUpdate();
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        float alpha = getOpenAlpha();
        float top = currentBounds.y + currentBounds.height;
        BitmapFont font = engine.game.assetProvider.fontMain;
        WallThread thread = engine.wallManager.getFocusThread();

        batch.begin();

        // Drawing order matters: the light background, then the scroller, then the header over it,
        // so rows scrolled up under the header are covered by it.
        batch.setColor( 0.93f, 0.94f, 0.95f, alpha );
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);

        scroller.render(batch, delta);

        batch.setColor( 0.1f, 0.12f, 0.16f, alpha );
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, top - headerHeight, currentBounds.width, headerHeight);
        // The batch colour is reset to opaque white so the buttons are tinted only by the alpha
        // passed to renderWithAlpha.
        batch.setColor( 1f, 1f, 1f, 1f );
        close.renderWithAlpha(batch, delta, alpha);
        newPost.renderWithAlpha(batch, delta, alpha);

        font.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        font.setColor(1f, 1f, 1f, alpha);
        String name = thread == null ? "" : thread.getName();
        float nameX = currentBounds.x + engine.mindim * 0.04f;
        // The name is clipped to the space left of newPost and ends in "..." when it does not fit;
        // adding half the cap height to the header's middle centres it vertically.
        font.draw(batch, name, nameX, top - headerHeight * 0.5f + font.getCapHeight() * 0.5f, 0, name.length(), newPost.bounds.x - nameX, Align.left, false, "...");

        // This covers both a missing thread and a thread that is loaded but has no posts.
        if( thread == null || thread.getPosts().isEmpty() )
        {
            font.setColor(0.3f, 0.3f, 0.3f, alpha);
            font.draw(batch, engine.game.isPostsGetPending() ? "Loading posts..." : "No posts yet", currentBounds.x, currentBounds.y + currentBounds.height * 0.6f, currentBounds.width, Align.center, false);
        }
        // The font comes from the shared asset provider, so its colour is put back to opaque white
        // for whoever draws with it next.
        font.setColor(1f, 1f, 1f, 1f);

        batch.end();
    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        if( close.checkInputWide() )
        {
            close();
        }
        else if( newPost.checkInput() )
        {
            // Content terms come first; the agreement then opens the composer.
            if( engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS) )
            {
                engine.game.openFragment(EngineController.FragmentStateType.NEW_POST, true);
            }
            else
            {
                // The flag is set before the agreement fragment opens, so it is already in place
                // while the agreement is shown.
                engine.wallManager.postSubmitRequested = true;
                engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, true);
            }
        }
        else
        {
            // The scroller gets input only when neither header button took it, so a tap on a
            // button never also scrolls or reaches a row.
            scroller.updateInput(delta);
        }
    }
}
