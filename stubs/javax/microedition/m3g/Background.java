// Stand-in for JSR 184 (M3G), which no registry serves: only the members the game calls. It draws nothing.
package javax.microedition.m3g;

public class Background extends Object3D {
}
