/*
 * Transfer contract for PIM items: export through getStream and import through importStream. It
 * also has finish and release, and reports extracted, ignored and inserted counts.
 */
package com.vallevel.transfer;

import java.io.IOException;
import java.io.InputStream;

public interface IPIMItems
{
	public InputStream getStream(ITransferListener iListener, String iProductModel);

	public void importStream(InputStream iStream, ITransferListener iListener) throws IOException;

	public void finish() throws IOException;

	public void release();

	public int getExtractedCount();

	public int getIgnoredCount();

	public int getInsertedCount();
}
