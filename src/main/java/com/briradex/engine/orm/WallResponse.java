/*
 * Holds one reply: its id and owning post, fixed at construction (WallPost.getResponse makes
 * them), plus text, creator and picture. Content starts empty and a null argument is stored as
 * empty, so getContent never returns null.
 */
package com.briradex.engine.orm;

import com.briradex.engine.ui.element.ResponseFeatureImage;

/**
 * A reply to a post.
 */
public class WallResponse {
    int id;
    WallPost post;
    String content = "";
    UserCG creator;
    ResponseFeatureImage image;

    public WallResponse(int id, WallPost post) {
        this.id = id;
        this.post = post;
    }

    public int getId() {
        return id;
    }

    public WallPost getPost() {
        return post;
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

    public ResponseFeatureImage getImage() {
        return image;
    }

    public void setImage(ResponseFeatureImage image) {
        this.image = image;
    }
}
