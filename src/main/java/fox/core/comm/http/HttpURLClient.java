/*
 * Wraps HttpURLConnection for a single request. The method and headers are collected first, and
 * connect() opens the connection and applies them. write() then sends a raw or multipart body
 * through one lazily opened output stream. read() closes that stream, picks the normal or error
 * body by status code and copies it out. connect() must come before write, read or the response
 * getters, because conn is only created there.
 */
package fox.core.comm.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基于 HttpURLConnection 的简单 HTTP 客户端：connect 之后可写入请求体（原始字节或 multipart 表单），
 * read 读取响应体（不做解压，gzip 由调用方按 Content-Encoding 处理）
 */
public class HttpURLClient {

	private static final String LINE = "\r\n";

	private URL url;
	private int timeout;
	private String encoding;
	private String method = "GET";
	private Map<String, String> properties = new LinkedHashMap<String, String>();
	private HttpURLConnection conn;
	private OutputStream out;

	/**
	 * @param timeout 超时毫秒数，-1 表示不限
	 * @param encoding 请求编码，也是响应未声明 charset 时的默认编码
	 */
	public HttpURLClient(URL url, int timeout, String encoding) {
		this.url = url;
		this.timeout = timeout;
		// A null encoding falls back to UTF-8. It is used both for encoding multipart text and as
		// the default response charset.
		this.encoding = encoding == null ? "UTF-8" : encoding;
	}

	public void setRequestMethod(String method) {
		this.method = method;
	}

	public void setRequestProperty(String key, String value) {
		// After connect but before the body stream opens, a header can still be applied to the
		// live connection. Once out exists, headers can no longer change, so the value is only
		// remembered in the map.
		if (conn != null && out == null) {
			conn.setRequestProperty(key, value);
		}
		properties.put(key, value);
	}

	public void connect() throws Exception {
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		// A negative timeout means no limit; HttpURLConnection treats 0 as infinite for both
		// timeouts.
		int t = timeout < 0 ? 0 : timeout;
		conn.setConnectTimeout(t);
		conn.setReadTimeout(t);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		// Only non-GET methods enable output, so the write methods are meant for those.
		if (!"GET".equalsIgnoreCase(method)) {
			conn.setDoOutput(true);
		}
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			conn.setRequestProperty(entry.getKey(), entry.getValue());
		}
	}

	private OutputStream getOutputStream() throws Exception {
		if (out == null) {
			// Opened once and cached, so raw and multipart writes append to the same body.
			// openInput closes it before reading the response.
			out = conn.getOutputStream();
		}
		return out;
	}

	public void write(byte[] bytes) throws Exception {
		getOutputStream().write(bytes);
	}

	/**
	 * 以 multipart/form-data 写出表单
	 */
	public void write(FormEntry[] entries) throws Exception {
		// The boundary is a fixed prefix plus the current millis. The header goes straight onto
		// conn and must be set before getOutputStream, since headers can't change after the body
		// starts.
		String boundary = "----FoxFormBoundary" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream os = getOutputStream();
		for (FormEntry entry : entries) {
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(boundary).append(LINE);
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getName()).append("\"");
			if (entry.isFile()) {
				sb.append("; filename=\"").append(entry.getFileName()).append("\"");
			}
			sb.append(LINE);
			if (entry.getContentType() != null) {
				sb.append("Content-Type: ").append(entry.getContentType());
				// Text parts declare the request encoding as charset, because their value is
				// encoded with it. File bytes are sent as they are.
				if (!entry.isFile()) {
					sb.append("; charset=").append(encoding);
				}
				sb.append(LINE);
			}
			// The blank line ends the part headers; the part body follows.
			sb.append(LINE);
			os.write(sb.toString().getBytes(encoding));
			if (entry.isFile()) {
				os.write(entry.getContent());
			} else if (entry.getValue() != null) {
				os.write(entry.getValue().getBytes(encoding));
			}
			// A CRLF after each body separates it from the next boundary line.
			os.write(LINE.getBytes(encoding));
		}
		// The closing delimiter is the boundary followed by two dashes.
		os.write(("--" + boundary + "--" + LINE).getBytes(encoding));
		os.flush();
	}

	public void flush() throws Exception {
		if (out != null) {
			out.flush();
		}
	}

	private InputStream openInput() throws Exception {
		// Closing the request body finishes the upload before the response is awaited.
		if (out != null) {
			out.close();
		}
		int code = conn.getResponseCode();
		// Status 400 and above reads the error stream, which can be null when there is no body. In
		// that case read() writes nothing.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		return in;
	}

	public byte[] read() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		read(bos);
		return bos.toByteArray();
	}

	public void read(OutputStream os) throws Exception {
		InputStream in = openInput();
		if (in == null) {
			return;
		}
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
	}

	public int getResponseCode() throws Exception {
		return conn.getResponseCode();
	}

	/**
	 * 响应 Content-Type 中的 charset，未声明时为请求编码
	 */
	public String getResponseContentEncoding() {
		String contentType = conn.getContentType();
		if (contentType != null) {
			// Scans the header's parameters case-insensitively and strips quotes. For example,
			// text/html; charset="GBK" yields GBK.
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return encoding;
	}

	public String getResponseProperty(String key) {
		return conn.getHeaderField(key);
	}

	public void disconnect() {
		if (conn != null) {
			conn.disconnect();
		}
	}
}
