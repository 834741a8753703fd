/*
 * Shows one user's profile in a full-screen scroller with a close button. open fixes the bounds
 * and close button, picks the user and asks the server for the profile only on a real open or when
 * no user is held yet, then rebuilds the content. loadContents replaces the scroller's single pane
 * and slide, and setRequestFinished passes a finished request on to that slide for the user's own
 * profile. Input goes to close first and otherwise to the scroller.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlideProfile;

/**
 * Full screen profile of the focus user: one SlideProfile in a scroller, filled in as the profile
 * info arrives.
 */
public class ProfileFragment extends FragmentBase
{
    Scroller scroller;
    Pane pane;
    SlideProfile slide;
    Button close;
    /**
     * The user shown; it stays across resizes so a rotation does not jump to a newer focus user.
     */
    UserCG user;

    public ProfileFragment(EngineController controller, EngineController.FragmentStateType t )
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
    }

    public void open(boolean resize)
    {
        super.open(resize);

        currentBounds.set(0f, 0f, engine.width, engine.height);
        float aSpace = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - aSpace * 1.1f, currentBounds.y + currentBounds.height - aSpace, aSpace * 0.8f, aSpace * 0.8f, true);

        // A resize keeps the user; only a real open follows the focus user and asks the server.
        if( !resize || user == null )
        {
            // ProfileFragment follows the focus user set before it was opened, such as by the side
            // panel's profile button.
            user = engine.state.focusUser;
            engine.netManager.getProfileInfo(user, true);
        }
        // Contents are rebuilt on every open, resizes included, so the slide gets the new width.
        loadContents();
    }

    @Override
    public void loadContents()
    {
        // With mindim 1000 the scroller stops 93.6 below the top, leaving space for the close
        // button, and starts above the ad.
        float aSpace = engine.mindim * 0.078f;
        scroller.clear();
        scroller.init(currentBounds.x, currentBounds.y + engine.getAdHeight(), currentBounds.width, currentBounds.height - engine.getAdHeight() - aSpace * 1.2f);
        scroller.initBlankPane(pane, "", null);
        scroller.addPane(pane);

        // A new slide is made on each load, so setRequestFinished always reaches the one on
        // screen.
        slide = new SlideProfile(engine);
        slide.init(user, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane);
        pane.addSlide(slide);

        scroller.scheduleUiUpdate();
    }

    /**
     * Ends the "posting..." state of the own profile once the server has stored the new 'about'.
     */
    @Override
    public void setRequestFinished()
    {
        // Only the user's own profile is told; slide is null until the first load.
        if( slide != null && user == engine.initializer.getSelf() ) slide.addingPostDone();
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        batch.begin();

        // The backdrop fades with the open animation.
        batch.setColor( 0.1f, 0.12f, 0.16f, getOpenAlpha() );
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.setColor( 1f, 1f, 1f, 1f );

        scroller.render(batch, delta);
        close.render(batch,delta);

        batch.end();
    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // A hit on close skips the scroller for that frame.
        if( close.checkInputWide() )
        {
            close();
        }
        else
        {
            scroller.updateInput(delta);
        }
    }
}
