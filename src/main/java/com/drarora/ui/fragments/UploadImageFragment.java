/*
 * Shows a popup that offers a report button and an upload button under a banner, with a close mark
 * in the top-right corner. init builds and styles the four buttons once, and open must run after
 * it because open sizes currentBounds and places every button from it. render and updateInput both
 * read those positions. Tapping upload hands a message and a GENERAL fragment type to the fragment
 * manager, opens that fragment on top, and then closes this popup.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

public class UploadImageFragment extends PopupFragmentBase
{
    /**
     * Only the upload and close buttons lead anywhere; report and banner are checked for input but
     * trigger nothing themselves.
     */
    Button report;
    Button banner;
    Button upload;
    Button close;

    /**
     * The controller and fragment type go straight to the base class, which sets the engine
     * reference that init relies on.
     */
    public UploadImageFragment(EngineController controller, EngineController.FragmentStateType t )
    {
        super(controller, t );
    }

    @Override
    public void init()
    {
        super.init();

        //Init buttons
        banner = new Button( engine, 0,0f,1f,1f, false);
        banner.setTexture(engine.game.assetProvider.reviewBanner);
        banner.setIcon(engine.game.assetProvider.roomHome);
        banner.setIconShrinker(0.2f);
        banner.setIgnoreIconForText(false);
        banner.setColor( new Color(1f,1f,1f,1f) );
        banner.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        banner.setWobbleReact(true);
        banner.setTextAlignment(Align.center);
        banner.setSound(engine.game.assetProvider.buttonSound);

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

        upload = new Button( engine, 0,0f,1f,1f, false);
        upload.setColor( new Color(0.3f,0.3f,1f,1f) );
        upload.setColorDepressed( new Color(0.65f,0.35f,0.35f,1f) );
        upload.setTexture( engine.game.assetProvider.buttonShaded );
        upload.setIcon(engine.game.assetProvider.mysteryAvatar);
        upload.setIconShrinker(0.13f);
        upload.setWobbleReact(true);
        upload.setTextAlignment(Align.center);
        upload.setIgnoreIconForText(true);
        upload.setLabel("Upload Image");
        upload.setSound(engine.game.assetProvider.buttonSound);

        // Close is built with the last flag set to true, unlike the other three buttons, and it
        // uses the xmark texture with no label.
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

        // This is the base layout unit, used for the banner height and the close size. For
        // example, with mindim 600 it comes to 46.8.
        float aSpace = engine.mindim * 0.078f;

        if( engine.landscape )
        {
            // In landscape the panel takes the middle half of the width and 12% to 90% of the
            // height. With a 1000x600 screen that gives x 250, y 72, width 500, height 468.
            currentBounds.set(engine.width * 0.25f, engine.height * 0.12f, engine.width * 0.5f, engine.height * 0.78f);
            // The banner spans 23% to 80% of the panel width. Its top sits 0.1 aSpace below the
            // panel's top edge, because y is the top minus 1.1 aSpace and its height is aSpace.
            banner.set(currentBounds.x + currentBounds.width * 0.23f, currentBounds.y + currentBounds.height * 1f - aSpace * 1.1f, currentBounds.width * 0.57f, aSpace, true);

            report.set(currentBounds.x + currentBounds.width * 0.20f, currentBounds.y + currentBounds.height * 0.52f, currentBounds.width * 0.6f, currentBounds.height * 0.14f, false);
            upload.set(currentBounds.x + currentBounds.width * 0.10f, currentBounds.y + currentBounds.height * 0.28f, currentBounds.width * 0.8f, currentBounds.height * 0.14f, false);

            // Close is 0.8 aSpace square and is inset from the top-right corner. In the 1000x600
            // example it lands at x 703.2, y 497.88, with size 37.44.
            close.set(currentBounds.x + currentBounds.width - aSpace * 1f, currentBounds.y + currentBounds.height * 1f - aSpace * 0.90f, aSpace*0.8f, aSpace * 0.8f, true); //Close button.
        }
        else
        {
            // In portrait the panel is wider (90% of the width) and shorter (58% of the height),
            // starting 22% up the screen.
            currentBounds.set(engine.width * 0.05f, engine.height * 0.22f, engine.width * 0.9f, engine.height * 0.58f);
            banner.set(currentBounds.x + currentBounds.width*0.23f, currentBounds.y + currentBounds.height*1f - aSpace*1.1f, currentBounds.width*0.57f, aSpace, true);

            // Report sits at 55% of the panel height here, against 52% in landscape; every other
            // position matches the landscape branch.
            report.set(currentBounds.x + currentBounds.width*0.20f, currentBounds.y + currentBounds.height*0.55f,currentBounds.width*0.6f,currentBounds.height*0.14f, false);
            upload.set(currentBounds.x + currentBounds.width*0.10f, currentBounds.y + currentBounds.height*0.28f,currentBounds.width*0.8f,currentBounds.height*0.14f, false);

            close.set(currentBounds.x + currentBounds.width*1f-aSpace, currentBounds.y + currentBounds.height*1f-aSpace*0.90f,0.8f*aSpace,aSpace*0.8f, true);
        }

        // Wobble is switched on again on each open, so every popup shows the wobble reaction
        // afresh.
        close.setWobbleReact(true);
        banner.setWobbleReact(true);
        report.setWobbleReact(true);
        upload.setWobbleReact(true);
    }

    public void close()
    {
        super.close();
    }
    public void preload()
    {
        super.preload();
    }

    /**
     * The base render draws first, and this method then opens its own batch pass, so the base must
     * leave the batch ended.
     */
    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        batch.begin();

        // Batch alpha is set to 0.7 before the buttons are drawn. Font colour and scale are set as
        // well, because fontMain is shared through assetProvider and keeps whatever state the last
        // user left.
        batch.setColor( 1f, 1f, 1f, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale( engine.game.assetProvider.fontScaleSmall );

        banner.render(batch,delta);
        upload.render(batch,delta);
        // The upload label gets its own font and scale arguments here, so the small scale set
        // above does not govern it.
        upload.renderText(batch, engine.game.assetProvider.fontMain, 0.64f, engine.game.assetProvider.fontScaleMedium);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        close.render(batch,delta);

        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        // The font is re-scaled to 0.9 of the medium scale for the two explanatory lines; the
        // buttons are already drawn by this point.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium*0.9f);

        // Both lines wrap inside 90% of the panel width, centred around the same
        // column as the buttons.
        engine.game.assetProvider.fontMain.draw(batch, "Verify your account using FB to change your profile picture.", currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height*0.79f,currentBounds.width*0.9f, Align.center, true);

        engine.game.assetProvider.fontMain.draw(batch, "Or", currentBounds.x + currentBounds.width*0.05f, currentBounds.y + currentBounds.height*0.57f,currentBounds.width*0.9f, Align.center, true);

        batch.end();
    }

    /**
     * Close is tested first with the wide check. If it fires, the popup closes and no other button
     * is examined in that frame.
     */
    public void updateInput(float delta)
    {
        super.updateInput(delta);

        boolean notPressed = true;

        if( close.checkInputWide() ) { notPressed = false; close(); }

        if( notPressed )
        {
            // The banner's check result is discarded, so a tap on it does nothing here.
            if(banner.checkInput()) { }

            // Upload is tested only when report's check returns false, so a frame in which report
            // fires never reaches upload.
            if(notPressed && !report.checkInput() )
            {
                if(notPressed && upload.checkInput() )
                {
                    // The message and type are stored before openFragment runs, so that the
                    // GENERAL fragment finds them set. This popup is closed only after the new one
                    // has been opened.
                    engine.fragmentManager.setGeneralFragmentMessage("Upgrade your chat in order to upload a profile picture.");
                    engine.fragmentManager.setGeneralFragmentType( EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD );
                    engine.game.openFragment( EngineController.FragmentStateType.GENERAL,true );
                    close();
                }
            }
        }
    }
}
