/*
 * Composes new wall content or a private message, with the type fixed per instance deciding title,
 * placeholder, submit target and whether the message history and delete button appear. open lays
 * out the buttons and field inside the popup's bounds and, on a real open, clears and focuses the
 * field. updateInput checks close, then history delete, then the field and send button, returning
 * after the first two so one frame does one thing. submit only sends; it neither clears the field
 * nor closes the popup.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.network.PrivateMessageThread;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;

import java.util.List;

/**
 * The composer, one instance per type: a post to the focus thread, a new thread, a reply to the
 * focus post, or a private message to the focus PM thread's user (whose last messages show above
 * the field, with a button that deletes them). A successful wall submission and an answered private message close it.
 */
public class NewContentFragment extends PopupFragmentBase
{
    /**
     * At most six of the newest private messages are drawn above the field.
     */
    static final int SHOWN_MESSAGES = 6;

    InputField field;
    Button send;
    Button close;
    Button deleteHistory;

    public NewContentFragment(EngineController controller, EngineController.FragmentStateType t )
    {
        super(controller, t );
    }

    @Override
    public void init()
    {
        super.init();

        field = new InputField(engine);
        field.setMaxChars(2000);
        field.setUseShapeBackground(true);
        field.setNormalFontColor(new Color(1, 1, 1, 1f));
        field.setPlaceholderFontColor(new Color(1, 1, 1, .4f));
        field.setFontScale(engine.game.assetProvider.fontScaleSmall);
        // The placeholder is chosen once, from the fixed type.
        field.setPlaceholderContent(type == FragmentStateType.NEW_PRIVATE_MESSAGE ? "Write a message" : "Write something");

        send = new Button( engine, 0,0f,1f,1f, false);
        send.setTexture( engine.game.assetProvider.buttonShaded );
        send.setColor( new Color(0.3f,0.3f,1f,1f) );
        send.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        send.setWobbleReact(true);
        send.setTextAlignment(Align.center);
        send.setLabel("Send");
        send.setSound(engine.game.assetProvider.buttonSound);

        close = new Button( engine, 0,0f,1f,1f, true);
        close.setTexture( engine.game.assetProvider.xmark);
        close.setColor( new Color(1f,1f,1f,1f) );
        close.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // The delete button is built for every type but drawn and checked only for private
        // messages.
        deleteHistory = new Button( engine, 0,0f,1f,1f, true);
        deleteHistory.setTexture( engine.game.assetProvider.trashcan);
        deleteHistory.setColor( new Color(1f,0.5f,0.5f,1f) );
        deleteHistory.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        deleteHistory.setSound(engine.game.assetProvider.buttonSound);
    }

    public void open(boolean resize)
    {
        super.open(resize);

        float aSpace = engine.mindim * 0.078f;
        // Close sits in the top-right corner and the delete button one aSpace to its left, at the
        // same height.
        close.set(currentBounds.x + currentBounds.width - aSpace, currentBounds.y + currentBounds.height - aSpace * 0.95f, aSpace * 0.8f, aSpace * 0.8f, true);
        deleteHistory.set(close.bounds.x - aSpace, close.bounds.y, aSpace * 0.8f, aSpace * 0.8f, true);
        // Send is centred at 40% of the panel width, 4% above the bottom; on a 1000-wide panel it
        // spans x 300..700.
        send.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height * 0.04f, currentBounds.width * 0.4f, engine.mindim * 0.1f, false);
        // The field starts 0.04 mindim above the send button, 90% wide and 0.2 mindim tall.
        field.set(currentBounds.x + currentBounds.width * 0.05f, send.bounds.y + send.bounds.height + engine.mindim * 0.04f, currentBounds.width * 0.9f, engine.mindim * 0.2f);
        // The field may grow up to 45% of the panel height.
        field.setExpandable(currentBounds.height * 0.45f);

