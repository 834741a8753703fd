/*
 * Shows the fragment manager's general message as wrapped text in a centred popup with a close
 * button. open fixes the panel at 80% of the screen width and 30% of its height with equal
 * margins, then pins the close button inside its top-right corner. render reads the message afresh
 * each frame, so a message set while the popup is open appears at once. A hit on the close button
 * is the only input it acts on.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * Popup that shows the fragment manager's general message, such as the upgrade prompt or a server
 * warning, with a close button.
 */
public class GeneralFragment extends PopupFragmentBase
{
    Button close;

    public GeneralFragment(EngineController controller, EngineController.FragmentStateType t )
    {
        super(controller, t );
    }

    @Override
    public void init()
    {
        super.init();

        close = new Button( engine, 0,0f,1f,1f, true);
        close.setTexture( engine.game.assetProvider.xmark);
        close.setColor( new Color(1f,1f,1f,1f) );
        close.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);
    }

    public void open(boolean topPriority)
    {
        super.open(topPriority);

        float aSpace = engine.mindim * 0.078f;
        // Margins of 10% left and right and 35% top and bottom centre the panel; on a 1000 by 2000
        // screen it spans 100..900 by 700..1300.
        currentBounds.set(engine.width * 0.1f, engine.height * 0.35f, engine.width * 0.8f, engine.height * 0.3f);
        // The close button sits one aSpace in from the right edge and 0.9 aSpace below the top.
        close.set(currentBounds.x + currentBounds.width - aSpace, currentBounds.y + currentBounds.height - aSpace * 0.9f, aSpace * 0.8f, aSpace * 0.8f, true);
        close.setWobbleReact(true);
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        batch.begin();

        close.render(batch,delta);

        // The font is shared, so its colour is set here to follow the open animation and put back
        // to opaque white after drawing.
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,getOpenAlpha());
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.9f);
        // The text wraps within 84% of the panel width, starting 8% in, with its first line at 72%
        // of the panel height.
        engine.game.assetProvider.fontMain.draw(batch, "" + engine.fragmentManager.getGeneralFragmentMessage(), currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height * 0.72f, currentBounds.width * 0.84f, Align.center, true);
        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);

        batch.end();
    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // A wide hit test on the close button is the only way out besides the popup base.
        if( close.checkInputWide() ) { close(); }
    }
}
