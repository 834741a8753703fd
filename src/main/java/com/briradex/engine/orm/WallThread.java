/*
 * Holds one thread: name, opening text, creator, picture and posts. Posts live in two collections:
 * postsById gives the one post for each id, creating it on first lookup, while posts is the shown
 * order, replaced by setPosts or extended by addPost. Both of those write each post's orderId as
 * its index in posts; a post made by getWallPost is absent from posts until one of them adds it.
 */
package com.briradex.engine.orm;

import com.briradex.engine.ui.element.ThreadFeatureImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A thread: its name, opening text and creator, and its posts, both by id (created on first
 * lookup) and in the order the thread shows them.
 */
public class WallThread {
    int id;
    String name = "";
    String content = "";
    UserCG creator;
    ThreadFeatureImage image;
    Map<Integer, WallPost> postsById = new HashMap<Integer, WallPost>();
    List<WallPost> posts = new ArrayList<WallPost>();

    public WallThread(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public WallPost getWallPost(int postId) {
        WallPost post = postsById.get(postId);
        if (post == null) {
            post = new WallPost(postId, this);
            postsById.put(postId, post);
        }
        return post;
    }

    /** In display order; a post's order id is its place here. */
    public List<WallPost> getPosts() {
        return posts;
    }

    public void setPosts(List<WallPost> ordered) {
        // Copies the list so later changes to the caller's list do not reorder the thread.
        posts = new ArrayList<WallPost>(ordered);
        for (int i = 0; i < posts.size(); i++) posts.get(i).setOrderId(i);
    }

    public void addPost(WallPost post) {
        // WallPost does not override equals, so this is an identity check: a post already listed
        // keeps its place and orderId.
        if (posts.contains(post)) return;
        post.setOrderId(posts.size());
        posts.add(post);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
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

    public ThreadFeatureImage getThreadFeatureImage() {
        return image;
    }

    public void setThreadFeatureImage(ThreadFeatureImage image) {
        this.image = image;
    }
}
