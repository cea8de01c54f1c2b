package app.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One synchronous HTTP GET. Redirects are not followed: the caller reads getRedirectUrl().
 */
public class HttpClient {

	final String url;
	int status;
	String statusLine = "", location;
	byte[] body;

	public HttpClient(String url)
	{
		this.url = url;
	}


	// Progress as the body arrives: 0..1024 of the Content-Length, or KB read when it is unknown.
	public void onProgress(int value)
	{}


	public void execute()
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			// A stalled server fails the request instead of holding its thread for good.
			c.setConnectTimeout(20000);
			c.setReadTimeout(20000);
			status = c.getResponseCode();
			statusLine = c.getHeaderField(0);
			if(status / 100 == 3)
				location = c.getHeaderField("Location");
			if(status == HttpURLConnection.HTTP_OK)
			{
				long length = c.getContentLengthLong();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				try(InputStream in = c.getInputStream())
				{
					for(int n; (n = in.read(buffer)) > 0; )
					{
						out.write(buffer, 0, n);
						onProgress((int) (length > 0 ? out.size() * 1024L / length : out.size() / 1024));
					}
				}
				if(length < 0 || out.size() == length)
					body = out.toByteArray();
			}
			c.disconnect();
		}
		catch(IOException e)
		{
			statusLine = e.toString();
		}
	}


	// True only for a 200 body that was received and written whole.
	public boolean saveTo(File file)
	{
		if(body == null)
			return false;
		try(OutputStream out = new FileOutputStream(file))
		{
			out.write(body);
			return true;
		}
		catch(IOException e)
		{
			statusLine = e.toString();
			return false;
		}
	}


	public String getStatusLine()
	{
		return statusLine;
	}


	// The Location of a 3xx answer, else null.
	public String getRedirectUrl()
	{
		return location;
	}
}
