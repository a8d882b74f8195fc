/*
 * Draws one whiteboard note as a rounded panel, with a title bar of controls on top and, below it,
 * either the note's text pane or a one-line gray preview when the note is minimized. The
 * constructor reads the note's document and the configured font, registers the view with the note,
 * and builds the components. A user resize stores the new outer width in userSpecifiedWidth.
 * NoteTextPane.updateHeight then works out the text height for that width later on the event
 * thread, pins both the pane and the whole note to the resulting sizes, and asks the enclosing
 * ListView to resize. Both the panel and the title bar read the note's importance each time they
 * paint, to choose between the red and the yellow colors.
 */
package calnolio.view.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

import calnolio.Calnolio;
import calnolio.model.NoteListener;
import calnolio.model.RDF.NoteObject;
import calnolio.view.swing.notebuttons.ReminderButton;

import plum.ks.CalnolioLogger;

/**
 * Shows a View for a whiteboard note.
 * There are two main components: the TitleBar and the NoteTextPane.
 */

public class NoteView extends ResizablePanel implements NoteListener {

    /**
     * Used as the corner arc width and height in both paint methods; HORIZONTAL_BORDER/5, which is
     * 3 px, also pads each end of the title bar.
     */
    public static final int HORIZONTAL_BORDER = 15;
    public static final int VERTICAL_BORDER = 15;
    /**
     * Fixed height of the minimized preview strip, and the text height updateHeight uses while the
     * note is minimized.
     */
    public static final int PREVIEW_HEIGHT = 20;
    /**
     * Width of each side spacer: the text is userSpecifiedWidth minus twice this (300 gives 290),
     * and the whole note is the text width plus twice this.
     */
    public static final int TEXT_WIDTH_BUFFER = 5;

    // Titlebar constants

    public static final Color NOTE_COLOR = new Color(255, 255, 242);
    public static final Color SHINE_COLOR = new Color(254, 242, 160);
    public static final Color BORDER_COLOR = new Color(0, 0, 0, 100);
    /**
     * The two important colors replace NOTE_COLOR and SHINE_COLOR whenever note.isImportant() is
     * true at paint time.
     */
    public static final Color IMPORTANT_NOTE_COLOR = new Color(255, 120, 120);
    private static final Color IMPORTANT_SHINE_COLOR = new Color(255, 0, 0) ;
    /**
     * Only the height of the strut that an empty title bar holds until updateComponents replaces
     * its contents.
     */
    public static final int TITLE_HEIGHT = 13;

    // Components

    protected NoteTextPane text;
    protected TitleBar title;
    protected JLabel preview;
    private JPanel textPanel;
    private JPanel minimizedTextPanel;

    private NoteObject note;
    private Font userFont;
    /**
     * Outer width of the note as chosen by the user; NoteTextPane reads it to work out the text
     * width, and setUserWidth and initializeComponents write it.
     */
    int userSpecifiedWidth;

    /**
     * Creates a new view for the given note, using the user's configured font.
     * @param note
     */

    public NoteView(NoteObject note) {
        super(true, new ResizableOptions(true, true, true, true, true, true, true, true));

        this.note = note;
        // Font name and size come from the application properties as strings; a missing or
        // non-numeric font_size makes parseInt throw here, so the view is never built.
        this.userFont = new Font((String) Calnolio.getCalnolioProperties().get("font_name"), Font.PLAIN, Integer.parseInt((String) Calnolio.getCalnolioProperties().get("font_size")));

        note.addNoteListener(this);
        initializeComponents();
    }

    public void setTitleBarComponents(ArrayList<JComponent> left,
            ArrayList<JComponent> center,
            ArrayList<JComponent> right) {
        title.updateComponents(left, center, right);
    }

