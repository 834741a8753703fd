/*
 * Runs a slide-in menu whose three buttons each open another fragment and then close the menu.
 * open fixes the panel at 70% of the screen width and full height; render moves the backdrop and
 * every button with the open animation, so their bounds are set again each frame. updateInput
 * handles the buttons, closes on a tap to the right of the panel and binds input every frame, also
 * while closing, so nothing underneath reacts.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * Side panel that slides in from the left with the way to the feed, the friends list and one's own
 * profile. FragmentManager tints and blocks everything below it.
 */
public class LeftFragment extends FragmentBase
{
    Button feed;
    Button friends;
    Button profile;

    public LeftFragment(EngineController controller, EngineController.FragmentStateType t )
    {
        super(controller, t );
    }

    @Override
    public void init()
    {
        super.init();

        feed = makeButton("Feed", engine.game.assetProvider.feedBell);
        friends = makeButton("Friends", engine.game.assetProvider.friendsIcon);
        profile = makeButton("My profile", engine.game.assetProvider.viewProfile);
    }

    /**
     * Shared styling keeps the three buttons alike; false makes them non-square, unlike the icon
     * buttons elsewhere.
     */
    private Button makeButton(String label, TextureRegion icon)
    {
        Button b = new Button( engine, 0,0f,1f,1f, false);
        b.setTexture( engine.game.assetProvider.buttonShaded );
        b.setIcon(icon);
        b.setIconShrinker(0.13f);
        b.setColor( Color.valueOf("ccd0d1") );
        b.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        b.setWobbleReact(true);
        b.setTextAlignment(Align.center);
        b.setLabel(label);
        b.setSound(engine.game.assetProvider.buttonSound);
        return b;
    }

    public void open(boolean resize)
    {
        super.open(resize);

        // The panel's resting place is the left 70% of the screen; render offsets it while
        // animating.
        currentBounds.set(0f, 0f, engine.width * 0.7f, engine.height);

        // A resize reopens with true; only a real open plays the sound.
        if( !resize )
        {
            engine.game.assetProvider.playSound(engine.game.assetProvider.rightMenuOpen, 1f);
        }
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        // The panel slides in and out with the open animation; buttons are placed with it.
        float x = currentBounds.x - currentBounds.width * (1f - getOpenAlpha());
        // Rows are 12% of the smaller side and their tops sit 2.5, 3.8 and 5.1 row heights down,
        // leaving 0.3 row between them; with mindim 1000 the feed button spans top-300 to top-180.
        float bHeight = engine.mindim * 0.12f;
        float bWidth = currentBounds.width * 0.8f;
        // Buttons span from 10% to 90% of the panel and follow x, so at open alpha 0 they start a
        // full panel width off the left edge.
        float bX = x + currentBounds.width * 0.1f;
        float top = currentBounds.y + currentBounds.height;
        feed.set(bX, top - bHeight * 2.5f, bWidth, bHeight, false);
        friends.set(bX, top - bHeight * 3.8f, bWidth, bHeight, false);
        profile.set(bX, top - bHeight * 5.1f, bWidth, bHeight, false);

        batch.begin();

        batch.setColor( 0.16f, 0.18f, 0.24f, 1f );
        batch.draw(engine.game.assetProvider.sideBarBg, x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.setColor( 1f, 1f, 1f, 1f );

        // Dark text for the light buttons; the shared font is reset to white afterwards.
        engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
        feed.render(batch,delta);
        feed.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
        friends.render(batch,delta);
        friends.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
        profile.render(batch,delta);
        profile.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        // The feed badge uses the same goal as the chat strip's menu badge, drawn near the feed
        // button's right end.
        engine.bubbleGuide.renderBadge(batch, BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, feed.bounds.x + feed.bounds.width - bHeight * 0.45f, feed.bounds.y + bHeight * 0.55f, bHeight * 0.5f);

        batch.end();
    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // The touch that closed the panel is still kept from the room below.
        if( closing )
        {
            // While closing, the buttons are ignored so a second tap cannot open another fragment.
            engine.bindInput();
            return;
        }

        // The else-if chain means one hit per frame; each branch opens its target first and then
        // starts closing the panel.
        if( feed.checkInput() )
        {
            engine.game.openFragment( EngineController.FragmentStateType.FEED_OVERVIEW, true );
            close();
        }
        else if( friends.checkInput() )
        {
            engine.game.openFragment( EngineController.FragmentStateType.FRIENDS, true );
            close();
        }
        else if( profile.checkInput() )
        {
            // The focus user is set to self first because ProfileFragment reads it when it opens.
            engine.state.setFocusUser( engine.initializer.getSelf() );
            engine.game.openFragment( EngineController.FragmentStateType.PROFILE, true );
            close();
        }
        else if( Gdx.input.justTouched() && Gdx.input.getX() > currentBounds.x + currentBounds.width )
        {
            // Only a tap right of the panel closes it; a tap inside the panel that misses every
            // button does nothing.
            close();
        }

        // Nothing below the panel takes input while it is open.
        engine.bindInput();
    }
}
