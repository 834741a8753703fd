/*
 * Avatar popup that is laid out from the screen size each time it opens. init builds the buttons
 * once, and open reads the focus user from engine state and places the panel and buttons. render
 * calls the base render and then draws the buttons and name in its own batch pass. updateInput
 * acts on at most one button per frame and closes the popup afterward. Message and Picture share
 * one slot, and isSelf picks which of the two is drawn and tested.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * Popup for a tapped avatar: Profile and Message, or Picture in place of Message on one's own
 * avatar. It neither tints nor blocks the home stage.
 */
public class AvatarPopupFragment extends PopupFragmentBase
{
    UserCG user;
    Button profile;
    Button message;
    Button picture;
    Button close;

    public AvatarPopupFragment(EngineController controller, EngineController.FragmentStateType t )
    {
        super(controller, t );
    }

    @Override
    public void init()
    {
        super.init();

        // Both Message and Picture are built here, because the user is known only when the popup
        // opens.
        profile = makeButton("Profile", engine.game.assetProvider.viewProfile, new Color(0.3f,0.3f,1f,1f));
        message = makeButton("Message", engine.game.assetProvider.mailProf, new Color(0f,0.7f,0.7f,1f));
        picture = makeButton("Picture", engine.game.assetProvider.cameraIcon, Color.valueOf("f340aa"));

        // The close mark is a plain texture button, with no shaded base and no label.
        close = new Button( engine, 0,0f,1f,1f, true);
        close.setTexture( engine.game.assetProvider.xmark);
        close.setColor( new Color(1f,1f,1f,1f) );
        close.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    private Button makeButton(String label, TextureRegion icon, Color color)
    {
        Button b = new Button( engine, 0,0f,1f,1f, false);
        b.setTexture( engine.game.assetProvider.buttonShaded );
        b.setIcon(icon);
        b.setIconShrinker(0.13f);
        b.setColor(color);
        b.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        b.setWobbleReact(true);
        b.setTextAlignment(Align.center);
        b.setLabel(label);
        b.setSound(engine.game.assetProvider.buttonSound);
        return b;
    }

    /**
     * Tapping another avatar reopens the popup, so the user is read again on every open.
     */
    public void open(boolean topPriority)
    {
        super.open(topPriority);

        user = engine.state.focusUser;

        // aSpace sets both the size of the close mark and its inset from the top-right corner.
        float aSpace = engine.mindim * 0.078f;
        float width = engine.mindim * 0.7f;
        // Example with mindim 540 on a 540x960 screen: the panel is 378 wide and 194.4 tall, at x
        // 81 and y 528.
        currentBounds.set((engine.width - width) * 0.5f, engine.height * 0.55f, width, engine.mindim * 0.36f);
        profile.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width * 0.42f, currentBounds.height * 0.35f, false);
        message.set(currentBounds.x + currentBounds.width * 0.53f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width * 0.42f, currentBounds.height * 0.35f, false);
        // Picture takes Message's slot; for any given user, only one of the two is drawn or
        // tested.
        picture.set(currentBounds.x + currentBounds.width * 0.53f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width * 0.42f, currentBounds.height * 0.35f, false);
        close.set(currentBounds.x + currentBounds.width - aSpace, currentBounds.y + currentBounds.height - aSpace * 0.9f, aSpace * 0.8f, aSpace * 0.8f, true);
    }

    private boolean isSelf()
    {
        // Compares references, so this holds only when the focus user is the very object the
        // initializer returns.
        return user == engine.initializer.getSelf();
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        // With no focus user, only the base render runs.
        if( user == null ) return;

        batch.begin();

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        profile.render(batch,delta);
        profile.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleSmall);
        Button second = isSelf() ? picture : message;
        second.render(batch,delta);
        second.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleSmall);
        close.render(batch,delta);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        // The name is drawn at the medium scale, centred across 80% of the panel width starting 5%
        // in.
        engine.game.assetProvider.fontMain.draw(batch, user.username, currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.85f, currentBounds.width * 0.8f, Align.center, true);

        batch.end();
    }

    public void updateInput(float delta)
    {
        // No input is handled while closing or without a user, so a closing popup cannot fire a
        // second action.
        if( user == null || closing ) return;

        // The else-if chain allows one action per frame, checking close first; each action closes
        // the popup after it starts.
        if( close.checkInputWide() ) { close(); }
        else if( profile.checkInput() )
        {
            engine.game.openProfile();
            close();
        }
        else if( isSelf() && picture.checkInput() )
        {
            // Only on one's own avatar: the upload fragment opens in place of messaging.
            engine.game.openFragment( EngineController.FragmentStateType.UPLOAD_IMAGE, true );
            close();
        }
        else if( !isSelf() && message.checkInput() )
        {
            // The stored user is passed straight on rather than read again from state.
            engine.game.onSendUserPrivateMessageClicked(user);
            close();
        }

        // Not PopupFragmentBase.updateInput, which binds every touch: the stage stays live (another
        // avatar can be tapped), only touches on the panel are kept from it.
        if( Gdx.input.isTouched() && currentBounds.contains(Gdx.input.getX(), engine.height - Gdx.input.getY()) )
        {
            engine.bindInput();
        }
    }
}
