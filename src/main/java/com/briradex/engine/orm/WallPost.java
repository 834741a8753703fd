/*
 * Holds one post of a thread: its text, creator, picture, like and reply counts, flags and
 * replies. getResponse creates a reply the first time its id is asked for and keeps it in
 * responses. publishResponses copies every known reply into the published map, raises
 * responseCount to at least the number known, and calls the listener, which takes them from
 * getAllResponses. The id and owning thread are fixed at construction, and the thread writes
 * orderId as it orders its posts.
 */
package com.briradex.engine.orm;

import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.WallPostListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A post in a thread. Its responses are kept by id; publishResponses() copies them into the map
 * that the listening slide drains, so the slide can rebuild its reply rows from every known reply.
 */
public class WallPost {
    int id;
    WallThread thread;
    String content = "";
    UserCG creator;
    PostFeatureImage image;
    int likeCount;
    boolean favorite;
    boolean sticky;
    int orderId;
    int responseCount;
    WallPostListener listener;
    /**
     * Keeps every reply looked up; nothing here removes one, so each publish hands over the full
     * set again.
     */
    Map<Integer, WallResponse> responses = new HashMap<Integer, WallResponse>();
    Map<Integer, WallResponse> published = new HashMap<Integer, WallResponse>();

    public WallPost(int id, WallThread thread) {
        this.id = id;
        this.thread = thread;
    }

    public int getId() {
        return id;
    }

    public WallThread getThread() {
        return thread;
    }

    /**
     * The same id always gives back the same object.
     */
    public WallResponse getResponse(int responseId) {
        WallResponse response = responses.get(responseId);
        if (response == null) {
            response = new WallResponse(responseId, this);
            responses.put(responseId, response);
        }
        return response;
    }

    /**
     * The map the listener empties as it takes the responses (see SlideWallPost.onResponsesLoaded).
     */
    public Map<Integer, WallResponse> getAllResponses() {
        return published;
    }

    public void publishResponses() {
        published.putAll(responses);
        // With responseCount 2 and 5 replies loaded it becomes 5; a larger count, say 9 from
        // setResponseCount, is left unchanged.
        if (responses.size() > responseCount) responseCount = responses.size();
        // Called after the copy so the listener sees this batch; with no listener the replies wait
        // in published.
        if (listener != null) listener.onResponsesLoaded();
    }

    public void setListener(WallPostListener listener) {
        this.listener = listener;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public UserCG getCreator() {
        return creator;
    }

    public void setCreator(UserCG creator) {
        this.creator = creator;
    }

    public PostFeatureImage getImage() {
        return image;
    }

    public void setImage(PostFeatureImage image) {
        this.image = image;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }
}
