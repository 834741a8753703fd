package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wall model (walls, threads, posts, responses) as the feed and the server fill it, plus the
 * focus thread and post that the wall fragments show.
 *
 * Response keys: one thread, post or response uses plain keys ("tid", "pid", "rid", "name", "msg",
 * "uid", "un", "av", "img", optional "wid"); lists use the feed's indexed style, threads
 * "t_tid_N" ..., posts "p_pid_N", "p_uid_N", "p_un_N", "p_av_N", "p_msg_N", "p_likes_N", "p_fav_N",
 * "p_resp_N", "p_sticky_N", "p_img_N" (and "p_tid_N" in liked posts), responses "r_rid_N", "r_uid_N",
 * "r_un_N", "r_av_N", "r_msg_N", "r_img_N". A submission's answer may name the new "pid", "rid" or
 * "tid"; the text is the one submitted.
 */
public class WallManager {
	EngineController engine;
	Map<Integer, Wall> walls;
	WallThread focusThread;
	WallPost focusWallPost;
	// The server's success answers carry only ids, so the submitted text is kept until then.
	String pendingContent = "";
	String pendingName = "";
	/**
	 * Local ids count up from 1000001, because the first call is ++localId. One id is used for
	 * each success answer that names no id.
	 */
	int localId = 1000000;

	public boolean postSubmitRequested;
	public boolean replySubmitRequested;
	public boolean threadSubmitRequested;

	public WallManager(EngineController engine)
	{
		this.engine = engine;
		walls = new HashMap<Integer, Wall>();
	}

	public Wall getWall(int wallId)
	{
		// A wall is created on first use, so this never returns null. Every id asked for stays in
		// the map.
		Wall wall = walls.get(wallId);
		if(wall == null) {
			wall = new Wall();
			walls.put(wallId, wall);
		}
		return wall;
	}

	/**
	 * Threads are found by id in any wall, since the feed names a wall and later answers may not.
	 */
	WallThread getThread(int threadId, int wallId)
	{
		for(Wall wall : walls.values()) {
			// The first wall that holds the id wins. When several walls do, HashMap order decides
			// which one.
			if(wall.hasWallThread(threadId)) return wall.getWallThread(threadId);
		}
		// When no wall holds the thread, it is placed under the given wall. With no "wid" that is
		// wall -1, the same wall onSubmitThreadSuccess uses.
		return getWall(wallId).getWallThread(threadId);
	}

	WallThread getThread(ISFSObject params, String pre, String suf)
	{
		// Only the id key carries pre and suf; "wid" is always read without them. Indexed list
		// entries therefore land in the wall found by thread id, or in wall -1.
		return getThread(params.getInt(pre + "tid" + suf), params.containsKey("wid") ? params.getInt("wid") : -1);
	}

	public WallThread getFocusThread()
	{
		return focusThread;
	}

	public void setFocusThread(WallThread thread)
	{
		focusThread = thread;
	}

	public WallPost getFocusWallPost()
	{
		return focusWallPost;
	}

	public void setFocusWallPost(WallPost post)
	{
		focusWallPost = post;
	}

	public void openThread(WallThread thread)
	{
		setFocusThread(thread);
		engine.game.openFragment(FragmentStateType.WALL_OVERVIEW, true);
	}

	public void lookupThreadIfEmpty(WallThread thread)
	{
		// Threads with a negative id are never requested. Any other thread is requested when
		// either its name or its text is empty.
		if(thread.getId() >= 0 && (thread.getName().length() == 0 || thread.getContent().length() == 0)) {
			engine.netManager.getBasicThread(thread.getId());
		}
	}

	public void lookupPostIfEmpty(WallPost post)
	{
		// the thread's posts answer carries the thread itself, so it is not asked for twice
		if(post.getContent().length() == 0 && post.getThread().getId() >= 0) {
			engine.netManager.getTopThreadPosts(post.getThread());
		}
		else {
			// A post that already has text, or whose thread has no server id, still has its thread
			// checked.
			lookupThreadIfEmpty(post.getThread());
		}
	}

	public void lookupResponseIfEmpty(WallResponse response)
	{
		if(response.getContent().length() == 0 && response.getPost().getId() >= 0) {
			engine.netManager.getPostReplies(response.getPost());
		}
		// This runs whether or not replies were requested, so the parent post and thread are
		// filled in too.
		lookupPostIfEmpty(response.getPost());
	}

	/**
	 * The post's text goes to the clipboard; the desktop has no share sheet.
	 */
	public void sharePost(WallPost post, boolean viaExternal)
	{
		Gdx.app.getClipboard().setContents(post.getContent());
		engine.alertManager.alert("Post copied to the clipboard");
	}

	public void onSubmissionTermsAgreed()
	{
		// When more than one flag is set, reply wins over post and post wins over thread. The
		// flags are not cleared here.
		if(replySubmitRequested) engine.game.openFragment(FragmentStateType.NEW_RESPONSE, true);
		else if(postSubmitRequested) engine.game.openFragment(FragmentStateType.NEW_POST, true);
		else if(threadSubmitRequested) engine.game.openFragment(FragmentStateType.NEW_THREAD, true);
	}

