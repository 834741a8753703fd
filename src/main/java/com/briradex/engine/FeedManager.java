/*
 * Turns server feed messages into popover slides and keeps the list of slides shown in the feed.
 * Each message holds indexed entries, and each entry updates the matching user, wall thread, post
 * or response before its slide is built. Slides reach the feed list through pending add and remove
 * queues, which update() merges under the object lock, so other threads may queue changes at any
 * time. A general alert parses a message the same way but shows just its first slide as a popover.
 * The feed notification and popover preferences are synced from the server, and the server's
 * last-change time is stored in local preferences.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopoverBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;
import com.briradex.engine.ui.popovers.PopoverNewPost;
import com.briradex.engine.ui.popovers.PopoverNewResponse;
import com.briradex.engine.ui.popovers.PopoverNewThread;
import com.briradex.engine.ui.popovers.PopoverPostLiked;
import com.briradex.engine.ui.popovers.PopoverThreadLiked;
import com.briradex.engine.ui.popovers.PopoverUserLiked;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FeedManager {
	EngineController engine;
	/**
	 * The list shown as the feed; it changes only inside update(), where the pending adds and
	 * removes are merged into it.
	 */
	List<SlideBase> feedSlides;
	List<SlideBase> feedSlidesToAdd;
	List<SlideBase> feedSlidesToRemove;
	/**
	 * Set by addSlide, removeSlide and deleteFeed so that update() does its merge work only when
	 * something is pending.
	 */
	boolean updateScheduled;
	boolean deleteFeedScheduled;
	/**
	 * One PopoverBase per type key, created on first request in getSlide.
	 */
	ConcurrentHashMap<String, PopoverBase> allFeedSlides;
	Preferences prefs;
	/**
	 * Server time of the last feed settings change; it starts from the stored "lastChange" value,
	 * or 0 if none was saved.
	 */
	long lastFeedSettingsChange;

	/**
	 * The two lists match entry by entry, notification then popover per event kind;
	 * syncFeedSettings builds its keys from each entry's feed event type id.
	 */
	List<PrefType> settingsNotif;
	List<PrefType> settingsPopover;

	/* constructor */
	public FeedManager(EngineController engine)
	{
		this.engine = engine;
		feedSlides = new ArrayList<SlideBase>();
		feedSlidesToAdd = new ArrayList<SlideBase>();
		feedSlidesToRemove = new ArrayList<SlideBase>();
		allFeedSlides = new ConcurrentHashMap<String, PopoverBase>();
		prefs = Gdx.app.getPreferences(engine.specializer.packageName + ".feedPrefs"); //SharedPreferences build in android
		// Passes false because the value was just read from the same store, so there is nothing to
		// write back.
		setLastFeedSettingsChange(prefs.getLong("lastChange", 0), false);
		settingsNotif = new ArrayList<PrefType>();
		settingsPopover = new ArrayList<PrefType>();
		settingsNotif.add(PrefType.feed_id_new_thread_liked_room_notif);
		settingsNotif.add(PrefType.feed_id_post_on_liked_thread_notif);
		settingsNotif.add(PrefType.feed_id_post_on_owned_thread_notif);
		settingsNotif.add(PrefType.feed_id_post_on_thread_with_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_response_on_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_response_after_owned_response_notif);
		settingsNotif.add(PrefType.feed_id_like_on_owned_thread_notif);
		settingsNotif.add(PrefType.feed_id_like_on_owned_post_notif);
		settingsNotif.add(PrefType.feed_id_like_on_self_notif);
		settingsPopover.add(PrefType.feed_id_new_thread_liked_room_pop);
		settingsPopover.add(PrefType.feed_id_post_on_liked_thread_pop);
		settingsPopover.add(PrefType.feed_id_post_on_owned_thread_pop);
		settingsPopover.add(PrefType.feed_id_post_on_thread_with_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_response_on_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_response_after_owned_response_pop);
		settingsPopover.add(PrefType.feed_id_like_on_owned_thread_pop);
		settingsPopover.add(PrefType.feed_id_like_on_owned_post_pop);
		settingsPopover.add(PrefType.feed_id_like_on_self_pop);
	}

	public void init() {

	}

	/**
	 * Returns the cached slide for this key, creating and storing a new one the first time the key
	 * is asked for.
	 */
	public PopoverBase getSlide(String type)
	{
		if(!allFeedSlides.containsKey(type)) {
			PopoverBase slide = new PopoverBase(engine);
			allFeedSlides.put(type, slide);
		}

		return allFeedSlides.get(type);
	}

	/**
	 * The slide is only queued here; it shows up in getFeedSlides() after the next update().
	 */
	public synchronized void addSlide(SlideBase slide)
	{
		SmartLog.log("FeedManager addSlide " + slide.getClass().getName());
		feedSlidesToAdd.add(slide);
		updateScheduled = true;
	}

	/**
	 * Synchronized like addSlide, as it writes to a list that update() reads and clears under the
	 * lock.
	 */
	public synchronized void removeSlide(SlideBase slide)
	{
		feedSlidesToRemove.add(slide);
		updateScheduled = true;
	}

	/**
	 * The merge runs in a fixed order: clear, then add, then remove. After deleteFeed() then
	 * addSlide(a), the next update leaves the feed as [a]. If a slide is both added and removed
	 * before one update, it ends up absent.
	 */
	public synchronized void update(float delta)
	{
		if(updateScheduled) {
			SmartLog.log("FeedManager updating list contents");

			if(deleteFeedScheduled) {
				feedSlides.clear();
				deleteFeedScheduled = false;
			}

			for(SlideBase slide : feedSlidesToAdd) {
				feedSlides.add(slide);
				SmartLog.log("FeedManager merging new slide " + slide.getClass().getName());
			}

			feedSlidesToAdd.clear();

			for(SlideBase slide : feedSlidesToRemove) {
				// List.remove drops only the first equal element, so a slide queued twice for
				// adding needs two removals.
				if(feedSlides.contains(slide)) feedSlides.remove(slide);
			}

			feedSlidesToRemove.clear();

			updateScheduled = false;
		}

	}

	/**
	 * Hands back the live list, not a copy; the lock covers only the return itself.
	 */
	public synchronized List<SlideBase> getFeedSlides()
	{
		return feedSlides;
	}

	public void onFeedRequestReceived(ISFSObject params)
	{
		List<SlideBase> newSlides = onDispatchedFeed(params);
		SmartLog.log("feed dump: " + params.getDump());

		// Reverses the parsed order, so the last entry in the message is queued first and ends up
		// nearest the start of the feed list.
		Collections.reverse(newSlides);

		for(SlideBase slide : newSlides) {
			addSlide(slide);
			engine.game.onNewFeedSlide(slide);
		}
	}

	/**
	 * Reads entries f_*_0, f_*_1 and so on, and builds one slide per entry whose event type id
	 * matches a branch below. An entry with any other type id is skipped without a slide. The
	 * shared "now" value is used with each entry's creation time to build its time-ago text.
	 */
	public List<SlideBase> onDispatchedFeed(ISFSObject response)
	{
		long now = response.getLong("now");
		List<SlideBase> newSlides = new ArrayList<SlideBase>();

		// Stops at the first index with no "f_oid_" key, so entries must be numbered without gaps,
		// and at most 1500 are read.
		for(int i=0; i < 1500; i++)
		{
			boolean hasFeed = false;

			if(response.containsKey("f_oid_"+i))
			{
				hasFeed = true;
			}

			if(!hasFeed) break;  //break for loop



			response.getInt("f_oid_"+i).intValue();
			int feedEventTypeID = response.getInt("f_eid_"+i);
			int creatorID = response.getInt("f_uido_" + i);
			long createMillis = response.getLong("f_cm_"+i);
			String message = response.getUtfString("f_m_" + i);
			// Stays empty unless "f_ip_" is present; an empty url means no feature image is
			// created below.
			String url = "";

			if(response.containsKey("f_ip_"+i)) url += response.getUtfString("f_ip_"+i);
			// Each id that is absent from the entry stays at -1.
			int wallID = -1; int wallThreadID = -1; int wallPostID = -1; int wallResponseID = -1;
			if(response.containsKey("rid0_"+i)) wallID = response.getInt("rid0_" + i);
			if(response.containsKey("rid1_"+i)) wallThreadID = response.getInt("rid1_" + i);
			if(response.containsKey("rid2_"+i)) wallPostID = response.getInt("rid2_" + i);
			if(response.containsKey("rid3_"+i)) wallResponseID = response.getInt("rid3_" + i);

			// feed event type ids as sent by the server
			if(feedEventTypeID == 11) {
				UserCG creator = engine.initializer.getUser(creatorID);
				String creatorAvatarInfo = response.getUtfString("f_uavo_"+i);
				String creatorUsername = response.getUtfString("f_uno_"+i);

				// In the liked branches the local user's own name and avatar are not overwritten
				// from the message. The new thread, post and response branches below update the
				// creator even when it is the local user.
				if(creator != engine.initializer.getSelf()) {
					creator.setUsername(creatorUsername);
					creator.updateAvatarInfo(creatorAvatarInfo, System.currentTimeMillis());
				}

				PopoverUserLiked slide = new PopoverUserLiked(engine);
				slide.init(creator,true, 0,0, engine.mindim, null, engine.specializer.popoverLikedColor, message);
				slide.setTimeAgoMessage(PopoverManager.getTimeAgoString(now, createMillis));
				slide.setCreateMillis(createMillis);

				slide.setFeedEventTypeID(feedEventTypeID);
				slide.setFeedUserIDOther(creatorID);
				newSlides.add(slide);
			}
			else if(feedEventTypeID == 8)
			{
				UserCG creator = engine.initializer.getUser(creatorID);
				String creatorAvatarInfo = response.getUtfString("f_uavo_"+i);
				String creatorUsername = response.getUtfString("f_uno_"+i);
				String title = response.getUtfString("f_tn_"+i);

				if(creator != engine.initializer.getSelf()) {
					creator.setUsername(creatorUsername);
					creator.updateAvatarInfo(creatorAvatarInfo, System.currentTimeMillis());
				}

				// Looks the thread up through the wall manager and then sets its name from
				// "f_tn_".
				WallThread wallThread = engine.wallManager.getWall(wallID).getWallThread(wallThreadID);
				wallThread.setName(title);

				// An image is attached only when the entry has a url and the thread has no image
				// yet, so an existing image is never replaced. Loading is handed to assetCacher
				// for the new image object.
				if(url.length() > 0 && wallThread.getThreadFeatureImage() == null) {
					ThreadFeatureImage tfi = new ThreadFeatureImage(engine);
					tfi.setImageName(url);
					engine.assetCacher.loadThreadFeatureImage(url, tfi);
					wallThread.setThreadFeatureImage(tfi);
				}

				PopoverThreadLiked slide = new PopoverThreadLiked(engine);
				slide.init(creator, true, 0,0, engine.mindim, null, engine.specializer.popoverLikedColor, message);
				slide.setThread(wallThread);
				slide.setTimeAgoMessage(PopoverManager.getTimeAgoString(now, createMillis));
				slide.setCreateMillis(createMillis);

				slide.setFeedEventTypeID(feedEventTypeID);
				slide.setFeedUserIDOther(creatorID);
				newSlides.add(slide);

			}
			else if(feedEventTypeID == 9)
			{
				UserCG creator = engine.initializer.getUser(creatorID);
				String creatorAvatarInfo = response.getUtfString("f_uavo_"+i);
				String creatorUsername = response.getUtfString("f_uno_"+i);
				String postContent = response.getUtfString("f_pc_"+i);

				if(creator != engine.initializer.getSelf()) {
					creator.setUsername(creatorUsername);
					creator.updateAvatarInfo(creatorAvatarInfo, System.currentTimeMillis());
				}

				// Here the post content is taken from "f_pc_", while the event's message becomes
				// the slide text.
				WallPost wallPost = engine.wallManager.getWall(wallID).getWallThread(wallThreadID).getWallPost(wallPostID);
				wallPost.setContent(postContent);

				PopoverPostLiked slide = new PopoverPostLiked(engine);
				slide.init(creator, true, 0,0, engine.mindim, null,  engine.specializer.popoverLikedColor, message);
				slide.setPost(wallPost);
				slide.setTimeAgoMessage(PopoverManager.getTimeAgoString(now, createMillis));
				slide.setCreateMillis(createMillis);

				slide.setFeedEventTypeID(feedEventTypeID);
				slide.setFeedUserIDOther(creatorID);
				newSlides.add(slide);
			}
			else if(feedEventTypeID == 1 || feedEventTypeID == 2)
			{
				UserCG creator = engine.initializer.getUser(creatorID);
				String creatorAvatarInfo = response.getUtfString("f_uavo_"+i);
				String creatorUsername = response.getUtfString("f_uno_"+i);

				creator.setUsername(creatorUsername);
				creator.updateAvatarInfo(creatorAvatarInfo, System.currentTimeMillis());

				WallThread wallThread = engine.wallManager.getWall(wallID).getWallThread(wallThreadID);
				String threadContent = response.getUtfString("f_tc_"+i);
				// In this branch the thread name comes from the event message, not from "f_tn_".
				// The content is then set before lookupThreadIfEmpty is called.
				wallThread.setName(message);
				wallThread.setContent(threadContent);
				engine.wallManager.lookupThreadIfEmpty(wallThread);

				if(url.length() > 0 && wallThread.getThreadFeatureImage() == null) {
					ThreadFeatureImage tfi = new ThreadFeatureImage(engine);
					tfi.setImageName(url);
					engine.assetCacher.loadThreadFeatureImage(url, tfi);
					wallThread.setThreadFeatureImage(tfi);
				}

				wallThread.setCreator(creator);

				PopoverNewThread slide = new PopoverNewThread(engine);
				slide.init(wallThread, true, 0,0, engine.mindim, null, engine.specializer.popoverTileColor, message);
				slide.setTimeAgoMessage(PopoverManager.getTimeAgoString(now, createMillis));
				slide.setCreateMillis(createMillis);

				slide.setFeedEventTypeID(feedEventTypeID);
				slide.setFeedUserIDOther(creatorID);
				newSlides.add(slide);
			}
			else if(feedEventTypeID == 4 || feedEventTypeID == 3
					|| feedEventTypeID == 5)
			{
				UserCG creator = engine.initializer.getUser(creatorID);
				String creatorAvatarInfo = response.getUtfString("f_uavo_"+i);
				String creatorUsername = response.getUtfString("f_uno_"+i);
				String title = response.getUtfString("f_tn_"+i);

				creator.setUsername(creatorUsername);
				creator.updateAvatarInfo(creatorAvatarInfo, System.currentTimeMillis());

				WallThread wallThread = engine.wallManager.getWall(wallID).getWallThread(wallThreadID);
				wallThread.setName(title);

				WallPost wallPost = wallThread.getWallPost(wallPostID);
				// For post events the message doubles as the post content and the slide text, and
				// it is set before lookupPostIfEmpty runs.
				wallPost.setContent(message);
				engine.wallManager.lookupPostIfEmpty(wallPost);

				if(url.length() > 0 && wallPost.getImage() == null) {
					PostFeatureImage pfi = new PostFeatureImage(engine);
					pfi.setImageName(url);
					engine.assetCacher.loadPostFeatureImage(url, pfi);
					wallPost.setImage(pfi);
				}

				wallPost.setCreator(creator);

				PopoverNewPost slide = new PopoverNewPost(engine);
				slide.init(wallPost, true, 0,0, engine.mindim, null, engine.specializer.popoverPostColor, message);
				slide.setTimeAgoMessage(PopoverManager.getTimeAgoString(now, createMillis));
				slide.setCreateMillis(createMillis);

				slide.setFeedEventTypeID(feedEventTypeID);
				slide.setFeedUserIDOther(creatorID);
				newSlides.add(slide);
			}
			else if(feedEventTypeID == 7
					|| feedEventTypeID == 6)
			{
				UserCG creator = engine.initializer.getUser(creatorID);
				String creatorAvatarInfo = response.getUtfString("f_uavo_"+i);
				String creatorUsername = response.getUtfString("f_uno_"+i);
				String title = response.getUtfString("f_tn_"+i);

				creator.setUsername(creatorUsername);
				creator.updateAvatarInfo(creatorAvatarInfo, System.currentTimeMillis());

				WallThread wallThread = engine.wallManager.getWall(wallID).getWallThread(wallThreadID);
				wallThread.setName(title);

				WallResponse wallResponse = wallThread.getWallPost(wallPostID).getResponse(wallResponseID);
				// For response events the message becomes the response content, and it is set
				// before lookupResponseIfEmpty runs.
				wallResponse.setContent(message);
				engine.wallManager.lookupResponseIfEmpty(wallResponse);

				if(url.length() > 0 && wallResponse.getImage() == null) {
					ResponseFeatureImage rfi = new ResponseFeatureImage(engine);
					rfi.setImageName(url);
					engine.assetCacher.loadResponseFeatureImage(url, rfi);
					wallResponse.setImage(rfi);
				}

				wallResponse.setCreator(creator);

				PopoverNewResponse slide = new PopoverNewResponse(engine);
				slide.init(wallResponse, true, 0,0, engine.mindim, null, engine.specializer.popoverResponseColor, message);
				slide.setTimeAgoMessage(PopoverManager.getTimeAgoString(now, createMillis));
				slide.setCreateMillis(createMillis);

				slide.setFeedEventTypeID(feedEventTypeID);
				slide.setFeedUserIDOther(creatorID);
				newSlides.add(slide);
			}
		}



		return newSlides;
	}

	/**
	 * Only sets flags; the next update() clears the feed first, so slides queued after this call
	 * still appear.
	 */
	public synchronized void deleteFeed()
	{
		deleteFeedScheduled = true;
		updateScheduled = true;
	}


	/**
	 * Parses the whole message but passes only the first slide to the popover manager; the rest
	 * are dropped and nothing is added to the feed.
	 */
	public void onGeneralPopoverAlert(ISFSObject params)
	{
		List<SlideBase> newSlides = onDispatchedFeed(params);
		SmartLog.log("feed dump: " + params.getDump());

		if(newSlides.size() > 0) {
			engine.popoverManager.newPopover((PopoverBase) newSlides.get(0));
		}
	}

	public long getLastFeedSettingsChange()
	{
		return lastFeedSettingsChange;
	}

	/**
	 * With dopersist true the value is written and flushed at once; with false it changes only in
	 * memory.
	 */
	public void setLastFeedSettingsChange(long val, boolean dopersist)
	{
		lastFeedSettingsChange = val;

		if(dopersist) {
			prefs.putLong("lastChange", val);
			prefs.flush();
		}
	}

	/**
	 * Each preference is set only when its key is present, so a missing key leaves that setting
	 * unchanged. For example, a PrefType whose feed event type id is 3 reads "notif3" or "pop3".
	 * The changes are batched and flushed once at the end, after the last-change time is stored,
	 * and then the game is told the sync is done.
	 */
	public void syncFeedSettings(ISFSObject params)
	{
		SmartLog.logMethod();
		SmartLog.log(params.getHexDump());

		for(PrefType prefType : settingsNotif) {
			if(params.containsKey("notif"+prefType.getFeed_event_type_id())) {
				engine.userPrefs.setPrefLocallyBatched(prefType, params.getBool("notif"+prefType.getFeed_event_type_id()));
			}
		}

		for(PrefType prefType :settingsPopover) {
			if(params.containsKey("pop"+prefType.getFeed_event_type_id())) {
				engine.userPrefs.setPrefLocallyBatched(prefType, params.getBool("pop"+prefType.getFeed_event_type_id()));
			}
		}


		long lastChangeMillis = params.getLong("lastChange");
		engine.feedManager.setLastFeedSettingsChange(lastChangeMillis, true);
		engine.userPrefs.flushSettings();
		engine.game.onFeedSettingsSynced();
	}
}
