/*
 * Drives MyInputProcessor directly with typed characters, key presses and scroll steps, and
 * measures InputMenu's emoji layout inside the shared running app. The first test puts a Mockito
 * application that reports a desktop type and a clipboard into Gdx.app, then restores the previous
 * application so later tests see the real one. The second sizes an InputField so a chosen number
 * of emojis fit per row, opens the emoji menu, and counts the buttons in each row by grouping them
 * on their bottom y.
 */
package com.briradex.engine.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Clipboard;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.drarora.ChatTestSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The rules under the chat's text input: MyInputProcessor and InputMenu (its submit: ChatFragmentTest). */
public class InputRulesTest {
    @Test
    public void processorKeepsPrintableAsciiPastesOnlyAfterCtrlReadsDeletesAndScrollsOnce() {
        Application real = Gdx.app;
        // When an application is already running, every call the mock doesn't stub is delegated to
        // it, so only getType and getClipboard change; with none, unstubbed calls return Mockito
        // defaults.
        Application desktop = real == null ? mock(Application.class) : mock(Application.class, delegatesTo(real));
        Clipboard clipboard = mock(Clipboard.class);
        doReturn("pasted\u00e9!").when(clipboard).getContents();
        doReturn(Application.ApplicationType.Desktop).when(desktop).getType();
        doReturn(clipboard).when(desktop).getClipboard();
        Gdx.app = desktop;
        try {
            MyInputProcessor input = new MyInputProcessor(null);
            // Of these nine characters only a, Z, ~ and space survive: é is above ASCII, newline,
            // tab and backspace are control characters, and 0x7f is DEL.
            for (char c : "a\u00e9\n\t\bZ~ \u007f".toCharArray()) input.keyTyped(c);
            input.keyTyped((char) 0);
            assertEquals("no Ctrl, no paste", "aZ~ ", input.getBuffer());

            input.keyDown(Input.Keys.CONTROL_LEFT);
            input.keyTyped('v');
            input.keyTyped((char) 0);
            // With Ctrl held, the v yields the clipboard's text instead of itself, and the é in
            // that text is filtered like typed input. The buffer holds only this, not aZ~ before
            // it, so getBuffer hands back and clears whatever was gathered since its last read.
            assertEquals("the clipboard, filtered; the v dropped", "pasted!", input.getBuffer());
            input.keyTyped('v');
            assertEquals("reading ended the Ctrl state", "v", input.getBuffer());

            input.keyDown(Input.Keys.BACKSPACE);
            input.keyDown(Input.Keys.BACKSPACE);
            // getDeletion answers true once and then resets.
            assertTrue(input.getDeletion());
            assertFalse("two deletes read as one", input.getDeletion());
            input.scrolled(0f, 1f);
            input.scrolled(0f, 3f);
            // Only the second step of 3 counts, scaled by 0.2 to 0.6; the first step of 1 is
            // overwritten rather than added, which would give 0.8.
            assertEquals("the latest step, scaled", 0.6f, input.getLastScrolled(), 1e-6f);
            // Reading resets the scroll to 0, so each step is read once.
            assertEquals(0f, input.getLastScrolled(), 0f);
        } finally {
            Gdx.app = real;
        }
    }

    @Test
    public void emojiRowsWrapAtTheRightEdgeExceptForTheLastTwo() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        int n = app.call(() -> app.engine.emojiPainter.getEmojiList().size());
        // With room for n-2 per row, the n emojis fill one row and the last two wrap onto a
        // second.
        assertEquals(Arrays.asList(n - 2, 2), app.call(() -> rowSizes(app.engine, n - 2)));
        // With room for n-1, nothing wraps: the single leftover emoji stays on the row.
        assertEquals(Arrays.asList(n), app.call(() -> rowSizes(app.engine, n - 1)));
    }

    /** The panel of a field whose rows hold `fit` emojis; checks its height against the rows. */
    static List<Integer> rowSizes(EngineController engine, int fit) {
        // The emoji size the panel is checked against: an eighth of mindim, scaled by 0.656.
        float size = engine.mindim * 0.125f * 0.656f;
        InputField field = new InputField(engine);
        // The width is 1.7 sizes plus fit-0.5 steps of 1.09 sizes; for example, fit 10 gives 1.7 +
        // 9.5 × 1.09 = 12.055 sizes.
        field.set(10f, 100f, size * 1.7f + (fit - 0.5f) * size * 1.09f, 50f);
        field.menu.openEmojiMenu();
        List<Integer> rows = new ArrayList<>();
        float y = Float.NaN;
        for (Button b : field.menu.emojiButtons) {
            // A change of bottom y starts a new row; NaN compares unequal to every y, so the first
            // button always opens one.
            if (b.bounds.y != y) rows.add(0);
            rows.set(rows.size() - 1, rows.get(rows.size() - 1) + 1);
            y = b.bounds.y;
        }
        // Each row adds 1.12 sizes to the panel's height.
        assertEquals(size * 1.12f * rows.size(), field.menu.emojiBounds.height, 1e-3f);
        return rows;
    }
}
