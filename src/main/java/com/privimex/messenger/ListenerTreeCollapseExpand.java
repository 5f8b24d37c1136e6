/*
 * Persists the expanded or collapsed state of a contact-tree node whenever the user toggles it.
 * The node is passed to Messenger.saveContactsTree with true when it is expanded and false when it
 * is collapsed.
 */
package com.privimex.messenger;

import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.TreeItem;

public class ListenerTreeCollapseExpand implements TreeListener
{
  //-------------------------------------------------------------------
  // Operation(s)
  //-------------------------------------------------------------------
  public void treeCollapsed(TreeEvent treeEvent)
  {
    Messenger.getInstance().saveContactsTree((TreeItem) treeEvent.item, false);
  }

  public void treeExpanded(TreeEvent treeEvent)
  {
    Messenger.getInstance().saveContactsTree((TreeItem) treeEvent.item, true);
  }
}
