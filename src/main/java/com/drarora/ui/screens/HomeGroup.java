/*
 * Draws the home screen and turns taps into avatar actions. Each frame it draws the background, a
 * field of animated decorative sprites, the stage effects and the current room. Input is checked
 * first against room avatars: a hit opens the avatar popup, and otherwise a touch released inside
 * the stage bounds becomes a normalized 0..1 position that is sent as an avatar move. init() must
 * run before render(), because it creates the AnimSystem. open() sets the stage bounds, which the
 * AnimSystem then uses to lay out its grid of oscillating sprites.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GameStage;

import java.util.ArrayList;
import java.util.List;

public class HomeGroup extends ScreenBase {

	AnimSystem animSystem;
	Button signUpEmail;
	Button signUpFacebook;
	EngineController engine;
	GameStage homeStage;

	/**
	 * Starts true, so the first open() runs the one-time home setup and removes the login states;
	 * setFirstOpen can set it again.
	 */
	boolean firstOpen;



	public HomeGroup(EngineController engine) {
		super(engine);
		this.engine = engine;

		lastTouch = new Vector2(0, 0);
		touch = new Vector2(0, 0);
		wasTouched = false;

		homeStage = new GameStage(engine);
		firstOpen = true;
	}

	public boolean isFirstOpen() {
		return firstOpen;
	}

	public void setFirstOpen(boolean firstOpen) {
		this.firstOpen = firstOpen;
	}



	@Override
	public void init() {

		// render() uses animSystem without a null check, so init() must be called before the first
		// render.
		animSystem = new AnimSystem();
		homeStage.init();
		touchFrames = 0;
	}

	@Override
	public void preload() {
		super.preload();
		SmartLog.logMethod();

		// Called from every open(), so each opening reopens the chat fragment and closes the wall
		// and feed overview fragments.
		engine.game.openFragment(FragmentStateType.CHAT, false);
		engine.game.getFragment(FragmentStateType.WALL_OVERVIEW).close();
		engine.game.getFragment(FragmentStateType.FEED_OVERVIEW).close();
	}

	@Override
	public void preclose() {
		engine.game.getFragment(FragmentStateType.CHAT).close();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {

		// When a fragment uses the stage area, this screen draws nothing at all.
		if (!engine.fragmentManager.isUsesStageArea()) {

			batch.begin();
			engine.game.drawSpecializedBackground(batch, delta);

			// The tint is reset to opaque white before the animation and again after the stage
			// effects, so a colour left on the batch does not leak into the next drawing pass.
			batch.setColor(1, 1, 1, 1);
			animSystem.render(batch, delta);

			homeStage.renderEffects(batch, delta);
			batch.setColor(1, 1, 1, 1);


			engine.roomManager.renderCurrentRoom(batch, delta);



			batch.end();

			// The font scale is set after the batch ends, so later text drawn with fontMain uses
			// the small scale.
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);


		}
	}

	@Override
	public void updateInput(float delta) {
		if (engine.inputBound) {
			return;
		}
		// Movement is handled only when no avatar took the touch this frame.
		if (updateAvatarSelectionInput(delta)) {
			updateMovementInput(delta);
		}
	}

	/**
	 * Returns false only when an avatar's checkInput hit: that user becomes the focus user, the
	 * popup opens, and wasTouched is cleared so the pending release does not also move the avatar.
	 * Avatars that are not hit are counted, and the loop stops once the count exceeds
	 * getMaxUsersRender; with a max of 10, at most 11 avatars are checked.
	 */
	private boolean updateAvatarSelectionInput(float delta) {
		boolean result = false;

		int renderedUsers = 0;

		if (engine.roomManager.inValidRoom()) {

			for(UserCG user : engine.roomManager.getCurrentRoom().getUsers()) {

				if (user.avatar != null) {

					if (user.avatar.checkInput()) {
						engine.state.setFocusUser(user);
						engine.game.openFragment(FragmentStateType.AVATAR_POPUP, true);
						wasTouched = false;
						return result;
					} else {
						renderedUsers++;
						if (renderedUsers > engine.roomManager.getMaxUsersRender()) {
							break;
						}
					}


				}

			}

			// user not touched
			result = true;

		} else {
			// Outside a valid room there is nothing to hit, so movement input is allowed.
			result = true;
		}

		return result;
	}

	Vector2 lastTouch;
	Vector2 touch;
	boolean wasTouched;
	int touchFrames;
	/**
	 * A move fires on release rather than on press: while the finger is down the frames are
	 * counted, and on the first frame up after at least one touched frame, the current pointer
	 * position is used.
	 */
	private void updateMovementInput(float delta) {
		if(Gdx.input.isTouched()) {

			wasTouched = true;
			touchFrames++;

		} else if (wasTouched && touchFrames > 0){

			float x = Gdx.input.getX();
			// Screen input has y growing downward, so it is flipped to the bottom-up coordinates
			// used by the stage bounds.
			float y = engine.height - Gdx.input.getY();

			// If touch was outside the bounds of stage, stop
			if (!homeStage.getBounds().contains(x, y)) {
				wasTouched = false;
				return;
			}

			// Normalizes to the stage: with bounds x=540 and width=540, a tap at x=810 gives 0.5.
			float targetX = (x - homeStage.getBounds().x) / homeStage.getBounds().width;
			float targetY = (y - homeStage.getBounds().y) / homeStage.getBounds().height;

			// Clamp to boundaries
			if (targetX < 0) {
				targetX = 0;
			} else if (targetX > 1) {
				targetX = 1;
			}

			if (targetY < 0) {
				targetY = 0;
			} else if (targetY > 1) {
				targetY = 1;
			}

			onStageTouched(targetX, targetY);

			touchFrames = 0;
			wasTouched = false;


		} else {

			// A release with no counted frames, or with no touch at all, just resets the state.
			touchFrames = 0;
			wasTouched = false;
		}
	}

	private void onStageTouched(float x, float y) {
		// The same normalized point goes to the network move request and to the local touch
		// effect.
		engine.netManager.moveAvatar(x, y);
		homeStage.touchEffect(x, y);
	}


	@Override
	public void open() {
		SmartLog.logMethod();

		engine.game.setBackgroundColor(Color.BLACK);

		if (firstOpen) {
			engine.game.initHomeScreen();
			engine.transitionManager.removeLoginStates();
			firstOpen = false;
		}

		preload();

		if (engine.landscape) {
			// In landscape the stage is the right half of the screen. In portrait it spans the
			// full width, from above the ad and the chat up to half the screen height: with height
			// 1920, ad 100 and chat 400, y=500 and the height is 960-500=460.
			homeStage.getBounds().set(engine.width * 0.5f, 0f, engine.width * 0.5f, engine.height);
		} else {
			homeStage.getBounds().set(engine.width * 0f, engine.getAdHeight() + engine.game.getChatHeight(), engine.width * 1f, engine.height * 0.5f - engine.getAdHeight() - engine.game.getChatHeight());
		}

		// Runs after the bounds are set, so the stage and the animation spacing use the new
		// bounds.
		homeStage.onResize();

		engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.CHAT_GENERAL, -1);

		// animSystem is still null if open() runs before init().
		if (animSystem != null)
			animSystem.onResize();
	}

	@Override
	public void close() {
		Gdx.input.setInputProcessor(null);
		engine.game.getFragment(FragmentStateType.CHAT).close();
	}

	@Override
	public void dispose() {

	}

	public GameStage getHomeStage() {
		return homeStage;
	}

	public void setHomeStage(GameStage homeStage) {
		this.homeStage = homeStage;
	}





	/**
	 * Lays out a grid of sprites, each swaying around its cell centre, with the size, texture,
	 * speed and motion taken from the preset chosen by animType.
	 */
	public class AnimSystem {

		float baseRotation;
		TextureRegion region;
		TextureRegion secondRegion;
		int animType;
		float direction; // -1 or 1
		float generalSpeed;
		float yGrower;
		private float yGrowerAlphaCompensator;
		float width;
		float widthRange;
		float rotationRange;
		float xRandomness;
		float yRandomness;
		float modAlpha;

		int animGridColumns;
		int animGridRows;
		int animGridItemsN;

		/**
		 * Filled once in the constructor. onResize re-initializes the sprites already in the list,
		 * so they keep their count and texture.
		 */
		List<AnimSprite> animSprites;

		float xSpacing;
		float ySpacing;

		public AnimSystem() {
			// Set before generateField, so the constructor builds the preset 2 grid. xSpacing and
			// ySpacing are still zero here, so every sprite sits at the bounds origin until
			// onResize runs.
			animType = 2;
			baseRotation = 45;


			animSprites = new ArrayList<AnimSprite>();

			generateField();


			// setup base props etc
			for(int i=0;i<animGridItemsN;i++) {
				AnimSprite sprite = new AnimSprite();
				sprite.init(i % animGridColumns, i / animGridColumns);
				animSprites.add(sprite);
			}
		}

		/**
		 * Starts from the default values and then overrides them for the matching animType; an
		 * unmatched type keeps the defaults, except that it uses 3 columns. All lengths scale with
		 * engine.mindim.
		 */
		public void generateField() {
			animGridRows = 4;
			animGridColumns = 8;

			baseRotation = 45;
			direction = 1;
			width = engine.mindim * 0.007f;
			widthRange = engine.mindim * 0.0f;
			yGrower = engine.mindim * 0.05f;
			region = engine.game.assetProvider.glitter;
			rotationRange = 15;
			modAlpha = 1f;
			generalSpeed = 1f;
			yGrowerAlphaCompensator = 1f;
			xRandomness = engine.mindim * 0.10f;
			yRandomness = engine.mindim * 0.10f;

			if (animType == 1) {
				baseRotation = 15;
				direction = 1;
				width = engine.mindim * 0.0f;
				widthRange = engine.mindim * 0.057f;
				yGrower = engine.mindim * 0.014f;
				region = engine.game.assetProvider.ring;
				secondRegion = engine.game.assetProvider.glitter;
				rotationRange = 269;
				modAlpha = 1f;
				generalSpeed = 0.19f;
				xRandomness = engine.mindim * 0.15f;
				yRandomness = engine.mindim * 0.15f;

				yGrowerAlphaCompensator = 0f;
				animGridRows = 7;
			} else if (animType == 2) {
				baseRotation = 5;
				direction = -1;
				width = engine.mindim * 0.003f;
				widthRange = engine.mindim * 0.0f;
				yGrower = engine.mindim * 0.09f;
				region = engine.game.assetProvider.ray;
				rotationRange = 75;
				modAlpha = 0.80f;
				generalSpeed = 1.2f;
				xRandomness = engine.mindim * 0.25f;
				yRandomness = engine.mindim * 0.25f;

				animGridColumns = 3;
			} else if (animType == 3) {
				baseRotation = 95;
				direction = -1;
				width = engine.mindim * 0.019f;
				widthRange = engine.mindim * 0.0f;
				yGrower = engine.mindim * 0.02f;
				region = engine.game.assetProvider.underline;
				rotationRange = 15;
				modAlpha = 0.40f;
				generalSpeed = 0.60f;
				xRandomness = engine.mindim * 0.1f;
				yRandomness = engine.mindim * 0.1f;

				animGridColumns = 3;
			} else if (animType == 4) {
				baseRotation = 185;
				direction = -1;
				width = engine.mindim * 0.005f;
				widthRange = engine.mindim * 0.0f;
				yGrower = engine.mindim * 0.01f;
				region = engine.game.assetProvider.crescent;
				rotationRange = 15;
				modAlpha = 0.50f;
				generalSpeed = 2.4f;
				xRandomness = engine.mindim * 0.1f;
				yRandomness = engine.mindim * 0.1f;

				animGridRows = 5;
				animGridColumns = 4;
			} else if (animType == 5) {
				baseRotation = -105;
				direction = -1;
				width = engine.mindim * 0.015f;
				widthRange = engine.mindim * 0.0f;
				yGrower = engine.mindim * 0.01f;
				region = engine.game.assetProvider.circle;
				rotationRange = 8;
				modAlpha = 0.55f;
				generalSpeed = 0.4f;
				xRandomness = engine.mindim * 0.06f;
				yRandomness = engine.mindim * 0.06f;

				animGridRows = 6;
				animGridColumns = 5;
			} else if (animType == 6) {
				baseRotation = -105;
				direction = 1;
				width = engine.mindim * 0.022f;
				widthRange = engine.mindim * 0.0f;
				yGrower = engine.mindim * 0.022f;
				region = engine.game.assetProvider.checkNo;
				rotationRange = 128;
				modAlpha = 1f;
				generalSpeed = 0.25f;
				xRandomness = engine.mindim * 0.17f;
				yRandomness = engine.mindim * 0.17f;

				animGridRows = 4;
				animGridColumns = 4;
			} else if (animType == 7) {
				baseRotation = -105;
				direction = 1;
				width = engine.mindim * 0.012f;
				widthRange = engine.mindim * 0.0f;
				yGrower = engine.mindim * 0.022f;
				region = engine.game.assetProvider.circle;
				rotationRange = 128;
				modAlpha = 1f;
				generalSpeed = 0.25f;
				xRandomness = engine.mindim * 0.11f;
				yRandomness = engine.mindim * 0.11f;

				animGridColumns = 5;
			} else if (animType == 8) {
				baseRotation = -105;
				direction = 1;
				width = engine.mindim * 0.006f;
				widthRange = engine.mindim * 0.0f;
				yGrower = engine.mindim * 0.006f;
				region = engine.game.assetProvider.crescent;
				rotationRange = 128;
				modAlpha = 1f;
				generalSpeed = 0.25f;
				xRandomness = engine.mindim * 0.08f;
				yRandomness = engine.mindim * 0.03f;

				animGridRows = 7;
				animGridColumns = 7;
			} else if (animType == 9) {
				baseRotation = -105;
				direction = 1;
				width = engine.mindim * 0.004f;
				widthRange = engine.mindim * 0.0f;
				yGrower = engine.mindim * 0.004f;
				region = engine.game.assetProvider.circle;
				rotationRange = 128;
				modAlpha = 1f;
				generalSpeed = 0.15f;
				xRandomness = engine.mindim * 0.18f;
				yRandomness = engine.mindim * 0.19f;

				animGridRows = 8;
			} else if (animType == 10) {
				baseRotation = -105;
				direction = 1;
				width = engine.mindim * 0.006f;
				widthRange = engine.mindim * 0.0f;
				yGrower = engine.mindim * 0.003f;
				region = engine.game.assetProvider.ring;
				rotationRange = 128;
				modAlpha = 1f;
				generalSpeed = 0.13f;
				xRandomness = engine.mindim * 0.18f;
				yRandomness = engine.mindim * 0.19f;

				animGridRows = 8;
			} else {
				animGridColumns = 3;
			}

			// Swap rows and columns to fit stage proportions
			if (!engine.landscape) {
				final int oldRows = animGridRows;
				final int oldCols = animGridColumns;
				animGridColumns = oldRows;
				animGridRows = oldCols;
			}

			animGridItemsN = animGridRows * animGridColumns;


		}

		public void onResize() {
			generateField();

			// Divides the stage evenly; init() puts each sprite at the centre of its cell.
			xSpacing = homeStage.getBounds().width / animGridColumns;
			ySpacing = homeStage.getBounds().height / animGridRows;

			int i=0;
			for(AnimSprite sprite : animSprites) {
				// Row-major order: with 4 columns, index 5 gets column 1, row 1.
				sprite.init(i % animGridColumns, i / animGridColumns);
				i++;
			}
		}

		public void render(SpriteBatch batch, float delta) {
			for(AnimSprite sprite : animSprites) {
				sprite.render(batch, delta);
			}
		}






		public class AnimSprite {

			Sprite sprite;
			float baseX;
			float baseY;
			float posX;
			float posY;
			float rotation;
			float age;
			float timeRandomizer;

			int column;
			int row;

			public AnimSprite() {
				// Only preset 1 sets secondRegion, and it then picks each sprite's texture at
				// random between the two.
				if (secondRegion == null) {
					sprite = new Sprite(region);
				} else {
					if (engine.generator.nextBoolean())
						sprite = new Sprite(region);
					else
						sprite = new Sprite(secondRegion);
				}
				// The tint is taken from the background colour once, when the sprite is built.
				sprite.setColor(engine.game.backgroundColor);
			}

			public void init(int column, int row) {
				this.column = column;
				this.row = row;

				// Each sprite's speed differs by up to ±2%, so the sprites drift out of step over
				// time.
				timeRandomizer = 0.98f + engine.generator.nextFloat() * 0.04f;

				baseX = homeStage.getBounds().x + xSpacing * 0.5f + xSpacing * column;
				baseY = homeStage.getBounds().y + ySpacing * 0.5f + ySpacing * row;

				sprite.setSize(width, engine.mindim * 0.2f);
				sprite.setPosition(baseX - sprite.getWidth() * 0.5f, baseY - sprite.getHeight() * 0.5f);
				sprite.setOrigin(sprite.getWidth() * 0.5f, sprite.getHeight() * 0.5f);
				// Starts each sprite at a random phase in about 0..2π, so they don't move
				// together.
				age = engine.generator.nextFloat() * 3.141f * 2f;

			}

			public void render(SpriteBatch batch, float delta) {
				age += timeRandomizer * delta * generalSpeed;

				// The x and y oscillate at different rates (1.2 and -1.1), so the path does not
				// repeat quickly; direction mirrors the x sway.
				posX = baseX + (float)Math.cos(age * 1.2f) * xRandomness * direction;
				posY = baseY + (float)Math.sin(age * -1.1f) * yRandomness;
				rotation = baseRotation + (float)Math.cos(age * 1.4f) * rotationRange;

				sprite.setRotation(rotation);
				// The height is yGrower times (cos + compensator). With a compensator of 1 it
				// ranges from 0 to 2·yGrower. With 0, as in preset 1, it runs from -yGrower to
				// yGrower.
				sprite.setSize(width + widthRange * (float)Math.sin(age * 2.44543f), yGrower * (float)(Math.cos(age * 1.2f) + yGrowerAlphaCompensator));

				sprite.setPosition(posX - sprite.getWidth() * 0.5f, posY - sprite.getHeight() * 0.5f);
				// modAlpha sets the overall opacity of the preset when the sprite is drawn.
				sprite.draw(batch, modAlpha);
			}

		}

	}

}