    private void initializeComponents() {
        setOpaque(false);
        setLayout(new BorderLayout());

        title = new TitleBar();
        add(title, BorderLayout.NORTH);


        // NoteTextPane is an inner class that reads note and userFont from this view, so both must
        // already be set, as the constructor ensures.
        text = new NoteTextPane(note.getText());

        minimizedTextPanel = new JPanel();
        minimizedTextPanel.setLayout(new BorderLayout());
        preview = new JLabel();
        preview.setHorizontalAlignment(SwingConstants.LEFT);
        preview.setVerticalAlignment(SwingConstants.TOP);
        minimizedTextPanel.add(preview, BorderLayout.CENTER);
        // Gray ellipsis that sits at the end of the minimized strip, after the preview text.
        JLabel labelPlaceholder = new JLabel("<html><p style=\"font-weight: normal; color: gray\">...");
        minimizedTextPanel.add(labelPlaceholder, BorderLayout.LINE_END);
        minimizedTextPanel.setPreferredSize(new Dimension(0, PREVIEW_HEIGHT));
        minimizedTextPanel.setOpaque(false);
        // Starts hidden; setMinimized swaps it with the text pane, and its visibility is what
        // isMinimized and updateHeight test.
        minimizedTextPanel.setVisible(false);

        textPanel = new JPanel();
        textPanel.setOpaque(false);
        // The text pane and the preview strip share one horizontal box, but only one of them is
        // visible at a time, so that one takes the width.
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.X_AXIS));
        text.setAlignmentY(TOP_ALIGNMENT);
        textPanel.add(text);
        textPanel.add(minimizedTextPanel);

        add(textPanel, BorderLayout.CENTER);

        // Spacers of TEXT_WIDTH_BUFFER on the west and east keep the text away from the rounded
        // edges; updateHeight subtracts and adds twice this width.
        add(Box.createRigidArea(new Dimension(TEXT_WIDTH_BUFFER, 1)), BorderLayout.WEST);
        add(Box.createRigidArea(new Dimension(TEXT_WIDTH_BUFFER, 1)), BorderLayout.EAST);

        // SET UP DEFAULT SIZES
        userSpecifiedWidth = NoteObject.DEFAULT_WIDTH;


        // After a user resize, the new preferred width becomes the user width, which also queues a
        // new measurement of the text height at that width.
        this.addResizeListener(new ResizeListener(){
            @Override
			public void trigger(Dimension d){
                setUserWidth(getPreferredSize().width);
        		text.invalidate();
            }
        });

        // Focus gains and losses are only logged together with the note.
        addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				CalnolioLogger.logNoteFocus(note,true);

			}

			@Override
			public void focusLost(FocusEvent e) {
				CalnolioLogger.logNoteFocus(note,false);
			}
        });

    }

    public NoteTextPane getTextPane() {
        return text;
    }

    /**
     * Keeps the current preferred height and queues a height update; the final height is set later
     * on the event thread, not when this returns.
     */
    public void setUserWidth(int newWidth) {
        userSpecifiedWidth = newWidth;
        setPreferredSize(new Dimension(newWidth, getPreferredSize().height));
        invalidate();
        text.updateHeight();
    }

    public void enableContext(boolean isEnabled) {
        invalidate();
        validate();
    }

    /**
     * Relays out right away so the text moves into or out of the title bar's space.
     */
    public void enableTitleBar(boolean isEnabled) {
        title.setVisible(isEnabled);
        invalidate();
        validate();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();

        // The fill color is chosen at paint time, so importanceChanged only has to repaint.
        if (note.isImportant()){
        	g.setColor(IMPORTANT_NOTE_COLOR);
        }else{
        	g.setColor(NOTE_COLOR);
        }

    	// Subtracting one from the width and height keeps the right and bottom edges of the
    	// outline inside the component.
    	g.fillRoundRect(0, 0, width - 1, height - 1,
                HORIZONTAL_BORDER, VERTICAL_BORDER);
            g.setColor(BORDER_COLOR);
        g.drawRoundRect(0, 0, width - 1, height - 1,
                HORIZONTAL_BORDER, VERTICAL_BORDER);

    }

    /**
     * Transparent bar painted with a shine gradient; it holds only a strut of TITLE_HEIGHT until
     * updateComponents turns it into a row of caller-supplied controls.
     */
    public class TitleBar extends JPanel {

        ArrayList<JComponent> left;
        ArrayList<JComponent> right;
        ArrayList<JComponent> center;

        public TitleBar() {
            setOpaque(false);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(Box.createVerticalStrut(TITLE_HEIGHT));
        }

        /**
         * Lays the controls out as: strut, left group, glue, center group, glue, right group,
         * strut; the two glues split the leftover space equally. The lists are kept by reference
         * for the getters, and a null list throws in addComponents.
         */
        public void updateComponents(ArrayList<JComponent> left,
                ArrayList<JComponent> center,
                ArrayList<JComponent> right) {
            removeAll();
            this.left = left;
            this.center = center;
            this.right = right;

            // The layout is replaced because the constructor set a vertical box for the initial
            // strut.
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

            add(Box.createHorizontalStrut(HORIZONTAL_BORDER/5));
            addComponents(left);
            add(Box.createHorizontalGlue());
            addComponents(center);
            add(Box.createHorizontalGlue());
            addComponents(right);
            add(Box.createHorizontalStrut(HORIZONTAL_BORDER/5));
        }

        public ArrayList<JComponent> getLeftComponents() {
            return left;
        }

        public ArrayList<JComponent> getCenterComponents() {
            return center;
        }

        public ArrayList<JComponent> getRightComponents() {
            return right;
        }

        private void addComponents(ArrayList<JComponent> comps) {
            for (JComponent comp : comps) {
                add(comp);
            }
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // The rectangle reaches VERTICAL_BORDER past the bar's bottom, so its lower corners
            // fall outside the painted area and only the top corners look rounded.
            RoundRectangle2D rect = new RoundRectangle2D.Double(0, 0,
                    getSize().width - 1, getSize().height + VERTICAL_BORDER,
                    HORIZONTAL_BORDER, VERTICAL_BORDER);

            GradientPaint gp;

            if (note.isImportant()){
            	// With cyclic set to true, the color runs from the shine color at the top to the
            	// note color at half the height, then back again.
            	gp = new GradientPaint(0, 0, IMPORTANT_SHINE_COLOR,0,getSize().height / 2, IMPORTANT_NOTE_COLOR,true);
            }else{
            	gp = new GradientPaint(0, 0, SHINE_COLOR,0,getSize().height / 2, NOTE_COLOR,true);
            }

            g2.setPaint(gp);
            g2.fill(rect);

            g2.setPaint(BORDER_COLOR);
            g2.draw(rect);

            // Separator line between the title bar and the text, because the rectangle's own
            // bottom edge is not visible.
            g2.drawLine(0, getSize().height - 1,
                    getSize().width, getSize().height - 1);
        }

    }

    /**
     * Text pane on the note's own document; updateHeight sizes both the pane and the enclosing
     * NoteView to fit the text at the user's width.
     */
    public class NoteTextPane extends JTextPane {

        /**
         * While false, updateHeight can make the text taller but never shorter; setTextContraction
         * changes it.
         */
        private boolean contractVertically = false;
        /**
         * When false, updateHeight returns at once and the current sizes stay frozen.
         */
        private boolean updateUI = true; //Careful, set this only if you know what you're doing

        public NoteTextPane(String text) {
            if (note != null){
            	setDocument(note.getDocument());
            	// The pane takes the note's document instead of a fresh one, and the document is
            	// given a reference to this pane.
            	note.getDocument().setPane(this);
            }

            setOpaque(false);
            setFont(userFont);

            StyledDocument doc = getStyledDocument();
            MutableAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setLineSpacing(attr, 0);
            // Sets line spacing 0 on every existing paragraph; replace=false merges this with the
            // attributes the paragraphs already have.
            doc.setParagraphAttributes(0,doc.getLength(),attr,false);
        }


        public void updateHeight(){
            if (!updateUI) return;  //Careful, use this only if you know what you're doing
            // Measuring is deferred to the event thread, so each call queues its own task, and
            // each task measures the state as it is when it runs.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    //Get the height we want
                    Dimension size;
                    // While minimized, the text size is the preview strip: a width of 300 gives
                    // 290 by 20.
                    if (minimizedTextPanel.isVisible()){
                        size = new Dimension(userSpecifiedWidth - TEXT_WIDTH_BUFFER * 2, PREVIEW_HEIGHT);
                    }else{
                        size = getOptimalTextHeight();
                    }                
                    //If optimal text height didn't return a valid number, set it to the preferred height
                    if (size.getHeight() == 0){
                        size.height = getPreferredSize().height;
                    }
                    //If the text isn't supposed to contract, set the height to the current height if it's
                    //less than the optimal height. This will make the note expand but not contract,
                    //which is useful while we're in the middle of editing.
                    if (!contractVertically && size.getHeight() < getHeight()){
                        size.height = getHeight();
                    }

                    //Now we set the dimensions of the textpane and the note to be the correct
                    //height plus the titlebar
                    Dimension frameSize = new Dimension(size);
                    // The note is the text size plus the title height and both spacers: 290 by 80
                    // text with a 20 px title gives 300 by 100.
                    frameSize.height += title.getHeight();
                    frameSize.width += TEXT_WIDTH_BUFFER * 2;

                    // Returning early when both sizes are already the ones asked for avoids another
                    // layout pass and another list resize. The asked (preferred) sizes are compared:
                    // a hidden row (search, note popped out) lays its note out at height 0.
                    if (size.equals(getPreferredSize()) && frameSize.equals(NoteView.this.getPreferredSize())){
                        return;
                    }

                    // Setting the minimum, preferred, maximum and actual size to one value pins
                    // the size, so the layouts can neither stretch nor squeeze it.
                    setMinimumSize(size);
                    setPreferredSize(size);
                    setMaximumSize(size);
                    setSize(size);

                    NoteView.this.setMinimumSize(frameSize);
                    NoteView.this.setPreferredSize(frameSize);
                    NoteView.this.setMaximumSize(frameSize);
                    NoteView.this.setSize(frameSize);

                    NoteView.this.invalidate();
                    NoteView.this.validate();
                    NoteTextPane.this.invalidate();
                    NoteTextPane.this.validate();

                    // Only the list that holds this note is resized.
                    ListView list = (ListView) SwingUtilities.getAncestorOfClass(ListView.class, NoteView.this);
                    // No list ancestor means the note is not inside a ListView, and only the note
                    // itself is resized.
                    if (list != null){
                    	list.updateListSize();
                    }
                }
            });
        }

        /**
         * Height is the preferred vertical span of the text's root view plus the top and bottom
         * margins; the width comes from userSpecifiedWidth, not the current size.
         */
        private Dimension getOptimalTextHeight() {
            View view = getUI().getRootView(this);
            int newHeight = (int) view.getPreferredSpan(View.Y_AXIS) + getMargin().bottom + getMargin().top;

            int newWidth = userSpecifiedWidth - TEXT_WIDTH_BUFFER * 2;
            return new Dimension(newWidth, newHeight);
        }

        public boolean isUpdateUI() {
            return updateUI;
        }

        public void setUpdateUI(boolean updateUI) {
            this.updateUI = updateUI;
        }
    }



    public void updateLocation(int x, int y){
        System.err.println("updateLocation disabled");
    }



    /**
     * Only the ReminderButton children of the title bar are repainted, so they redraw from the
     * note's changed reminder.
     */
    public void reminderChanged(NoteObject changedNote) {
    	Component[] comps = title.getComponents();

    	for (Component c : comps){
    		if (c instanceof ReminderButton){
    			c.repaint();
    		}
    	}
	}

    public NoteObject getNote() {
        return note;
    }

    public void setTextContraction(boolean contract){
        // Takes effect on the next updateHeight; it does not resize by itself.
        text.contractVertically = contract;
    }
    
    public void noteChanged(NoteObject note, int start, int length) {
    }

    /**
     * The icon goes in at the caret, so the caret is moved first; an index past the document
     * length makes setCaretPosition throw.
     */
    public void insertImage(ImageIcon i, int index) {
        text.setCaretPosition(index);
        text.insertIcon(i);
    }

    public JLabel getPreview(){
        return preview;
    }

    public JPanel getMinimizedTextPanel() {
        return minimizedTextPanel;
    }

	public boolean isMinimized() {
		return minimizedTextPanel.isVisible();
	}

	/**
	 * Swaps which component is visible, copies the full text into the preview as gray HTML so the
	 * label shows only what fits, then queues a height update, which comes out as PREVIEW_HEIGHT
	 * while minimized.
	 */
	public void setMinimized(boolean minimized) {
        text.setVisible(!minimized);
        minimizedTextPanel.setVisible(minimized);


        // Tests the label's own visible flag, not the strip's, so the text is refreshed on both
        // minimize and restore as long as the label itself is visible.
        if (preview.isVisible()){
        	preview.setText("<html><p style=\"font-weight: normal; color: gray\">" + text.getText());
        }


        text.updateHeight();
        revalidate();
	}

	@Override
	public void swapNoteObject(NoteObject newNote) {
		// Points the view and its pane at the other note's document and measures the height again.
		note = newNote;
        getTextPane().setDocument(note.getDocument());
        getTextPane().updateHeight();
	}

	@Override
	public void importanceChanged(NoteObject n, boolean important) {
		repaint();
	}

	public TitleBar getTitle() {
		return title;
	}

	public JPanel getTextPanel() {
		return textPanel;
	}

}
