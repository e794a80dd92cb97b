/*
 * Callback contract for a FileAction: it receives the action's result and its progress as progress
 * and total counts, and it answers whether to cancel or retry.
 */
package com.bridato.syncdrive.android.model.gui.dialogs.fileactions;

public abstract interface FileActionListener
{
  public abstract boolean onFileActionResult(FileAction fileAction, Object result);

  public abstract void onFileActionProgress(FileAction fileAction, long progress, long total);

  public abstract boolean shouldCancel(FileAction fileAction);

  public abstract boolean shouldRetry(FileAction fileAction);
}
