/*
 * Builds a Swing control panel for one Chron instance. init only queues build on the event thread,
 * so frame stays null until that runs. build takes a one-time list of the active knowledge sources
 * and wires checkboxes that write straight into Chron's flags. The commit button and refresh both
 * queue work on the Chron thread; refresh then passes its text back to the event thread for the
 * label.
 */
package plum;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import plum.ks.PlumKS;

/**
 * Chron's control panel, shown when "controlpanel" is true: the active knowledge sources, the
 * store sizes, switches for running the KSes and for the debug flags, and a commit button.
 */
public class ChronControlUI {

	Chron chron = null;
	JFrame frame = null;
	/**
	 * Starts as a space rather than empty, so the label keeps a line of height in the grid until
	 * the first counts arrive.
	 */
	JLabel sizes = new JLabel(" ");

	public ChronControlUI(Chron c) {
		chron = c;
	}

	public void init() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				build();
			}
		});
	}

	void build() {
		frame = new JFrame("Chron control panel");
		// Closing the panel only hides it; the program and the refresh timer go on.
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		DefaultListModel kses = new DefaultListModel();
		// The list is filled once, at build time, so knowledge sources started or stopped later do
		// not appear in it.
		for (PlumKS ks : chron.active_ks)
			kses.addElement(ks.getName() + "  (" + ks.getClass().getName() + ")");
		JList kslist = new JList(kses);
		JScrollPane kspane = new JScrollPane(kslist);
		kspane.setBorder(BorderFactory.createTitledBorder("Knowledge sources"));

		// Each checkbox takes its initial state from Chron when the panel is built and is not
		// updated if the flag changes elsewhere.
		final JCheckBox run = new JCheckBox("Run knowledge sources", chron.run_kses);
		run.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chron.setRunKSes(run.isSelected());
			}
		});
		final JCheckBox debug = new JCheckBox("Debug output", Chron.DEBUG);
		debug.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Chron.DEBUG = debug.isSelected();
			}
		});
		final JCheckBox debugq = new JCheckBox("Log queries", Chron.DEBUG_QUERY);
		debugq.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Chron.DEBUG_QUERY = debugq.isSelected();
			}
		});
		final JCheckBox fence = new JCheckBox("Electric fence", Chron.DEBUG_ELECTRIC_FENCE);
		fence.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Chron.DEBUG_ELECTRIC_FENCE = fence.isSelected();
			}
		});
		JButton commit = new JButton("Commit cache to store");
		commit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Queued on the Chron thread, which owns the models, rather than run on the event
				// thread.
				chron.run_Later_Once(new Runnable() {
					public void run() {
						Chron.commit_chron_cache_to_base();
					}
				});
				refresh();
			}
		});

		JPanel controls = new JPanel(new GridLayout(0, 1));
		controls.add(run);
		controls.add(debug);
		controls.add(debugq);
		controls.add(fence);
		controls.add(commit);
		controls.add(sizes);

		frame.getContentPane().add(kspane, BorderLayout.CENTER);
		frame.getContentPane().add(controls, BorderLayout.SOUTH);
		frame.setSize(460, 320);
		frame.setVisible(true);

		refresh();
		// Every 5 s, on the event thread, another count is queued on the Chron thread; the timer
		// is never stopped.
		new Timer(5000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		}).start();
	}

	/**
	 * Counts the statements on the Chron thread, which owns the models, then shows them.
	 */
	void refresh() {
		chron.run_Later_Once(new Runnable() {
			public void run() {
				ChronKB kb = chron.getKB();
				// Computed on the Chron thread and held in a final local so the event-thread
				// runnable can set the label.
				final String text = "Statements: cache " + kb.creation_cache.size() + ", store " + kb.getBaseModel().size();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						sizes.setText(text);
					}
				});
			}
		});
	}
}
