/*
 * Keeps a styled Swing document in step with a NoteObject's text. Edits made through the document
 * go to the note and into the shared undo history, while changes coming from the note, applied
 * with notify false, reach neither. Every insert or removal asks the registered panes to resize.
 */
package calnolio.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.CompoundEdit;

import calnolio.Calnolio;
import calnolio.model.RDF.NoteObject;
import calnolio.view.swing.NoteView;

/**
 * Editable document that maintains Calnolio semantics
 * on top of the DefaultStyledDocument model.
 */
public class CalnolioDocument extends DefaultStyledDocument {
	static final long serialVersionUID = 0;
	private NoteObject note;
	/**
	 * True only while a notify-false insert or remove runs, so the undo listener skips the edits
	 * it fires.
	 */
	private boolean fromNote = false;
	private List<NoteView.NoteTextPane> panes = new ArrayList<NoteView.NoteTextPane>();
	
	/**
	 * Constructor based on a Calnolio note 
	 * @param note
	 */
	public CalnolioDocument(NoteObject note) {
		this.note = note;
		initStyles();
		putProperty(DefaultEditorKit.EndOfLineStringProperty, "\n");
		addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				// A change that came from the note (notify false) is no edit to undo. Undo and
				// redo change only this document's content, so the note's stored text is set
				// from it after each.
				if (fromNote)
					return;
				CompoundEdit edit = new CompoundEdit() {
					public void undo() { super.undo(); updateNote(); }
					public void redo() { super.redo(); updateNote(); }
				};
				edit.addEdit(e.getEdit());
				edit.end();
				Calnolio.getUndoManager().addEdit(edit);
			}
		});
		// Loads the note's text with notify false, so the initial content is neither sent back to
		// the note nor undoable.
		insertString(0, note.getText(), null, false);
	}
	
	private void updateNote() {
		// A disposed note (a quick entry once closed) is no longer cached and has no text to set.
		if (CalnolioFactory.getInstance().getCache().containsKey(note.getResource())) {
			try {
				note.setText(getText(0, getLength()));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setPane(NoteView.NoteTextPane pane) {
		panes.add(pane);
	}
	
	public void removePane(NoteView.NoteTextPane pane) {
		panes.remove(pane);
	}

    protected void fireInsertUpdate(DocumentEvent e) {
    	super.fireInsertUpdate(e);
       	updateTextBoxHeight();
    }
    
    protected void fireRemoveUpdate(DocumentEvent e) {
    	super.fireRemoveUpdate(e);
       	updateTextBoxHeight();
    }
	
	private void updateTextBoxHeight()
	{
	   for(NoteView.NoteTextPane pane : panes)
	   {
		   // A null pane, or one without a root view, ends the whole loop, so panes after it are
		   // not resized this time.
		   if(pane == null)
			   return;
		   if(pane.getUI().getRootView(pane) == null)
			   return;
		   pane.updateHeight();
	  }
   }
	
	public void insertString(int offs, String str, AttributeSet a) {
		insertString(offs, str, a, true);
	}
	
	public void insertString(int offs, String str, AttributeSet a, boolean notify) {
		try {
			fromNote = !notify;
			// The attribute set passed in is ignored; every insert uses the default style of the
			// shared style context.
			super.insertString(offs, str, StyleContext.getDefaultStyleContext().getStyle("default"));
        } catch (BadLocationException e) {
			e.printStackTrace();
		} finally {
			// Reset in finally, so a failed insert cannot leave later user edits out of the undo
			// history.
			fromNote = false;
		}
		if (notify)
	        note.insertText(offs, str, false);
	}
	
	public void remove(int offs, int len) {
		remove(offs, len, true);
	}
	/**
	 * Same pattern as the four-argument insertString: the note hears of the removal only when
	 * notify is true.
	 */
	public void remove(int offs, int len, boolean notify) {
		try {
			fromNote = !notify;
			super.remove(offs, len);
		} catch (BadLocationException e) {
			e.printStackTrace();
		} finally {
			fromNote = false;
		}
		if (notify)
			note.deleteText(offs, len, false);
	}
	
	/**
	 * The recognizer name selects a style added to this document, such as "bold" from initStyles;
	 * true replaces any existing character attributes over the range.
	 */
	public void styleSemanticText(String recognizerName, int offset, int length) {
		Style s = this.getStyle(recognizerName);
		setCharacterAttributes(offset, length, s, true);
	}
	
	/**
	 * Resets the range to the shared default style, replacing any recognizer style.
	 */
	public void unstyleSemanticText(int offset, int length) {
		Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		setCharacterAttributes(offset, length, defaultStyle, true);
	}
	
	private void initStyles() {
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        Style newStyle = addStyle("bold", def);
        StyleConstants.setBold(newStyle, true);   
	}
}
