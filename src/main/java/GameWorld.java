/*
 * Builds, once, the static objects that screens share: a random generator, an appearance loader, a
 * music player and 50 background models. Slots 0 to 39 hold rock copies placed in pairs, and slots
 * 40 to 49 hold stars at fixed positions and sizes. Screens reach them by index, e.g.
 * AlarmClockScreen draws and moves slots 0-4, 22-26 and 42-46, so creating a GameWorld replaces
 * every shared object.
 */
import java.util.Random;

public final class GameWorld {
	public static Random random;
	public static AppearanceLoader appearances;
	public static Model3D[] models;
	public static MusicPlayer soundManager;

	/**
	 * Creates the shared random generator, loaders and music player, and the 3D
	 * background of rocks and stars used by the screens.
	 */
	public GameWorld() {
		random = new Random();
		appearances = new AppearanceLoader();
		models = new Model3D[50];
		soundManager = new MusicPlayer();
		Model3D rockBase = new Model3D("/Rock.m3g", 0, 0);

		// Rocks are placed in pairs sharing a random position
		for (int i = 39; i >= 0; i -= 2) {
			models[i] = new Model3D(rockBase);
			int xRand = GameWorld.random.nextInt() % 10;
			int yRand = GameWorld.random.nextInt() % 10;
			int zRand = GameWorld.random.nextInt(80);
			models[i].setPosition(0.0F + xRand, 0.2F + yRand, -zRand - 3);
			models[i].rotate(zRand, 0.0F, 1.0F, 1.0F);
			models[i - 1] = new Model3D(rockBase);
			models[i - 1].setPosition(0.0F + xRand, 0.2F + yRand, -zRand - 5);
			models[i - 1].rotate(zRand, 1.0F, 0.0F, 1.0F);
		}

		// Runs for i = 39, 29, 19 and 9, giving each block of ten rocks the same set of ten
		// scales.
		for (int i = 39; i >= 0; i -= 10) {
			models[i].setScale(0.2F, 0.4F, 0.7F);
			models[i - 1].setScale(0.3F, 0.7F, 0.1F);
			models[i - 2].setScale(0.7F, 0.3F, 0.3F);
			models[i - 3].setScale(0.4F, 0.1F, 0.5F);
			models[i - 4].setScale(0.3F, 0.3F, 0.3F);
			models[i - 5].setScale(0.3F, 0.1F, 0.6F);
			models[i - 6].setScale(0.7F, 0.7F, 0.7F);
			models[i - 7].setScale(0.3F, 0.5F, 0.7F);
			models[i - 8].setScale(0.1F, 0.3F, 0.4F);
			models[i - 9].setScale(0.2F, 0.4F, 0.2F);
		}

		models[40] = new Model3D("/Star.m3g", 0, 0);
		models[40].setScale(0.02F, 0.02F, 0.02F);
		models[40].setPosition(0.5F, 2.0F, -40.0F);
		models[41] = new Model3D("/Star.m3g", 0, 1);
		models[41].setScale(0.3F, 0.3F, 0.3F);
		models[41].setPosition(3.0F, 4.0F, -30.0F);
		models[42] = new Model3D("/Star.m3g", 0, 1);
		models[42].setScale(0.2F, 0.2F, 0.2F);
		models[42].setPosition(0.0F, 0.0F, -15.0F);
		// This star keeps its default scale.
		models[43] = new Model3D("/Star.m3g", 0, 0);
		models[43].setPosition(-3.0F, -3.0F, -56.0F);
		models[44] = new Model3D("/Star.m3g", 0, 1);
		models[44].setScale(0.1F, 0.1F, 0.1F);
		models[44].setPosition(-2.0F, -7.0F, -16.0F);
		models[45] = new Model3D("/Star.m3g", 0, 0);
		models[45].setScale(0.4F, 0.4F, 0.4F);
		models[45].setPosition(6.0F, -4.0F, -30.0F);
		models[46] = new Model3D("/Star.m3g", 0, 1);
		models[46].setScale(0.5F, 0.5F, 0.5F);
		models[46].setPosition(-5.0F, 4.0F, -45.0F);
		models[47] = new Model3D("/Star.m3g", 0, 0);
		models[47].setScale(0.3F, 0.3F, 0.3F);
		models[47].setPosition(0.0F, -2.0F, -50.0F);
		models[48] = new Model3D("/Star.m3g", 0, 0);
		models[48].setScale(0.2F, 0.2F, 0.2F);
		models[48].setPosition(-6.0F, -4.0F, -25.0F);
		models[49] = new Model3D("/Star.m3g", 0, 1);
		models[49].setScale(0.2F, 0.2F, 0.2F);
		models[49].setPosition(2.0F, -3.0F, -45.0F);
	}
}
