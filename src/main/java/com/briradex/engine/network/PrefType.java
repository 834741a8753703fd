package com.briradex.engine.network;

/**
 * User settings. The feed ones come in pairs, a notification and a popover flag for one feed event
 * type; the server names them "notif" and "pop" followed by that type's id, the event type id of
 * the feed's entries (FeedManager.onDispatchedFeed).
 */
public enum PrefType
{
	/**
	 * -1: not a feed setting, so it belongs to no notif/pop pair.
	 */
	AGREED_TO_WALL_CONTENT_TERMS(-1),
	/**
	 * Ids 2 and 10 have no pair in this list.
	 */
	feed_id_new_thread_liked_room_notif(1), feed_id_new_thread_liked_room_pop(1),
	feed_id_post_on_liked_thread_notif(3), feed_id_post_on_liked_thread_pop(3),
	feed_id_post_on_owned_thread_notif(4), feed_id_post_on_owned_thread_pop(4),
	feed_id_post_on_thread_with_owned_post_notif(5), feed_id_post_on_thread_with_owned_post_pop(5),
	feed_id_response_on_owned_post_notif(6), feed_id_response_on_owned_post_pop(6),
	feed_id_response_after_owned_response_notif(7), feed_id_response_after_owned_response_pop(7),
	feed_id_like_on_owned_thread_notif(8), feed_id_like_on_owned_thread_pop(8),
	feed_id_like_on_owned_post_notif(9), feed_id_like_on_owned_post_pop(9),
	feed_id_like_on_self_notif(11), feed_id_like_on_self_pop(11);

	/**
	 * Two constants share each feed id, so a lookup by id yields both the notif and the pop flag.
	 */
	private final int feed_event_type_id;

	PrefType(int feed_event_type_id)
	{
		this.feed_event_type_id = feed_event_type_id;
	}

	public int getFeed_event_type_id()
	{
		return feed_event_type_id;
	}
}
