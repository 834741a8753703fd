/*
 * Keeps a full-screen, scrollable list of the user's friends in step with the user's friends list,
 * with a close button above it. open sizes the fragment to the whole screen, places the close
 * button, asks the server for friends on a real open and builds the rows through loadContents.
 * Each frame render compares the list the rows were built from with the user's current list and
 * rebuilds on any difference, so a server reply or a removal shows up without other calls. Input
 * goes to the close button first and to the scroller only when close was not hit.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlideUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Full screen list of one's friends as SlideUser rows; each row opens to View Profile, Message and
 * Remove.
 */
public class FriendsFragment extends FragmentBase
{
    Scroller scroller;
    Pane pane;
    Button close;
    /**
     * Snapshot of the friends the rows were built from; render compares it with the live list each
     * frame to decide on a rebuild.
     */
    List<UserCG> shownFriends = new ArrayList<UserCG>();

    public FriendsFragment(EngineController controller, EngineController.FragmentStateType t )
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
        // aSpace is 7.8% of the smaller screen side; with mindim 1000 it is 78, so the close
        // button is 62.4 square, set 85.8 from the right edge and 78 below the top.
        float aSpace = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - aSpace * 1.1f, currentBounds.y + currentBounds.height - aSpace, aSpace * 0.8f, aSpace * 0.8f, true);

        // A resize reuses the friends already held, so only a real open asks the server again.
        if( !resize ) engine.netManager.getFriends(engine.initializer.getSelf(), true);
        loadContents();
    }

    @Override
    public void loadContents()
    {
        float aSpace = engine.mindim * 0.078f;
        // Clearing first lets the method be called again on every list change without stacking old
        // rows.
        scroller.clear();
        // The scroller starts above the ad and stops 1.2 aSpace below the top, leaving room for
        // the title and close button.
        scroller.init(currentBounds.x, currentBounds.y + engine.getAdHeight(), currentBounds.width, currentBounds.height - engine.getAdHeight() - aSpace * 1.2f);
        scroller.initBlankPane(pane, "", null);
        scroller.addPane(pane);

        // A copy, so later changes to the live list make the equals check in render fail and
        // trigger a rebuild.
        shownFriends = new ArrayList<UserCG>(engine.initializer.getSelf().friends);
        for( UserCG friend : shownFriends )
        {
            SlideUser row = new SlideUser(engine);
            row.init(friend, pane.drawBounds.x, pane.drawBounds.y, pane.drawBounds.width, pane, true);
            pane.addSlide(row);
        }

        scroller.scheduleUiUpdate();
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        // The friends response and a row's Remove only change the user's list, so the rows are
        // rebuilt here when it no longer matches what is shown.
        if( !shownFriends.equals(engine.initializer.getSelf().friends) ) loadContents();

        batch.begin();

        // The backdrop fades with the open animation while the rows draw at their own alpha.
        batch.setColor( 0.1f, 0.12f, 0.16f, getOpenAlpha() );
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.setColor( 1f, 1f, 1f, 1f );

        scroller.render(batch, delta);
        close.render(batch,delta);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, getOpenAlpha());
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        // The title sits at 80% of the close button's height so the two line up across the top.
        float titleY = close.bounds.y + close.bounds.height * 0.8f;
        engine.game.assetProvider.fontMain.draw(batch, "Friends", currentBounds.x, titleY, currentBounds.width, Align.center, false);
        // An empty snapshot shows a placeholder line at 60% of the screen height instead of rows.
        if( shownFriends.isEmpty() )
        {
            engine.game.assetProvider.fontMain.draw(batch, "No friends yet", currentBounds.x, currentBounds.y + currentBounds.height * 0.6f, currentBounds.width, Align.center, false);
        }
        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        batch.end();
    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // The close button takes the frame's input; the scroller is not updated on the frame it is
        // hit.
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
