/*
 * A hyperlink whose action opens its target through CalnolioUtils.openURL and then marks the link
 * unvisited again; setNewLinkText sets both the HTML-wrapped text shown and that target.
 */
package calnolio.view.util;

import java.awt.event.ActionEvent;

import calnolio.CalnolioUtils;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.action.LinkAction;

public class LinkLabel extends JXHyperlink {
	
	private LinkAction<String> action;
	
	public LinkLabel() {
		super(new LinkAction<String>("") {
			@Override 
			public void actionPerformed(ActionEvent e) {
				//open the target and keep the link in its unvisited state
				CalnolioUtils.openURL(getTarget());
				setVisited(false);
			}
		});
		action = (LinkAction) getAction();
		setOverrulesActionOnClick(true);
	
	}
	
	public void setNewLinkText(String linkTo) {
		setText("<html>"+linkTo+"</html>");
		action.setTarget(linkTo);
	}
	
}
