/*
 * Talks to a remote file service over HTTP and moves file bytes in both directions. It covers
 * plain GET and POST text calls, service queries (exists, delete, list, size, stamp), whole-file
 * upload and download, a zipped batch download, and resumable paged upload and download. Every
 * request is built by createHttpURLClient, which sets fixed headers, the local IP and, when the
 * Http security scope is on, an encrypted passport. Service calls post key=value bodies to address
 * + "/" + SERVICE_NAME, where the "app" field picks the action; a reply code other than 200 is
 * thrown as an exception. The paged transfers keep a ".pagerecord" file next to the local file
 * that stores the total size, the page size and one mark byte per page, so a later call skips the
 * pages already marked.
 */
package fox.core.comm.http;

import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;

import fox.core.file.FileAccessor;
import fox.core.security.ICipher;
import fox.core.security.SecurityScope;
import fox.core.security.sign.MD5Util;
import fox.core.util.AppUtils;
import fox.core.util.ByteUtil;
import fox.core.util.GZIPUtil;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class HttpRequester {

	/**
	 * Charset for the passport bytes and for the service-call bodies; post also takes its own
	 * charset argument, and the service helpers pass this one.
	 */
	private static String encoding = "UTF-8";
	/**
	 * Appended to the caller's address for every file-service call; directDownload and
	 * directUpload use the address exactly as given instead.
	 */
	private static String SERVICE_NAME = "services/fileService";
	/**
	 * Joins the batch-download path list and splits the list responses, so a remote name that
	 * contains a newline would be split in two.
	 */
	public static String LINE_SPLITOR = "\n";
	public static final String POST = "POST";
	public static final String GET = "GET";
	/**
	 * Used by main as the baseContext value sent to the service.
	 */
	public static final String INSTANT_CONTEXT_PATH = "instant";

	/**
	 * Static state shared by every caller of this class; generateTokenID draws from tokenSeed.
	 */
	private static Map<String, Long> tokenRegister = new HashMap<String, Long>();
	private static AtomicLong tokenSeed = new AtomicLong(0);

	/**
	 * getAndAdd returns the value before the increment, so the first ID is 0, then 1, 2 and so on.
	 */
	private static long generateTokenID() {
		return tokenSeed.getAndAdd(1);
	}

	private static String getHost(URL url) {
		StringBuilder requestHost = new StringBuilder();
		requestHost.append(url.getHost());
		requestHost.append(":");
		int port = url.getPort();

		if (port == -1) {
			port = url.getDefaultPort();
		}

		requestHost.append(port);

		String host = requestHost.toString();

		return host;
	}

	/**
	 * Cache for getPassport: lastPassport is returned without encrypting again only when the IP
	 * equals lastIP.
	 */
	private static String lastPassport;
	private static String lastIP;
	private static String sessionID;

	/**
	 * Returns "" for a null or empty IP (TextUtils.isEmpty covers both). Otherwise it encrypts the
	 * IP's UTF-8 bytes with the SecurityManager cipher and hex-encodes the result, storing it in
	 * lastPassport before returning it.
	 */
	private static String getPassport(String ip) throws Exception {
		if (TextUtils.isEmpty(ip)) {
			return "";
		} else {
			if (ip.equals(lastIP)) {
				return lastPassport;
			}
		}

		fox.core.security.SecurityManager security = fox.core.security.SecurityManager.getInstance();
		ICipher cipher = security.getCipher();
		byte[] bytes = ip.getBytes(encoding);
		byte[] outputBytes = cipher.encrypt(bytes);
		String hexStr = ByteUtil.byte2Hex(outputBytes);
		lastPassport = hexStr;

		return lastPassport;

	}

	/**
	 * Builds an HttpURLClient with the method and timeout but does not connect; callers set any
	 * extra headers and then call connect. The headers are set in this order: fixed defaults,
	 * client IP, passport, then the caller's properties last, so a caller key such as
	 * batchDownload's Accept-Encoding is applied after the default for it.
	 */
	public static HttpURLClient createHttpURLClient(String urlStr,
			String method, Map<String, String> properties, int timeout)
			throws Exception {
		URL url = new URL(urlStr);
		HttpURLClient client = new HttpURLClient(url, timeout, encoding);
		client.setRequestMethod(method);

		String host = getHost(url);

		client.setRequestProperty("Host", host);
		client.setRequestProperty("Connection", "keep-alive");
		client.setRequestProperty("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		client.setRequestProperty("User-Agent", "Fox");
		client.setRequestProperty("Accept-Encoding", "gzip");
		client.setRequestProperty("Connection", "keep-alive");
		client.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
		client.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		// If the IP lookup throws, the error is only logged, no IP header is set, and clientIP
		// stays null, so getPassport below sends an empty passport.
		String clientIP = null;

		try {
			clientIP = NetworkUtil.getLocalIP();
			client.setRequestProperty("Phe-Client-IP", clientIP);
		} catch (Exception e) {
			LogHelper.err(HttpRequester.class, e.getMessage());
		}

		fox.core.security.SecurityManager security = fox.core.security.SecurityManager.getInstance();
		// The passport header is added only when the security manager holds SecurityScope.Http.
		boolean canValidate = security.contains(SecurityScope.Http);

		if (canValidate) {
			String passport = getPassport(clientIP);
			client.setRequestProperty("Phe-Client-Passport", passport);
		}

		// A null map simply adds nothing; each entry is sent as a request header, not as a URL
		// query.
		if (properties != null) {
			for (String propKey : properties.keySet()) {
				String propValue = properties.get(propKey);
				client.setRequestProperty(propKey, propValue);
			}
		}

		return client;
	}

	/**
	 * Sends a GET, reads the whole body and decodes it with the charset the client reports. The
	 * status code is not checked here, so whatever body read returns is decoded. The client is
	 * disconnected in finally, even when connect or read throws.
	 */
	public static String get(String urlStr, int timeout) throws Exception {
		HttpURLClient client = null;
		String res;

		try {
			client = createHttpURLClient(urlStr, GET, null, timeout);

			client.connect();

			byte[] bytes = client.read();
			String encoding = client.getResponseContentEncoding();
			res = new String(bytes, encoding);
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}

		return res;
	}

	/**
	 * Despite its name, queryParams is handed to createHttpURLClient as request headers.
	 * postParams becomes the body as key=value pairs joined by '&', with values appended unencoded
	 * in HashMap order. The trailing '&' is cut off by substring: {a=1, b=2} builds "a=1&b=2&" and
	 * then sends "a=1&b=2". An empty, non-null map makes substring(0, -1) throw.
	 */
	public static String post(String url, Map<String, String> queryParams,
			Map<String, String> postParams, String encoding, int timeout)
			throws Exception {
		HttpURLClient client = null;
		String res;

		try {
			client = createHttpURLClient(url, POST, queryParams, timeout);
			byte[] bytes = null;
			int byteSize = 0;

			if (postParams != null) {
				StringBuilder parambuffer = new StringBuilder();

				for (String key : postParams.keySet()) {
					String value = postParams.get(key);

					parambuffer.append(key).append("=").append(value)
							.append("&");
				}

				String content = parambuffer.substring(0,
						parambuffer.length() - 1);
				bytes = content.getBytes(encoding);
				byteSize = bytes.length;
			}

			// Replaces the form Content-Type set by createHttpURLClient; Content-Length stays "0"
			// when postParams is null and no body is written.
			client.setRequestProperty("Content-Type", "text/plain; charset="
					+ encoding);
			client.setRequestProperty("Content-Length",
					String.valueOf(byteSize));

			client.connect();
			if (bytes != null) {
				client.write(bytes);
				client.flush();
			}

			byte[] resBytes = client.read();
			String resEncoding = client.getResponseContentEncoding();

			// The body is read before the status check so that a failure message can carry both
			// the code and the server's text.
			int resCode = client.getResponseCode();

			if (client.getResponseCode() != 200) {
				String errorMsg = "resCode:" + resCode + " ,resMsg:"
						+ new String(resBytes, resEncoding);

				throw new Exception(errorMsg);
			}

			res = new String(resBytes, resEncoding);
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}

		return res;
	}

	/**
	 * Asks the service with app=fileExists; only a body equal to "true", ignoring case, gives
	 * true, and any other body gives false. A non-200 reply throws from post.
	 */
	public static boolean isRemoteFileExists(String address, String path,
			String baseContext, int timeout) throws Exception {
		String url = address + "/" + SERVICE_NAME;
		Map<String, String> param = new HashMap<String, String>();
		Map<String, String> data = new HashMap<String, String>();

		data.put("app", "fileExists");
		data.put("path", path);
		data.put("baseContext", baseContext);

		String res = post(url, param, data, encoding, timeout);

		return "true".equalsIgnoreCase(res);
	}

	/**
	 * Same request shape as isRemoteFileExists with app=removeFile; true only when the service
	 * answers "true".
	 */
	public static boolean deleteRemoteFile(String address, String path,
			String baseContext, int timeout) throws Exception {
		String url = address + "/" + SERVICE_NAME;
		Map<String, String> param = new HashMap<String, String>();
		Map<String, String> data = new HashMap<String, String>();

		data.put("app", "removeFile");
		data.put("path", path);
		data.put("baseContext", baseContext);

		String res = post(url, param, data, encoding, timeout);

		return "true".equalsIgnoreCase(res);
	}

	/**
	 * The service replies with one entry per line; pathFormat is passed through unchanged. The
	 * body is split on LINE_SPLITOR.
	 */
	public static String[] listRemoteFile(String address, String path,
			String baseContext, String pathFormat, int timeout)
			throws Exception {
		String url = address + "/" + SERVICE_NAME;
		Map<String, String> param = new HashMap<String, String>();
		Map<String, String> data = new HashMap<String, String>();

		data.put("app", "list");
		data.put("path", path);
		data.put("baseContext", baseContext);
		data.put("pathFormat", pathFormat);

		String res = post(url, param, data, encoding, timeout);
		String[] items = StringUtil.split(res, LINE_SPLITOR);

		return items;
	}

	/**
	 * Parses the body as a long, so a non-numeric reply throws NumberFormatException.
	 * breakpointDownload treats -1 as failure and 0 as an empty file.
	 */
	public static long getRemoteFileSize(String address, String path,
			String baseContext, int timeout) throws Exception {
		String url = address + "/" + SERVICE_NAME;
		Map<String, String> param = new HashMap<String, String>();
		Map<String, String> data = new HashMap<String, String>();

		data.put("app", "getSize");
		data.put("path", path);
		data.put("baseContext", baseContext);

		String res = post(url, param, data, encoding, timeout);
		long size = Long.parseLong(res);

		return size;
	}

	/**
	 * Returns the service's stamp text unchanged, with no parsing.
	 */
	public static String getRemoteFileStamp(String address, String path,
			String baseContext, int timeout) throws Exception {
		String url = address + "/" + SERVICE_NAME;
		Map<String, String> param = new HashMap<String, String>();
		Map<String, String> data = new HashMap<String, String>();

		data.put("app", "getStamp");
		data.put("path", path);
		data.put("baseContext", baseContext);

		String res = post(url, param, data, encoding, timeout);

		return res;
	}

	/**
	 * Same request as listRemoteFile with app=listStamp; the reply is split into one stamp entry
	 * per line.
	 */
	public static String[] listRemoteFileStamps(String address, String path,
			String baseContext, String pathFormat, int timeout)
			throws Exception {
		String url = address + "/" + SERVICE_NAME;
		Map<String, String> param = new HashMap<String, String>();
		Map<String, String> data = new HashMap<String, String>();

		data.put("app", "listStamp");
		data.put("path", path);
		data.put("baseContext", baseContext);
		data.put("pathFormat", pathFormat);

		String res = post(url, param, data, encoding, timeout);
		String[] items = StringUtil.split(res, LINE_SPLITOR);

		return items;
	}

	/**
	 * GETs the full URL as given and streams the body into out through client.read(out). The
	 * method owns out from this call on: it is closed in finally on success and on failure, so the
	 * caller must not reuse it. Errors are logged and rethrown, so true is the only value ever
	 * returned.
	 */
	public static boolean directDownload(String downloadAddress,
			OutputStream out, int timeout) throws Exception {
		HttpURLClient client = null;

		try {
			client = createHttpURLClient(downloadAddress, HttpRequester.GET,
					null, timeout);

			client.connect();
			client.read(out);

			out.flush();
		} catch (Exception e) {
			LogHelper.err(HttpRequester.class, e.getMessage());
			throw e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}

			if (client != null) {
				try {
					client.disconnect();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}
		}

		return true;
	}

	/**
	 * Creates the missing parent directories, opens a buffered stream on saveFile and hands it to
	 * the stream overload, which closes it.
	 */
	public static boolean directDownload(String downloadAddress,
			File saveFile, int timeout) throws Exception {
		File parent = saveFile.getParentFile();

		if (!parent.isDirectory()) {
			parent.mkdirs();
		}

		OutputStream out = new BufferedOutputStream(new FileOutputStream(
				saveFile));

		return directDownload(downloadAddress, out, timeout);
	}

	/**
	 * A directory is first zipped into a sibling "<dir>.zip", uploaded, and then deleted in
	 * finally, even when the upload fails. A null or empty fileName falls back to the uploaded
	 * file's own name. Anything that is not a regular file raises FileNotFoundException with its
	 * path.
	 */
	public static String directUpload(String address, String savePath,
			String fileName, File uploadFile, int timeout) throws Exception {
		boolean isUploadDir = false;
		File file;

		if (uploadFile.isDirectory()) {
			file = getZipFile(uploadFile.getAbsolutePath());
			GZIPUtil.zipDirectory(uploadFile, file, "");
			isUploadDir = true;
		} else {
			file = uploadFile;
		}

		if (file != null && file.isFile()) {
			if (fileName == null || fileName.length() == 0) {
				fileName = file.getName();
			}

			InputStream in = null;

			try {
				in = new BufferedInputStream(new FileInputStream(file));

				return directUpload(address, savePath, fileName, in, timeout);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}

				if (isUploadDir) {
					FileAccessor accessor = FileAccessor.getInstance();

					accessor.deleteFile(file);
				}
			}
		} else {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
	}

	/**
	 * Sends a form to address as given, without SERVICE_NAME. The whole stream is read into memory
	 * in 1024-byte chunks before connecting, so memory use grows with the file size. The stream is
	 * not closed here; the File overload closes the one it opens. Returns the reply text, unzipped
	 * when Content-Encoding contains gzip.
	 */
	public static String directUpload(String address, String savePath,
			String fileName, InputStream in, int timeout) throws Exception {
		String url = address;
		// Four form parts: three text fields plus the file bytes, which are filled into slot 3
		// after the stream is read.
		FormEntry[] formEntrys = new FormEntry[4];

		formEntrys[0] = new FormEntry("app", "uploadFile", "text/plain");
		formEntrys[1] = new FormEntry("savePath", savePath, "text/plain");
		formEntrys[2] = new FormEntry("fileName", fileName, "text/plain");

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;

		while ((len = in.read(buffer)) != -1) {
			byteOut.write(buffer, 0, len);
		}

		byte[] content = byteOut.toByteArray();
		formEntrys[3] = new FormEntry("file", fileName, content,
				"application/octet-stream");

		HttpURLClient client = null;

		try {
			client = createHttpURLClient(url, POST, null, timeout);
			client.connect();
			client.write(formEntrys);

			byte[] resBytes = client.read();
			String resEncoding = client.getResponseContentEncoding();

			int resCode = client.getResponseCode();

			if (resCode != 200) {
				String errorMsg = "resCode:" + resCode + " ,resMsg:"
						+ new String(resBytes, resEncoding);

				throw new Exception(errorMsg);
			}

			// The gzip check runs only after a 200 reply; error bodies are decoded as they arrive.
			String contentEncoding = client
					.getResponseProperty("Content-Encoding");

			if (contentEncoding != null && contentEncoding.indexOf("gzip") != -1) {
				resBytes = GZIPUtil.unzip(resBytes, 0, resBytes.length);
			}

			String s = new String(resBytes, resEncoding);
			return s;

		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
	}

	/**
	 * Opening FileOutputStream creates or truncates saveFile before any request, so a failed
	 * download leaves it empty or partly written. Unlike the stream overload, this method closes
	 * the stream it opens, in finally.
	 */
	public static boolean download(String address, String path, File saveFile,
			String baseContext, int timeout) throws Exception {
		File parent = saveFile.getParentFile();

		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}

		OutputStream out = new BufferedOutputStream(new FileOutputStream(
				saveFile));

		try {
			return download(address, path, out, baseContext, timeout);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				LogHelper.err(HttpRequester.class, e.getMessage());
			}
		}
	}

	/**
	 * Posts app=downloadFile with checkValidity=true and buffers the whole reply in memory. The
	 * "fileMD5" header must equal the MD5 of the bytes as received, before any gunzip. A missing
	 * header makes remoteMD5 null and the comparison fails, so the method throws. out is written
	 * and flushed but not closed.
	 */
	public static boolean download(String address, String path,
			OutputStream out, String baseContext, int timeout) throws Exception {
		StringBuilder sb = new StringBuilder();

		sb.append(address).append("/").append(SERVICE_NAME);

		String url = sb.toString();

		Map<String, String> params = new HashMap<String, String>();

		Map<String, String> data = new HashMap<String, String>();

		data.put("app", "downloadFile");
		data.put("path", path);
		data.put("baseContext", baseContext);
		data.put("checkValidity", "true");

		HttpURLClient client = null;

		try {
			client = createHttpURLClient(url, POST, params, timeout);
			// The StringBuilder is reused to build the request body, using the same key=value&
			// joining and trailing-'&' trim as post.
			sb = new StringBuilder();

			for (String key : data.keySet()) {
				String value = data.get(key);
				sb.append(key).append("=").append(value).append("&");
			}

			String content = sb.substring(0, sb.length() - 1);
			byte[] bytes = content.getBytes(encoding);
			int byteSize = bytes.length;

			client.setRequestProperty("Content-Type", "text/plain; charset="
					+ encoding);
			client.setRequestProperty("Content-Length",
					String.valueOf(byteSize));

			client.connect();
			if (bytes != null) {
				client.write(bytes);
				client.flush();
			}

			byte[] resBytes = client.read();
			String resEncoding = client.getResponseContentEncoding();

			int resCode = client.getResponseCode();

			if (client.getResponseCode() != 200) {
				String errorMsg = "resCode:" + resCode + " ,resMsg:"
						+ new String(resBytes, resEncoding);

				throw new Exception(errorMsg);
			}

			// The hash is checked on the raw reply bytes; only after that match are they unzipped
			// for gzip Content-Encoding.
			String remoteMD5 = client.getResponseProperty("fileMD5");
			String localMD5 = MD5Util.digestMD5(resBytes);

			if (!(localMD5.equals(remoteMD5))) {
				String errorMsg = "下载文件失败,文件[" + path + "]检验失败,remoteMD5:"
						+ remoteMD5 + ",localMD5:" + localMD5;
				LogHelper.err(HttpRequester.class, errorMsg);
				throw new Exception(errorMsg);
			}

			String contentEncoding = client
					.getResponseProperty("Content-Encoding");

			if (contentEncoding != null && contentEncoding.indexOf("gzip") != -1) {
				resBytes = GZIPUtil.unzip(resBytes, 0, resBytes.length);
			}

			out.write(resBytes);
			out.flush();
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}

		return true;
	}

	/**
	 * Works like the File form of directUpload, but it goes through SERVICE_NAME, sends
	 * baseContext, and returns false instead of throwing when there is no regular file to send. A
	 * zipped directory is deleted afterwards.
	 */
	public static boolean upload(String address, String savePath,
			String fileName, File uploadFile, String baseContext, int timeout)
			throws Exception {
		boolean isUploadDir = false;
		File file;

		if (uploadFile.isDirectory()) {
			file = getZipFile(uploadFile.getAbsolutePath());
			GZIPUtil.zipDirectory(uploadFile, file, "");
			isUploadDir = true;
		} else {
			file = uploadFile;
		}

		if (file != null && file.isFile()) {
			if (fileName == null || fileName.length() == 0) {
				fileName = file.getName();
			}

			InputStream in = null;

			try {
				in = new BufferedInputStream(new FileInputStream(file));

				return upload(address, savePath, fileName, in, baseContext,
						timeout);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}

				if (isUploadDir) {
					FileAccessor accessor = FileAccessor.getInstance();

					accessor.deleteFile(file);
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Six form parts, with checkValidity always "true". The stream is buffered whole and is not
	 * closed here. True is returned only when the (possibly unzipped) reply reads "true", ignoring
	 * case.
	 */
	public static boolean upload(String address, String savePath,
			String fileName, InputStream in, String baseContext, int timeout)
			throws Exception {
		StringBuilder sb = new StringBuilder();

		sb.append(address).append("/").append(SERVICE_NAME);

		String url = sb.toString();
		FormEntry[] formEntrys = new FormEntry[6];

		formEntrys[0] = new FormEntry("app", "uploadFile", "text/plain");
		formEntrys[1] = new FormEntry("savePath", savePath, "text/plain");
		formEntrys[2] = new FormEntry("fileName", fileName, "text/plain");
		formEntrys[3] = new FormEntry("baseContext", baseContext, "text/plain");
		formEntrys[4] = new FormEntry("checkValidity", "true", "text/plain");

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;

		while ((len = in.read(buffer)) != -1) {
			byteOut.write(buffer, 0, len);
		}

		byte[] content = byteOut.toByteArray();
		formEntrys[5] = new FormEntry("file", fileName, content,
				"application/octet-stream");

		HttpURLClient client = null;

		try {
			client = createHttpURLClient(url, POST, null, timeout);
			client.connect();
			client.write(formEntrys);

			byte[] resBytes = client.read();
			String resEncoding = client.getResponseContentEncoding();

			int resCode = client.getResponseCode();

			if (resCode != 200) {
				String errorMsg = "resCode:" + resCode + " ,resMsg:"
						+ new String(resBytes, resEncoding);

				throw new Exception(errorMsg);
			}

			String contentEncoding = client
					.getResponseProperty("Content-Encoding");

			if (contentEncoding != null && contentEncoding.indexOf("gzip") != -1) {
				resBytes = GZIPUtil.unzip(resBytes, 0, resBytes.length);
			}

			String s = new String(resBytes, resEncoding);
			return "true".equalsIgnoreCase(s);
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
	}

	/**
	 * Asks the service for several files under downloadDirectory in one zip reply. includeFiles
	 * joins the paths with newlines: ["a.txt", "b/c.txt"] becomes "a.txt\nb/c.txt". The zip is
	 * written to "<saveDir>.tmp", its entries are checked, and it is extracted into saveDir. The
	 * temp file is deleted in finally whatever the outcome.
	 */
	public static boolean batchDownload(String address,
			String downloadDirectory, String[] downloadFilePaths,
			File saveDir, String baseContext, boolean checkValidity, int timeout)
			throws Exception {
		OutputStream out = null;
		HttpURLClient client = null;
		byte[] resBytes;
		String remoteMD5;
		String localMD5;
		File tempFile = null;

		try {
			StringBuilder sb = new StringBuilder();

			sb.append(address).append("/").append(SERVICE_NAME);

			String url = sb.toString();
			Map<String, String> params = new HashMap<String, String>();

			// Sent as a request header that follows createHttpURLClient's gzip default.
			params.put("Accept-Encoding", "none");

			Map<String, String> data = new HashMap<String, String>();

			data.put("app", "downloadFiles");
			data.put("baseContext", baseContext);
			data.put("checkValidity", String.valueOf(checkValidity));
			data.put("path", downloadDirectory);

			StringBuilder pathSb = new StringBuilder();

			for (int i = 0; i < downloadFilePaths.length; i++) {
				pathSb.append(downloadFilePaths[i]);

				if (i < downloadFilePaths.length - 1) {
					pathSb.append(LINE_SPLITOR);
				}
			}

			String includeFiles = pathSb.toString();

			data.put("includeFiles", includeFiles);

			// The temp file is a sibling of saveDir, not inside it, so extraction never overwrites
			// the archive being read.
			tempFile = getTempFile(saveDir.getAbsolutePath());

			File parentFile = tempFile.getParentFile();

			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}

			client = createHttpURLClient(url, POST, params, timeout);
			sb = new StringBuilder();

			for (String key : data.keySet()) {
				String value = data.get(key);
				sb.append(key).append("=").append(value).append("&");
			}

			String content = sb.substring(0, sb.length() - 1);
			byte[] bytes = content.getBytes(encoding);
			int byteSize = bytes.length;

			sb = new StringBuilder();
			sb.append("text/plain; charset=").append(encoding);
			client.setRequestProperty("Content-Type", sb.toString());
			client.setRequestProperty("Content-Length",
					String.valueOf(byteSize));

			client.connect();
			if (bytes != null) {
				client.write(bytes);
				client.flush();
			}

			resBytes = client.read();
			String resEncoding = client.getResponseContentEncoding();

			int resCode = client.getResponseCode();

			if (client.getResponseCode() != 200) {
				String errorMsg = "resCode:" + resCode + " ,resMsg:"
						+ new String(resBytes, resEncoding);

				throw new Exception(errorMsg);
			}

			remoteMD5 = client.getResponseProperty("fileMD5");
			localMD5 = MD5Util.digestMD5(resBytes);

			// The MD5 mismatch is fatal only when checkValidity is true; otherwise the bytes are
			// unpacked without comparison.
			if (checkValidity && !(localMD5.equals(remoteMD5))) {
				sb = new StringBuilder();
				sb.append("批量下载文件失败,文件[").append(downloadDirectory)
						.append("]检验失败,remoteMD5:").append(remoteMD5)
						.append(",localMD5:").append(localMD5);

				String errorMsg = sb.toString();

				LogHelper.err(HttpRequester.class, errorMsg);

				throw new Exception(errorMsg);
			}

			// The stream is closed and set to null before unzipping, so the archive is fully
			// written when ZipFile opens it and finally does not close it a second time.
			out = new BufferedOutputStream(new FileOutputStream(tempFile));
			out.write(resBytes);
			out.close();
			out = null;

			// Entry names are first read as GBK. Any exception from the check or the extraction
			// repeats both steps with UTF-8, and a UTF-8 failure propagates to the caller.
			try {
				checkZipEntries(tempFile, saveDir, "GBK");
				GZIPUtil.unzipFile(tempFile, saveDir, "GBK");
			} catch (Exception e) {
				checkZipEntries(tempFile, saveDir, "UTF-8");
				GZIPUtil.unzipFile(tempFile, saveDir, "UTF-8");
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}

			if (client != null) {
				try {
					client.disconnect();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}

			if (tempFile != null) {
				tempFile.delete();
			}
		}

		return true;
	}

	/**
	 * Appends ".tmp" to the full path: "/data/x.bin" becomes "/data/x.bin.tmp".
	 */
	private static File getTempFile(String path) {
		File file = new File(path + ".tmp");

		return file;
	}

	/**
	 * Rejects the archive if any entry would resolve outside destDir. Each entry name is
	 * canonicalised against destDir and must equal destDir or start with destDir plus a separator.
	 * With destDir "/d", "a/b" gives "/d/a/b" and is accepted, "../e" gives "/e" and throws. The
	 * added separator keeps "/dx/f" from matching "/d". The charset decides how entry names are
	 * decoded.
	 */
	private static void checkZipEntries(File zipFile, File destDir,
			String charset) throws Exception {
		String destPath = destDir.getCanonicalPath();
		String basePath = destPath.endsWith(File.separator) ? destPath
				: destPath + File.separator;
		ZipFile zip = new ZipFile(zipFile, Charset.forName(charset));

		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();

			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				String entryPath = new File(destDir, name).getCanonicalPath();

				if (!entryPath.equals(destPath)
						&& !entryPath.startsWith(basePath)) {
					throw new Exception("解压文件失败,非法的文件路径:" + name);
				}
			}
		} finally {
			// The ZipFile is closed whether the scan passes or throws.
			zip.close();
		}
	}

	/**
	 * Appends ".zip" to the full path, for the temporary archive of an uploaded directory.
	 */
	private static File getZipFile(String path) {
		File file = new File(path + ".zip");

		return file;
	}

	/**
	 * Appends ".pagerecord" to the full path; this is the progress file for both paged transfers.
	 */
	private static File getPageRecord(String path) {
		File file = new File(path + ".pagerecord");

		return file;
	}

	/**
	 * Uploads the file page by page, marking each accepted page in the record file so a later call
	 * resumes. A directory is zipped first and the zip deleted in finally. Only a null fileName
	 * falls back to the file's name; an empty one is sent as is. The pageSize argument is in KB,
	 * and -1 means 5 MB (5242880 bytes). Returns true only when the last missing page is sent and
	 * the record file is deleted.
	 */
	public static boolean breakpointUpload(String address, String remotePath,
			String fileName, File uploadFile, String baseContext, int timeout,
			int pageSize, ICallback callback) throws Exception {
		boolean isUploadDir = false;
		File file;

		if (uploadFile.isDirectory()) {
			file = getZipFile(uploadFile.getAbsolutePath());
			GZIPUtil.zipDirectory(uploadFile, file, "");
			isUploadDir = true;
		} else {
			file = uploadFile;
		}

		// A missing file returns false without throwing; the path is logged only in debug builds.
		if (!file.isFile()) {
			if (AppUtils.isDebug()) {
				String path = file.getPath();
				LogHelper.info(HttpRequester.class, "文件[" + path + "]不存在");
			}

			return false;
		}

		if (fileName == null) {
			fileName = file.getName();
		}

		long totalSize = file.length();
		File pageRecordFile = getPageRecord(file.getAbsolutePath());
		RandomAccessFile pageRecFileAccessor = null;
		RandomAccessFile uploadFileAccessor = null;
		long filePos;
		int pageCount = 0;
		int segIndex = 0;
		byte[] marks = null;
		int successCount = 0;
		boolean isNew = true;

		// An existing record is reused only when its stored size equals the current file length.
		// The page size in bytes is then read from the record, the argument is ignored, and the
		// marks are loaded.
		if (pageRecordFile.exists()) {
			pageRecFileAccessor = new RandomAccessFile(pageRecordFile, "rw");
			pageRecFileAccessor.seek(0);

			byte[] bytes;
			bytes = new byte[8];

			pageRecFileAccessor.read(bytes);

			long size = ByteUtil.byteArray2Long(bytes, 0);

			if (size == totalSize) {
				bytes = new byte[4];

				pageRecFileAccessor.read(bytes);
				pageSize = ByteUtil.byteArray2Int(bytes, 0);
				// Ceiling division: 12 MB with 5 MB pages gives 2 full pages plus a remainder, so
				// pageCount is 3.
				pageCount = (int) (totalSize / pageSize);

				if (totalSize % pageSize > 0) {
					pageCount++;
				}

				marks = new byte[pageCount];
				pageRecFileAccessor.read(marks);
				isNew = false;
			} else {
				LogHelper.info(HttpRequester.class, "服务器文件已经修改，重新上传");
				pageRecFileAccessor.close();
				isNew = true;
			}
		}

		// A fresh record is written from offset 0: the size as 8 bytes, the page size as 4 bytes,
		// then pageCount zero marks. For pageSize 64 this is 65536 bytes per page.
		if (isNew) {
			if (pageSize == -1) {
				pageSize = 5 * 1024 * 1024;
			} else {
				pageSize = pageSize * 1024;
			}

			pageCount = (int) (totalSize / pageSize);

			if (totalSize % pageSize > 0) {
				pageCount++;
			}

			pageRecFileAccessor = new RandomAccessFile(pageRecordFile, "rw");
			pageRecFileAccessor.seek(0);

			byte[] bytes;

			bytes = ByteUtil.long2byteArray(totalSize);

			pageRecFileAccessor.write(bytes);
			bytes = ByteUtil.int2byteArray(pageSize);

			pageRecFileAccessor.write(bytes);
			marks = new byte[pageCount];

			pageRecFileAccessor.write(marks);
		}

		boolean result = false;

		try {
			uploadFileAccessor = new RandomAccessFile(file, "r");

			for (long pos = 0; pos < totalSize; pos += pageSize) {
				// record layout: 8-byte total size, 4-byte page size, then one mark byte per page
				filePos = segIndex + 8 + 4;

				// Pages marked 1 on an earlier run are counted but not resent, so successCount can
				// reach pageCount. With the 12-byte header, the mark for page 2 sits at offset 14.
				if (marks[segIndex] == 1) {
					successCount++;

					segIndex++;

					continue;
				}

				long len = pageSize;
				long actSize = totalSize - pos;

				// Only the last page can be short: with 12 MB and 5 MB pages, pos 10 MB leaves
				// actSize 2 MB, so len is 2 MB.
				if (actSize < pageSize) {
					len = actSize;
				}

				uploadFileAccessor.seek(pos);

				byte[] content = new byte[(int) len];

				uploadFileAccessor.read(content);
				// pos is sent as the segment index, which is a byte offset. A rejected page throws
				// before its mark is written, so it is retried on the next call.
				if (!uploadSegment(address, remotePath, fileName, content, pos, len,
						baseContext, timeout)) {
					throw new Exception("上传文件失败,文件[" + fileName + "]分段[" + pos
							+ "]未被服务器接受");
				}
				// The mark goes to disk right after the server accepts the page, so progress
				// survives a crash between pages.
				pageRecFileAccessor.seek(Long.parseLong("" + filePos));

				marks[segIndex] = 1;

				pageRecFileAccessor.write(new byte[] { 1 });
				successCount++;

				// After the final page both files are closed and set to null so finally skips
				// them. The result is whether the record file could be deleted.
				if (successCount == pageCount) {
					pageRecFileAccessor.close();
					pageRecFileAccessor = null;
					uploadFileAccessor.close();
					uploadFileAccessor = null;
					result = pageRecordFile.delete();
				}

				// Called after each uploaded page with code "0". index counts the pages already
				// marked as well, so it can start above 1. An exception from the callback is
				// logged and does not stop the transfer.
				if (callback != null) {
					try {
						JSONObject data = new JSONObject();

						data.put("index", successCount);
						data.put("totalCount", pageCount);

						callback.run("0", "", data);
					} catch (Exception e) {
						LogHelper.err(HttpRequester.class, e.getMessage());
					}
				}

				segIndex++;
			}
		} catch (Exception e) {
			LogHelper.err(HttpRequester.class, e.getMessage());

			if (callback != null) {
				callback.run("2", e.getMessage(), "");
			}

			throw e;
		} finally {
			if (pageRecFileAccessor != null) {
				try {
					pageRecFileAccessor.close();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}

			if (uploadFileAccessor != null) {
				try {
					uploadFileAccessor.close();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}

			if (isUploadDir) {
				FileAccessor accessor = FileAccessor.getInstance();

				accessor.deleteFile(file);
			}
		}

		return result;
	}

	/**
	 * Sends one page as a form. index is the page's byte offset in the file: the second 5 MB page
	 * has index 5242880 and length 5242880. A negative index or a length of zero or less returns
	 * false without a request. The long timeout is cast to int for the client.
	 */
	private static boolean uploadSegment(String address, String path,
			String fileName, byte[] content, long index, long length,
			String baseContext, long timeout) throws Exception {
		if (index >= 0 && length > 0) {
			StringBuilder sb = new StringBuilder();

			sb.append(address).append("/").append(SERVICE_NAME);

			String url = sb.toString();
			FormEntry[] formEntrys = new FormEntry[] {
					new FormEntry("app", "pagingUploadFile", "text/plain"),
					new FormEntry("savePath", path, "text/plain"),
					new FormEntry("baseContext", baseContext, "text/plain"),
					new FormEntry("checkValidity", "true", "text/plain"),
					new FormEntry("index", String.valueOf(index), "text/plain"),
					new FormEntry("length", String.valueOf(length),
							"text/plain"),
					new FormEntry("file", fileName, content,
							"application/octet-stream") };

			HttpURLClient client = null;

			try {
				client = createHttpURLClient(url, POST, null, (int) timeout);
				client.connect();
				client.write(formEntrys);

				byte[] resBytes = client.read();
				String resEncoding = client.getResponseContentEncoding();

				int resCode = client.getResponseCode();

				if (resCode != 200) {
					String errorMsg = "resCode:" + resCode + " ,resMsg:"
							+ new String(resBytes, resEncoding);

					throw new Exception(errorMsg);
				}

				String contentEncoding = client
						.getResponseProperty("Content-Encoding");

				if (contentEncoding != null
						&& contentEncoding.indexOf("gzip") != -1) {
					resBytes = GZIPUtil.unzip(resBytes, 0, resBytes.length);
				}

				String s = new String(resBytes, resEncoding);
				return "true".equalsIgnoreCase(s);
			} finally {
				if (client != null) {
					client.disconnect();
				}
			}
		}

		return false;
	}

	/**
	 * Downloads into "<saveFile>.tmp" page by page, tracked by a record file beside saveFile. On
	 * completion it deletes the record and any existing saveFile, then renames the temp file over
	 * it. The remote size is read first: -1 logs and returns false, and 0 reports 0 of 0 to the
	 * callback and returns true without creating any file. pageSize uses the same KB units and -1
	 * default as breakpointUpload.
	 */
	public static boolean breakpointDownload(String address, String path,
			File saveFile, String baseContext, int timeout, int pageSize,
			ICallback callback) throws Exception {
		long remoteTotalSize = getRemoteFileSize(address, path, baseContext,
				timeout);

		if (remoteTotalSize == -1) {
			LogHelper.err(HttpRequester.class, "获取文件大小失败");
			return false;
		}

		if (remoteTotalSize == 0) {
			if (callback != null) {
				try {
					JSONObject data = new JSONObject();

					data.put("index", 0);
					data.put("totalCount", 0);
					callback.run("0", "", data);
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}

			return true;
		}

		File parent = saveFile.getParentFile();

		if (!parent.exists()) {
			parent.mkdirs();
		}

		String saveFilePath = saveFile.getAbsolutePath();
		File pageRecordFile = getPageRecord(saveFilePath);
		RandomAccessFile pageRecFileAccessor = null;
		RandomAccessFile tempFileAccessor = null;
		long filePos;
		int pageCount = 0;
		int segIndex = 0;
		long totalSize = 0;
		byte[] marks = null;
		int successCount = 0;
		boolean isNew = true;

		if (pageRecordFile.exists()) {
			pageRecFileAccessor = new RandomAccessFile(pageRecordFile, "rw");
			pageRecFileAccessor.seek(0);

			byte[] bytes;
			bytes = new byte[8];

			pageRecFileAccessor.read(bytes);
			totalSize = ByteUtil.byteArray2Long(bytes, 0);

			// The record is reused only when its stored size equals the size the server reports
			// now; otherwise it is rebuilt and every page is downloaded again.
			if (remoteTotalSize == totalSize) {
				bytes = new byte[4];

				pageRecFileAccessor.read(bytes);
				pageSize = ByteUtil.byteArray2Int(bytes, 0);
				pageCount = (int) (totalSize / pageSize);

				if (totalSize % pageSize > 0) {
					pageCount++;
				}

				marks = new byte[pageCount];
				pageRecFileAccessor.read(marks);
				isNew = false;
			} else {
				LogHelper.err(HttpRequester.class, "服务器文件已经修改，重新下载");
				pageRecFileAccessor.close();
				isNew = true;
			}
		}

		if (isNew) {
			totalSize = remoteTotalSize;

			if (pageSize == -1) {
				pageSize = 5 * 1024 * 1024;
			} else {
				pageSize = pageSize * 1024;
			}

			pageCount = (int) (totalSize / pageSize);

			if (totalSize % pageSize > 0) {
				pageCount++;
			}

			pageRecFileAccessor = new RandomAccessFile(pageRecordFile, "rw");
			pageRecFileAccessor.seek(0);

			byte[] bytes;

			bytes = ByteUtil.long2byteArray(totalSize);

			pageRecFileAccessor.write(bytes);
			bytes = ByteUtil.int2byteArray(pageSize);

			pageRecFileAccessor.write(bytes);
			marks = new byte[pageCount];

			pageRecFileAccessor.write(marks);
		}

		boolean result = false;

		try {
			File tempFile = getTempFile(saveFilePath);

			tempFileAccessor = new RandomAccessFile(tempFile, "rw");
			// Pre-sizing the temp file lets each page be written at its own offset, whatever order
			// the pages arrive in.
			tempFileAccessor.setLength(totalSize);

			for (long pos = 0; pos < totalSize; pos += pageSize) {
				// record layout: 8-byte total size, 4-byte page size, then one mark byte per page
				filePos = segIndex + 8 + 4;

				if (marks[segIndex] == 1) {
					successCount++;

					segIndex++;

					continue;
				}

				long len = pageSize;
				long actSize = totalSize - pos;

				if (actSize < pageSize) {
					len = actSize;
				}

				// Each page is MD5-checked inside downloadSegment before it is written at pos and
				// marked in the record.
				byte[] content = downloadSegment(address, path, saveFile,
						baseContext, timeout, pos, len);

				tempFileAccessor.seek(pos);
				tempFileAccessor.write(content);
				pageRecFileAccessor.seek(Long.parseLong("" + filePos));
				marks[segIndex] = 1;
				pageRecFileAccessor.write(new byte[] { 1 });
				successCount++;

				if (successCount == pageCount) {
					pageRecFileAccessor.close();
					pageRecFileAccessor = null;
					tempFileAccessor.close();
					tempFileAccessor = null;
					result = pageRecordFile.delete();

					// The rename is attempted only when the record was deleted, and the result is
					// true only when both steps succeed.
					if (result) {
						if (saveFile.exists()) {
							saveFile.delete();
						}

						result = tempFile.renameTo(saveFile);
					}
				}

				// Progress is reported the same way as in the paged upload: code "0", pages done
				// so far and the total page count.
				if (callback != null) {
					try {
						JSONObject data = new JSONObject();

						data.put("index", successCount);
						data.put("totalCount", pageCount);

						callback.run("0", "", data);
					} catch (Exception e) {
						LogHelper.err(HttpRequester.class, e.getMessage());
					}
				}

				segIndex++;
			}
		} catch (Exception e) {
			LogHelper.err(HttpRequester.class, e.getMessage());

			if (callback != null) {
				callback.run("2", e.getMessage(), "");
			}

			throw e;
		} finally {
			if (pageRecFileAccessor != null) {
				try {
					pageRecFileAccessor.close();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}

			if (tempFileAccessor != null) {
				try {
					tempFileAccessor.close();
				} catch (Exception e) {
					LogHelper.err(HttpRequester.class, e.getMessage());
				}
			}
		}

		return result;
	}

	/**
	 * Posts app=pagingDownloadFile for one byte range and returns its bytes. The MD5 check runs on
	 * the reply as received, and the bytes are unzipped afterwards when gzip is reported. A
	 * negative index or a non-positive length returns an empty array without any request. saveFile
	 * is not used in the request.
	 */
	private static byte[] downloadSegment(String address, String path,
			File saveFile, String baseContext, int timeout, long index,
			long length) throws Exception {
		if (index >= 0 && length > 0) {
			String url = address + "/" + SERVICE_NAME;
			Map<String, String> params = new HashMap<String, String>();
			Map<String, String> data = new HashMap<String, String>();

			data.put("app", "pagingDownloadFile");
			data.put("path", path);
			data.put("baseContext", baseContext);
			data.put("checkValidity", "true");
			data.put("index", String.valueOf(index));
			data.put("length", String.valueOf(length));

			HttpURLClient client = null;

			try {
				client = createHttpURLClient(url, POST, params, timeout);

				StringBuilder sb = new StringBuilder();

				for (String key : data.keySet()) {
					String value = data.get(key);
					sb.append(key).append("=").append(value).append("&");
				}

				String content = sb.substring(0, sb.length() - 1);
				byte[] bytes = content.getBytes(encoding);
				int byteSize = bytes.length;

				client.setRequestProperty("Content-Type", "text/plain; charset="
						+ encoding);
				client.setRequestProperty("Content-Length",
						String.valueOf(byteSize));

				client.connect();
				if (bytes != null) {
					client.write(bytes);
					client.flush();
				}

				byte[] resBytes = client.read();
				String resEncoding = client.getResponseContentEncoding();

				int resCode = client.getResponseCode();

				if (client.getResponseCode() != 200) {
					String errorMsg = "resCode:" + resCode + " ,resMsg:"
							+ new String(resBytes, resEncoding);

					throw new Exception(errorMsg);
				}

				String remoteMD5 = client.getResponseProperty("fileMD5");
				String localMD5 = MD5Util.digestMD5(resBytes);

				if (!(localMD5.equals(remoteMD5))) {
					String errorMsg = "下载文件失败,文件[" + path + "]检验失败,remoteMD5:"
							+ remoteMD5 + ",localMD5:" + localMD5;
					LogHelper.err(HttpRequester.class, errorMsg);
					throw new Exception(errorMsg);
				}

				String contentEncoding = client
						.getResponseProperty("Content-Encoding");

				if (contentEncoding != null
						&& contentEncoding.indexOf("gzip") != -1) {
					resBytes = GZIPUtil.unzip(resBytes, 0, resBytes.length);
				}

				return resBytes;
			} finally {
				if (client != null) {
					client.disconnect();
				}
			}
		}

		return new byte[] {};
	}

	/**
	 * Checks that a remote file exists, deletes it, then checks again against a local service,
	 * printing all three results. It uses timeout -1 and the INSTANT_CONTEXT_PATH context.
	 */
	public static void main(String[] args) throws Exception {
		boolean res = HttpRequester.isRemoteFileExists(
				"http://127.0.0.1:9091", "update/resource/jc.txt",
				INSTANT_CONTEXT_PATH, -1);

		System.out.println(res);

		res = HttpRequester.deleteRemoteFile("http://127.0.0.1:9091",
				"update/resource/jc.txt", INSTANT_CONTEXT_PATH, -1);

		System.out.println(res);

		boolean res1 = HttpRequester.isRemoteFileExists(
				"http://127.0.0.1:9091", "update/resource/jc.txt",
				INSTANT_CONTEXT_PATH, -1);

		System.out.println(res1);
	}
}
