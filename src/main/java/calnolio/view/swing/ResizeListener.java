/*
 * Callback that receives the panel's size after a mouse resize ends.
 */
package calnolio.view.swing;

import java.awt.Dimension;

public interface ResizeListener {
	public void trigger(Dimension newSize);
}
