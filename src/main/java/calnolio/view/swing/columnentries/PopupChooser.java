/*
 * Shows a popup menu with one check box per title in ListView.COLUMNS, and each box toggles that
 * column's boolean flag in the ListView. The list view holds the state and the menu only mirrors
 * it: show copies each flag into its item before the menu appears, and a click flips the flag in
 * the list view.
 */
package calnolio.view.swing.columnentries;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import calnolio.view.swing.ListView;

public class PopupChooser extends JPopupMenu
{
    private ListView listView;

    public PopupChooser(ListView listView)
    {
        this.listView = listView;

        for (String title : ListView.COLUMNS)
        {
            JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem(title);
            cbmi.addActionListener(new ColumnActionListener(title));

            add(cbmi);
        }
    }

    @Override
    public void show(Component invoker, int x, int y)
    {
        // Every child is cast to JCheckBoxMenuItem, which holds because the constructor adds only
        // check box items; the item text is the column key.
        for (Component c : getComponents())
        {
            JCheckBoxMenuItem cbmi = (JCheckBoxMenuItem) c;

            String column = cbmi.getText();

            // Only update items whose state differs from the list view
            if (listView.getColumn(column) != cbmi.getState())
            {
                cbmi.setState(listView.getColumn(column));
            }
        }

        super.show(invoker, x, y);
    }

    private class ColumnActionListener implements ActionListener
    {
        private String column;

        public ColumnActionListener(String column)
        {
            this.column = column;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The new value comes from the list view's flag, not the item's own check state, so a
            // click always inverts what the list view holds.
            listView.setColumn(column, !listView.getColumn(column));
        }
    }
}
