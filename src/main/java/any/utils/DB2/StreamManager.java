package any.utils.DB2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Drains a child process's stream into lines on its own thread, so that the child never blocks on
 * a full pipe.
 */
public class StreamManager extends Thread
{
	private final InputStream in;
	private final String encoding;
	private final List lines = new ArrayList();
	private IOException exception;

	public StreamManager(InputStream in, String encoding, String label)
	{
		super(label);
		this.in = in;
		this.encoding = encoding;
	}

	public void run()
	{
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
			for (String line; (line = reader.readLine()) != null;) {
				lines.add(line);
			}
			reader.close();
		} catch (IOException e) {
			exception = e;
		}
	}

	/** The lines read, once the stream has ended. */
	public List getOutputLines()
	{
		waitForEnd();
		return lines;
	}

	public IOException getException()
	{
		waitForEnd();
		return exception;
	}

	private void waitForEnd()
	{
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
