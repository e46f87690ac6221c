/*
 * A checked exception with a message and an optional cause, so callers must catch or declare it.
 */
package fox.core.security;

/**
 * 密钥非法（设置主密钥/工作密钥失败）
 */
public class IllegalPasswordException extends Exception {

	public IllegalPasswordException(String message) {
		super(message);
	}

	public IllegalPasswordException(String message, Throwable cause) {
		super(message, cause);
	}
}
