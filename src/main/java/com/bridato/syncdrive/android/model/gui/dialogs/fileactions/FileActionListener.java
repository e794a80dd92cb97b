package com.bridato.syncdrive.android.model.gui.dialogs.fileactions;

/**
 * Callbacks for a running FileAction. They report its result and progress, and are asked whether
 * to cancel or retry.
 */
public abstract interface FileActionListener
{
  public abstract boolean onFileActionResult(FileAction paramFileAction, Object paramObject);

  public abstract void onFileActionProgress(FileAction paramFileAction, long paramLong1, long paramLong2);

  public abstract boolean shouldCancel(FileAction paramFileAction);

  public abstract boolean shouldRetry(FileAction paramFileAction);
}