        // A resize keeps the typed text and focus; only a real open starts empty and focused.
        if( !resize )
        {
            field.setContent("");
            field.giveFocus();
        }
    }

    /**
     * Closing also drops the field's focus.
     */
    public void close()
    {
        super.close();
        field.removeFocus(false);
    }

    /**
     * Each type falls back to a plain title when its focus object is missing; any other type reads
     * as a new thread.
     */
    String title()
    {
        if( type == FragmentStateType.NEW_POST )
        {
            WallThread thread = engine.wallManager.getFocusThread();
            return "New post" + (thread == null ? "" : " in " + thread.getName());
        }
        if( type == FragmentStateType.NEW_RESPONSE )
        {
            WallPost post = engine.wallManager.getFocusWallPost();
            // Both the post and its creator are checked before the name is used.
            return post == null || post.getCreator() == null ? "Reply" : "Reply to " + post.getCreator().username;
        }
        if( type == FragmentStateType.NEW_PRIVATE_MESSAGE )
        {
            PrivateMessageThread thread = engine.privateMessageManager.getFocusPrivateMessageThread();
            return thread == null ? "Message" : "Message to " + thread.getOtherUser().username;
        }
        return "New thread";
    }

    /**
     * Blank or whitespace-only text sends nothing; text is trimmed before it goes out.
     */
    void submit()
    {
        String text = field.getContent().trim();
        if( text.length() == 0 ) return;

        if( type == FragmentStateType.NEW_POST )
        {
            engine.wallManager.submitPost(text);
        }
        else if( type == FragmentStateType.NEW_RESPONSE )
        {
            engine.wallManager.submitResponse(text);
        }
        else if( type == FragmentStateType.NEW_PRIVATE_MESSAGE )
        {
            // The recipient is the other user of the focus private message thread.
            engine.netManager.sendPrivateMessage(engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser(), text);
        }
        else
        {
            // One field: the thread is named after the start of its first line.
            String name = text.split("\n")[0];
            // A first line of 50 characters gives a 40-character name; a short first line such as
            // "Hi" becomes the whole name, while the full text is the body.
            engine.wallManager.submitThread(name.length() > 40 ? name.substring(0, 40) : name, text);
        }
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        BitmapFont font = engine.game.assetProvider.fontMain;
        float alpha = getOpenAlpha();
        float top = currentBounds.y + currentBounds.height;

        batch.begin();

        font.setColor(1f, 1f, 1f, alpha);
        font.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        String title = title();
        float titleX = currentBounds.x + currentBounds.width * 0.05f;
        // The title is cut with "..." so it ends before the delete button's x, for every type.
        font.draw(batch, title, titleX, top - engine.mindim * 0.035f, 0, title.length(), deleteHistory.bounds.x - titleX, Align.left, false, "...");

        PrivateMessageThread thread = engine.privateMessageManager.getFocusPrivateMessageThread();
        if( type == FragmentStateType.NEW_PRIVATE_MESSAGE && thread != null )
        {
            // The last messages, newest at the bottom, above the field and its menu.
            font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
            // History lines are 1.2 times the extra-small font's line height apart.
            float line = font.getLineHeight() * 1.2f;
            // The newest message sits 0.16 mindim above the field's top and older ones rise from
            // there.
            float y = field.getY() + field.getHeight() + engine.mindim * 0.16f;
            List<PrivateMessage> messages = thread.getMessages();
            // With 10 messages i runs 9 down to 4; the loop also stops once y comes within 0.1
            // mindim of the top.
            for( int i = messages.size() - 1; i >= Math.max(0, messages.size() - SHOWN_MESSAGES) && y < top - engine.mindim * 0.1f; i-- )
            {
                PrivateMessage message = messages.get(i);
                String text = message.getFromUser().username + ": " + message.getMessage();
                // The user's own lines are drawn at 70% alpha; the match is by object identity.
                font.setColor(1f, 1f, 1f, alpha * (message.getFromUser() == engine.initializer.getSelf() ? 0.7f : 1f));
                // Each message stays on one line, cut with "..." at the field's width.
                font.draw(batch, text, field.getX(), y, 0, text.length(), field.bounds.width, Align.left, false, "...");
                y += line;
            }
        }

        field.render(batch, font, delta);

        font.setColor(1f, 1f, 1f, alpha);
        send.renderWithAlpha(batch, delta, alpha);
        send.renderText(batch, font, 0.64f, engine.game.assetProvider.fontScaleMedium);
        close.renderWithAlpha(batch, delta, alpha);
        // The delete button is drawn only for private messages, matching where updateInput checks
        // it.
        if( type == FragmentStateType.NEW_PRIVATE_MESSAGE ) deleteHistory.renderWithAlpha(batch, delta, alpha);
        font.setColor(1f, 1f, 1f, 1f);

        batch.end();
    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        // Close wins the frame and nothing else is handled.
        if( close.checkInputWide() )
        {
            close();
            return;
        }
        PrivateMessageThread thread = engine.privateMessageManager.getFocusPrivateMessageThread();
        // Deleting needs a focus thread; returning skips the field for that frame.
        if( type == FragmentStateType.NEW_PRIVATE_MESSAGE && thread != null && deleteHistory.checkInput() )
        {
            engine.netManager.deleteCorrespondenceHistory(thread.getOtherUser());
            return;
        }

        field.updateInput(delta, true);
        // send.checkInput() is still called every frame; either it or the field's submit runs
        // submit once.
        boolean submitted = field.wasSubmitFired();
        if( send.checkInput() || submitted )
        {
            submit();
        }
    }
}
