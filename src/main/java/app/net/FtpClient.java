package app.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A line-based TCP client for the app's server (port 9667). Lines end with '\n'; a file comes
 * as a line with its length in bytes, then the bytes. Failures set getLastError().
 */
public class FtpClient {

	Socket socket;
	InputStream in;
	OutputStream out;
	String lastError = "";

	public boolean connect(String host, int port)
	{
		try
		{
			// A host that doesn't answer fails after 20 s rather than the system's minutes.
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 20000);
			in = new BufferedInputStream(socket.getInputStream());
			out = socket.getOutputStream();
			return true;
		}
		catch(IOException e)
		{
			lastError = e.toString();
			return false;
		}
	}


	public String getLastError()
	{
		return lastError;
	}


	// Read timeout in ms, 0 = none.
	public void setTimeout(int ms)
	{
		try
		{
			socket.setSoTimeout(ms);
		}
		catch(IOException e)
		{
			lastError = e.toString();
		}
	}


	// The next line without its end; what has arrived ("" at worst) when the connection fails.
	public String readLine()
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try
		{
			for(int c; (c = in.read()) != '\n'; )
			{
				if(c < 0)
					throw new EOFException();
				if(c != '\r')
					line.write(c);
			}
		}
		catch(IOException e)
		{
			lastError = e.toString();
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}


	public void sendLine(String s)
	{
		try
		{
			out.write((s + "\n").getBytes(StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{
			lastError = e.toString();
		}
	}


	public void flush()
	{
		try
		{
			out.flush();
		}
		catch(IOException e)
		{
			lastError = e.toString();
		}
	}


	// Receives a file framed as a length line, then that many bytes.
	public boolean receiveFile(File file)
	{
		try(OutputStream fo = new FileOutputStream(file))
		{
			long left = Long.parseLong(readLine().trim());
			byte[] buffer = new byte[8192];
			for(int n; left > 0; left -= n)
			{
				n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if(n < 0)
					throw new EOFException();
				fo.write(buffer, 0, n);
			}
			return true;
		}
		catch(IOException | NumberFormatException e)
		{
			lastError = e.toString();
			return false;
		}
	}


	// Sends a file framed like receiveFile's: its length line, then the bytes.
	public boolean sendFile(File file)
	{
		try(InputStream fi = new FileInputStream(file))
		{
			out.write((file.length() + "\n").getBytes(StandardCharsets.UTF_8));
			byte[] buffer = new byte[8192];
			for(int n; (n = fi.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			out.flush();
			return true;
		}
		catch(IOException e)
		{
			lastError = e.toString();
			return false;
		}
	}


	public void disconnect()
	{
		try
		{
			socket.close();
		}
		catch(IOException e)
		{
			lastError = e.toString();
		}
	}
}
