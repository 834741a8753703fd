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
    List<UserCG> randomUsers;
    List<Integer> alreadyAddedFriendIds;
    boolean reviewModeChecked;

    public Initializer(EngineController engine) {
        this.engine = engine;
        users = new HashMap<Integer, UserCG>();
        randomUsers = new ArrayList<UserCG>();
        alreadyAddedFriendIds = new ArrayList<Integer>();
    }

    public UserCG getUser(int id) {
        UserCG user = users.get(id);
        if (user == null) {
            user = new UserCG(engine, id);
            users.put(id, user);
        }
        return user;
    }

    public UserCG getSelf() {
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
        if (username != null && username.length() > 0) {
            self.setUsername(username);
        }
    }

    public void addRandomUsers(ISFSObject params) {
        randomUsers.clear();
        for (int i = 0; params.containsKey("ru_uid_" + i); i++) {
            UserCG user = getUser(params.getInt("ru_uid_" + i));
            if (params.containsKey("ru_un_" + i)) {
                user.setUsername(params.getUtfString("ru_un_" + i));
            }
            randomUsers.add(user);
        }
    }

    public List<UserCG> getRandomUsers() {
        return randomUsers;
    }

    public void persistAlreadyAddedFriends(ISFSObject params) {
        for (int i = 0; params.containsKey("fr_uid_" + i); i++) {
            int id = params.getInt("fr_uid_" + i);
            if (!alreadyAddedFriendIds.contains(id)) alreadyAddedFriendIds.add(id);
        }
    }

    public List<Integer> getAlreadyAddedFriendIds() {
        return alreadyAddedFriendIds;
    }

    public void setReviewModeChecked() {
        reviewModeChecked = true;
    }

    public boolean isReviewModeChecked() {
        return reviewModeChecked;
    }
}
