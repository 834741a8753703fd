/*
 * Draws and handles the small button row that sits on an input field while it has focus: a submit
 * button, an emoji-menu toggle and a trash button, plus a grid of emoji buttons built once from
 * the engine's emoji list. Each frame the owner calls updateInput to act on presses and learn
 * whether the menu took the input, and render to position and draw everything. openEmojiMenu lays
 * the grid out from the field's current bounds, and emojiMenuOpenAlpha drives the pane's slide-in
 * and fade-out. Emoji presses and the trash button write straight into the field's content.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Glitterer;

import java.util.ArrayList;
import java.util.List;

public class InputMenu {
    EngineController engine;
    InputField inputField;

    Button submit;
    Button emojiMenu;
    Button trash;
    List<Button> emojiButtons;

    boolean emojiMenuOpen;
    /**
     * Pane animation progress from 0 (hidden) to 1 (fully shown); render keeps lowering it after
     * closing, so the pane still animates out once emojiMenuOpen is false.
     */
    float emojiMenuOpenAlpha;

    float mainBWidth;

    /**
     * Holds a 1x1 placeholder until openEmojiMenu sets it, which does no harm because the pane is
     * drawn only after alpha has risen, and alpha only rises while open.
     */
    Rectangle emojiBounds;

    public InputMenu(EngineController engine, InputField inputField) {
        this.engine = engine;
        this.inputField = inputField;

        emojiButtons = new ArrayList<>();

        mainBWidth = 0.11f * engine.mindim;

        this.emojiBounds = new Rectangle(0, 0, 1, 1);

        // Submit starts at 8% of the shorter screen side and alone gets a glitter effect; the
        // others start at 1x1 until updateBounds sizes them.
        submit = new Button(engine, 0, 0, engine.mindim * 0.08f, engine.mindim * 0.08f, true);
        submit.setTexture(engine.game.assetProvider.chatChat);
        submit.setColor(new Color(1f, 1f, 1f, 1f));
        submit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        submit.setWobbleReact(true);
        submit.setSound(engine.game.assetProvider.buttonSound);
        Glitterer glitterer = new Glitterer(engine, submit);
        submit.setGlitterer(glitterer);

        emojiMenu = new Button(engine, 0, 0, 1, 1, true);
        emojiMenu.setTexture(engine.game.assetProvider.emojiMenuIcon);
        emojiMenu.setColor(new Color(1f, 1f, 1f, 1f));
        emojiMenu.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        emojiMenu.setWobbleReact(true);
        emojiMenu.setSound(engine.game.assetProvider.buttonSound);

        trash = new Button(engine, 0, 0, 1, 1, true);
        trash.setTexture(engine.game.assetProvider.trashcan);
        trash.setColor(new Color(1f, 1f, 1f, 1f));
        trash.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        trash.setWobbleReact(true);
        trash.setSound(engine.game.assetProvider.buttonSound);

        initEmojiMenu();
    }

    /**
     * One button per emoji, in list order, with the emoji's region as texture and its code as
     * label; updateInput appends that label to the field.
     */
    private void initEmojiMenu() {
        for (EmojiPainter.Emoji e : engine.emojiPainter.getEmojiList()) {
            SmartLog.log("InputMenu initEmojiMenu: " + e.getCode());
            SmartLog.log("InputMenu initEmojiMenu: " + e.getRegion().toString());

            Button b = new Button(engine, 0, 0, 1, 1, true);
            b.setTexture(e.getRegion());
            b.setColor(new Color(1f, 1f, 1f, 1f));
            b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
            b.setWobbleReact(true);
            b.setSound(engine.game.assetProvider.buttonSound);
            b.setLabel(e.getCode());
            emojiButtons.add(b);
        }
    }

    public void openEmojiMenu() {
        emojiMenuOpen = true;

        // Cells are 8.2% of the shorter screen side: with mindim 1000 a cell is 82, each step is
        // 1.09 × 82 ≈ 89.4 and the 0.3 margin is 24.6.
        float emojiSize = engine.mindim * 0.125f * 0.656f;

        float bbX = inputField.getX() + emojiSize * 0.3f;

        // In portrait the pane starts just inside the field's left edge; in landscape it starts
        // right after the field's right edge.
        if (engine.landscape) {
            bbX = inputField.getX() + inputField.bounds.width + emojiSize * 0.3f;
        }

        // Portrait lifts the pane above the main button row, 1.2 button widths over the field;
        // landscape aligns it with the field's bottom.
        float bbY = inputField.getY() + inputField.getHeight() + mainBWidth * 1.2f;

        if (engine.landscape) {
            bbY = inputField.getY();
        }

        // In portrait this is the field's right edge minus a margin; it is used only as the right
        // limit for wrapping.
        float boundRight = inputField.getX() + inputField.bounds.width - emojiSize * 0.3f;

        if (engine.landscape) {
            // Landscape lets the grid run up to one more field width to the right.
            boundRight = inputField.getX() + inputField.bounds.width * 2.0f - emojiSize * 0.1f;
        }

        float rows = 1;

        float buttonX = bbX + emojiSize * 0.1f;
        float buttonY = bbY + emojiSize * 0.1f;

        float listEnd = emojiButtons.size() - 1;
        float counter = 0;

        for (Button b : emojiButtons) {
            b.set(buttonX, buttonY, emojiSize, emojiSize, true);
            b.setWobbleReact(true);
            buttonX += emojiSize * 1.09f;
            // When the next cell would cross boundRight a new row starts at bbX, but only while at
            // least two buttons remain, so the final button stays on its row even if it overruns.
            if (buttonX + emojiSize > boundRight) {
                if (counter < listEnd - 1) {
                    buttonY += emojiSize * 1.02f;
                    rows++;
                    buttonX = bbX;
                }
            }
            counter++;
        }

        // Height gives each row 1.12 cells, e.g. three rows of 82 make 275.5; the width is the
        // field width minus both 0.3 margins.
        emojiBounds.set(bbX, bbY, inputField.bounds.width - emojiSize * 0.6f, emojiSize * 1.12f * rows);
    }

    public void closeEmojiMenu() {
        emojiMenuOpen = false;
    }

    /**
     * Draws nothing unless the field has focus; the three buttons hover just above the field's top
     * edge, trash at the left, submit at the right, the toggle one slot left of submit.
     */
    public void render(SpriteBatch batch, float delta) {
        if (inputField.hasFocus) {
            submit.setHovering(inputField.bounds.x + inputField.bounds.width - mainBWidth * 1.1f, inputField.bounds.y + inputField.bounds.height + mainBWidth * 0.05f, delta);
            emojiMenu.setHovering(inputField.bounds.x + inputField.bounds.width - mainBWidth * 2.2f, inputField.bounds.y + inputField.bounds.height + mainBWidth * 0.05f, delta);
            trash.setHovering(inputField.bounds.x + mainBWidth * 0.01f, inputField.bounds.y + inputField.bounds.height + mainBWidth * 0.05f, delta);

            submit.render(batch, delta);
            emojiMenu.render(batch, delta);
            trash.render(batch, delta);

            if (emojiMenuOpen) {
                // Alpha rises at 5 per second, so the pane is fully out after 0.2 s, growing
                // upward in portrait and rightward in landscape.
                emojiMenuOpenAlpha += 5.0f * delta;
                if (emojiMenuOpenAlpha > 1.0f) emojiMenuOpenAlpha = 1.0f;

                // draw background here
                batch.setColor(0, 0, 0, 1f);

                if (!engine.landscape) {
                    batch.draw(engine.game.assetProvider.pane, emojiBounds.x, emojiBounds.y, emojiBounds.width, emojiBounds.height * emojiMenuOpenAlpha);
                } else {
                    batch.draw(engine.game.assetProvider.pane, emojiBounds.x, emojiBounds.y, emojiBounds.width * emojiMenuOpenAlpha, emojiBounds.height);
                }

                batch.setColor(1f, 1f, 1f, 1f);

                for (Button b : emojiButtons) {
                    b.renderWithAlpha(batch, delta, emojiMenuOpenAlpha);
                }
            } else {
                // After closing, alpha drains at 6 per second (about 0.17 s from full), shrinking
                // the pane and fading its tint and the emoji buttons together.
                if (emojiMenuOpenAlpha > 0) {
                    emojiMenuOpenAlpha -= 6.0f * delta;
                    if (emojiMenuOpenAlpha < 0.0f) emojiMenuOpenAlpha = 0.0f;

                    // draw background here
                    batch.setColor(0, 0, 0, emojiMenuOpenAlpha);

                    if (!engine.landscape) {
                        batch.draw(engine.game.assetProvider.pane, emojiBounds.x, emojiBounds.y, emojiBounds.width, emojiBounds.height * emojiMenuOpenAlpha);
                    } else {
                        batch.draw(engine.game.assetProvider.pane, emojiBounds.x, emojiBounds.y, emojiBounds.width * emojiMenuOpenAlpha, emojiBounds.height);
                    }

                    for (Button b : emojiButtons) {
                        b.renderWithAlpha(batch, delta, emojiMenuOpenAlpha);
                    }
                }
            }
        }
    }

    /**
     * True when any menu button fired or is still held, so the caller can treat the touch as
     * taken; emoji buttons are tested only while the menu is open.
     */
    public boolean updateInput(float delta) {
        boolean hitMenuButton = false;

        if (submit.checkInput()) {
            inputField.onMenuSubmitPressed();
            hitMenuButton = true;
        }
        if (emojiMenu.checkInput()) {
            if (!emojiMenuOpen) {
                openEmojiMenu();
            } else {
                closeEmojiMenu();
            }
            hitMenuButton = true;
        }
        if (trash.checkInput()) {
            inputField.setContent("");
            hitMenuButton = true;
        }

        if (emojiMenuOpen) {
            for (Button b : emojiButtons) {
                // Emoji buttons accept touches in a box 1.15 times their size.
                if (b.checkInputWide(1.15f, 1.15f)) {
                    inputField.setContent(inputField.getContent() + b.label);
                    hitMenuButton = true;
                }
                if (b.depressed) hitMenuButton = true;
            }
        }

        // A held button also counts, so a press-and-hold does not fall through to what lies
        // beneath.
        if (submit.depressed || emojiMenu.depressed || trash.depressed) {
            hitMenuButton = true;
        }

        return hitMenuButton;
    }

    /**
     * Puts the row advancement above y: submit as a full 0.11-mindim square at the right, the
     * toggle and trash at 90% size, the toggle 2.2 widths in from the right and trash at the left.
     */
    public void updateBounds(float x, float y, float width, float advancement) {
        float mainBSize = engine.mindim * 0.11f;
        submit.set(x + width - mainBSize * 1.1f, y + advancement, mainBSize, mainBSize, true);
        emojiMenu.set(x + width - mainBSize * 2.2f, y + advancement, mainBSize * 0.9f, mainBSize * 0.9f, true);
        trash.set(x + mainBSize * 0.01f, y + advancement, mainBSize * 0.9f, mainBSize * 0.9f, true);
    }

    /**
     * Moves the three buttons to the field's current top edge, with the same horizontal offsets as
     * updateBounds, taking positions from inputField.bounds.
     */
    public void updatePos(float newX, float newY) {
        float mainBSize = engine.mindim * 0.11f;
        submit.set(inputField.bounds.x + inputField.bounds.width - mainBSize * 1.1f, inputField.bounds.y + inputField.bounds.height);
        emojiMenu.set(inputField.bounds.x + inputField.bounds.width - mainBSize * 2.2f, inputField.bounds.y + inputField.bounds.height);
        trash.set(inputField.bounds.x + mainBSize * 0.01f, inputField.bounds.y + inputField.bounds.height);
    }

    /**
     * Restyles submit from another button's icon, spacing, texture and tints; its depressed color,
     * sound and glitter stay as the constructor set them.
     */
    public void setSubmitButtonSettings(Button button) {
        submit.setIcon(button.getIconTextureRegion());
        submit.setExtraIconSpacer(button.getExtraIconSpacer());
        submit.setTexture(button.getTexture());
        submit.setColor(button.getColor());
        submit.setIconColor(button.getIconColor());
        submit.setIconShrinker(button.getIconShrinker());
    }
}
