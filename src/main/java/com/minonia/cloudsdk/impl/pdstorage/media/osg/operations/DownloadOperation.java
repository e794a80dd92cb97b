package com.minonia.cloudsdk.impl.pdstorage.media.osg.operations;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.BProgressPercent;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.IProgress;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.ct.contenttoken.Content;
import com.minonia.cloudsdk.utils.perf.PerformanceMeter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * Responsible for carrying out REST API download operations. Implements LCCOperation to execute blocking API calls in
 * the background
 * 
 */
public class DownloadOperation implements LCCOperation
{

	private static final String TAG = "DownloadOperation";

	private static int MAX_OSG_VERSION_SUPPORTED = 110;

	final OSGOperationFactory _osgOperationFactory;

	private final String _contentToken;

	private final String _localFilePath;

	private final int _bufferSize;

	private final Object _userData;

	final DownloadOperation$DownloadLCCCallback _callback;

	private final RESTDispatcher _responseHandler;

	private final HttpUtils _httpUtils;

	private final FileStreamFactory _fileStreamFactory;

	private RESTOperation _restOperation;

	volatile boolean _cancelled = false;

	/**
	 * -1 means the total size is unknown; it may be filled from Content-Length.
	 */
	private long _size = -1;

	/**
	 * When true, an existing local file is expected and the existence check is skipped.
	 */
	private boolean _isResumed;

	private long _numBytesDownloaded;

	private final Log _log;

	protected boolean _modeInputStream = false;

	private RESTResponse _response = null;

	protected PerformanceMeter _perfMeter;

	/**
	 * @param contentToken
	 *            identifies the content item to download
	 * @param localFilePath
	 *            where the result will be written
	 * @param bufferSize
	 *            buffer size, saved with the operation state
	 * @param userData
	 *            which is passed back in the result
	 */
	DownloadOperation( final OSGOperationFactory osgOperationFactory,
			final String contentToken,
			final String localFilePath,
			final int bufferSize,
			final Object userData,
			final DownloadOperation$DownloadLCCCallback callback,
			final RESTDispatcher responseHandler,
			final HttpUtils httpUtils,
			final Platform platform,
			final boolean modeInputStrem)
	{
		_osgOperationFactory = osgOperationFactory;
		_contentToken = contentToken;
		_localFilePath = localFilePath;
		_bufferSize = bufferSize;
		_userData = userData;
		_callback = callback;
		_responseHandler = responseHandler;
		_httpUtils = httpUtils;
		_fileStreamFactory = platform.getFileStreamFactory();
		_log = platform.getLog();
		_modeInputStream = modeInputStrem;
		_isResumed = false;
	}

	/**
	 * Recreate a DownloadOperation from the state captured in a previously created DownloadOperation instance by calling
	 * {@link #toByteArray()}
	 * 
	 * @param state
	 *            byte array containing previously saved state
	 * @param callback
	 *            to receive calls once the operation completes
	 */
	DownloadOperation(final OSGOperationFactory osgOperationFactory,
			final byte[] state,
			final Object userData,
			final DownloadOperation$DownloadLCCCallback callback,
			final RESTDispatcher responseHandler,
			final HttpUtils httpUtils,
			final Platform platform) throws IOException
	{
		// Fields must be read in the order toByteArray() writes them: token, path, buffer size,
		// size, bytes downloaded.
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(state));

