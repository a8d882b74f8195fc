package calnolio.view.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import calnolio.view.CalnolioView;

/**
 * is an undecorated dialog that is displayed centered on the notebook view to display progress. create it with
 * ProgressFrame.INDEFINITE to start out as indefinite, and when the task's ready to begin, call setMax(x) with x
 * being the length of the task.
 *
 */
public class ProgressFrame {
	JDialog dialog;
	JLabel saveText;
	JProgressBar progressBar;
	
	public static final int INDEFINITE = -1;
	
	/**
	 * creates and shows the progress dialog. the dialog displays note as its text, and uses max as the
	 * progress bar's maximum.
	 * @param note a <code>String</code> to display in the progressbar popup window
	 * @param max an <code>int</code> of how many progress points are necessary for completion. pass in ProgressFrame.INDEFINITE
	 * if you want an indefinite progress. 
	 */
	public ProgressFrame(String note, int max) {
		// only exactly INDEFINITE starts the bar indeterminate; any other value becomes the
		// maximum.
		if (max == INDEFINITE) {
			//JProgressBar has no constructor that starts it as indeterminate
			progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);
		}
		else {
			progressBar = new JProgressBar(0, max);
			progressBar.setValue(0);
			progressBar.setStringPainted(true);
		}
		saveText = new JLabel("<html><b>"+note+"</b></html>");
		show();
	}

	private void show() {
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		
		saveText.setOpaque(false);
		saveText.setAlignmentX(Component.CENTER_ALIGNMENT);
		content.add(saveText);
		content.add(progressBar);
		content.setBackground(Color.white);
		dialog = new JDialog();
		dialog.getContentPane().add(content);
		dialog.setBackground(Color.white);
		dialog.setUndecorated(true);
		dialog.pack();
		// centered on the notebook view and kept above other windows.
		dialog.setLocationRelativeTo(CalnolioView.getNotebookView());
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		forceRepaint();
	}
	
	/**
	 * paintImmediately takes the component's own coordinates, hence x and y reset to 0; it paints
	 * right away even while the event thread is busy with the task.
	 */
	private void forceRepaint() {
		Rectangle textRect = saveText.getBounds();
		textRect.x = 0;
		textRect.y = 0;
		saveText.paintImmediately(textRect);
		Rectangle progressRect = progressBar.getBounds();
		progressRect.x = 0;
		progressRect.y = 0;
		progressBar.paintImmediately(progressRect);
	}
	
	/**
	 * sets the progress bar's value and repaints immediately.
	 * @param val an <code>int</code> to set as the new progress value
	 */
	private void update (int val) {
		progressBar.setValue(val);
		forceRepaint();
	} 
	
	public void increment() {
		update(progressBar.getValue()+1);
	}
	
	public void increment(int amount) {
		update(progressBar.getValue()+amount);
	}
	
	/**
	 * a bar created as INDEFINITE still shows no percentage string after this, since string
	 * painting is only turned on in the constructor.
	 */
	public void setMax(int amount) {
		progressBar.setIndeterminate(false);
		progressBar.setMaximum(amount);
	}
	
	/**
	 * unlike increment, this does not force an immediate repaint.
	 */
	public void setValue(int amount) {
		progressBar.setValue(amount);
	}
	
	/**
	 * the dialog is only hidden, not disposed.
	 */
	public void dispose() {
		dialog.setVisible(false);
	}
}
