/*
 * Exercises the chat fragment's input field and its menu through real taps and key events: typing
 * and Backspace, Enter, the emoji panel with submit, and trash. Private members of the menu and of
 * chat labels are read through get, which turns any reflective failure into an AssertionError.
 * Each sent line is awaited in labelTexts as the own username, ": ", then the text, which the test
 * takes as the server's echo. The finally block always drops the field's focus.
 */
package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.element.Button;
import com.drarora.ChatTestSupport;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;

/** Room chat and text input. */
public class ChatFragmentTest {
    @Test
    @SuppressWarnings("unchecked")
    public void typedLineAndEmojiGoToTheRoomAndShowInTheChatTrashEmpties() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        ChatFragment chat = app.call(() -> (ChatFragment) app.engine.game.getFragment(FragmentStateType.CHAT));
        InputField field = chat.inputField;
        // menu is a private field of the InputField, reached by reflection; its emoji, submit and
        // trash buttons are read the same way below.
        Object menu = get(field, "menu");
        try {
            // The field must report focus before any keys are sent, which the await below checks.
            tapCenter(app, field.bounds);
            app.await("field focused", () -> field.hasFocus);
            // the Backspace comes after the x within one frame
            app.run(() -> {
                // The expected content "Hello chat!" holds neither the accented character nor the
                // final x: the field is expected to drop the first, and Backspace removes the
                // second.
                for (char c : "Hello\u00e9 chat!x".toCharArray()) app.engine.inputProcessor.keyTyped(c);
                app.engine.inputProcessor.keyDown(Input.Keys.BACKSPACE);
            });
            app.await("typed text in the field", () -> field.getContent().equals("Hello chat!"));
            app.pressKey(Input.Keys.ENTER);
            // Chat lines are matched as the own username followed by ": ", so this prefix is built
            // once and reused.
            String self = app.call(() -> app.engine.initializer.getSelf().username) + ": ";
            app.await("the server's echo in the chat", () -> chat.labelTexts.contains(self + "Hello chat!"));
            // Sending with Enter is expected to empty the field.
            assertEquals("", app.call(field::getContent));

            tapCenter(app, ((Button) get(menu, "emojiMenu")).bounds);
            app.await("emoji panel open", () -> get(menu, "emojiMenuOpen"));
            // The first emoji button is paired with the first entry of emojiPainter's list, so the
            // assertions assume both lists share one order.
            tapCenter(app, ((List<Button>) get(menu, "emojiButtons")).get(0).bounds);
            EmojiPainter.Emoji emoji = app.engine.emojiPainter.getEmojiList().get(0);
            // Tapping an emoji writes its text code into the field, not an image.
            assertEquals(emoji.getCode(), app.call(field::getContent));
            tapCenter(app, ((Button) get(menu, "submit")).bounds);
            app.await("the emoji line in the chat", () -> chat.labelTexts.contains(self + emoji.getCode()));
            // labels and labelTexts are parallel lists: the index of the line's text selects its
            // label.
            Object label = app.call(() -> chat.labels.get(chat.labelTexts.indexOf(self + emoji.getCode())));
            List<?> draws = get(label, "emojiDrawList");
            // Exactly one draw entry whose region is the emoji's region shows the code was drawn
            // as one image and not as plain text.
            assertEquals("the emoji is drawn as its image", 1, draws.size());
            assertEquals(emoji.getRegion(), get(draws.get(0), "region"));

            app.run(() -> app.engine.inputProcessor.keyTyped('z'));
            app.await("junk typed", () -> field.getContent().equals("z"));
            tapCenter(app, ((Button) get(menu, "trash")).bounds);
            assertEquals("", app.call(field::getContent));
            // Trash empties the field but keeps its focus.
            assertTrue(app.call(() -> field.hasFocus));
        } finally {
            // Drops focus even after a failed assertion, so later tests start without a focused
            // field.
            app.run(() -> field.removeFocus(true));
        }
    }

    static void tapCenter(ChatTestSupport app, Rectangle bounds) throws Exception {
        // The bounds are copied inside app.call, so the centre is computed from one consistent
        // snapshot.
        Rectangle r = app.call(() -> new Rectangle(bounds));
        app.tap(r.x + r.width / 2, r.y + r.height / 2);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own runtime class, so a field declared
            // on a superclass fails here with NoSuchFieldException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // Unchecked cast: a wrong T at the call site fails there with a ClassCastException,
            // not here.
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
