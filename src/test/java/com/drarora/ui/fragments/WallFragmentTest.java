/*
 * Drives the running app through ChatTestSupport to check the wall screen end to end. The first
 * test opens a thread from a post, then likes and unlikes a post, expands and collapses its
 * replies, and sends a reply through the content agreement and the composer. The second test draws
 * a post that has no creator. Each step is handed to app.run or app.call, and app.await waits on a
 * named condition, so the checks read settled state. The helpers sent and get read the app from
 * outside: sent catches the params of an outgoing request, and get reads private fields by
 * reflection. Each test restores what it changed in a finally block.
 */
package com.drarora.ui.fragments;

import static com.briradex.engine.EngineController.FragmentStateType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.network.NetItem;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.slides.SlideWallPost;
import com.drarora.ChatTestSupport;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.junit.Test;

/** A wall thread, its posts, likes, replies and a reply through the agreement and composer. */
public class WallFragmentTest {
    /**
     * Like Runnable, but it may throw a checked exception, so sent can take steps that call
     * helpers declaring throws Exception.
     */
    interface Step {
        void run() throws Exception;
    }

    /** A post shown outside its thread opens the thread, whose rows like, expand replies and take a reply. */
    @Test
    public void aPostOpensItsThreadWhereLikeRepliesAndAReplyWork() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        WallFragment wall = (WallFragment) engine.game.getFragment(WALL_OVERVIEW);
        // The stored agreement is read first so the finally block can put it back, whatever the
        // test changes.
        boolean agreed = app.call(() -> engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS));
        try {
            // Starting from not agreed makes the first reply tap show the agreement instead of the
            // composer.
            setAgreed(app, false);
            WallPost outside = app.call(() -> engine.wallManager.getWall(1).getWallThread(11).getWallPost(102));
            // sent starts its per-frame watch before the click, so the pending request is seen
            // before it leaves the network manager. The thread asked for must be 11, the thread
            // that holds post 102.
            assertEquals(11, (int) sent(app, "GETTING_TOP_THREAD_POSTS", () -> app.run(() -> engine.game.onWallPostClicked(outside))).getInt("tid"));
            // A null item means the request is no longer pending, so its answer has been handled.
            app.await("posts answered", () -> engine.netManager.getItem("GETTING_TOP_THREAD_POSTS") == null);
            // Waiting until each row's tweenAlpha reaches 1 keeps the layout checks below from
            // reading positions in the middle of the tween.
            app.await("three settled rows", () -> wall.fullyOpen && wall.pane.slideBases.size() == 3
                    && wall.pane.slideBases.stream().allMatch(s -> (float) get(s, "tweenAlpha") >= 1f));
            List<SlideBase> rows = app.call(() -> new ArrayList<>(wall.pane.slideBases));
            // The rows come in id order 100, 101, 102, so the clicked post 102 is shown last,
            // after the two posts before it.
            assertEquals(Arrays.asList(100, 101, 102), app.call(() -> rows.stream().map(r -> ((SlideWallPost) r).post.getId()).collect(Collectors.toList())));
            assertEquals("The Ruy Lopez never gets old. Here is my favourite position:", get(rows.get(1), "title"));
            // For rows 0 and 1, the replies button's y must be at or above the top (y + height) of
            // the next row. For example, a row below at y 200 with height 80 needs the button at y
            // 280 or more.
            for (int i = 0; i < 2; i++) {
                Rectangle below = get(rows.get(i + 1), "drawBounds");
                assertTrue("replies button clear of the next row", ((Button) get(rows.get(i), "replyCounter")).bounds.y >= below.y + below.height);
            }

            SlideWallPost tobi = (SlideWallPost) rows.get(1);
            // The first tap sends pid 101 with fav true and raises the count from 4 to 5. The
            // second tap sends fav false and brings it back to 4.
            ISFSObject like = sent(app, "UPDATING_LIKED_POSTS", () -> tap(app, get(tobi, "like")));
            assertTrue(like.getInt("pid") == 101 && like.getBool("fav"));
            assertEquals(5, (int) app.call(tobi.post::getLikeCount));
            assertFalse(sent(app, "UPDATING_LIKED_POSTS", () -> tap(app, get(tobi, "like"))).getBool("fav"));
            assertEquals(4, (int) app.call(tobi.post::getLikeCount));

            // The wait needs both replies loaded and the opening flag cleared, so the list check
            // below sees the whole set.
            assertEquals(101, (int) sent(app, "GETTING_POST_REPLIES", () -> tap(app, get(tobi, "replyCounter"))).getInt("pid"));
            app.await("two replies", () -> replies(tobi).size() == 2 && !(boolean) get(tobi, "opening"));
            assertEquals(Arrays.asList("1001 Ada: Sicilian is sharp but fun", "1002 Mira: Great position, thanks for sharing!"), app.call(() -> replies(tobi)));
            // A second tap on the same counter collapses the replies.
            tap(app, get(tobi, "replyCounter"));
            app.await("replies collapsed", () -> !(boolean) get(tobi, "isOpen"));

            // While the terms are not agreed, a reply tap opens the agreement. The request is kept
            // in replySubmitRequested, and the composer stays closed.
            tap(app, get(tobi, "reply"));
            awaitOpen(app, WALL_CONTENT_AGREEMENT);
            assertTrue(app.call(() -> engine.wallManager.replySubmitRequested && !engine.game.getFragment(NEW_RESPONSE).fullyOpen));
            close(app, WALL_CONTENT_AGREEMENT);

            setAgreed(app, true);
            // Waiting for opening to clear lets the tray finish moving. tap reads the button's
            // bounds when it is called, so the tap then lands on the settled position.
            app.await("tray settled", () -> !(boolean) get(tobi, "opening"));
            tap(app, get(tobi, "reply"));
            NewContentFragment composer = awaitOpen(app, NEW_RESPONSE);
            // Characters go through the input processor's keyTyped one at a time, inside one
            // app.run.
            app.run(() -> { for (char c : "Lovely board".toCharArray()) engine.inputProcessor.keyTyped(c); });
            app.await("typed", () -> composer.field.getContent().equals("Lovely board"));
            ISFSObject reply = sent(app, "SUBMITTING_WALL_RESPONSE", () -> tap(app, composer.send));
            assertTrue(reply.getInt("pid") == 101 && reply.getUtfString("msg").equals("Lovely board"));
            app.await("composer closed", () -> !engine.fragmentManager.getOpenFragments().contains(composer));
            app.await("the reply shows last under its post", () -> replies(tobi).size() == 3);
            // The new reply's id is not known in advance, so only its " name: text" ending is
            // compared, using the name of the logged-in user.
            String self = app.call(() -> engine.initializer.getSelf().username);
            assertTrue(app.call(() -> replies(tobi).get(2).endsWith(" " + self + ": Lovely board")));
        } finally {
            // close does nothing for a fragment that is not open, so these calls run whichever
            // step failed.
            setAgreed(app, agreed);
            close(app, NEW_RESPONSE);
            close(app, WALL_CONTENT_AGREEMENT);
            close(app, WALL_OVERVIEW);
        }
    }

    /** A post whose creator is unknown is drawn, frame after frame, without an avatar. */
    @Test
    public void aPostWithoutItsCreatorIsDrawn() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        WallFragment wall = (WallFragment) engine.game.getFragment(WALL_OVERVIEW);
        // The current focus thread is kept so the finally block can put it back after openThread.
        WallThread focus = app.call(engine.wallManager::getFocusThread);
        try {
            app.run(() -> {
                // The post taken as getWallPost(1) gets only its content, with no creator, and is
                // added to the thread before the thread is opened.
                WallThread thread = new WallThread(999);
                thread.getWallPost(1).setContent("Nameless");
                thread.addPost(thread.getWallPost(1));
                engine.wallManager.openThread(thread);
            });
            // Waiting until the single row's tweenAlpha reaches 1 keeps the row drawn through
            // every frame of its tween.
            app.await("the row settled", () -> wall.fullyOpen && wall.pane.slideBases.size() == 1
                    && (float) get(wall.pane.slideBases.get(0), "tweenAlpha") >= 1f);
        } finally {
            close(app, WALL_OVERVIEW);
            app.run(() -> engine.wallManager.setFocusThread(focus));
        }
    }

    /** The row's reply sub-slides as "id name: text". */
    static List<String> replies(SlideWallPost row) {
        List<String> out = new ArrayList<>();
        for (Object sub : (List<?>) get(row, "responseSlides")) {
            WallResponse r = get(sub, "response");
            out.add(r.getId() + " " + r.getCreator().username + ": " + r.getContent());
        }
        return out;
    }

    static void setAgreed(ChatTestSupport app, boolean agreed) throws Exception {
        app.run(() -> {
            app.engine.userPrefs.setPrefLocallyBatched(PrefType.AGREED_TO_WALL_CONTENT_TERMS, agreed);
            app.engine.userPrefs.flushSettings();
        });
    }

    static void tap(ChatTestSupport app, Button button) throws Exception {
        // The bounds are copied inside app.call, so the centre comes from one snapshot. A button
        // at x 10, y 20, 40 wide and 30 high is tapped at (30, 35).
        Rectangle r = app.call(() -> new Rectangle(button.bounds));
        app.tap(r.x + r.width / 2, r.y + r.height / 2);
    }

    @SuppressWarnings("unchecked")
    static <T extends FragmentBase> T awaitOpen(ChatTestSupport app, FragmentStateType type) throws Exception {
        // The cast to T is unchecked. A caller that asks for the wrong fragment type fails with a
        // ClassCastException where it assigns the result.
        FragmentBase f = app.engine.game.getFragment(type);
        app.await(type + " open", () -> f.fullyOpen);
        return (T) f;
    }

    static void close(ChatTestSupport app, FragmentStateType type) throws Exception {
        FragmentBase f = app.engine.game.getFragment(type);
        app.run(() -> { if (app.engine.fragmentManager.getOpenFragments().contains(f)) f.close(); });
        app.await(type + " closed", () -> !app.engine.fragmentManager.getOpenFragments().contains(f));
    }

    /** The params of the cmd request the step makes the app send, watched every frame from before it. */
    static ISFSObject sent(ChatTestSupport app, String cmd, Step step) throws Exception {
        AtomicReference<ISFSObject> seen = new AtomicReference<>();
        AtomicBoolean stop = new AtomicBoolean();
        // A one-element array lets the lambda name itself so it can post itself again.
        Runnable[] watch = new Runnable[1];
        // Until the cmd's NetItem appears, the watcher posts itself again with
        // Gdx.app.postRunnable, so it checks once per frame. When the item appears, it records the
        // params and stops posting itself.
        watch[0] = () -> {
            NetItem item = app.engine.netManager.getItem(cmd);
            if (item != null) seen.set(item.params);
            else if (!stop.get()) Gdx.app.postRunnable(watch[0]);
        };
        app.run(() -> Gdx.app.postRunnable(watch[0]));
        try {
            step.run();
            app.await(cmd + " sent", () -> seen.get() != null);
        } finally {
            // Setting stop in finally ends the watcher when the step or the wait fails, instead of
            // leaving it to post itself every frame.
            stop.set(true);
        }
        return seen.get();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        // getDeclaredField sees only the fields of one exact class, so the loop walks up through
        // the superclasses. The first match wins, so when a subclass field shares a name with one
        // above it, the subclass field is read.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (ReflectiveOperationException e) {
                // declared higher up
            }
        }
        throw new AssertionError("no field " + name);
    }
}