	public void submitPost(String text)
	{
		// Only one submission's text is held at a time. A second submit before the first answer
		// replaces the text that the first answer will store.
		pendingContent = text;
		engine.startWaitingOverlay();
		engine.netManager.submitWallPost(focusThread, text);
	}

	public void submitResponse(String text)
	{
		pendingContent = text;
		engine.startWaitingOverlay();
		engine.netManager.submitWallResponse(focusWallPost, text);
	}

	public void submitThread(String name, String text)
	{
		pendingName = name;
		pendingContent = text;
		engine.startWaitingOverlay();
		engine.netManager.submitWallThread(name, text);
	}

	UserCG readUser(ISFSObject params, String pre, String suf)
	{
		// With no uid the result is null, and callers leave the item's creator as it was.
		if(!params.containsKey(pre + "uid" + suf)) return null;
		UserCG user = engine.initializer.getUser(params.getInt(pre + "uid" + suf));
		// The local user's name and avatar are not overwritten from wall data, as in the feed.
		if(user != engine.initializer.getSelf()) {
			if(params.containsKey(pre + "un" + suf)) user.setUsername(params.getUtfString(pre + "un" + suf));
			if(params.containsKey(pre + "av" + suf)) user.updateAvatarInfo(params.getUtfString(pre + "av" + suf), System.currentTimeMillis());
		}
		return user;
	}

	WallThread readThread(ISFSObject params, String pre, String suf)
	{
		WallThread thread = getThread(params, pre, suf);
		if(params.containsKey(pre + "name" + suf)) thread.setName(params.getUtfString(pre + "name" + suf));
		if(params.containsKey(pre + "msg" + suf)) thread.setContent(params.getUtfString(pre + "msg" + suf));
		UserCG creator = readUser(params, pre, suf);
		if(creator != null) thread.setCreator(creator);
		// A missing or empty "img" means no image is loaded.
		String url = params.containsKey(pre + "img" + suf) ? params.getUtfString(pre + "img" + suf) : "";
		// The image is set up once. A later answer with a different url for the same thread keeps
		// the first image.
		if(url.length() > 0 && thread.getThreadFeatureImage() == null) {
			ThreadFeatureImage tfi = new ThreadFeatureImage(engine);
			tfi.setImageName(url);
			engine.assetCacher.loadThreadFeatureImage(url, tfi);
			thread.setThreadFeatureImage(tfi);
		}
		return thread;
	}

	WallPost readPost(ISFSObject params, WallThread thread, String pre, String suf)
	{
		WallPost post = thread.getWallPost(params.getInt(pre + "pid" + suf));
		if(params.containsKey(pre + "msg" + suf)) post.setContent(params.getUtfString(pre + "msg" + suf));
		UserCG creator = readUser(params, pre, suf);
		if(creator != null) post.setCreator(creator);
		if(params.containsKey(pre + "likes" + suf)) post.setLikeCount(params.getInt(pre + "likes" + suf));
		if(params.containsKey(pre + "fav" + suf)) post.setFavorite(params.getBool(pre + "fav" + suf));
		if(params.containsKey(pre + "resp" + suf)) post.setResponseCount(params.getInt(pre + "resp" + suf));
		if(params.containsKey(pre + "sticky" + suf)) post.setSticky(params.getBool(pre + "sticky" + suf));
		String url = params.containsKey(pre + "img" + suf) ? params.getUtfString(pre + "img" + suf) : "";
		if(url.length() > 0 && post.getImage() == null) {
			PostFeatureImage pfi = new PostFeatureImage(engine);
			pfi.setImageName(url);
			engine.assetCacher.loadPostFeatureImage(url, pfi);
			post.setImage(pfi);
		}
		return post;
	}

	WallResponse readResponse(ISFSObject params, WallPost post, String pre, String suf)
	{
		WallResponse response = post.getResponse(params.getInt(pre + "rid" + suf));
		if(params.containsKey(pre + "msg" + suf)) response.setContent(params.getUtfString(pre + "msg" + suf));
		UserCG creator = readUser(params, pre, suf);
		if(creator != null) response.setCreator(creator);
		String url = params.containsKey(pre + "img" + suf) ? params.getUtfString(pre + "img" + suf) : "";
		if(url.length() > 0 && response.getImage() == null) {
			ResponseFeatureImage rfi = new ResponseFeatureImage(engine);
			rfi.setImageName(url);
			engine.assetCacher.loadResponseFeatureImage(url, rfi);
			response.setImage(rfi);
		}
		return response;
	}

	List<WallThread> readThreads(ISFSObject params)
	{
		List<WallThread> threads = new ArrayList<WallThread>();
		// Reads t_tid_0, t_tid_1, ... and stops at the first missing index, so a gap in the
		// numbering ends the list.
		for(int i = 0; params.containsKey("t_tid_" + i); i++) {
			threads.add(readThread(params, "t_", "_" + i));
		}
		return threads;
	}

