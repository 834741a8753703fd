/*
 * Keeps the stack of open UI fragments, drawn from index 0 upward. Opens and removals are queued
 * and applied at the start of each render(), so no change alters the list while it is being
 * walked. render also draws a dimming shade under popup and left fragments and works out whether a
 * fully open fragment covers the screen. updateInput and onBackPressed walk the stack from the top
 * down. The lists are created in init(), not in the constructor, so init() must run before any
 * other method.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.drarora.ui.fragments.AvatarPopupFragment;
import com.drarora.ui.fragments.LeftFragment;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.PopupFragmentBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class FragmentManager {
    EngineController engine;
    List<FragmentBase> openFragments;
    List<FragmentBase> deleteScheduledFragments;
    List<FragmentBase> addScheduledFragments;
    /**
     * Shared by updateInput and onBackPressed; each one resets it to the end of the list before
     * walking backward.
     */
    ListIterator<FragmentBase> reverseIterator;
    boolean isMainStackOpen;
    Rectangle fullScreenRect;
    boolean usesFullScreen;
    boolean usesStageArea;

    /**
     * Per-frame shade state: popupShadeRendered limits the shade to one draw per frame, and
     * tintAlpha carries the fade level from one frame to the next.
     */
    boolean popupShadeRendered;
    boolean shouldBeTinted;
    float tintAlpha;

    int stopRenderingStackAfter;

    String generalFragmentMessage;
    EngineController.GeneralFragmentStateType currentGeneralFragmentStateType;

    public boolean isUsesStageArea()
    {
        return usesStageArea;
    }

    public void setUsesStageArea(boolean val)
    {
        this.usesStageArea = val;
    }

    public FragmentManager(EngineController engine)
    {
        this.engine = engine;
    }

    public void init()
    {

        stopRenderingStackAfter = 999;
        usesFullScreen = false;
        openFragments = new ArrayList<FragmentBase>();
        deleteScheduledFragments = new ArrayList<FragmentBase>();
        addScheduledFragments = new ArrayList<FragmentBase>();
        // Inset by 0.1% on each side so that bounds exactly equal to the screen contain it. With a
        // width of 1000 the rect spans x 1 to 999, which bounds from 0 to 1000 contain.
        fullScreenRect = new Rectangle(engine.width * 0.001f, engine.height * 0.001f, engine.width * .998f, engine.height * 0.998f);

    }

    /**
     * open(false) runs even if the fragment is already open or queued, to restart its opening; it
     * is queued only once. One whose removal is pending is queued again, as render() removes it.
     */
    public void openFragment(FragmentBase frag)
    {
        if((openFragments.contains(frag) && !deleteScheduledFragments.contains(frag)) ||addScheduledFragments.contains(frag)) {
            frag.open(false);
        }
        else {
            frag.open(false);
            addScheduledFragments.add(frag);
        }
    }

    /**
     * A duplicate request is ignored; the fragment stays in the stack until the next render().
     */
    public void removeFragment(FragmentBase frag)
    {
        SmartLog.log("FragmentManager removeFragment " + frag.getType().name());
        SmartLog.logMethod();
        if(!deleteScheduledFragments.contains(frag)) {
            deleteScheduledFragments.add(frag);
        }
    }


    /**
     * Fades in at 2.4 per second and out at 4.0 per second, clamped to 0..1. From 0 with delta
     * 0.1, alpha becomes 0.24 and the pane is drawn at 0.7 × 0.24 = 0.168 opacity. A full fade-in
     * takes about 0.42 s.
     */
    public void renderPopupShade(SpriteBatch spriteBatch, float delta)
    {
        if(!popupShadeRendered) {
            //TODO freeze batch to avoid excessive flush calls

            if(shouldBeTinted) {
                tintAlpha += 2.4f * delta;
            }
            else {
                tintAlpha -= 4.0f * delta;
            }


            if(tintAlpha < 0.0f) {
                tintAlpha = 0.0f;
            }
            else if(tintAlpha > 1.0f) {
                tintAlpha = 1.0f;
            }

            spriteBatch.begin();
            spriteBatch.setColor(0, 0, 0, 0.7f * tintAlpha);
            spriteBatch.draw(engine.game.assetProvider.pane,0,0, engine.width, engine.height);
            spriteBatch.end();

            popupShadeRendered = true;
        }
    }

    public void render(SpriteBatch spriteBatch, float delta)
    {

        usesFullScreen = false;
        usesStageArea = false;
        popupShadeRendered = false;
        shouldBeTinted = false;

        // Removals are applied before additions, so a fragment removed and reopened in the same
        // frame ends up open.
        Iterator<FragmentBase> iter = deleteScheduledFragments.iterator();
        while(iter.hasNext()) {

            FragmentBase fragment = iter.next();
            openFragments.remove(fragment);
        }
        deleteScheduledFragments.clear();

        Iterator<FragmentBase> addIterator = addScheduledFragments.iterator();
        while(addIterator.hasNext()) {
            FragmentBase addFrag = addIterator.next();
            // Main-stack, popup and left fragments go on top. Others go to the bottom: index 1
            // when the CHAT fragment is in the stack, so whatever sits at index 0 stays below, and
            // index 0 otherwise.
            if(addFrag.isInMainStack || (addFrag instanceof PopupFragmentBase || addFrag instanceof LeftFragment)) {
                openFragments.add(addFrag);
                SmartLog.log("FragManager adding frag at top: " + addFrag.getType().name());
            }
            else {
                if(openFragments.contains(engine.game.getFragment(EngineController.FragmentStateType.CHAT))) {
                    openFragments.add(1, addFrag);
                }
                else {
                    openFragments.add(0, addFrag);
                }



                SmartLog.log("FragManager adding frag at bottom: " + addFrag.getType().name());
            }
        }

        addScheduledFragments.clear();

        // These flags are worked out again every frame, so their getters report the result of the
        // last render.
        isMainStackOpen = false;
        Iterator<FragmentBase> iterator = openFragments.iterator();
        while(iterator.hasNext()) {
            FragmentBase fragment = iterator.next();
            if(fragment instanceof PopupFragmentBase || fragment instanceof LeftFragment) {

                //TODO reduce number of gl flushes when multiple popups opened

                if(!(fragment instanceof AvatarPopupFragment)) {
                    // The shade is drawn before the first such fragment, so it sits above all
                    // lower fragments. If that popup is closing, shouldBeTinted is false and the
                    // shade fades out.
                    shouldBeTinted = true;
                    if(fragment.closing) shouldBeTinted = false;
                    renderPopupShade(spriteBatch, delta);
                }

            }

            fragment.render(spriteBatch, delta);
            // Only a fragment that is fully open and covers the inset screen rect marks the screen
            // as fully used.
            if(fragment.fullyOpen && fragment.getCurrentBounds().contains(fullScreenRect)) {
                usesFullScreen = true;
                usesStageArea = true;

                if(fragment.isInMainStack) {
                    isMainStackOpen = true;
                }
            }
        }


    }

    public void resize()
    {
        // Reopens each fragment at the new size unless it is closing or due for removal. Errors
        // are logged per fragment so that one failure does not stop the rest.
        fullScreenRect.set(engine.width * 0.001f, engine.height * 0.001f, engine.width * .998f, engine.height * 0.998f);
        Iterator<FragmentBase> iterator = openFragments.iterator();
        while(iterator.hasNext()) {
            FragmentBase fragment = iterator.next();

            try {
                if(!deleteScheduledFragments.contains(fragment)	&& !fragment.closing) fragment.open(true);
            }
            catch(Exception ex) {
                SmartLog.logError("error", ex);
            }
        }
    }

    public void checkSort()
    {

    }




    public void updateInput(float delta)
    {

        // Walks from the top down and stops after the first popup or left fragment other than
        // AvatarPopupFragment. The walk still stops there when engine.inputBound makes fragments
        // skip input.
        reverseIterator = openFragments.listIterator(openFragments.size());
        while(reverseIterator.hasPrevious()) {
            FragmentBase fragment = reverseIterator.previous();
            if(!engine.inputBound) fragment.updateInput(delta);

            // popups and side panels take input from everything below them
            if(fragment instanceof PopupFragmentBase || fragment instanceof LeftFragment) {
                if(!(fragment instanceof AvatarPopupFragment)) {
                    break;
                }

            }

        }


    }

    /**
     * Only queues the removals, so iterating openFragments here is safe from concurrent changes;
     * the fragments leave the stack on the next render().
     */
    public void signOutHideFrags()
    {
        Iterator<FragmentBase> iterator = openFragments.iterator();
        while(iterator.hasNext()) {
            FragmentBase fragment = iterator.next();
            removeFragment(fragment);
        }
    }

    /**
     * Offered only when isOFFICIAL_USER() is true; the topmost fragment that returns true consumes
     * the press, and false means none handled it.
     */
    public boolean onBackPressed()
    {
        if(engine.connectionManager.isOFFICIAL_USER()) {
            reverseIterator = openFragments.listIterator(openFragments.size());
            while(reverseIterator.hasPrevious()) {
                FragmentBase fragment = reverseIterator.previous();

                if(fragment.onBackPressed()) return true;


            }
        }

        return false;

    }

    public boolean usesFullScreen()
    {
        return usesFullScreen;
    }

    public void setGeneralFragmentMessage(String message)
    {
        this.generalFragmentMessage = message;
    }

    public boolean isMainStackOpen()
    {
        return isMainStackOpen;
    }

    public void setMainStackOpen(boolean val)
    {
        this.isMainStackOpen = val;
    }

    public void setGeneralFragmentType(EngineController.GeneralFragmentStateType type)
    {
        this.currentGeneralFragmentStateType = type;
    }

    public EngineController.GeneralFragmentStateType getGeneralFragmentStateType()
    {
        return currentGeneralFragmentStateType;
    }

    public String getGeneralFragmentMessage()
    {
        return generalFragmentMessage;
    }

    public List<FragmentBase> getOpenFragments()
    {
        return openFragments;
    }

    public void setOpenFragments(List<FragmentBase> openFragments)
    {
        this.openFragments = openFragments;
    }

    public void forceRemoveFragsDisconnect()
    {
        SmartLog.logMethod();
    }

    public void forceCorrectFrags()
    {
        Iterator<FragmentBase> iterator = openFragments.iterator();
        while(iterator.hasNext()) {
            FragmentBase fragment = iterator.next();

            if(engine.state.stateType == EngineController.EngineStateType.HOME) {
            }

        }
    }
}
