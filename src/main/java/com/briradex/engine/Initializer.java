package com.briradex.engine;

import com.briradex.engine.orm.UserCG;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the one UserCG per user id, so every part of the app that looks a user up gets the same
 * object (self included).
 */
public class Initializer {
    EngineController engine;
    Map<Integer, UserCG> users;
    List<Integer> alreadyAddedFriendIds = new ArrayList<Integer>();
    boolean reviewModeChecked;

    public Initializer(EngineController engine) {
        this.engine = engine;
        users = new HashMap<Integer, UserCG>();
    }

    public UserCG getUser(int id) {
        UserCG user = users.get(id);
        if (user == null) {
            // Unknown ids get a new user on first lookup, so this never returns null. Later
            // lookups return the same object.
            user = new UserCG(engine, id);
            users.put(id, user);
        }
        return user;
    }

    /** The user under the id key of a server answer, taking the name under the name key if given. */
    public UserCG getUser(ISFSObject params, String uidKey, String nameKey) {
        UserCG user = getUser(params.getInt(uidKey));
        // An answer without the name key keeps the name that is already known.
        if (params.containsKey(nameKey)) {
            user.setUsername(params.getUtfString(nameKey));
        }
        return user;
    }

    public UserCG getSelf() {
        // Self follows the connection's current id, so after an account change it is a different
        // object.
        return getUser(engine.connectionManager.getId());
    }

    /**
     * Runs once the own id is known (login or account creation): the self user takes the
     * signed-in name.
     */
    public void initSelf() {
        SmartLog.logMethod();
        UserCG self = getSelf();
        String username = engine.connectionManager.getUsername();
        // A null or empty name leaves self's existing name in place.
        if (username != null && username.length() > 0) {
            self.setUsername(username);
        }
    }

    /** No view lists the random users, so only their names are kept, on the users themselves. */
    public void addRandomUsers(ISFSObject params) {
        // Keys are numbered from 0, and the loop stops at the first missing index.
        for (int i = 0; params.containsKey("ru_uid_" + i); i++) {
            getUser(params, "ru_uid_" + i, "ru_un_" + i);
        }
    }

    public void persistAlreadyAddedFriends(ISFSObject params) {
        for (int i = 0; params.containsKey("fr_uid_" + i); i++) {
            int id = params.getInt("fr_uid_" + i);
            // Each id is kept once; the list only grows.
            if (!alreadyAddedFriendIds.contains(id)) alreadyAddedFriendIds.add(id);
        }
    }

    public void setReviewModeChecked() {
        reviewModeChecked = true;
    }

    public boolean isReviewModeChecked() {
        return reviewModeChecked;
    }
}
