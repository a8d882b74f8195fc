package calnolio.view.swing;

/**
 * Which edges and corners of a ResizablePanel can be dragged to resize it.
 */
public class ResizableOptions {
	public boolean nw, sw, w, ne, se, e, n, s;

	public ResizableOptions(boolean nw, boolean sw, boolean w, boolean ne, boolean se, boolean e, boolean n, boolean s) {
		this.nw = nw;
		this.sw = sw;
		this.w = w;
		this.ne = ne;
		this.se = se;
		this.e = e;
		this.n = n;
		this.s = s;
	}
}
