/*
 * Holds one multipart/form-data part for HttpURLClient.write(FormEntry[]). A part is either a text
 * field with a value, or a file with a file name and raw bytes.
 */
package fox.core.comm.http;

/**
 * multipart/form-data 的一个表单项：文本字段或文件内容
 */
public class FormEntry {

	private String name;
	private String value;
	private String fileName;
	private byte[] content;
	private String contentType;

	/** 文本字段 */
	public FormEntry(String name, String value, String contentType) {
		this.name = name;
		this.value = value;
		this.contentType = contentType;
	}

	/** 文件字段 */
	public FormEntry(String name, String fileName, byte[] content,
			String contentType) {
		this.name = name;
		this.fileName = fileName;
		this.content = content;
		this.contentType = contentType;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * A part counts as a file only when content is non-null. So the file constructor given null
	 * content yields a text part with no value, and only its headers get written.
	 */
	public boolean isFile() {
		return content != null;
	}
}