		_osgOperationFactory = osgOperationFactory;
		_contentToken = readString(in);
		_localFilePath = readString(in);
		_bufferSize = in.readInt();
		_size = in.readLong();
		_numBytesDownloaded = in.readLong();
		_userData = userData;
		_callback = callback;
		_responseHandler = responseHandler;
		_httpUtils = httpUtils;
		_fileStreamFactory = platform.getFileStreamFactory();
		_log = platform.getLog();
		_isResumed = true;
	}

	/**
	 * @return downloading state, such that the operation may be aborted and then resumed later
	 */
	public byte[] toByteArray() throws IOException
	{

		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(b);

		// need to allow empty values
		writeString(out, _contentToken);
		writeString(out, _localFilePath);

		out.writeInt(_bufferSize);
		out.writeLong(_size);
		out.writeLong(_numBytesDownloaded);
		out.flush();

		return b.toByteArray();
	}

	public void setPerfMeter(final PerformanceMeter meter)
	{
		_perfMeter = meter;
	}

	@Override
	public void run()
	{
		if (_cancelled)
		{
			// A run after cancel() resumes, so the partial file it left is not rejected as already
			// existing.
			_isResumed = true;
		}
		_cancelled = false;

		try
		{
			if (!_isResumed)
			{
				// check if local file already exists
				if (fileExists(_localFilePath))
				{
					_callback.onFailure(new IllegalStateException(_localFilePath + " already exists"));
					return;
				}

			}

			if (_cancelled)
			{
				return;
			}

			// The REST callback cannot throw into run(), so it stores its exception here and run()
			// reports it afterwards.
			final Throwable[] error = new Throwable[1];

			String rangeHeader = null;
			// Example: 1000 bytes saved of 5000 gives "bytes=1000-4999"; with the size unknown,
			// "bytes=1000-".
			if (_numBytesDownloaded > 0)
			{
				rangeHeader = "bytes=" + _numBytesDownloaded + "-";
				if (_size > 0)
				{
					rangeHeader += _size - 1;
				}
			}

			String downloadDest = null;
			final String downloadMime = "*/*";
			String httpMethod = null;
			final Content content = new Content(_responseHandler, _httpUtils,
					_osgOperationFactory.getDefaultServerURL(), downloadDest,
					httpMethod, _contentToken, _osgOperationFactory.getUserUid());
			final RESTOperation restOperation = content.getAsLCCObject(false, _userData, downloadCallback(error),
					_osgOperationFactory.getToken(), rangeHeader,
					downloadMime);
			_restOperation = restOperation;

			_perfMeter.onSubtaskStart(content.getUrlTarget());

			restOperation.run();

			// A failure after cancel() is not reported.
			if (!_cancelled && error[0] != null)
			{
				_callback.onFailure(error[0]);
			}
		}
		catch (Exception e)
		{
			_callback.onFailure(ThrowableMapper.map(e));
		}
	}

	private RESTCallback downloadCallback(final Throwable[] error)
	{
		final RESTCallback callback = new RESTCallback()
		{

			public void onFailure(final Throwable t)
			{
				_osgOperationFactory.handleError(t, _callback);
			}

			public void onSuccess(RESTResponse result)
			{
				try
				{
					final long bytesDownloaded = downloadOnSuccess(result);
					_perfMeter.onSubtaskEnd(bytesDownloaded);
					_perfMeter.onTaskEnd();
					// Don't hand output stream if we were cancelled - as it
					// will just cause a further error
					if (!_cancelled)
					{
						_callback.onSuccess(new LCCResponse(result.getStatusCode(), result.getHeaders(), null, null));
					}
				}
				catch (Exception e)
				{
					error[0] = e;
				}
			}

			public void onProgress(long bytesDone, long totalBytes)
			{
				_callback.onProgress(bytesDone, totalBytes);
			}
		};

		return callback;

	}

	/**
	 * Walks through inputstream uses BProgressPercent to report subcallbacks to the original callback passed in from
	 * clients
	 * 
	 * @param result
	 *            the response to read the content from
	 * @return number of bytes skipped and read from the response stream
	 * @throws IOException
	 *             if reading or writing fails
	 */
	final long downloadOnSuccess(final RESTResponse result) throws IOException
	{
		long bytesDownloaded = 0;
		RandomAccessFile out = null;
		InputStream in = null;
		IProgress progress = null;

		try
		{
			// presence of file size in response really depends on how the
			// content is delivered to the client.
			if (_size == -1)
			{
				final String sizeString = OSGOperationFactory.getHeader(result.getHeaders(), "Content-Length");

				try
				{
					_size = Long.parseLong(sizeString);
					if (result.getStatusCode() == HttpURLConnection.HTTP_PARTIAL) // only the remaining bytes were sent
					{
						_size += _numBytesDownloaded;
					}
				}
				catch (NumberFormatException e)
				{
					// ok - just not available
					_log.error(TAG, e.getMessage(), e);
				}

			}

			// save response so cancel() can close its stream
			_response = result;

			if (!_modeInputStream)
			{

				// use RandomAccessFile so we can seek
				out = new RandomAccessFile(_localFilePath, "rw");
				
				// seek to the end of the file
				out.seek(out.length());

				in = result.getInputStream();
				
				// we have to advance through the stream
				// anyways so we might as well show some
				// progress along the way
				progress = new BProgressPercent(_callback, 0, -1);
				// resume the write from where we last left off
				if (result.getStatusCode() != HttpURLConnection.HTTP_PARTIAL) // 206 Partial Content
				{
					long toBeSkipped = _numBytesDownloaded;
					bytesDownloaded = toBeSkipped;
					_numBytesDownloaded = 0;
					while (toBeSkipped - _numBytesDownloaded > 0)
					{
						long skipped = in.skip(toBeSkipped - _numBytesDownloaded);
						if (skipped <= 0)
						{
							if (in.read() == -1)
							{
								break;
							}
							skipped = 1;
						}
						_numBytesDownloaded += skipped;
						progress.onProgress(_numBytesDownloaded, _size, false);
					}
				}
				else if (in != null)
				{
					// The file may hold more bytes than were recorded; those are skipped in the
					// stream so new data is appended right after them, since out is positioned at
					// the file end. Example: file 1200 bytes, 1000 recorded: skip 200.
					long toBeSkipped = new File(_localFilePath).length() - _numBytesDownloaded;
					bytesDownloaded = toBeSkipped;
					while (toBeSkipped > 0)
					{
						long skipped = in.skip(toBeSkipped);
						if (skipped <= 0)
						{
							if (in.read() == -1)
							{
								break;
							}
							skipped = 1;
						}
						toBeSkipped -= skipped;
					}
				}
				if (in != null)
				{
					final byte[] buffer = new byte[32 * 1024]; // 32K buffer
					int count;
					// Cancel is checked before the write, so no bytes go to the file, and again
					// after it, so progress is not reported.
					while ((count = in.read(buffer)) != -1)
					{
						bytesDownloaded += count;
						// check if cancelled while writing data
						if (_cancelled)
						{
							return bytesDownloaded;
						}
						out.write(buffer, 0, count);
						_numBytesDownloaded += count;

						// check if cancelled while writing data
						if (_cancelled)
						{
							return bytesDownloaded;
						}

						// report progress back to the callback
						progress.onProgress(_numBytesDownloaded, _size, false);
					}
				}
			}
			else
			{
				// In input-stream mode nothing is written and in stays null, so the finally block
				// leaves the handed-over stream open for the callback.
				_callback.onProgress(_numBytesDownloaded, _size, new LCCResponse(result.getStatusCode(), result.getHeaders(), result.getObject(),
						result.getInputStream()));
			}
		}
		finally
		{
			// whatever happens, make sure to close the streams
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (final IOException e)
				{
					_log.error(TAG, e.getMessage(), e);
				}
			}

			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (final IOException e)
				{
					_log.error(TAG, e.getMessage(), e);
				}
			}

			// Cleared so a later cancel() does not close a stream this method has finished with.
			_response = null;

			if (progress != null)
			{
				progress.onStop();
			}
		}

		return bytesDownloaded;

	}

	/**
	 * Any IOException while opening counts as the file not existing.
	 */
	private boolean fileExists(final String localFilePath)
	{
		boolean result = false;

		try
		{
			_fileStreamFactory.openInputStream(localFilePath).close();
			result = true;
		}
		catch (IOException e)
		{

		}

		return result;
	}

	public void cancel()
	{
		_cancelled = true;

		// in case the execution has already progressed past the
		// _restOperation.run() point, close the input stream explicitly to
		// force
		// it to stop running
		if (_response != null && !_modeInputStream && _response.getInputStream() != null)
		{
			try
			{
				_response.getInputStream().close();
			}
			catch (IOException e)
			{
				_log.error("DownloadOperation", " cancel getInputStream().close()", e);
			}
		}

		if (_restOperation != null)
		{
			_restOperation.cancel();
			_restOperation = null;
		}
	}

	public boolean isCancelled()
	{
		return _cancelled;
	}

	public long getFileSize()
	{
		return _size;
	}

	public long getBytesDownloaded()
	{
		return _numBytesDownloaded;
	}

	public String getLocalFilePath()
	{
		return _localFilePath;
	}

	/**
	 * Null is written as "", and readString() turns "" back into null, so an empty string also
	 * comes back as null.
	 */
	private void writeString(final DataOutputStream out, final String s) throws IOException
	{
		// writeUTF() cannot write null strings so convert to ""
		out.writeUTF(s == null ? "" : s);
	}

	private String readString(final DataInputStream in) throws IOException
	{
		final String s = in.readUTF();
		return s.length() == 0 ? null : s;
	}
}
