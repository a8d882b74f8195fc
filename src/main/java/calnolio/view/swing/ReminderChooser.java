/*
 * Lets the user pick a date, a 12-hour time and AM or PM for a note's reminder in its own window,
 * filled in from any existing reminder. On OK, the typed time is checked, converted to a 24-hour
 * hour and set on the chosen date, then shown back for confirmation. Only a confirmation stores
 * the reminder on the note and closes the window. The window shows itself at the end of
 * construction, placed over the notebook view.
 */
package calnolio.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import calnolio.model.RDF.NoteObject;
import calnolio.view.CalnolioView;

import org.jdesktop.swingx.JXDatePicker;

/**
 * A simple GUI for getting the user-specified reminder time in one convenient place
 */
public class ReminderChooser extends JFrame {
	
	private NoteObject note; 

	private JLabel message;
	private JXDatePicker date;
	private JComboBox time;
	private JComboBox ampm;
	private JButton ok;
	private JButton cancel;
	

	public ReminderChooser(NoteObject note){ 
		this.note = note; 
		
		initialize();
	}
	
	public void initialize(){ 
		setTitle("Choose Reminder Time");
		
		message = new JLabel("Please choose a reminder time for this note.");
		
		date = new JXDatePicker(new Date()); 
		date.setFormats(DateFormat.getDateInstance());
		
		//Set up the time selector
		String[] times = {"12:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00",
				"8:00", "9:00", "10:00", "11:00"};
		time = new JComboBox(times);
		// Editable, so any h:mm can be typed, not only the listed hours.
		time.setEditable(true);
		
		//Set up the am/pm selector
		String[] choices = {"AM", "PM"};
		ampm = new JComboBox(choices);
		
		//Preselect the note's current reminder time, if it has one
		if (note.getReminderTime() != null){ 
			Calendar rTime = note.getReminderTime();
			date.setDate(rTime.getTime());
			// Calendar.HOUR runs 0 to 11, with 0 shown as 12, and the minutes are padded to two
			// digits: 00:05 becomes "12:05" with AM left selected.
			String timeString = (rTime.get(Calendar.HOUR) == 0 ? 12 : rTime.get(Calendar.HOUR))+":";
			if (rTime.get(Calendar.MINUTE) < 10){ 
				timeString += "0";
			}
			timeString += rTime.get(Calendar.MINUTE);
			
			time.setSelectedItem(timeString);
			
			if (rTime.get(Calendar.AM_PM) == Calendar.PM){ 
				ampm.setSelectedIndex(1);
			}
		}
		
		ok = new JButton("OK");
		ok.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent e){ 
				// Starts from the current time, so the date stays today when the picker is empty.
				Calendar cal = Calendar.getInstance();
				//Set this up first just so we have an initialized calendar...
				
				//Set the date according to the date selected by the date picker (today if none)
				if (date.getDate() != null) cal.setTime(date.getDate());
				
				//Set the hours and minutes according to the user's selection
				String[] hm = ((String)time.getSelectedItem()).split(":");
				// On an invalid time a warning is shown and the window stays open, with the note
				// unchanged.
				if (!validTime(hm))
				{ 
					Object[] options = {"Go Back"};
					JOptionPane.showOptionDialog(ReminderChooser.this,
							"You entered an invalid time.",
							"Calnolio",
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							options,
							options[0]);
					return;
				}
				
				int h = Integer.parseInt(hm[0].trim());
				int m = Integer.parseInt(hm[1].trim());
				// 12 AM becomes 0 and 12 PM stays 12; the other PM hours gain 12, so 3:30 PM
				// becomes 15:30.
				if (h == 12) 
				{ 
					//Special case...AM --> 00
					if (ampm.getSelectedIndex() == 0) 
					{ 
						h-= 12;
					}
				}
				else
				{
					if (ampm.getSelectedIndex() == 1){ 
						h+=12;
					}
				}
				// Only the date, hour and minute are set; seconds and milliseconds keep whatever
				// values cal already held.
				cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH), h, m);
				
				//Show a confirmation dialog
				Object[] options = { "OK", "Cancel" };
				
				int n = JOptionPane.showOptionDialog(ReminderChooser.this,
						"The reminder time for this note will be set to "+DateFormat.getDateTimeInstance().format(cal.getTime())+
						".", 
						"Calnolio",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						options,
						options[0]);
				
				// Index 0 is OK; Cancel or closing the dialog (-1) leaves the window open and the
				// reminder unchanged.
				if (n == 0)
				{ 
					//Yes, OK...
					ReminderChooser.this.note.setReminderTime(cal);
					ReminderChooser.this.dispose();
				}
			}
		});
		
		cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent e){ 
				ReminderChooser.this.dispose();
			}
		});
		
		JPanel mainPanel = new JPanel(); 
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.add(Box.createVerticalStrut(2));
		top.add(message);
		top.add(Box.createVerticalStrut(2));
		message.setAlignmentX(0.5f);
		JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center, BoxLayout.X_AXIS));
		center.add(date);
		center.add(time);
		center.add(ampm);
		JPanel bottom = new JPanel();
		bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));
		bottom.add(ok);
		bottom.add(cancel);
		
		mainPanel.add(top);
		mainPanel.add(center);
		mainPanel.add(bottom);
		
		getContentPane().add(mainPanel);
		pack(); 
		// Placed after pack so the final size is used when the window is positioned over the
		// notebook view.
		setLocationRelativeTo(CalnolioView.getNotebookView());
		setVisible(true);
	}
	
	/**
	 * Accepts exactly one colon, a minute part of exactly two characters after trimming, hour 1 to
	 * 12 and minute 0 to 59: "9:05" passes, while "9:5", "13:00" and "1:00:00" fail.
	 */
	private boolean validTime(String[] hm){ 
		if (hm.length != 2 || hm[1].trim().length() != 2){ 
			return false;
		}
		
		int test;
		try { 
			test = Integer.parseInt(hm[0].trim());
		} 
		catch(NumberFormatException e)
		{
		    return false;
		}
		if (test < 1 || test > 12) 
		{
			return false;
		}
		
		try { 
			test = Integer.parseInt(hm[1].trim());
		} 
		catch(NumberFormatException e)
		{
		    return false;
		}
		if (test < 0 || test > 59) 
		{
			return false;
		}
		
		return true;
	}
	
}