	/** Reloads WALL_OVERVIEW when it is open on this thread. */
	void refreshThread(WallThread thread)
	{
		FragmentBase wall = engine.game.getFragment(FragmentStateType.WALL_OVERVIEW);
		// The thread is compared by identity with focusThread. The fragment must also be open and
		// not closing.
		if(thread == focusThread && wall != null && engine.fragmentManager.getOpenFragments().contains(wall) && !wall.closing) {
			wall.loadContents();
		}
	}

	public void onBasicThreadReceived(ISFSObject params)
	{
		refreshThread(readThread(params, "", ""));
	}

	public void onTopThreadsRequestReceived(ISFSObject params)
	{
		// The threads are read only to fill the model; their count is all that is logged.
		SmartLog.log("WallManager top threads: " + readThreads(params).size());
	}

	public void onUserCreatedThreadsRequestReceived(ISFSObject params)
	{
		SmartLog.log("WallManager user threads: " + readThreads(params).size());
	}

	public void onFavThreadsRequestReceived(ISFSObject params)
	{
		SmartLog.log("WallManager fav threads: " + readThreads(params).size());
	}

	public void onTopPostsRequestReceived(ISFSObject params)
	{
		WallThread thread = readThread(params, "", "");
		List<WallPost> posts = new ArrayList<WallPost>();
		// Posts are collected in index order, p_pid_0 onward, until the first missing index.
		for(int i = 0; params.containsKey("p_pid_" + i); i++) {
			posts.add(readPost(params, thread, "p_", "_" + i));
		}
		thread.setPosts(posts);
		engine.game.setPostsGetPending(false);
		refreshThread(thread);
	}

	public void onLikedPostsRequestReceived(ISFSObject params)
	{
		for(int i = 0; params.containsKey("p_pid_" + i); i++) {
			// Each liked post names its own thread through p_tid_N.
			WallPost post = readPost(params, getThread(params, "p_", "_" + i), "p_", "_" + i);
			// Every post in this list is marked a favourite, whatever p_fav_N said.
			post.setFavorite(true);
		}
	}

	public void onResponsesRequestReceived(ISFSObject params)
	{
		// The post is found through the plain "tid" and "pid" keys, and its responses through
		// r_..._N.
		WallPost post = getThread(params, "", "").getWallPost(params.getInt("pid"));
		for(int i = 0; params.containsKey("r_rid_" + i); i++) {
			readResponse(params, post, "r_", "_" + i);
		}
		post.publishResponses();
	}

	/** The id the server gave what was created, else the next local one (unique, after the others). */
	int createdId(ISFSObject params, String key)
	{
		return params.containsKey(key) ? params.getInt(key) : ++localId;
	}

	/** Submissions always go to the focus thread or post, which the composer was opened for. */
	public void onSubmitPostSuccess(ISFSObject params)
	{
		engine.stopWaitingOverlay();
		WallPost post = focusThread.getWallPost(createdId(params, "pid"));
		post.setContent(pendingContent);
		post.setCreator(engine.initializer.getSelf());
		focusThread.addPost(post);
		refreshThread(focusThread);
	}

	public void onSubmitResponseSuccess(ISFSObject params)
	{
		engine.stopWaitingOverlay();
		WallResponse response = focusWallPost.getResponse(createdId(params, "rid"));
		response.setContent(pendingContent);
		response.setCreator(engine.initializer.getSelf());
		// The count is raised by one locally, not read from the answer.
		focusWallPost.setResponseCount(focusWallPost.getResponseCount() + 1);
		focusWallPost.publishResponses();
	}

	/**
	 * Nothing lists threads, so the new thread is opened.
	 */
	public void onSubmitThreadSuccess(ISFSObject params)
	{
		engine.stopWaitingOverlay();
		// The new thread goes under wall -1, where getThread also places threads that name no
		// wall.
		WallThread thread = getWall(-1).getWallThread(createdId(params, "tid"));
		thread.setName(pendingName);
		thread.setContent(pendingContent);
		thread.setCreator(engine.initializer.getSelf());
		openThread(thread);
	}

	public void onNewThreadAlert(ISFSObject params)
	{
		WallThread thread = readThread(params, "", "");
		engine.bubbleGuide.feedThreadAdded(thread.getId());
	}

	public void onNewPostAlert(ISFSObject params)
	{
		// readThread is not used here. The plain "msg" is the post's text and would otherwise be
		// set as the thread's text.
		WallThread thread = getThread(params, "", "");
		if(params.containsKey("name")) thread.setName(params.getUtfString("name"));
		thread.addPost(readPost(params, thread, "", ""));
		engine.bubbleGuide.feedThreadAdded(thread.getId());
		refreshThread(thread);
	}

	public void onNewResponseAlert(ISFSObject params)
	{
		// As with new posts, the thread is only looked up, so the response's plain "msg" never
		// reaches the thread.
		WallThread thread = getThread(params, "", "");
		WallPost post = thread.getWallPost(params.getInt("pid"));
		readResponse(params, post, "", "");
		// Each alert raises the count by one locally.
		post.setResponseCount(post.getResponseCount() + 1);
		post.publishResponses();
		engine.bubbleGuide.feedThreadAdded(thread.getId());
	}
}
