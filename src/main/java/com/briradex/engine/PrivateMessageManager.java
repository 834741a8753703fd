package com.briradex.engine;

import com.briradex.engine.network.NetIntent;
import com.briradex.engine.network.NetItem;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.network.PrivateMessageThread;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.popovers.PopoverPM;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Private message threads, one per other user, filled from the server's answers. The focus thread
 * is the one the composer shows and sends to.
 */
public class PrivateMessageManager {
	EngineController engine;
	Map<Integer, PrivateMessageThread> threads = new HashMap<Integer, PrivateMessageThread>();
	PrivateMessageThread focusThread;
	// the last message of each thread, newest thread first, as the overview lists them
	List<PrivateMessage> overview = new ArrayList<PrivateMessage>();
	// unread messages as the server counts them
	int unreadCount;

	public PrivateMessageManager(EngineController engine)
	{
		this.engine = engine;
	}

	public PrivateMessageThread getThread(UserCG otherUser)
	{
		// Keyed by the other user's id, so each user has one thread, created on first use.
		PrivateMessageThread thread = threads.get(otherUser.id);
		if(thread == null) {
			thread = new PrivateMessageThread(otherUser);
			threads.put(otherUser.id, thread);
		}
		return thread;
	}

	public void setFocusThread(UserCG otherUser)
	{
		// The focus thread is created if the user had none yet.
		focusThread = getThread(otherUser);
	}

	public PrivateMessageThread getFocusPrivateMessageThread()
	{
		return focusThread;
	}

	public List<PrivateMessage> getOverview()
	{
		return overview;
	}

	/** A message pushed by the server: kept in its thread and shown as a popover. */
	public void onNewMessageAlert(ISFSObject params)
	{
		// Looked up through the Initializer so the sender's name is refreshed from the push.
		UserCG from = engine.initializer.getUser(params, "uid", "un");
		PrivateMessage message = new PrivateMessage(from, params.getUtfString("msg"));
		// Stored in the sender's thread whether or not that thread is the focus.
		getThread(from).getMessages().add(message);

		PopoverPM popover = new PopoverPM(engine);
		popover.init(message, false, 0, 0, engine.mindim, null, engine.specializer.popoverPrivateMessageColor, message.getMessage());
		engine.popoverManager.newPopover(popover);
	}

	public void dispatchedOverviewMessage(ISFSObject params)
	{
		// Each answer replaces the whole overview. Entries are read from index 0 up to the first
		// missing one.
		overview.clear();
		for(int i = 0; params.containsKey("pm_uid_" + i); i++) {
			UserCG other = engine.initializer.getUser(params, "pm_uid_" + i, "pm_un_" + i);
			overview.add(new PrivateMessage(other, params.getUtfString("pm_msg_" + i)));
		}
	}

	/** The whole thread with one user, replacing what was known of it. */
	public void dispatchedMessageThread(ISFSObject params)
	{
		// a failed request carries no user, and the thread is left as it was
		if(!params.containsKey("uid")) {
			return;
		}
		PrivateMessageThread thread = getThread(engine.initializer.getUser(params.getInt("uid")));
		// Cleared before the refill, so reading the same thread again adds no duplicates.
		thread.eraseMessagesLocally();
		for(int i = 0; params.containsKey("m_from_" + i); i++) {
			UserCG from = engine.initializer.getUser(params.getInt("m_from_" + i));
			thread.getMessages().add(new PrivateMessage(from, params.getUtfString("m_msg_" + i)));
		}
	}

	/**
	 * Appends what was sent to the focus thread. The answer may leave the text out; the request,
	 * still pending while its answer is handled, has it.
	 */
	public void dispatchedSentMessage(ISFSObject params)
	{
		String text = params.getUtfString("msg");
		// The pending request is found by its command.
		NetItem sent = engine.netManager.getItem(NetIntent.SENDING_PRIVATE_MESSAGE.getCmd());
		if(text == null && sent != null) {
			text = sent.params.getUtfString("msg");
		}
		// With no focus thread, or no text in either the answer or the request, nothing is
		// appended.
		if(focusThread != null && text != null) {
			focusThread.getMessages().add(new PrivateMessage(engine.initializer.getSelf(), text));
		}
	}

	public void bubbleUpdate(ISFSObject params)
	{
		// An answer without the key keeps the previous count.
		if(params.containsKey("pm_bub")) {
			unreadCount = params.getInt("pm_bub");
		}
	}
}
