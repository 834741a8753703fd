package com.drarora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class HomeScreenTest {
    @Test
    public void startShowsHomeWithTheRoomsUsers() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        List<String> names = app.call(() -> {
            RoomCG room = app.engine.roomManager.getCurrentRoom();
            List<String> out = new ArrayList<>();
            for (UserCG user : room.getUsers()) out.add(user.username);
            return out;
        });
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Mira", "Tobi", "Ada")));
        int selfId = app.call(() -> app.engine.connectionManager.getId());
        assertTrue("the server's uid is adopted", selfId > 0);
        assertTrue(names.contains(app.call(() -> app.engine.initializer.getSelf().username)));
    }
}
