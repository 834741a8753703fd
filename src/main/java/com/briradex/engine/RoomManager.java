package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.GameStage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

/**
 * Keeps the rooms by name and the one joined, and draws the joined room's users as avatars on the
 * home stage.
 */
public class RoomManager {
	static final int MAX_USERS_RENDER = 30;

	EngineController engine;
	Map<String, RoomCG> rooms = new HashMap<String, RoomCG>();
	RoomCG currentRoom;
	GameStage stage;
	List<String> roomGroups = new ArrayList<String>();
	List<Integer> roomGroupUcounts = new ArrayList<Integer>();
	List<String> persistentMessages = new ArrayList<String>();

	public RoomManager(EngineController engine)
	{
		this.engine = engine;
	}

	/** The home stage the room is drawn in; it registers itself when its screen starts. */
	public void setStage(GameStage stage)
	{
		this.stage = stage;
	}

	public RoomCG getRoom(String name)
	{
		// A room is created on first mention, so events about rooms not yet seen still have
		// somewhere to land.
		RoomCG room = rooms.get(name);
		if(room == null) {
			room = new RoomCG(engine, name);
			rooms.put(name, room);
		}
		return room;
	}

	public RoomCG getCurrentRoom()
	{
		return currentRoom;
	}

	/** A room is shown only while the client is in it; after a drop its users are stale. */
	public boolean inValidRoom()
	{
		// The current room is valid only while the connection reports it is in a room.
		return currentRoom != null && engine.connectionManager.getStatus() == ConnectionManager.Status.IN_A_ROOM;
	}

	public int getMaxUsersRender()
	{
		return MAX_USERS_RENDER;
	}

	public void roomJoined(Room room)
	{
		// The joined room becomes current, and its users are read at once.
		currentRoom = getRoom(room.getName());
		currentRoom.syncFull();
	}

	public void userEnterRoom(String roomName, User user)
	{
		// Any room named by the event is read again, not only the current one, and the sound plays
		// either way.
		getRoom(roomName).syncFull();
		engine.game.assetProvider.playSound(engine.game.assetProvider.someoneEntersRoom, 0.4f);
	}

	public void userExitRoom(String roomName, User user)
	{
		getRoom(roomName).syncFull();
		engine.game.assetProvider.playSound(engine.game.assetProvider.someoneExitsRoom, 0.4f);
	}

	public void userCountChange(Room room)
	{
		getRoom(room.getName()).setUserCount(room.getUserCount());
	}

	public void userCountChange(Room room, int userCount)
	{
		getRoom(room.getName()).setUserCount(userCount);
	}

	public void messageEvent(BaseEvent event)
	{
		Room room = (Room) event.getArguments().get("room");
		User sender = (User) event.getArguments().get("sender");
		// Messages without a sender show the name "?".
		String name = sender != null ? sender.getName() : "?";
		getRoom(room.getName()).addMessage(name + ": " + event.getArguments().get("message"));
	}

	public void onJoinDeniedRoomFull(RoomCG room)
	{
		engine.alertManager.alert("Room is full");
	}

	public void onJoinDeniedRoomNoExist(RoomCG room)
	{
		engine.alertManager.alert("Room does not exist");
	}

	/** The user is now signed in under another id, so the room's users are read again. */
	public void onAccountCreated()
	{
		if(currentRoom != null) {
			// Only schedules the read; renderCurrentRoom carries it out on the next frame that is
			// not paused.
			currentRoom.scheduleSyncFull();
		}
	}

	public void updateRoomGroupList(ISFSObject params)
	{
		roomGroups.clear();
		// The list is replaced wholly. Names are read from index 0 up to the first missing one.
		for(int i = 0; params.containsKey("rg_name_" + i); i++) {
			roomGroups.add(params.getUtfString("rg_name_" + i));
		}
	}

	public void updateRoomGroupUcounts(ISFSObject params)
	{
		roomGroupUcounts.clear();
		for(int i = 0; params.containsKey("rg_uc_" + i); i++) {
			roomGroupUcounts.add(params.getInt("rg_uc_" + i));
		}
	}

	public void updateRoomPersistentMessages(ISFSObject params)
	{
		persistentMessages.clear();
		for(int i = 0; params.containsKey("rm_msg_" + i); i++) {
			persistentMessages.add(params.getUtfString("rm_msg_" + i));
		}
	}

	/**
	 * Draws inside a begun batch: each user's avatar centred on its 0..1 stage position, the name
	 * under it.
	 */
	public void renderCurrentRoom(SpriteBatch batch, float delta)
	{
		if(!inValidRoom() || stage == null) {
			return;
		}
		// A scheduled read waits while the app is paused and runs on the first frame after resume.
		if(currentRoom.isSyncScheduled() && !engine.isPaused()) {
			currentRoom.syncFull();
		}
		Rectangle bounds = stage.getBounds();
		float size = engine.mindim * 0.12f;
		BitmapFont font = engine.game.assetProvider.fontMain;
		font.getData().setScale(engine.game.assetProvider.fontScaleXSmall);
		int rendered = 0;
		for(UserCG user : currentRoom.getUsers()) {
			// The post-increment lets the first 30 users draw; the 31st ends the loop.
			if(rendered++ >= MAX_USERS_RENDER) {
				break;
			}
			// With a stage at x 0 and width 1000, user.x 0.5 and size 120, x is 440, which centres
			// the avatar on 500.
			float x = bounds.x + user.x * bounds.width - size * 0.5f;
			float y = bounds.y + user.y * bounds.height - size * 0.5f;
			user.avatar.render(batch, delta, x, y, size);
			// Bounds are updated to where the avatar is drawn, so touch tests match what is seen.
			user.avatar.bounds.set(x, y, size, size);
			// a dark shadow keeps the name readable on light and dark backgrounds alike
			font.setColor(0, 0, 0, 0.8f);
			// The name box is three avatars wide, starting one avatar width to the left, so the
			// name centres under the avatar. The shadow sits 2 pixels right and down.
			font.draw(batch, user.username, x - size + 2f, y - 2f, size * 3f, Align.center, false);
			font.setColor(1, 1, 1, 1);
			font.draw(batch, user.username, x - size, y, size * 3f, Align.center, false);
		}
	}
}
