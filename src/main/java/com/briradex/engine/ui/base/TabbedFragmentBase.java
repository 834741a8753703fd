/*
 * Sizes the tab bar from the screen's smaller dimension each time the fragment opens, and switches
 * tabs by matching a tab's position in tabs to the scroller at the same position in scrollers,
 * which then becomes the one drawn. render paints, in order, the background, the chosen scroller,
 * the bar with its tabs, the shadow under the bar and the close button, all faded by the open
 * alpha. updateInput closes the fragment when the close button is clicked with its widened hit
 * area.
 */
package com.briradex.engine.ui.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment with a row of tabs at the top of currentBounds, each showing its own scroller
 * (tabs.get(i) shows scrollers.get(i)), over an optional background, with an optional top bar
 * and close button.
 */
public class TabbedFragmentBase extends FragmentBase {
    protected List<Button> tabs = new ArrayList<>();
    protected List<Scroller> scrollers = new ArrayList<>();
    protected Button focusTab;
    protected Scroller scroller;
    protected float tabHeight;
    protected float closeHeight;
    protected boolean closeVisible = true;
    protected Color navColor = new Color(Color.WHITE);
    boolean bgVisible = true;
    boolean topBarVisible = true;
    Button closeButton;

    protected TabbedFragmentBase(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();
        // Its position and size are set again on every render, from the bar's current place.
        closeButton = new Button(engine, 0, 0, 1, 1, true);
        closeButton.setTexture(engine.game.assetProvider.xmark);
        closeButton.setColor(new Color(1f, 1f, 1f, 1f));
        closeButton.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        closeButton.setSound(engine.game.assetProvider.buttonSound);
    }

    /** Subclasses read tabHeight and closeHeight after this, so the tab sizes are set here. */
    @Override
    public void open(boolean resize) {
        super.open(resize);
        sizeTabs();
    }

    public void sizeTabs() {
        // For example, with mindim 1000 the bar is 80 tall and the close button 56 square.
        tabHeight = engine.mindim * 0.08f;
        closeHeight = tabHeight * 0.7f;
    }

    public void onTabOpened() {
    }

    /** Shows the tab's scroller at once (the caller may lay it out next) and marks the tab chosen. */
    protected void scheduleTabChange(Button tab) {
        int index = tabs.indexOf(tab);
        // A tab not in tabs (index -1) or with no scroller at its index changes nothing, and
        // onTabOpened is not called.
        if (index < 0 || index >= scrollers.size()) return;
        focusTab = tab;
        scroller = scrollers.get(index);
        for (Button t : tabs) {
            // Only the chosen tab stays depressed, so only its underline fades in.
            t.depressed = t == tab;
        }
        scroller.scheduleUiUpdate();
        onTabOpened();
    }

    protected Button getFocusTab() {
        return focusTab;
    }

    protected void setBgVisible(boolean visible) {
        bgVisible = visible;
    }

    protected void setTopBarVisible(boolean visible) {
        topBarVisible = visible;
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        float alpha = getOpenAlpha();
        // barY is the bottom of the tab bar, which sits tabHeight below the top edge of
        // currentBounds.
        float barY = currentBounds.y + currentBounds.height - tabHeight;
        batch.begin();
        if (bgVisible) {
            batch.setColor(1f, 1f, 1f, alpha);
            batch.draw(engine.game.assetProvider.tabbedFragmentBG, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        }
        // The scroller is drawn before the bar, so the bar and tabs cover any content scrolled
        // under them.
        if (scroller != null) scroller.render(batch, delta);
        if (!tabs.isEmpty()) {
            batch.setColor(navColor.r, navColor.g, navColor.b, navColor.a * alpha);
            batch.draw(engine.game.assetProvider.pane, currentBounds.x, barY, currentBounds.width, tabHeight);
            for (Button tab : tabs) {
                tab.renderWithAlpha(batch, delta, navColor.a * alpha);
            }
        }
        if (topBarVisible) {
            batch.setColor(0f, 0f, 0f, 0.5f * alpha);
            // The shadow is a strip 3% of mindim tall lying just below the bar.
            batch.draw(engine.game.assetProvider.tabbedFragShadow, currentBounds.x, barY - engine.mindim * 0.03f, currentBounds.width, engine.mindim * 0.03f);
        }
        if (closeVisible) {
            // The button is centred in a tabHeight-wide square at the bar's right end: with
            // tabHeight 80 and closeHeight 56 its x is the right edge minus 68 and its y is barY
            // plus 12.
            closeButton.set(currentBounds.x + currentBounds.width - tabHeight * 0.5f - closeHeight * 0.5f, barY + (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
            closeButton.renderWithAlpha(batch, delta, alpha);
        }
        // Resetting to white keeps the fade alpha from tinting whatever draws next with this
        // batch.
        batch.setColor(Color.WHITE);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        if (closeVisible && closeButton.checkInputWide()) close();
    }
}
