package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat strip at the bottom of the home screen: the room's last public messages, the field that
 * sends one and the menu button that opens the side panel.
 */
public class ChatFragment extends FragmentBase
{
    InputField inputField;
    Button menu;

    // One label per visible message, newest first; labelTexts holds the text of each so a label is
    // kept (and not faded in again) while its message stays on screen.
    List<Label> labels = new ArrayList<Label>();
    List<String> labelTexts = new ArrayList<String>();
    List<String> shownMessages;
    float messagesBottom;

    public ChatFragment(EngineController controller, EngineController.FragmentStateType t )
    {
        super(controller, t );

        // Kept out of the main stack, so this strip can sit under other fragments on the home
        // screen.
        isInMainStack = false;
    }

    @Override
    public void init()
    {
        super.init();

        inputField = new InputField(engine);
        inputField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        inputField.setPlaceholderContent("say something...");
        inputField.setMaxChars(200);

        menu = new Button( engine, 0,0f,1f,1f, true);
        menu.setTexture(engine.game.assetProvider.menuIcon);
        menu.setColor( new Color(1f,1f,1f,1f) );
        menu.setColorDepressed( new Color(0.35f,0.35f,0.35f,1f) );
        menu.setWobbleReact(true);
        menu.setSound(engine.game.assetProvider.buttonSound);
    }

    public void open(boolean topPriority)
    {
        super.open(topPriority);

        // In landscape the home stage takes the right half, so the strip keeps to the left half.
        float chatWidth = engine.landscape ? engine.width * 0.5f : engine.width;
        // The strip starts just above the ad band. Its height comes from the game, so it does not
        // depend on how many messages there are.
        currentBounds.set(0f, engine.getAdHeight(), chatWidth, engine.game.getChatHeight());

        // Example with mindim 1000: the row is 110 and the spacer 11. The menu is an 88 square at
        // 11 in from the corner. The field starts at x 110 and is chatWidth - 121 wide. Messages
        // start 110 above the strip's bottom.
        float rowHeight = engine.mindim * 0.11f;
        float spacer = rowHeight * 0.1f;
        menu.set(currentBounds.x + spacer, currentBounds.y + spacer, rowHeight - spacer * 2f, rowHeight - spacer * 2f, true);
        inputField.set(currentBounds.x + rowHeight, currentBounds.y + spacer, currentBounds.width - rowHeight - spacer, rowHeight - spacer * 2f);
        messagesBottom = currentBounds.y + rowHeight;

        // Widths may have changed, so every label is laid out again.
        shownMessages = null;
        labels.clear();
        labelTexts.clear();
    }

    /**
     * Rebuilds the labels when the room's messages change, newest first, until the strip above the
     * input row is full.
     */
    private void updateLabels()
    {
        List<String> messages = engine.roomManager.getCurrentRoom().getMessages();
        // After open, shownMessages is null and a list never equals null, so the next render
        // always rebuilds the labels.
        if( messages.equals(shownMessages) ) return;
        // A copy, because holding the room's own list would make it equal to itself forever and
        // hide in-place changes.
        shownMessages = new ArrayList<String>(messages);

        List<Label> oldLabels = labels;
        List<String> oldTexts = labelTexts;
        labels = new ArrayList<Label>();
        labelTexts = new ArrayList<String>();

        float width = currentBounds.width * 0.96f;
        float space = currentBounds.y + currentBounds.height - messagesBottom;
        // Newest first, and the loop stops once the space is used up. The last label kept may
        // overrun the top; render leaves it out.
        for( int i = messages.size() - 1; i >= 0 && space > 0; i-- )
        {
            String text = messages.get(i);
            // indexOf takes the first match and the match is then removed. Repeated messages each
            // reuse a separate old label, or get a new one once the old ones run out.
            int old = oldTexts.indexOf(text);
            Label label;
            if( old >= 0 )
            {
                label = oldLabels.remove(old);
                oldTexts.remove(old);
            }
            else
            {
                label = new Label( engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall );
                label.setSingleLine(false);
                label.setColor(Color.WHITE);
                // Wrapped to 96% of the strip. With the 2% left offset in render, this leaves a 2%
                // margin on each side.
                label.setContent(text, width);
            }
            // A reused label keeps the width it was wrapped at. That is why open drops every
            // label.
            space -= label.getHeight();
            labels.add(label);
            labelTexts.add(text);
        }
    }

    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch,delta);

        batch.begin();

        batch.setColor( 0f, 0f, 0f, 0.45f * getOpenAlpha() );
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.setColor( 1f, 1f, 1f, 1f );

        if( engine.roomManager.inValidRoom() )
        {
            updateLabels();

            // Newest at the bottom; a message that would cross the top of the strip is not drawn.
            float y = messagesBottom;
            float top = currentBounds.y + currentBounds.height;
            for( Label label : labels )
            {
                // Labels are stacked upward, so the first one that overflows ends the loop. Every
                // label after it is older and would sit higher still.
                if( y + label.getHeight() > top ) break;
                label.setPosition(currentBounds.x + currentBounds.width * 0.02f, y);
                label.render(batch, delta, getOpenAlpha());
                y += label.getHeight();
            }
        }

        menu.render(batch,delta);
        // The feed badge sits on the menu's upper right corner, at half the button's height.
        engine.bubbleGuide.renderBadge(batch, BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, menu.bounds.x + menu.bounds.width * 0.85f, menu.bounds.y + menu.bounds.height * 0.85f, menu.bounds.height * 0.5f);

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        inputField.render(batch, engine.game.assetProvider.fontMain, delta);

        batch.end();
    }

    public void updateInput(float delta)
    {
        super.updateInput(delta);

        if( menu.checkInput() )
        {
            // The field loses focus before the side panel opens, and it takes no input on this
            // frame.
            inputField.removeFocus(false);
            engine.game.openFragment( EngineController.FragmentStateType.LEFT, true );
            return;
        }

        inputField.updateInput(delta, false);

        if( inputField.wasSubmitFired() )
        {
            // Surrounding whitespace is trimmed and a blank text is not sent. The field is cleared
            // either way.
            String text = inputField.getContent().trim();
            if( text.length() > 0 ) engine.netManager.sendPublicMessage(text);
            inputField.setContent("");
        }
    }

    /**
     * The chat strip stays while the home screen is shown.
     */
    @Override
    public boolean onBackPressed()
    {
        return false;
    }
}
