// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
	/**
	 * The model files are placeholders, so a resource that exists loads as a World holding two
	 * meshes, each with its own vertex buffer.
	 */
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		in.close();
		World world = new World();
		world.addChild(new Mesh(new VertexBuffer()));
		world.addChild(new Mesh(new VertexBuffer()));
		return new Object3D[] {world};
	}
}
