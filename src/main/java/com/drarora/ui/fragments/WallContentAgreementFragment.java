/*
 * Shows a content-rules popup with four check boxes, and records agreement only when all four are
 * ticked before "I Agree" is pressed. init builds two wrapping labels, a banner, the agree and
 * close buttons, and four boxes that start with the unchecked texture. open lays all of these out
 * in one fixed panel whatever the screen orientation. updateInput flips each box's flag and
 * texture on tap; on agree with every flag set it toggles the stored preference, tells
 * wallManager, and closes. Any close, whether from the X or after agreeing, clears wallManager's
 * three submit-request flags.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class WallContentAgreementFragment extends PopupFragmentBase
{
    Button yep;
    Button banner;
    Button close;

    /**
     * Each check button pairs with one of the flags below; the texture shows checkYes or checkNo
     * to match the flag's value.
     */
    Button checkExplicit;
    Button checkRude;
    Button checkUnderage;
    Button checkSpam;

    Label theseAreTheRules;
    Label dontBreakRules;

    /**
     * The flags start false and change only in updateInput. Neither open nor close resets them, so
     * ticks carry over when the popup is reopened in the same instance.
     */
    boolean explicitChecked = false;
    boolean rudeChecked = false;
    boolean underageChecked = false;
    boolean spamChecked = false;

    public WallContentAgreementFragment(EngineController controller, EngineController.FragmentStateType t )
    {
        super(controller, t );
    }

    @Override
    public void init()
    {
        super.init();

        // The rule labels wrap over several lines and may shrink down to 0.7 of the
        // extra-extra-small scale to fit their boxes.
        theseAreTheRules = new Label( engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.99f );
        theseAreTheRules.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        theseAreTheRules.setColor(Color.WHITE);
        theseAreTheRules.setSingleLine(false);
        theseAreTheRules.setAlign( Align.center );
        theseAreTheRules.setContent( "In order to submit content you must agree to:" );

        dontBreakRules = new Label( engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.99f );
        dontBreakRules.setMinFontScale( engine.game.assetProvider.fontScaleXXSmall * 0.7f );
        dontBreakRules.setColor(Color.WHITE);
        dontBreakRules.setSingleLine(false);
        dontBreakRules.setAlign( Align.center );
        dontBreakRules.setContent( "If you break the rules you will be banned permanently." );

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

        yep = new Button( engine, 0,0f,1f,1f, false); //  "I AGREE"
        yep.setTexture( engine.game.assetProvider.buttonShaded );
        yep.setColor( Colors.get("buttonBlue") );
        yep.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel("I Agree" );
        yep.setSound(engine.game.assetProvider.buttonSound);

        close = new Button( engine, 0,0f,1f,1f, true);
        close.setTexture( engine.game.assetProvider.xmark);
        close.setColor( new Color(1f,1f,1f,1f) );
        close.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // Each box starts with the checkNo texture and an empty label, consistent with its flag
        // starting false.
        checkExplicit = new Button( engine, 0,0f,1f,1f, false);
        checkExplicit.setTexture( engine.game.assetProvider.checkNo);
        checkExplicit.setColor( new Color(0.9f,0.9f,0.9f,1f) );
        checkExplicit.setWobbleReact(true);
        checkExplicit.setLabel("" );
        checkExplicit.setSound(engine.game.assetProvider.buttonSound);

        checkRude = new Button( engine, 0,0f,1f,1f, false);
        checkRude.setTexture( engine.game.assetProvider.checkNo);
        checkRude.setColor( new Color(0.9f,0.9f,0.9f,1f) );
        checkRude.setWobbleReact(true);
        checkRude.setLabel("" );
        checkRude.setSound(engine.game.assetProvider.buttonSound);

        checkUnderage = new Button( engine, 0,0f,1f,1f, false);
        checkUnderage.setTexture( engine.game.assetProvider.checkNo);
        checkUnderage.setColor( new Color(0.9f,0.9f,0.9f,1f) );
        checkUnderage.setWobbleReact(true);
        checkUnderage.setLabel("" );
        checkUnderage.setSound(engine.game.assetProvider.buttonSound);

        checkSpam = new Button( engine, 0,0f,1f,1f, false);
        checkSpam.setTexture( engine.game.assetProvider.checkNo);
        checkSpam.setColor( new Color(0.9f,0.9f,0.9f,1f) );
        checkSpam.setWobbleReact(true);
        checkSpam.setLabel("" );
        checkSpam.setSound(engine.game.assetProvider.buttonSound);
    }

    public void open(boolean topPriority)
    {
        super.open(topPriority);

        // aSpace sizes the banner and the close mark, and bSpace sizes the square check boxes. For
        // example, with mindim 600 these are 46.8 and 30.
        float aSpace = engine.mindim * 0.078f;
        float bSpace = engine.mindim * 0.05f;
        // Unlike the upload popup, this one uses a single portrait-style panel: 5% to 95% of the
        // width and 22% to 80% of the height.
        currentBounds.set(engine.width*0.05f, engine.height*0.22f, engine.width*0.9f, engine.height*0.58f);
        banner.set(currentBounds.x + currentBounds.width*0.23f, currentBounds.y + currentBounds.height*1f - aSpace*1.1f, currentBounds.width*0.57f, aSpace, true);

        // "I Agree" is centred at 30% to 70% of the panel width, 5% above the panel bottom, and
        // its height comes from mindim rather than from the panel.
        yep.set(currentBounds.x + currentBounds.width*0.3f, currentBounds.y + currentBounds.height*0.05f, currentBounds.width*0.4f, engine.mindim*0.1f, false);

        close.set(currentBounds.x + currentBounds.width*1f-aSpace, currentBounds.y + currentBounds.height*1f-aSpace*0.95f,0.9f*aSpace,aSpace*0.9f, true);

        // The boxes share x at 70% of the panel width and step down in rows 10% of the panel
        // height apart, from 70% to 40%.
        checkExplicit.set( currentBounds.x + currentBounds.width*0.7f, currentBounds.y + currentBounds.height*0.7f, bSpace,bSpace, true);
        checkRude.set( currentBounds.x + currentBounds.width*0.7f, currentBounds.y + currentBounds.height*0.6f, bSpace,bSpace, true);
        checkUnderage.set( currentBounds.x + currentBounds.width*0.7f, currentBounds.y + currentBounds.height*0.5f, bSpace,bSpace, true);
        checkSpam.set( currentBounds.x + currentBounds.width*0.7f, currentBounds.y + currentBounds.height*0.4f, bSpace,bSpace, true);

        // Both labels span 10% to 90% of the panel width; one sits near the top at 81% height and
        // the other near the bottom at 21%.
        theseAreTheRules.setSize( currentBounds.width * 0.8f, currentBounds.height * 0.13f );
        theseAreTheRules.setPosition( currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.81f);

        dontBreakRules.setSize( currentBounds.width * 0.8f, currentBounds.height * 0.13f );
        dontBreakRules.setPosition( currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.21f);

        close.setWobbleReact(true);
        banner.setWobbleReact(true);
        yep.setWobbleReact(true);
    }

    /**
     * Closing clears the reply, post and thread submit requests, so cancelling with the X drops
     * whatever submission was pending.
     */
    public void close()
    {
        super.close();

        engine.wallManager.replySubmitRequested = false;
        engine.wallManager.postSubmitRequested = false;
        engine.wallManager.threadSubmitRequested = false;
    }

    public void preload()
    {
        super.preload();
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        batch.begin();

        batch.setColor( 1f, 1f, 1f, 0.7f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale( engine.game.assetProvider.fontScaleSmall );

        banner.render(batch,delta);
        yep.render(batch,delta);
        yep.renderText(batch, engine.game.assetProvider.fontMain, 0.69f, engine.game.assetProvider.fontScaleLarge);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        checkExplicit.render(batch,delta);
        checkRude.render(batch,delta);
        checkUnderage.render(batch,delta);
        checkSpam.render(batch,delta);

        theseAreTheRules.render( batch, delta, 1f );
        dontBreakRules.render( batch, delta, 1f );

        // The rule text runs from the panel's left edge and is right-aligned within 65% of the
        // width, which leaves a 5% gap before the boxes at 70%. With a panel width of 900, the
        // text ends at x+585 and the boxes start at x+630.
        float ruleTextWidth = currentBounds.width*0.65f;

        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        // Text is right-aligned and its y is set 70% up each box so every line sits level
        // with its check box.
        engine.game.assetProvider.fontMain.draw(batch, "No sexual content", currentBounds.x, checkExplicit.bounds.y + (checkExplicit.bounds.height*0.7f),ruleTextWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, "No rude behavior", currentBounds.x, checkRude.bounds.y + (checkRude.bounds.height*0.7f),ruleTextWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, "No users under 13", currentBounds.x, checkUnderage.bounds.y + (checkUnderage.bounds.height*0.7f),ruleTextWidth, Align.right, true);
        engine.game.assetProvider.fontMain.draw(batch, "No Spamming", currentBounds.x, checkSpam.bounds.y + (checkSpam.bounds.height*0.7f),ruleTextWidth, Align.right, true);

        close.render(batch,delta);

        engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
        // The font is left at the extra-large scale after this pass; every draw in this file sets
        // its own scale first.
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

        batch.end();
    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        boolean notPressed = true;

        // A close tap ends the frame's handling, so that tap cannot also toggle a box or press
        // agree.
        if( close.checkInputWide() ) { notPressed = false; close(); }

        if( notPressed )
        {
            if(banner.checkInput()) { }

            if(notPressed)
            {
                if(yep.checkInput() )
                {
                    // All four flags must be true. If any is false, the user gets an alert and
                    // nothing is stored.
                    if( explicitChecked && rudeChecked && underageChecked && spamChecked )
                    {
                        // The preference is toggled, not set, and wallManager is notified before
                        // close() clears the submit-request flags, so that call still sees them as
                        // they were.
                        engine.userPrefs.toggleSetting( PrefType.AGREED_TO_WALL_CONTENT_TERMS );
                        engine.wallManager.onSubmissionTermsAgreed();
                        close();
                    }
                    else
                    {
                        engine.alertManager.alert("You must agree to conditions to submit content!" );
                    }
                }

                // Each box is tested independently with the wide check, so one frame can flip more
                // than one box. Every flip swaps the flag and the texture together, keeping them
                // in step.
                if( checkExplicit.checkInputWide() )
                {
                    if( !explicitChecked )
                    {
                        checkExplicit.setTexture( engine.game.assetProvider.checkYes );
                        explicitChecked = true;
                    }
                    else
                    {
                        checkExplicit.setTexture( engine.game.assetProvider.checkNo );
                        explicitChecked = false;
                    }
                }

                if( checkRude.checkInputWide() )
                {
                    if( !rudeChecked )
                    {
                        checkRude.setTexture( engine.game.assetProvider.checkYes );
                        rudeChecked = true;
                    }
                    else
                    {
                        checkRude.setTexture( engine.game.assetProvider.checkNo );
                        rudeChecked = false;
                    }
                }

                if( checkUnderage.checkInputWide() )
                {
                    if( !underageChecked )
                    {
                        checkUnderage.setTexture( engine.game.assetProvider.checkYes );
                        underageChecked = true;
                    }
                    else
                    {
                        checkUnderage.setTexture( engine.game.assetProvider.checkNo );
                        underageChecked = false;
                    }
                }

                if( checkSpam.checkInputWide() )
                {
                    if( !spamChecked )
                    {
                        checkSpam.setTexture( engine.game.assetProvider.checkYes );
                        spamChecked = true;
                    }
                    else
                    {
                        checkSpam.setTexture( engine.game.assetProvider.checkNo );
                        spamChecked = false;
                    }
                }
            }
        }
    }
}
