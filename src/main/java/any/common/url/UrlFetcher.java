/*
 * Copies a URL's content into a file. setUrl and setOutputFilePath must both be called before
 * downloadAndSave, and the collector passed to the constructor is not kept.
 */
package any.common.url;

import com.ibm.jac.CollectorV2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Copies the content of a URL to a file. */
public class UrlFetcher
{
	private URL url;
	private String outputFilePath;

	public UrlFetcher(CollectorV2 collector)
	{
	}

	public void setUrl(URL url)
	{
		this.url = url;
	}

	public void setOutputFilePath(String outputFilePath)
	{
		this.outputFilePath = outputFilePath;
	}

	/**
	 * Copies 8192 bytes at a time and replaces any existing file. Both streams are closed even if
	 * a read or write fails.
	 */
	public void downloadAndSave() throws IOException
	{
		InputStream in = url.openStream();
		try {
			OutputStream out = new FileOutputStream(outputFilePath);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
