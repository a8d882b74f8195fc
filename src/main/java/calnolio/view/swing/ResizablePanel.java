/*
 * A panel that can be resized by dragging its edges and corners, and that can move other
 * components through drag handles. When resizing is on, the RESIZER adapter picks one of eight
 * edge or corner states from where the pointer sits, using the `options` flags. While a drag goes
 * on, it writes the panel's minimum, preferred and maximum sizes and its bounds to match. On
 * release it passes the new size to each `ResizeListener`. The state chosen in `mouseMoved` is
 * what `mouseDragged` and `mouseReleased` act on, so the pointer must move onto an edge before a
 * drag resizes. Each `DragListener` listens on a handle and moves its dragged component to follow
 * the parent's pointer position; the shared `draggable` flag turns this on and off.
 */
package calnolio.view.swing;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;

import plum.ks.CalnolioLogger;

/**
 * JPanel which can be resized from its edges and corners, and moved by
 * means of draggable handles.
 */
public class ResizablePanel extends JPanel {

	static final long serialVersionUID = 0;

	/**
	 * Tracks whether RESIZER is attached to this panel; `setResizable` keeps the two in step.
	 */
	private boolean resizable;
	/**
	 * Each `mouseMoved` reads these flags afresh, so replacing them affects the next pointer move
	 * and not a resize already chosen.
	 */
	private ResizableOptions options;
	/**
	 * One entry per `addDraggable` call; `removeDraggable` detaches and drops entries by handle.
	 */
	private List<DragListener> drags;
	/**
	 * Every listener here is called with the panel's size when a mouse resize ends; duplicates are
	 * called once per entry.
	 */
	protected List<ResizeListener> listeners;
	/**
	 * Compass direction of the edge or corner being resized; NONE means the pointer is in no
	 * enabled edge band.
	 */
	private enum ResizeState { NONE, N, NE, E, SE, S, SW, W, NW };

	/**
	 * Width in pixels of the band along each edge that counts as that edge; the test is strict, so
	 * integer offsets 0 to 4 from an edge qualify.
	 */
	private final double tolerance = 5.0;
	/**
	 * After every drag step the width is raised to at least this value; the height has no such
	 * floor.
	 */
	private final int minWidth = 50;

	/**
	 * Read by each `DragListener` on every drag and entry, so changing it takes effect at once
	 * without re-registering.
	 */
	private boolean draggable;

	// =======[ Construction ]======

	public ResizablePanel(boolean resizable, ResizableOptions options){
		// RESIZER is a field initializer, so it already exists when this body runs, even though it
		// is declared further down.
		if(resizable){
			this.addMouseListener(RESIZER);
			this.addMouseMotionListener(RESIZER);
		}
		this.options = options;
		drags = new ArrayList<DragListener>();
		listeners = new ArrayList<ResizeListener>();
		this.resizable = resizable;
		this.draggable = true;
	}

	/**
	 * Enables all eight edges and corners.
	 */
	public ResizablePanel(boolean resizable){
		this(resizable, new ResizableOptions(true, true, true, true, true, true, true, true));
	}

	// ====[ Resizing code ]====

