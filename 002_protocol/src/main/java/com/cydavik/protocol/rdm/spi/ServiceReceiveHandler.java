/*
 * Callback that is handed one received TreeNode and returns a boolean.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.util.TreeNode;

public interface ServiceReceiveHandler
{
   public boolean receive(TreeNode node);
}
