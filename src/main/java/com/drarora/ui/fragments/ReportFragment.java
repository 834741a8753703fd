/*
 * A confirmation popup with a red Report button and an X close button. init builds both buttons
 * once. open lays out the popup as a box 80% of the screen wide and 30% high, centred horizontally
 * with its bottom at 35% of the height, and places the buttons inside it. render draws the buttons
 * and a question chosen by the transition manager's report target. updateInput sends either a post
 * report or a user report through the net manager, then closes the popup.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * Popup that asks before reporting the transition manager's report target: the focus user or the
 * focus wall post.
 */
public class ReportFragment extends PopupFragmentBase
{
    /**
     * The transition manager's current value of this picks both the question shown and which net
     * call the Report button makes.
     */
    public enum ReportTarget
    {
        POST, USER
    }

    Button report;
    Button close;

    public ReportFragment(EngineController controller, EngineController.FragmentStateType t )
    {
        super(controller, t );
    }

    @Override
    public void init()
    {
        super.init();

        // Both buttons are built with unit bounds here and only get their real positions in open,
        // so open must run before the first render or tap.
        report = new Button( engine, 0,0f,1f,1f, false);
        report.setColor( new Color(1f,0.3f,0.3f,1f) );
        report.setColorDepressed( new Color(0.65f,0.35f,0.35f,1f) );
        report.setTexture( engine.game.assetProvider.buttonShaded );
        report.setIcon(engine.game.assetProvider.reportProf);
        report.setIconShrinker(0.13f);
        report.setWobbleReact(true);
        report.setTextAlignment(Align.center);
        report.setLabel("Report");
        report.setSound(engine.game.assetProvider.buttonSound);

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

        // aSpace is 7.8% of engine.mindim; e.g. mindim 1000 gives aSpace 78, so the X is 62.4
        // square with its left edge 78 in from the box's right edge and 70.2 below its top.
        float aSpace = engine.mindim * 0.078f;
        currentBounds.set(engine.width * 0.1f, engine.height * 0.35f, engine.width * 0.8f, engine.height * 0.3f);
        // The Report button spans the middle 60% of the box's width and runs from 12% to 37% of
        // its height, which leaves the upper part free for the question drawn at 72%.
        report.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.12f, currentBounds.width * 0.6f, currentBounds.height * 0.25f, false);
        close.set(currentBounds.x + currentBounds.width - aSpace, currentBounds.y + currentBounds.height - aSpace * 0.9f, aSpace * 0.8f, aSpace * 0.8f, true);
        close.setWobbleReact(true);
        report.setWobbleReact(true);
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        batch.begin();

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        report.render(batch,delta);
        report.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);
        close.render(batch,delta);

        // Any target other than POST reads as a user question, matching the else branch in
        // updateInput.
        String question = engine.transitionManager.getReportTarget() == ReportTarget.POST ? "Report this post?" : "Report this user?";
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        engine.game.assetProvider.fontMain.draw(batch, question, currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.72f, currentBounds.width * 0.9f, Align.center, true);

        batch.end();
    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // close is tested first and with the wide hit check, so a tap that both buttons would
        // accept closes the popup without reporting.
        if( close.checkInputWide() ) { close(); }
        else if( report.checkInput() )
        {
            if( engine.transitionManager.getReportTarget() == ReportTarget.POST )
            {
                // The report is sent and the popup closes in the same frame; nothing here waits
                // for a reply.
                engine.netManager.reportPost( engine.wallManager.getFocusWallPost() );
            }
            else
            {
                engine.netManager.reportUser( engine.state.focusUser );
            }
            close();
        }
    }
}