	private final MouseInputAdapter RESIZER = new MouseInputAdapter() {

		/** Edge or corner currently under the mouse; NONE when not resizing */
		private ResizeState state = ResizeState.NONE;

		// The event's x and y are relative to the panel. Because the bounds change on every event,
		// each step measures from the current edge. For example, on the N edge with height 200, an
		// event at y = -10 makes the height 210 and moves the top up by 10. All three size hints
		// get the same value, so a layout manager keeps the panel at exactly that size.
		@Override
		public void mouseDragged(MouseEvent e) {

            // The constraint to the minimum size is minWidth.
            switch(state) {
            case N:
            	ResizablePanel.this.setMinimumSize(new Dimension(ResizablePanel.this.getWidth(), ResizablePanel.this.getHeight() - e.getY()));
            	ResizablePanel.this.setPreferredSize(new Dimension(ResizablePanel.this.getWidth(), ResizablePanel.this.getHeight() - e.getY()));
            	ResizablePanel.this.setMaximumSize(new Dimension(ResizablePanel.this.getWidth(), ResizablePanel.this.getHeight() - e.getY()));
            	ResizablePanel.this.setBounds(ResizablePanel.this.getX(), ResizablePanel.this.getY() + e.getY(), ResizablePanel.this.getWidth(), ResizablePanel.this.getHeight() - e.getY());
                break;
            case NE:
            	ResizablePanel.this.setMinimumSize(new Dimension(e.getX(), ResizablePanel.this.getHeight() - e.getY()));
            	ResizablePanel.this.setPreferredSize(new Dimension(e.getX(), ResizablePanel.this.getHeight() - e.getY()));
            	ResizablePanel.this.setMaximumSize(new Dimension(e.getX(), ResizablePanel.this.getHeight() - e.getY()));
            	ResizablePanel.this.setBounds(ResizablePanel.this.getX(), ResizablePanel.this.getY() + e.getY(), e.getX(), ResizablePanel.this.getHeight() - e.getY());
                break;
            case E:
            	ResizablePanel.this.setMinimumSize(new Dimension(e.getX(), ResizablePanel.this.getHeight()));
            	ResizablePanel.this.setPreferredSize(new Dimension(e.getX(), ResizablePanel.this.getHeight()));
            	ResizablePanel.this.setMaximumSize(new Dimension(e.getX(), ResizablePanel.this.getHeight()));
            	ResizablePanel.this.setBounds(ResizablePanel.this.getX(), ResizablePanel.this.getY(), e.getX(), ResizablePanel.this.getHeight());
                break;
            case SE:
            	ResizablePanel.this.setMinimumSize(new Dimension(e.getX(), e.getY()));
            	ResizablePanel.this.setPreferredSize(new Dimension(e.getX(), e.getY()));
            	ResizablePanel.this.setMaximumSize(new Dimension(e.getX(), e.getY()));
            	ResizablePanel.this.setBounds(ResizablePanel.this.getX(), ResizablePanel.this.getY(), e.getX(), e.getY());
                break;
            case S:
            	ResizablePanel.this.setMinimumSize(new Dimension(ResizablePanel.this.getWidth(), e.getY()));
            	ResizablePanel.this.setPreferredSize(new Dimension(ResizablePanel.this.getWidth(), e.getY()));
            	ResizablePanel.this.setMaximumSize(new Dimension(ResizablePanel.this.getWidth(), e.getY()));
            	ResizablePanel.this.setBounds(ResizablePanel.this.getX(), ResizablePanel.this.getY(), ResizablePanel.this.getWidth(), e.getY());
                break;
            case SW:
            	ResizablePanel.this.setMinimumSize(new Dimension(ResizablePanel.this.getWidth() - e.getX(), e.getY()));
            	ResizablePanel.this.setPreferredSize(new Dimension(ResizablePanel.this.getWidth() - e.getX(), e.getY()));
            	ResizablePanel.this.setMaximumSize(new Dimension(ResizablePanel.this.getWidth() - e.getX(), e.getY()));
            	// This compares the width from before this step. For example, at width 100 with x
            	// = 10, the left edge moves right by 10 and the width becomes 90. At width 50 or
            	// less, the left edge stays put and only the width changes by -x.
            	if(ResizablePanel.this.getWidth() <= minWidth)
            		ResizablePanel.this.setBounds(ResizablePanel.this.getX(), ResizablePanel.this.getY(), ResizablePanel.this.getWidth() - e.getX(), e.getY());
            	else
            		ResizablePanel.this.setBounds(ResizablePanel.this.getX() + e.getX(), ResizablePanel.this.getY(), ResizablePanel.this.getWidth() - e.getX(), e.getY());
                break;
            case W:
            	ResizablePanel.this.setMinimumSize(new Dimension(ResizablePanel.this.getWidth() - e.getX(), ResizablePanel.this.getHeight()));
            	ResizablePanel.this.setPreferredSize(new Dimension(ResizablePanel.this.getWidth() - e.getX(), ResizablePanel.this.getHeight()));
            	ResizablePanel.this.setMaximumSize(new Dimension(ResizablePanel.this.getWidth() - e.getX(), ResizablePanel.this.getHeight()));
            	if(ResizablePanel.this.getWidth() <= minWidth)
            		ResizablePanel.this.setBounds(ResizablePanel.this.getX(), ResizablePanel.this.getY(), ResizablePanel.this.getWidth() - e.getX(), ResizablePanel.this.getHeight());
            	else
            		ResizablePanel.this.setBounds(ResizablePanel.this.getX() + e.getX(), ResizablePanel.this.getY(), ResizablePanel.this.getWidth() - e.getX(), ResizablePanel.this.getHeight());
                break;
            case NW:
            	ResizablePanel.this.setMinimumSize(new Dimension(ResizablePanel.this.getWidth() - e.getX(), ResizablePanel.this.getHeight() - e.getY()));
            	ResizablePanel.this.setPreferredSize(new Dimension(ResizablePanel.this.getWidth() - e.getX(), ResizablePanel.this.getHeight() - e.getY()));
            	ResizablePanel.this.setMaximumSize(new Dimension(ResizablePanel.this.getWidth() - e.getX(), ResizablePanel.this.getHeight() - e.getY()));
            	if(ResizablePanel.this.getWidth() <= minWidth)
            		ResizablePanel.this.setBounds(ResizablePanel.this.getX(), ResizablePanel.this.getY() + e.getY(), ResizablePanel.this.getWidth() - e.getX(), ResizablePanel.this.getHeight() - e.getY());
            	else
            		ResizablePanel.this.setBounds(ResizablePanel.this.getX() + e.getX(), ResizablePanel.this.getY() + e.getY(), ResizablePanel.this.getWidth() - e.getX(), ResizablePanel.this.getHeight() - e.getY());
            	break;
            	default:
            		break;
            }
            // For example, an E drag to x = 20 first gives width 20, and this step then raises it
            // to 50, keeping the height and position.
            if(ResizablePanel.this.getWidth() < minWidth) {
        		ResizablePanel.this.setMinimumSize(new Dimension(minWidth, ResizablePanel.this.getHeight()));
            	ResizablePanel.this.setPreferredSize(new Dimension(minWidth, ResizablePanel.this.getHeight()));
            	ResizablePanel.this.setMaximumSize(new Dimension(minWidth, ResizablePanel.this.getHeight()));
            	ResizablePanel.this.setBounds(ResizablePanel.this.getX(), ResizablePanel.this.getY(), minWidth, ResizablePanel.this.getHeight());
            }
            // Marks the layout stale and queues a revalidation, so the parent lays out again with
            // the new size hints.
            ResizablePanel.this.invalidate();
            ResizablePanel.this.revalidate();
		}

		@Override
		public void mouseMoved(MouseEvent e) {
            // The left band is checked first, then the right band, then the top and bottom. Within
            // a side band, a corner wins over the plain edge. For example, on a 200x100 panel, the
            // point (2, 98) gives SW when `options.sw` is set. If the pointer is in a side band
            // but no matching option is on, no branch runs and the previous state and cursor stay.
            if (e.getX() < tolerance) {
            	if (e.getY() < tolerance && options.nw) {
                    ResizablePanel.this.setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
                    state = ResizeState.NW;
            	}
                else if (ResizablePanel.this.getHeight() - e.getY() < tolerance && options.sw) {
                    ResizablePanel.this.setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
                    state = ResizeState.SW;
                }
                else if(options.w) {
                    ResizablePanel.this.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
                    state = ResizeState.W;
                }
            } else if (ResizablePanel.this.getWidth() - e.getX() < tolerance) {
                if (e.getY() < tolerance && options.ne) {
                	ResizablePanel.this.setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
                    state = ResizeState.NE;
                }
                else if (ResizablePanel.this.getHeight() - e.getY() < tolerance && options.se) {
                    ResizablePanel.this.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
                    state = ResizeState.SE;
                }
                else if(options.e) {
                    ResizablePanel.this.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                    state = ResizeState.E;
                }
            } else if (e.getY() < tolerance && options.n) {
                ResizablePanel.this.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
                state = ResizeState.N;
            } else if (ResizablePanel.this.getHeight() - e.getY() < tolerance && options.s) {
                ResizablePanel.this.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
                state = ResizeState.S;
            } else {
                ResizablePanel.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                state = ResizeState.NONE;
            }
        }

		@Override
		public void mouseReleased(MouseEvent e) {
			// The state is not cleared here; it keeps its value until the next `mouseMoved`, which
			// does not fire while a button is held.
			if(state == ResizeState.NONE) return;

			for(ResizeListener rl : listeners) {
				// `getSize` resolves to the enclosing panel, so listeners get the size left by the
				// last drag step.
				rl.trigger(getSize());
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			// Only the cursor is reset; the resize state stays until the next move.
			ResizablePanel.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

    };

    // Getters and Setters

    public boolean isResizable(){ return resizable; }

    public void setResizable(boolean newResizable){
    	// The comparison keeps RESIZER from being added twice, since Swing would otherwise
    	// register and call it once per addition.
    	if(resizable != newResizable){
	    	if(newResizable){
	    		this.addMouseListener(RESIZER);
	    		this.addMouseMotionListener(RESIZER);
	    		resizable = true;
	    	} else {
	    		this.removeMouseListener(RESIZER);
	    		this.removeMouseMotionListener(RESIZER);
	    		resizable = false;
	    	}
    	}
    }

    public void setResizableOptions(ResizableOptions options){ this.options = options; }

    /**
     * The new `DragListener` attaches itself to the handle in its constructor, so the handle is
     * live straight away.
     */
    public void addDraggable(JComponent handle, JComponent drag, NoteObject note, NotebookObject notebook){
    	drags.add(new DragListener(handle,drag,note,notebook));
    }

    public void addResizeListener(ResizeListener listener){ listeners.add(listener); }

    public void setDraggable(boolean draggable){
    	this.draggable = draggable;
    }

    /**
     * Uses the iterator's remove so the list can shrink during the loop. Every entry whose handle
     * equals the argument is detached from its handle and dropped.
     */
    public void removeDraggable(JComponent handle){
    	for(Iterator<DragListener> it = drags.iterator(); it.hasNext();){
    		DragListener dl = it.next();
    		if(handle.equals(dl.getHandle())){
    			dl.disable();
    			it.remove();
    		}
    	}
    }

    /**
     * If you want your panel to be movable, add a draggable to it here.
     */
    private class DragListener implements MouseListener, MouseMotionListener {
    	/**
    	 * The component whose mouse events start and drive a move.
    	 */
    	private JComponent handle;
    	/**
    	 * The component whose location is changed; it may be the handle itself.
    	 */
    	private JComponent dragged;
    	private NotebookObject notebook;
    	private NoteObject note;
    	/**
    	 * The pointer's offset inside the dragged component at press time, kept so the grabbed
    	 * point stays under the pointer.
    	 */
    	int x, y;

    	/**
    	 * NOTE: handle and dragged can be the same object.
    	 * @param handle JComponent to attach mouse listeners
    	 * @param dragged JComponent to attach location manipulation
    	 */
        public DragListener(JComponent handle, JComponent dragged, NoteObject note, NotebookObject notebook){
        	this.handle = handle;
        	this.dragged = dragged;
        	this.notebook = notebook;
        	this.note = note;
        	// Registering here means the handle reacts as soon as this object is built.
        	handle.addMouseListener(this);
        	handle.addMouseMotionListener(this);
        }

        /**
         * Stores the press point in the dragged component's coordinates, for `mouseDragged` to
         * subtract.
         */
        public void mousePressed(MouseEvent e){
        	x = dragged.getMousePosition().x;
        	y = dragged.getMousePosition().y;
        }

        /**
         * The new location is the parent's pointer position minus the stored offset. For example,
         * with offset (10, 5) and the pointer at (110, 55) in the parent, the component moves to
         * (100, 50). Swing gives a null position when the pointer is outside the parent, and that
         * step is then skipped.
         */
        public void mouseDragged(MouseEvent e){
        	if((dragged.getParent().getMousePosition() != null) && draggable) {
        		dragged.setLocation(dragged.getParent().getMousePosition().x - x,
        		                    dragged.getParent().getMousePosition().y - y);
        	}
        }

        public void mouseClicked(MouseEvent e){}
        public void mouseEntered(MouseEvent e){
        	// This class is not a component, so `setCursor` here and in `mouseExited` changes the
        	// enclosing panel's cursor, not the handle's.
        	if(draggable){
        		setCursor(new Cursor(Cursor.MOVE_CURSOR));
        	}
        }

        public void mouseExited(MouseEvent e){
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        public void mouseReleased(MouseEvent e){
        	// Runs on every release over the handle, whether or not the component moved.
        	CalnolioLogger.logCanvasDrag(notebook,note);
        }
        public void mouseMoved(MouseEvent e){}

        // GETTERS AND SETTERS
        public JComponent getHandle(){ return handle; }

        /**
         * Detaches this listener from the handle.
         */
        public void disable(){
        	// Removes both registrations made in the constructor, so the handle stops moving the
        	// component.
        	handle.removeMouseListener(this);
        	handle.removeMouseMotionListener(this);
        }
    }
}
